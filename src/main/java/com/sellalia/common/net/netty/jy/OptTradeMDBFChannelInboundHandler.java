package com.sellalia.common.net.netty.jy;

import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.common.QlgBaseChannelInboundHandler;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelPipeline;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * Trade channel handler: cuts the byte stream into whole frames on the head's packageSize
 * (bytes 10-11, 4 head bytes after it) and reports idle links.
 */
public class OptTradeMDBFChannelInboundHandler extends QlgBaseChannelInboundHandler {
    private static final int MAX_FRAME = 16 + 0xFFFF;
    private static final int ALL_IDLE_SECONDS = 120;

    public OptTradeMDBFChannelInboundHandler(NettyListener listener) {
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
     * The handler joins after the connect completed, so the missed activation is reported here.
     */
    @Override
    public void handlerAdded(ChannelHandlerContext ctx) throws Exception {
        super.handlerAdded(ctx);
        if (ctx.channel().isActive()) {
            channelActive(ctx);
        }
    }
}
