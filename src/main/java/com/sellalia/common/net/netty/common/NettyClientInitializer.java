/*
 * Sets up each new socket channel's pipeline. The only handler added here is Netty's
 * LoggingHandler at INFO level, and only when the application reports debug mode.
 */
package com.sellalia.common.net.netty.common;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.L;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.logging.LogLevel;
import io.netty.handler.logging.LoggingHandler;

/**
 * 类描述 初始化Channel，调试模式下添加日志Handler
 *
 */

public class NettyClientInitializer extends ChannelInitializer<SocketChannel> {
    private static final String TAG = "NettyClientInitializer";

    @Override
    protected void initChannel(SocketChannel channel) {
        L.i(TAG, "initChannel");
        if (QlMobileApp.getInstance().getIsDebug()) {
            //日志级别为INFO
            channel.pipeline().addLast(new LoggingHandler(LogLevel.INFO));
        }
    }
}
