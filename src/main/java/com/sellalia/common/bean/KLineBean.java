package com.sellalia.common.bean;

/**
 * Request data of a K-line query (quote request 32): security, period, bar count and, for paging
 * back, the date before which bars are wanted.
 */
public class KLineBean {
    public String code;
    public int market;
    //证券类别
    public int zqlb;
    //周期
    public byte period;
    //根数
    public short num;
    //请求此日期之前的数据 (yyyyMMdd)
    public int lastdate;
}
