package com.sellalia.news;

/**
 * Request of the news titles of one security ([145,81]): market, code and news type.
 */
public class NewsTitleBean {
    public int market;
    public String code;
    public int type;
}
