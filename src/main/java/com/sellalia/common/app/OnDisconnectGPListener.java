package com.sellalia.common.app;

/**
 * Marks a screen that handles the loss of the stock trade connection.
 */
public interface OnDisconnectGPListener {
}
