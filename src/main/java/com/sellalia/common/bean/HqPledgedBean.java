package com.sellalia.common.bean;

/**
 * A treasury reverse-repo product from the config (code, market, days) and its trade and
 * settlement dates (yyyyMMdd).
 */
public class HqPledgedBean {
    public String stockCode;
    public int market;
    //天数
    public int dayPeriod;
    //首次交易日
    public String fristTradeDate;
    //首次交收日
    public String fristFinishDate;
    //到期交易日
    public String endTradeDate;
    //到期交收日
    public String endFinishDate;
}
