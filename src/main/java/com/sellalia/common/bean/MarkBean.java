package com.sellalia.common.bean;

/**
 * Request data of the risk mark / electronic signature submission (1,5).
 */
public class MarkBean {
    public String account;
    public String password;
    public String mutualValue;
    public String riskMark;
    public String elecSign;
}
