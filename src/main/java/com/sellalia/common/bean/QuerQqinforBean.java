package com.sellalia.common.bean;

/**
 * Request of the quote of a held contract ([16,1]).
 */
public class QuerQqinforBean {
    public String zjzh;
    public String tradePwd;
    public String gdzh;
    public int market;
    //合约代码、名称、合约编号
    public String hydm;
    public String hymc;
    public String contractID;
}
