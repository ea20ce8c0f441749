package com.sellalia.common.app;

/**
 * The trend page's fast trade panel was shown (true) or hidden (false).
 */
public class OpenFastTradeEvent {
    public final boolean isOpen;

    public OpenFastTradeEvent(boolean isOpen) {
        this.isOpen = isOpen;
    }
}
