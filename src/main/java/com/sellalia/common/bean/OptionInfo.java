package com.sellalia.common.bean;

/**
 * A contract read from an options trade reply, used for expiry reminders.
 */
public class OptionInfo {
    public int market;
    //合约代码
    public String hydm;
    //标的代码
    public String zqdm;
    //标的名称
    public String zqmc;
    //到期日
    public String dqDate;
    //行权价
    public double xqj;
    //类别 0认购 1认沽
    public int type;
}
