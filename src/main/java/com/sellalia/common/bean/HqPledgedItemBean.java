package com.sellalia.common.bean;

/**
 * One row of the reverse-repo panel: name, item type from the config and its value.
 */
public class HqPledgedItemBean {
    public String name;
    public int type;
    public String value;
}
