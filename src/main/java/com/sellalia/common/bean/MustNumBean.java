package com.sellalia.common.bean;

/**
 * Maximum quantity that can be bought or sold; mPageId 21 is buy, 22 is sell.
 */
public class MustNumBean {
    public String num;
    public byte mPageId;
}
