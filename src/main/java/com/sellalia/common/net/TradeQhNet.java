package com.sellalia.common.net;

import com.sellalia.common.app.QlMobileApp;

/**
 * Futures trade net: keeps the addresses handed over by QlMobileApp.initQhTradeNet, which no
 * screen calls.
 */
public class TradeQhNet {
    private final QlMobileApp app;
    private String[] addresses = new String[0];
    private int addressCount;

    public TradeQhNet(QlMobileApp app) {
        this.app = app;
    }

    public void initAddresses(String[] ips, int maxConnectCnt) {
        addresses = ips == null ? new String[0] : ips.clone();
        addressCount = Math.min(maxConnectCnt, addresses.length);
    }
}
