package com.sellalia.common.app;

/**
 * Asks the trend page to close its fast trade panel.
 */
public class CloseFastTradeEvent {
}
