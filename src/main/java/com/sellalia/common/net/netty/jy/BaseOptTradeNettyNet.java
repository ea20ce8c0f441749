/*
 * Netty connection for the trade links of types 4 and 5. Each channel gets an
 * OptTradeMDBFChannelInboundHandler that shares the listener given at construction. sendBytes goes
 * through the base handleFrame. dispatchData announces every chunk of raw data with event 109 on
 * the listener's sticky key, then forwards the bytes by type. The Android Handler is stored for
 * callers that want to notify the UI.
 */
package com.sellalia.common.net.netty.jy;

import android.os.Handler;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.common.NettyNet;

import io.netty.channel.Channel;
import io.netty.channel.SimpleChannelInboundHandler;

public class BaseOptTradeNettyNet extends NettyNet implements IOptTradeNetty {
    private NettyListener listener;
    private Handler handler;

    public BaseOptTradeNettyNet(NettyListener listener) {
        this.listener = listener;
    }

    @Override
    public SimpleChannelInboundHandler createChannelHandler(Channel channel) {
        OptTradeMDBFChannelInboundHandler handler = new OptTradeMDBFChannelInboundHandler(listener);
        handler.setPipeline(channel.pipeline());
        return handler;
    }

    @Override
    public int dispatchRequest(int headID, int messID, MDBF mdbf) {
        return 0;
    }

    @Override
    public int dispatchNewRequest(int headID, int messID, MDBFNew mdbf) {
        return 0;
    }

    // 发送事件后按交易类型派发原始数据
    public void dispatchData(byte[] buf, int offset, int length) {
        LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
        // Event 109 is posted before every forward, for any listener type.
        builder.setMsgId(109);
        builder.setType(listener.getType());
        LiveEventBusInfo clothingMessage = builder.build();
        LiveEventBus.get(listener.getStickyKey()).post(clothingMessage);
        // Type 4 goes to sendRawBytes and type 5 to receiveRawBytes, while other types only get
        // the event.
        if (listener.getType() == 4) {
            LiveEventBusUtils.sendRawBytes(buf, offset, length);
        } else if (listener.getType() == 5) {
            LiveEventBusUtils.receiveRawBytes(buf, offset, length);
        }
    }

    @Override
    public int sendBytes(byte[] buf, int offset, int len) {
        // Returns whatever handleFrame returns for the given range.
        return handleFrame(buf, offset, len);
    }

    @Override
    public NettyListener getListener() {
        return listener;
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
