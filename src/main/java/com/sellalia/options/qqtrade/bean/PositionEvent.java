package com.sellalia.options.qqtrade.bean;

/**
 * Tells the options order page to reload the current contract (saved under "hyinfo"): refresh,
 * update to a newly chosen contract, or reset the order inputs first.
 */
public class PositionEvent {
    public final int type;
    public final Object data;

    public PositionEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public static final class EventType {
        public static final int TYPE_REFRESH = 0;
        public static final int TYPE_UPDATE = 1;
        public static final int TYPE_RESET = 2;

        private EventType() {
        }
    }
}
