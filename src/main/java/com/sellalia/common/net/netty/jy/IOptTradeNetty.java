package com.sellalia.common.net.netty.jy;

import android.os.Handler;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;

/**
 * A trade-side connection: sends old (MDBF) and new (MDBFNew) format requests and raw frames.
 */
public interface IOptTradeNetty {
    int dispatchRequest(int mainType, int subType, MDBF mdbf);

    int dispatchNewRequest(int mainType, int subType, MDBFNew mdbfNew);

    int sendBytes(byte[] buf, int offset, int len);

    void setHandler(Handler handler);

    Handler getHandler();
}
