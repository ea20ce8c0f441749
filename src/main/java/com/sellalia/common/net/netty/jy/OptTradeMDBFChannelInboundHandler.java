package com.sellalia.common.net.netty.jy;

import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.hq.OptHqMDBFChannelInboundHandler;

/**
 * Trade channel handler: frames and idle reports as on the quote channel.
 */
public class OptTradeMDBFChannelInboundHandler extends OptHqMDBFChannelInboundHandler {

    public OptTradeMDBFChannelInboundHandler(NettyListener listener) {
        super(listener);
    }
}
