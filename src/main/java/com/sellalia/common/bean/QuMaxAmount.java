package com.sellalia.common.bean;

/**
 * Request of the largest quantity that can be ordered ([146,212]).
 */
public class QuMaxAmount {
    public String zjzh;
    public String tradePwd;
    public String gdzh;
    public int market;
    //合约代码
    public String hydm;
    //买卖类别
    public int mmlb;
    //价格类别
    public int jglb;
    //FOK标志
    public int fokFlag;
    //备兑标志
    public int bdFlag;
    //委托价格
    public String wtPrice;
}
