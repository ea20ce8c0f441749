package com.sellalia.common.bean;

/**
 * Request of the next trading day after a date.
 */
public class RequestNextTradeDataBean {
    //交易日标志
    public int tradDayFlag;
    //日期 yyyyMMdd
    public String date;
    public int ucMarketID;
}
