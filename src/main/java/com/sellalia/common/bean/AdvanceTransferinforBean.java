package com.sellalia.common.bean;

/**
 * Request data for a scheduled (advance) bank transfer.
 */
public class AdvanceTransferinforBean {
    public String zjzh;
    public String tradePwd;
    public String bz;
    public String bAccount;
    public String bankID;
    public String withDrawalData;
    public String money;
}
