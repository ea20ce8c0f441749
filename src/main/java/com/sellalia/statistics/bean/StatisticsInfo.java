package com.sellalia.statistics.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the market statistics request: [13,54] sums every expiry month of an underlying,
 * [13,116] one month (date) and adds a row per strike.
 */
public class StatisticsInfo {
    public int pageId;
    public int market;
    public String code;
    public int date;
    public long callVolume;
    public long putVolume;
    public double callAmount;
    public double putAmount;
    public long callCc;
    public long putCc;
    /**
     * Implied volatility in percent, weighted by open interest.
     */
    public double callIv;
    public double putIv;
    /**
     * 最痛点位: the strike at which the holders' exercise value is least ([13,116] only).
     */
    public double maxPain;
    public final List<Item> items = new ArrayList<>();

    /**
     * One strike of the month: open interest, implied volatility (percent) and the holders'
     * exercise value if the underlying settled at this strike.
     */
    public static class Item {
        public double strike;
        public long callCc;
        public long putCc;
        public double callIv;
        public double putIv;
        public double callPain;
        public double putPain;
    }
}
