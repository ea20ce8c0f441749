/*
 * Builds a single client bootstrap on the first getInstance call and hands that same bootstrap to
 * every caller. It uses one NIO event loop group of daemon threads, turns off Nagle delays, turns
 * on TCP keep-alive, and lets NettyClientInitializer set up each channel.
 */
package com.sellalia.common.net.netty.common;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.util.concurrent.DefaultThreadFactory;

/**
 * One event loop group and client bootstrap shared by all connections.
 */
public class NioGroupManager {
    private static NioGroupManager instance;
    private final Bootstrap bootstrap;

    private NioGroupManager() {
        // Zero threads makes Netty pick its default count, and daemon threads do not keep the
        // process alive.
        NioEventLoopGroup group = new NioEventLoopGroup(0, new DefaultThreadFactory("netty-client", true));
        bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .option(ChannelOption.TCP_NODELAY, true)
                .option(ChannelOption.SO_KEEPALIVE, true)
                .handler(new NettyClientInitializer());
    }

    public static synchronized NioGroupManager getInstance() {
        if (instance == null) {
            instance = new NioGroupManager();
        }
        return instance;
    }

    public Bootstrap getBootstrap() {
        return bootstrap;
    }
}
