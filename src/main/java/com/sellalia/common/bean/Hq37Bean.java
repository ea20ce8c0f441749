package com.sellalia.common.bean;

/**
 * Request data of the plates a security belongs to (quote request 37).
 */
public class Hq37Bean {
    public String zqdm;
    public int market;
}
