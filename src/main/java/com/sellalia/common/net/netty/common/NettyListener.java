package com.sellalia.common.net.netty.common;

/**
 * Listener of one TCP connection: its frames, its state and its event key.
 */
public interface NettyListener {
    /**
     * One whole frame (16-byte head plus body).
     */
    void onReceive(byte[] buf);

    /**
     * 1 connected, 0 disconnected.
     */
    void onConnectStatus(int status);

    /**
     * Connection type: 1 cert, 2/6/7 quote, 3 message, 4 options trade, 5 stock trade.
     */
    int getType();

    /**
     * LiveEventBus key that this connection's events are posted on.
     */
    String getStickyKey();

    /**
     * Posts the 110 (network / reconnect) event.
     */
    void onNetworkChanged();

    /**
     * Nothing read or written for a while (IdleStateHandler ALL_IDLE).
     */
    void onAllIdle();
}
