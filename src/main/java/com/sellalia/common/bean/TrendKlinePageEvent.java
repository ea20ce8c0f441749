package com.sellalia.common.bean;

/**
 * Sticky EventBus event choosing the trend or a K-line period (5 with the minute K-line name),
 * and the indicator to show on the trend.
 */
public class TrendKlinePageEvent {
    public int subIndex;
    public String klineName;
    public int trendTargetId;

    public TrendKlinePageEvent(int subIndex) {
        this.subIndex = subIndex;
    }

    public TrendKlinePageEvent(int subIndex, String klineName) {
        this.subIndex = subIndex;
        this.klineName = klineName;
    }
}
