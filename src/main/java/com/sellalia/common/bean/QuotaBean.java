package com.sellalia.common.bean;

/**
 * Request to apply for a buying quota.
 */
public class QuotaBean {
    public String zjzh;
    public String tradePwd;
    public int market;
    //申请额度
    public String buyQuotaAmount;
}
