package com.sellalia.common.bean;

/**
 * Stock order risk warning query request.
 */
public class WarnBean {
    public String zjzh;
    public String Pwd;
    public int market;
    public String zqdm;
    //买卖类别 1买 2卖
    public int mmlb;
}
