package com.sellalia.common.bean;

/**
 * Request of the position limits of an underlying.
 */
public class QulimitPositonBean {
    public String zjzh;
    public String tradePwd;
    //标的代码
    public String LimitInstrCode;
}
