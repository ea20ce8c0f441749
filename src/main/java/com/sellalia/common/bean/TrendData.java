package com.sellalia.common.bean;

import java.util.ArrayList;

/**
 * The minute points of a security's trend.
 */
public class TrendData {
    public int pageId;
    public byte market;
    public String zqdm;
    public ArrayList<TrendInfo> mTrendInfos = new ArrayList<>();
}
