package com.sellalia.common.bean;

/**
 * One point of a moving-average line; isShow is false until the window is full.
 */
public class KLineMA {
    public int MA;
    public boolean isShow;
}
