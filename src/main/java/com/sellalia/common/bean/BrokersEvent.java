package com.sellalia.common.bean;

/**
 * EventBus event carrying the broker chosen for login.
 */
public class BrokersEvent {
    private final BrokersInfo brokers;

    public BrokersEvent(BrokersInfo brokers) {
        this.brokers = brokers;
    }

    public BrokersInfo getBrokers() {
        return brokers;
    }
}
