/*
 * Netty connection for the numbered market-data links. It passes the listener given at
 * construction to every channel handler it creates, and exposes that listener so
 * OptHqMDBFRespListener can tell whether a disconnect belongs to the current connection. Frame
 * handling is the base NettyNet's, and the Android Handler is only stored for callers.
 */
package com.sellalia.common.net.netty.hq;

import android.os.Handler;

import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.common.NettyNet;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

public class OptHqNettyNet extends NettyNet implements IOptHqNetty {
    private NettyListener listener;
    private Handler handler;

    public OptHqNettyNet(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    public SimpleChannelInboundHandler createChannelHandler(Channel channel) {
        // Each channel gets a new inbound handler bound to the channel's pipeline, but all of them
        // share the same listener.
        OptHqMDBFChannelInboundHandler handler = new OptHqMDBFChannelInboundHandler(listener);
        handler.setPipeline(channel.pipeline());
        return handler;
    }

    @Override
    public NettyListener getListener() {
        return listener;
    }

    @Override
    public int handleFrame(byte[] buf, int offset, int length) {
        return super.handleFrame(buf, offset, length);
    }

    @Override
    public void initAddresses(String[] ips, int maxConnectCnt) {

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
