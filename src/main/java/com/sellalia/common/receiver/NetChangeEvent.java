package com.sellalia.common.receiver;

/**
 * The network (or a trade link) went up or down.
 */
public class NetChangeEvent {
    private final boolean connected;

    public NetChangeEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
