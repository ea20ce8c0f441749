package com.sellalia.common.net.netty.hq;

import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.common.QlgBaseChannelInboundHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * Quote channel handler: cuts the byte stream into whole frames on the head's packageSize
 * (bytes 10-11, 4 head bytes after it) and reports idle links.
 */
public class OptHqMDBFChannelInboundHandler extends QlgBaseChannelInboundHandler {
    static final int MAX_FRAME = 16 + 0xFFFF;
    static final int ALL_IDLE_SECONDS = 120;
    private boolean activeReported;

    public OptHqMDBFChannelInboundHandler(NettyListener listener) {
        super(listener);
    }

    /**
     * Adds idle detection, framing and this handler to the connected channel's pipeline.
     */
    public void setPipeline(ChannelPipeline pipeline) {
        pipeline.addLast(new IdleStateHandler(0, 0, ALL_IDLE_SECONDS));
        pipeline.addLast(new LengthFieldBasedFrameDecoder(MAX_FRAME, 10, 2, 4, 0));
        pipeline.addLast(this);
    }

    /**
     * The handler joins in the connect listener: just before the pipeline's activation when the listener was attached
     * before the connect completed, after it when the connect was faster (a local one). Either way the activation is
     * reported here once; the pipeline's own activation that may follow is then ignored.
     */
    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        super.handlerAdded(ctx);
        if (ctx.channel().isActive()) {
            channelActive(ctx);
        }
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        if (!activeReported) {
            activeReported = true;
            super.channelActive(ctx);
        }
    }
}
