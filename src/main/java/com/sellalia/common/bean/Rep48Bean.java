package com.sellalia.common.bean;

/**
 * Reply of the bond info request ([145,48]).
 */
public class Rep48Bean {
    public String zqdm;
    //发行量
    public int issuvol;
    //面值
    public int price;
    //付息次数
    public short payTimes;
    //利率
    public int rate;
    //付息频率
    public String payFreq;
    //到期日、发行日、起息日、止息日
    public int mDate;
    public int issuDate;
    public int sDate;
    public int eDate;
    //利率类型
    public String property;
}
