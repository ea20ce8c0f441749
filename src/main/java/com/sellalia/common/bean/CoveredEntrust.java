package com.sellalia.common.bean;

/**
 * Request data of a covered lock (mmlb 43) or unlock (mmlb 44) order.
 */
public class CoveredEntrust {
    public String zjzh;
    public String tradePwd;
    public int market;
    public String gdzh;
    public String zqdm;
    //买卖类别
    public int mmlb;
    //委托数量
    public String wtsl;
}
