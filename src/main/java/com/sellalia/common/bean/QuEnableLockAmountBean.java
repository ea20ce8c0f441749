package com.sellalia.common.bean;

/**
 * Request of the lockable amount of an underlying ([146,228]).
 */
public class QuEnableLockAmountBean {
    public String zjzh;
    public String tradePwd;
    public int market;
    public String gdzh;
    //标的代码
    public String zqdm;
}
