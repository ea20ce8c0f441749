package com.sellalia.statistics.bean;

/**
 * Reply of the market statistics request ([13,54]/[13,116]).
 */
public class StatisticsInfo {
    public int pageId;
}
