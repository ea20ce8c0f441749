package com.sellalia.common.bean;

/**
 * Options history query request with a date range.
 */
public class TradeHistoryQueryBean {
    public String zjzh;
    public String tradePwd;
    public String startDate;
    public String endDate;
}
