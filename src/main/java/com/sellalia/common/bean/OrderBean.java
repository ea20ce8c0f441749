package com.sellalia.common.bean;

/**
 * An order to send: account, contract, direction, quantity, price and flags.
 */
public class OrderBean {
    //资金账号
    public String zjzh;
    //交易密码
    public String tradePwd;
    //股东账号
    public String gdzh;
    //交易市场
    public int market;
    //合约代码
    public String hydm;
    //证券类别
    public int zqType;
    //买卖类别
    public int mmlb;
    //开平标志
    public int kpcFlag;
    //备兑标志
    public int bdFlag;
    //价格类别
    public int jglb;
    //FOK标志
    public int fokFlag;
    //权利类型 C/P
    public String xqType;
    //委托数量
    public int wtNum;
    //委托价格
    public String wtPrice;
    //撤单用：委托编号、委托日期
    public String wtbh;
    public String wtrq;

    @Override
    public String toString() {
        return "OrderBean{zjzh=" + zjzh + ", gdzh=" + gdzh + ", market=" + market + ", hydm=" + hydm
                + ", zqType=" + zqType + ", mmlb=" + mmlb + ", kpcFlag=" + kpcFlag + ", bdFlag=" + bdFlag
                + ", jglb=" + jglb + ", fokFlag=" + fokFlag + ", xqType=" + xqType + ", wtNum=" + wtNum
                + ", wtPrice=" + wtPrice + ", wtbh=" + wtbh + ", wtrq=" + wtrq + "}";
    }
}
