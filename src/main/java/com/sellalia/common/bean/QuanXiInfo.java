package com.sellalia.common.bean;

/**
 * One ex-rights record: date, bonus, bonus and transfer shares, rights issue count and price
 * (counts per 100000 shares, prices scaled by 10000).
 */
public class QuanXiInfo {
    public String zqdm;
    public String zqmc;
    //除权日期 yyyyMMdd
    public int data;
    //送股数
    public int sgNume;
    //转增股数
    public int zzNume;
    //配股数
    public int pgNume;
    //配股价
    public int pgPrice;
    //红利
    public int bonus;
}
