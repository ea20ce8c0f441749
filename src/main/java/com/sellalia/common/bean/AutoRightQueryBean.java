package com.sellalia.common.bean;

/**
 * Query data for the automatic exercise settings of one contract.
 */
public class AutoRightQueryBean {
    public String zjzh;
    public String tradePwd;
    public String gdzh;
    public String hydm;
    public int market;
}
