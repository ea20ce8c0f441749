package com.sellalia.common.bean;

/**
 * Request data of the bond information of one security (quote request 48).
 */
public class Hq48Bean {
    public int market;
    public String zqdm;

    public Hq48Bean(int market, String zqdm) {
        this.market = market;
        this.zqdm = zqdm;
    }
}
