package com.sellalia.common.net;

import android.os.Handler;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.hq.IOptHqNetty;

/**
 * Address holder of the socket nets used when QlMobileApp.isNetty is off. The app always runs
 * with netty, whose connections (NettyManager) carry the traffic, so this net sends nothing.
 */
public class GlobalNet implements IOptHqNetty {
    private final QlMobileApp app;
    private String[] addresses = new String[0];
    private int addressCount;
    private Handler handler;

    public GlobalNet(QlMobileApp app) {
        this.app = app;
    }

    @Override
    public void initAddresses(String[] ips, int maxConnectCnt) {
        addresses = ips == null ? new String[0] : ips.clone();
        addressCount = Math.min(maxConnectCnt, addresses.length);
    }

    /**
     * Not connected: nothing is sent.
     */
    @Override
    public int handleFrame(byte[] buf, int offset, int length) {
        return -1;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Handler getHandler() {
        return handler;
    }
}
