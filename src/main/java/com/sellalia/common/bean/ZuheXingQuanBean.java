/*
 * A plain holder of four request fields, with no defaults or checks.
 */
package com.sellalia.common.bean;

/**
 * Combination exercise request.
 */
public class ZuheXingQuanBean {
    public String zjzh;
    public String tradePwd;
    public int market;
    public String gdzh;
}
