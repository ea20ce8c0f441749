/*
 * Netty implementation of the base client's connect and send steps. Every address attempt runs on
 * a pooled thread against the shared Bootstrap. The first success under this object's lock keeps
 * its channel and passes it to createChannelHandler, later successes are closed, and failures are
 * counted until all addresses have failed. sendRequest wraps the bytes with a listener that logs
 * the write outcome and sends them through sendBytes, which writes only while connected.
 */
package com.sellalia.common.net.netty.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.sellalia.common.net.NetRequestCode;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelOption;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.List;

/**
 * 类描述 netty连接实现
 *
 */

public abstract class NettyNet extends NettyBaseNet {
    private static final String TAG = "NettyNet";

    // 连接地址
    @Override
    protected void connectAddress(String ip, int port) {
        // Each call queues one attempt and returns before that attempt finishes.
        connectTo(ip, port);
    }

    // 并发，连接所有地址
    @Override
    protected void connectParallel(List<String> addressList) {
        try {
            if (null == addressList || addressList.isEmpty()) {
                return;
            }
            // Each valid entry is turned into "ip&port" and then split back apart; entries that
            // are empty or lack ':' map to "" and are dropped. An exception in the stream, such as
            // a bad port, is logged, and the remaining entries may not be tried.
            addressList.parallelStream()
                    .map(address -> {
                        if (!TextUtils.isEmpty(address) && address.contains(":")) {
                            String value = STD.getValue(address, 1, '|');
                            return STD.getIpOrPort(value, 0) + "&" + STD.getIpOrPort(value, 1);
                        }
                        return "";
                    })
                    .forEach(address -> {
                        if (!TextUtils.isEmpty(address)) {
                            String[] split = address.split("&");
                            connectTo(split[0], Integer.parseInt(split[1]));
                        }
                    });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Clearing the flag first makes sendBytes refuse writes while the channel closes, and lets
        // the next connect start a new round.
        markDisconnected();
        if (channel != null) {
            channel.close();
            // closeFuture only returns the future; nothing here waits on it.
            channel.closeFuture();
        }
    }


    /**
     * 连接状态false
     */
    public void markDisconnected() {
        connected = false;
    }


    /**
     * 创建连接TCP
     */
    @SuppressLint("CheckResult")
    private void connectTo(String ip, int port) {
        // Runs on the pool because sync below blocks until the attempt ends, which can take up to
        // the 15000 ms timeout set on the shared bootstrap.
        ThreadPoolManager.getInstance().execute(() -> {
            try {
                Bootstrap bootstrap = NioGroupManager.getInstance().getBootstrap();
                bootstrap.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 1000 * 15);
                bootstrap.connect(ip, port).addListener((ChannelFutureListener) future -> {
                    // Locks on this object, the same monitor used by sendBytes and the failure
                    // counting, so only one successful attempt can set connected, channel and
                    // connectedAddress.
                    synchronized (NettyNet.this) {
                        if (future.isSuccess() && !connected) {
                            // A success clears earlier failures, so with three addresses where one
                            // fails and another then succeeds, a later failure counts from 1
                            // again.
                            failCount = 0;
                            if (reconnectEnabled) {
                                connectCount++;
                            }
                            connected = true;
                            channel = future.channel();
                            connectedAddress = ip + ":" + port;
                            //创建Channel，通道监听
                            createChannelHandler(channel);
                            L.i(TAG, "成功连接地址:" + connectedAddress);
                        } else if (future.isSuccess()) {
                            // A connection that completes after another has won is closed, so only
                            // one channel stays open.
                            L.i(TAG, "后连接上取消连接" + ip + ":" + port);
                            future.channel().close();
                            future.channel().closeFuture();
                            future.cancel(true);
                        }
                    }
                }).sync();
            } catch (Exception e) {
                L.e(TAG, e.toString());
                // Example with three addresses that all fail: failCount rises to 1, 2, then 3. At
                // 3 it equals addressCount, so it is reset to 0 and the round is reported once.
                boolean allFailed;
                synchronized (NettyNet.this) {
                    failCount++;
                    allFailed = failCount == addressCount;
                    if (allFailed) {
                        failCount = 0;
                    }
                }
                if (allFailed) {
                    // With reconnect on and retryOnFailure off, the base notifyConnectFailed
                    // message is sent and the listener is not called; otherwise the listener gets
                    // status 0.
                    if (reconnectEnabled && !retryOnFailure) {
                        notifyConnectFailed();
                        return;
                    }
                    NettyListener listener = getListener();
                    if (null != listener) {
                        listener.onConnectStatus(0);
                    }
                }
            }
        });
    }

