package com.sellalia.common.bean;

/**
 * EventBus event asking a screen to show one of its pages and sub-pages.
 */
public class PageEvent {
    public int subIndex;
    public int secondSubIndex;

    public PageEvent(int subIndex, int secondSubIndex) {
        this.subIndex = subIndex;
        this.secondSubIndex = secondSubIndex;
    }
}
