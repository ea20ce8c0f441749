package com.sellalia.common.app;

/**
 * A horizontal swipe outside the K-line area: 0 to the right, 1 to the left.
 */
public class ScrollEvent {
    public final int direction;

    public ScrollEvent(int direction) {
        this.direction = direction;
    }
}
