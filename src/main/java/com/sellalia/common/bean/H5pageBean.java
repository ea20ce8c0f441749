package com.sellalia.common.bean;

/**
 * One entry of the switch config's h5page list: a page title and its address.
 */
public class H5pageBean {
    public String title;
    public String url;
}
