package com.sellalia.common.basenew;

/**
 * Reply of [145,47]: the next trading day after a date.
 */
public class NextTradeResponseBean {
    public int market;          // 市场
    public int date;            // 查询日期 yyyyMMdd
    public int nextTradeDate;   // 下一交易日 yyyyMMdd
}
