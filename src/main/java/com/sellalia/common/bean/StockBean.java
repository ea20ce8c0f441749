package com.sellalia.common.bean;

/**
 * The stock part of the switch config: 2 turns a feature on, 1 leaves it off.
 */
public class StockBean {
    //是否开启注册功能
    public int registration;
    //是否六位小数位
    public int shBestprice;
}
