/*
 * Base inbound handler that turns channel events into NettyListener callbacks. Each received
 * buffer is copied into a byte array for onReceive, activation and deactivation become status 1
 * and 0, and an all-idle event calls onAllIdle. The listener is fixed at construction; when it is
 * null, events are only logged.
 */
package com.sellalia.common.net.netty.common;

import com.sellalia.utils.L;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.handler.timeout.IdleStateEvent;

/**
 * 类描述 客户端抽象Handle
 *
 */

public abstract class QlgBaseChannelInboundHandler extends SimpleChannelInboundHandler<ByteBuf> {
    private static final String TAG = "QlgBaseChannelInboundHandler";
    private NettyListener listener;

    public QlgBaseChannelInboundHandler(NettyListener constListener) {
        this.listener = constListener;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, ByteBuf byteBuf) {
        final int length = byteBuf.readableBytes();
        L.i(TAG, "channelRead0--->length:" + length);
        final byte[] buf = new byte[length];
        // getBytes with an explicit index leaves readerIndex unchanged. The copy is needed because
        // SimpleChannelInboundHandler releases the buffer once channelRead0 returns.
        byteBuf.getBytes(byteBuf.readerIndex(), buf, 0, length);
        NettyListener listener = this.listener;
        if (listener != null) {
            listener.onReceive(buf);
        }
    }

    /**
     * 通道激活，回调连接成功
     */
    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        L.i(TAG, "channelActive");
        NettyListener listener = this.listener;
        if (null != listener) {
            listener.onConnectStatus(1);
        }
    }

    /**
     * 通道断开，回调连接断开
     */
    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        L.i(TAG, "channelInactive");
        NettyListener listener = this.listener;
        if (null != listener) {
            listener.onConnectStatus(0);
        }
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // super checks the message type, calls channelRead0 for a ByteBuf and releases it, so the
        // log line below runs after the buffer has been handled.
        super.channelRead(ctx, msg);
        L.i(TAG, "channelRead0--->" + "msg" + msg);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // super passes the exception on to the next handler in the pipeline.
        super.exceptionCaught(ctx, cause);
        L.i(TAG, "exceptionCaught");
    }

    /**
     * 处理空闲状态事件
     */
    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object o) throws Exception {
        super.userEventTriggered(ctx, o);
        // Idle events come from an IdleStateHandler earlier in the pipeline. Reader and writer
        // idle are only logged; only ALL_IDLE reaches the listener.
        if (o instanceof IdleStateEvent) {
            IdleStateEvent e = (IdleStateEvent) o;
            switch (e.state()) {
                case READER_IDLE:
                    L.i(TAG, "userEventTriggered--->" + "READER_IDLE");
                    break;
                case WRITER_IDLE:
                    L.i(TAG, "userEventTriggered--->" + "WRITER_IDLE");
                    break;
                case ALL_IDLE:
                    L.i(TAG, "userEventTriggered--->" + "ALL_IDLE");
                    NettyListener listener = this.listener;
                    if (listener != null) {
                        listener.onAllIdle();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
