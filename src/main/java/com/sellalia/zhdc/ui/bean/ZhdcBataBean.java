package com.sellalia.zhdc.ui.bean;

/**
 * One entry of the combination hedging (组合对冲) data list.
 */
public class ZhdcBataBean {
}
