package com.sellalia.common.app;

/**
 * Marks a screen that handles the loss of the options trade connection.
 */
public interface OnDisconnectQQListener {
}
