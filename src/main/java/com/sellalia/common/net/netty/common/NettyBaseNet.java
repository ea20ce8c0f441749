/*
 * Keeps the shared connection state and request path for a Netty TCP client that tries a list of
 * server addresses. The public connect methods set the reconnect flags and pass the list to
 * connectToAddresses, which starts one attempt per address through the subclass's connectParallel
 * or connectAddress. The fields connected, connectedAddress, addressCount, failCount and
 * connectCount are written both here and by the subclass's connect callbacks. handleFrame decodes
 * a frame header from a byte range, records the request with the application, and then hands the
 * bytes to the subclass's sendRequest.
 */
package com.sellalia.common.net.netty.common;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.NetRequestCode;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.reactivex.Flowable;

import java.util.List;

/**
 * 类描述  netty功能基类
 *
 */

public abstract class NettyBaseNet {
    private static final String TAG = "NettyBaseNet";
    /**
     * Set by the subclass when an attempt wins; while it is non-null, isConnected reads the live
     * channel rather than the connected flag.
     */
    public Channel channel;// 通信管道
    /**
     * Header values from the latest frame given to handleFrame. They persist between calls, so a
     * failed header parse reuses the previous frame's values.
     */
    protected int mainCode;
    protected int subCode;
    private int seqNo;         // 协议序号
    private int frameType;     // 帧类型

    // 是否连接
    protected boolean connected = false;
    // 连接上的地址
    protected String connectedAddress = "";
    // 地址列表数量
    protected int addressCount = 0;
    // 是否开启重连
    protected boolean reconnectEnabled = false;
    // 已重连的次数
    protected int connectCount = 0;
    // 连接失败的地址数量
    protected int failCount = 0;
    /* 重连模式下全部地址连接失败时，是否仍回调监听而不发送失败消息 */
    protected boolean retryOnFailure = false;

    /**
     * 设置连接地址
     */
    @SuppressLint("CheckResult")
    private void connectToAddresses(List<String> addressList) {
        // A null or empty list is only logged, so no listener callback fires.
        if (null == addressList || addressList.isEmpty()) {
            L.e(TAG, "无可用连接地址");
            return;
        }
        // Restarts the count of successful connections for this new round.
        if (reconnectEnabled) {
            connectCount = 0;
        }
        // When already connected, no attempt is made and the listener gets status 1 straight away.
        if (!connected) {
            // 解析地址列表并开始连接
            connectedAddress = null;
            addressCount = addressList.size();

            // 使用串行，或并行连接地址
            boolean boo = Build.VERSION.SDK_INT >= 24;
            if (boo) {
                connectParallel(addressList);
            } else {
                Flowable.fromIterable(addressList)
                        .filter(s -> !TextUtils.isEmpty(s) && s.contains(":"))
                        .subscribe(s -> {
                            String value = STD.getValue(s, 1, '|');
                            connectAddress(STD.getIpOrPort(value, 0), Integer.parseInt(STD.getIpOrPort(value, 1)));
                        });
            }
        } else {
            NettyListener listener = getListener();
            if (null != listener) {
                listener.onConnectStatus(1);
            }
        }
    }

    /**
     * 设置连接地址并开始连接，可指定是否重连及全部失败时的处理方式
     */
    public void connect2(List<String> addressList, boolean reconnectEnabled, boolean retryOnFailure) {
        this.reconnectEnabled = reconnectEnabled;
        // When reconnect is enabled and every address fails, retryOnFailure decides whether the
        // listener gets status 0 instead of the failure message being sent.
        this.retryOnFailure = retryOnFailure;
        connectToAddresses(addressList);
    }

    /**
     * 设置连接地址并开始连接，可指定是否重连
     */
    public void connect3(List<String> addressList, boolean reconnectEnabled) {
        // retryOnFailure keeps whatever value an earlier connect2 call set.
        this.reconnectEnabled = reconnectEnabled;
        connectToAddresses(addressList);
    }

    /**
     * 设置连接地址并开始连接，不启用重连
     */
    public void connect4(List<String> addressList) {
        this.reconnectEnabled = false;
        connectToAddresses(addressList);
    }

