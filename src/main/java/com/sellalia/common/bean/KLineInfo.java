package com.sellalia.common.bean;

/**
 * One K-line bar. Prices are integers scaled by the security's price decimals.
 */
public class KLineInfo {
    public int time;
    //日期 yyyyMMdd, derived from time
    public int date;
    public int open;
    public int high;
    public int low;
    public int close;
    //昨收
    public int yesterday;
    //结算价
    public int jsj;
    public long volume;
    //成交量(手)
    public long volume_s;
    public long amount;
    //持仓量
    public long ccl;
    public boolean isFirstKLine;
}
