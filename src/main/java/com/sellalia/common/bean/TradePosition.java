package com.sellalia.common.bean;

/**
 * Options position query request ([146,218]).
 */
public class TradePosition {
    public String zjzh;
    public String tradePwd;
    //查询标志
    public int flag;
}