    /**
     * 是否连接状态
     */
    public boolean isConnected() {
        // With a channel, the answer comes from its open, active and writable state; without one
        // it falls back to the connected flag.
        if (channel != null) {
            L.d(TAG, "isConnect()" + ">>>0>>>" + channel.isOpen() + ">>>" + channel.isActive() + ">>>" + channel.isWritable());
            //已经打开&&处于活动状态&&可(被外部写入)
            return channel.isOpen() && channel.isActive() && channel.isWritable();
        }
        L.d(TAG, "isConnect()" + ">>>1>>>" + channel + ">>>" + connected);
        return connected;
    }

    public void notifyConnectFailed() {
        // Only listener types 4 and 5 are handled. A message with what 102 goes to the handler of
        // the trade net that NettyManager returns for that type, and only while no channel exists
        // or the channel is inactive.
        int type = getListener().getType();
        if (type == 5 || type == 4) {
            // 通道未连接时才发送失败消息
            Message message = Message.obtain();
            message.obj = "连接失败!";
            message.what = 102;
            Handler handler = NettyManager.getInstance().getTradeNet(getListener().getType()).getHandler();
            if (null != handler) {
                if (null == channel) {
                    handler.sendMessage(message);
                } else if (!channel.isActive()) {
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 创建连接TCP
     */
    protected abstract void connectAddress(String ip, int port);

    /**
     * 开启并行连接
     */
    protected abstract void connectParallel(List<String> addressList);

    /**
     * 获取当前连接上的地址
     */
    public String getConnectedAddress() {
        return connectedAddress;
    }

    /**
     * 网络请求监听
     */
    public static class MyChannelFutureListener implements ChannelFutureListener {
        /**
         * The creator fills these fields before attaching the listener, so operationComplete can
         * tell which request finished. A value of -1 means the field was never set.
         */
        public int mainCode = -1;
        public int subCode = -1;
        public int seqNo = -1;         // 协议序号
        public int protocolType = -1;  // 协议类型(0行情、1期权交易)
        public int frameType = 0;      // 帧类型

        @Override
        public void operationComplete(ChannelFuture future) {
        }
    }

    /**
     * 解析帧头并发送请求数据
     */
    public int handleFrame(byte[] recvBuf, int totalLen, int offset) {
        // A non-positive length sends nothing; every path returns 0.
        if (offset <= 0) {
            return 0;
        }
        // Copies offset bytes starting at index totalLen of recvBuf, so the two arguments act as
        // start position and length.
        byte[] data = new byte[offset];
        System.arraycopy(recvBuf, totalLen, data, 0, offset);
        try {
            // If the header fails to parse, the exception is only logged. The fields keep the
            // previous frame's values, which are then recorded and sent along with these bytes.
            MC_FrameHead head = new MC_FrameHead();
            CMobileProt.parseHead(data, offset, head);
            mainCode = head.mainType;
            subCode = head.childType;
            seqNo = head.requestNo;
            frameType = head.pageId;
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        NetRequestCode.NetRequestBean netRequestBean = new NetRequestCode.NetRequestBean(
                seqNo, "【" + mainCode + "、" + subCode + "】", frameType, DateUtils.getCurTimeMillisecond());
        // Records the request with the application in the quote or option-trade bucket, depending
        // on the concrete subclass. Other subclasses skip the record but still send.
        if (this instanceof OptHqNettyNet) {
            QlMobileApp.getInstance().requestCodeHq(mainCode, subCode, seqNo, frameType);
            BuglyLog.tdLogI("BUGLY_LOG_TAG", "HQ_REQUEST===>" + "行情协议请求:" + BuglyLog.toJson(netRequestBean));
        } else if (this instanceof OptTradeQqNettyNet) {
            QlMobileApp.getInstance().requestCodeQQ(mainCode, subCode, seqNo, frameType);
            BuglyLog.tdLogI("BUGLY_LOG_TAG", "TRADE_QQ_REQUEST===>" + "期权交易协议请求:" + BuglyLog.toJson(netRequestBean));
        }
        sendRequest(data, mainCode, subCode, seqNo, frameType);
        return 0;
    }

    /**
     * 请求数据
     */
    public abstract void sendRequest(byte[] data, int mainCode, int subCode, int seqNo, int frameType);

    /**
     * TCP协议监听
     */
    public abstract NettyListener getListener();
}
