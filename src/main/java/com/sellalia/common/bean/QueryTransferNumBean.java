package com.sellalia.common.bean;

/**
 * Request of the quantity that can be locked or unlocked ([146,215]).
 */
public class QueryTransferNumBean {
    public String zjzh;
    public String tradePwd;
    public int market;
    public String gdzh;
    //标的代码
    public String zqdm;
    //买卖类别 43锁定 44解锁
    public int mmlb;
}
