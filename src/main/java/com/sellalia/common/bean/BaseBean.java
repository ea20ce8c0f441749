package com.sellalia.common.bean;

/**
 * Common request data of the trade beans: account, password, currency and the main/child request
 * type sent by TradeNetProcess.
 */
public class BaseBean {
    public String zjzh;
    public String tradePwd;
    public String Pwd;
    //币种
    public String bz;
    public int mianType;
    public int childType;
}