    /**
     * 请求数据
     */
    @Override
    public void sendRequest(byte[] data, int mainCode, int subCode, int seqNo, int frameType) {
        // The log text uses this method's own arguments, but the tag comes from the protocolType
        // field, which is assigned below before sendBytes. It stays -1 for other subclasses, which
        // selects the generic tag.
        MyChannelFutureListener futureListener = new MyChannelFutureListener() {
            @Override
            public void operationComplete(ChannelFuture future) {
                if (future.isSuccess()) {//协议请求成功
                    String tempLog = "协议请求发送成功:" + BuglyLog.toJson(new NetRequestCode.NetRequestBean(
                            seqNo, "【" + mainCode + "、" + subCode + "】", frameType, DateUtils.getCurTimeMillisecond()));
                    String tempTag;
                    if (protocolType == 0) {
                        tempTag = "HQ_REQUEST_SUCCESS";
                    } else if (protocolType == 1) {
                        tempTag = "TRADE_QQ_REQUEST_SUCCESS";
                    } else {
                        tempTag = "BUGLY_LOG_TAG";
                    }
                    L.i(TAG, tempLog);
                    BuglyLog.tdLogI("BUGLY_LOG_TAG", tempTag + "===>" + tempLog);
                } else {//协议请求失败
                    // Failure reporting is wrapped so that an error while building the report does
                    // not escape the listener. channel.hashCode reads whatever channel the field
                    // holds when the write completes.
                    try {
                        String prefix = BuglyLog.getLogPrefix();
                        String errorStr = future.cause() != null ? future.cause().getMessage() : "";
                        String jsonStr = BuglyLog.toJson(new NetRequestCode.NetRequestBean(
                                seqNo, "【" + mainCode + "、" + subCode + "】", frameType, DateUtils.getCurTimeMillisecond()));
                        String tempLog = "协议请求发送失败:【" + prefix + "】" + jsonStr + ",time:" +
                                DateUtils.getCurTimeMillisecond() + ",error:" + errorStr + "】";
                        String tempTag;
                        if (protocolType == 0) {
                            tempTag = "HQ_REQUEST_FAIL";
                        } else if (protocolType == 1) {
                            tempTag = "TRADE_QQ_REQUEST_FAIL";
                        } else {
                            tempTag = "BUGLY_LOG_TAG";
                        }
                        L.i(TAG, tempLog);
                        BuglyLog.tdLogE("BUGLY_LOG_TAG", tempTag + "===>" + "协议请求发送失败:" + jsonStr + ",error:" + errorStr, null);
                        BuglyLog.postException("行情、交易协议请求", tempLog, "sendMsgToServer:channel:" + channel.hashCode());
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        };
        futureListener.mainCode = mainCode;
        futureListener.subCode = subCode;
        futureListener.seqNo = seqNo;
        futureListener.frameType = frameType;
        // Uses 0 for the quote net and 1 for the option-trade net, matching the tag choice in
        // operationComplete.
        if (this instanceof OptHqNettyNet) {
            futureListener.protocolType = 0;
        } else if (this instanceof OptTradeQqNettyNet) {
            futureListener.protocolType = 1;
        }
        sendBytes(data, futureListener);
    }

    /**
     * 写数据到通道
     */
    public synchronized void sendBytes(byte[] data, MyChannelFutureListener futureListener) {
        // If the channel is missing, the flag is false or data is null, nothing is written and the
        // listener is never called, so the request is dropped except for the debug log.
        if (channel != null && connected && data != null) {
            // copiedBuffer copies the array, so the caller may reuse data after this call.
            ByteBuf byteBuf = Unpooled.copiedBuffer(data);
            ChannelFuture channelFuture = channel.writeAndFlush(byteBuf);
            L.d("sendMsgToServer>>>channel>>>0>>>" + channel.hashCode());
            if (null != futureListener) {
                channelFuture.addListener(futureListener);
            }
        }
        L.d(TAG, "sendMsgToServer>>>1>>>" + channel + ">>>" + connected);
    }

    /**
     * Called inside the lock right after the winning channel is stored.
     */
    public abstract SimpleChannelInboundHandler createChannelHandler(Channel channel);
}
