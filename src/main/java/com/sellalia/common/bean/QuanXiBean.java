package com.sellalia.common.bean;

/**
 * Request of the ex-rights (quanxi) data of a stock ([145,16]).
 */
public class QuanXiBean {
    public byte market;
    public String code;
    public byte type;
    //只返回最近一次除权
    public byte isReturnLastDate;
}
