package com.sellalia.common.bean;

/**
 * One minute point of a trend: time, price, average, volume, amount, open interest and volume
 * ratio; totals keep the day's running sums.
 */
public class TrendInfo {
    //时间 hhmm 及其文字
    public int hqTimeInt;
    public String hqTime;
    //时间间隔（分钟）
    public int sjc;
    public int now;
    public int average;
    public long volume;
    public long amount;
    public long totalVolume;
    public long totalAmount;
    //持仓量
    public long ccl;
    //量比
    public int lb;
}
