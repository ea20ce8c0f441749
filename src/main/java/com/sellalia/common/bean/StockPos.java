package com.sellalia.common.bean;

/**
 * Stock position query request.
 */
public class StockPos {
    public String zjzh;
    public String Pwd;
    public int market;
    public String zqdm;
    //起始位置
    public int start;
}
