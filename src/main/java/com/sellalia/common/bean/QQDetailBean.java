package com.sellalia.common.bean;

/**
 * Request of the tick details of a contract ([145,14]).
 */
public class QQDetailBean {
    public byte market;
    public String code;
    //请求条数
    public short requestLen;
}
