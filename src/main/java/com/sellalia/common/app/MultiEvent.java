package com.sellalia.common.app;

/**
 * EventBus event with a type code and an optional payload: 4 quote ready, 7 reconnect gave up,
 * 8/9 options/stock trade reconnected, 11/12 reconnect error text, and the screen-specific codes.
 */
public class MultiEvent {
    private final int type;
    private final Object data;

    public MultiEvent(int type) {
        this(type, null);
    }

    public MultiEvent(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
