package com.sellalia.common.bean;

/**
 * Trend (minute line) request of a security ([145,33]).
 */
public class TrendBean {
    public int market;
    public String code;
    //起始时间
    public int startTime;
}
