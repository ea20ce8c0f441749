package com.sellalia.common.bean;

/**
 * Tells a screen that a multi-packet reply is complete and holds size rows.
 */
public class ReLoadBean {
    public int size;

    public ReLoadBean(int size) {
        this.size = size;
    }
}
