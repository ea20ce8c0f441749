package com.sellalia.common.net.netty.common;

/**
 * Told when a connection that a net object follows goes down.
 */
public interface INetty {
    void notifyConnected(boolean connected);
}
