package com.sellalia.common.bean;

/**
 * Sticky EventBus event carrying the K-line indicator chosen on the landscape screen.
 */
public class SetTargetIdEvent {
    public int targetId;

    public SetTargetIdEvent(int targetId) {
        this.targetId = targetId;
    }
}
