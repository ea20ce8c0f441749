package com.sellalia.common.net.netty.hq;

import android.os.Handler;

/**
 * A quote-side connection: sends whole frames and hands replies to an optional UI handler.
 */
public interface IOptHqNetty {
    /**
     * Sends buf[offset, offset+length) as one frame.
     */
    int handleFrame(byte[] buf, int offset, int length);

    void initAddresses(String[] ips, int maxConnectCnt);

    void setHandler(Handler handler);

    Handler getHandler();
}
