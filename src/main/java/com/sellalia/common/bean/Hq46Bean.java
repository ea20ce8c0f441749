package com.sellalia.common.bean;

/**
 * Trading status of one ChiNext security (quote reply 46).
 */
public class Hq46Bean {
    public int market;
    public String zqdm;
    //证券状态
    public String status;
}
