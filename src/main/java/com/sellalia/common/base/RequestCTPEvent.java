package com.sellalia.common.base;

/**
 * Tick of the request queue of a CTP broker: the (main, sub) of the reply that freed a slot, or
 * -1/-1 for the timer, and the sticky key of the net whose queue should drain.
 */
public class RequestCTPEvent {
    private final int mainType;
    private final int subType;
    private final String stickyKey;

    public RequestCTPEvent(int mainType, int subType, String stickyKey) {
        this.mainType = mainType;
        this.subType = subType;
        this.stickyKey = stickyKey;
    }

    public int getMainType() {
        return mainType;
    }

    public int getSubType() {
        return subType;
    }

    public String getStickyKey() {
        return stickyKey;
    }
}
