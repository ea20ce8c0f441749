package com.sellalia.common.bean;

/**
 * Price step of a security: the step (scaled by 10^decimalPointLen), the decimals and its type;
 * -1 when unknown.
 */
public class StockStepPriceBean {
    public int priceStep = -1;
    public int decimalPointLen = -1;
    public int stockType;
}
