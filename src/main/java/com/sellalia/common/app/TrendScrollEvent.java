package com.sellalia.common.app;

/**
 * The trend page scrolled past (true) or back above (false) its header.
 */
public class TrendScrollEvent {
    public final boolean scrolled;

    public TrendScrollEvent(boolean scrolled) {
        this.scrolled = scrolled;
    }
}
