/*
 * Receives the raw frames of one trade link, option type 4 or stock type 5, and hands each one to
 * the decoder that setType picked. Link events are posted on the LiveEventBus channel named by the
 * sticky key. On connect it records the connected address in the app's shared ConnectAddress. On
 * disconnect it clears that record, posts an event and tells the optional INetty listener, but
 * only while the trade net still holds this instance as its listener. Idle callbacks make the
 * matching app-level net send a keep-alive request.
 */
package com.sellalia.common.net.netty.jy;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.jy.gp.OptGpDecode;
import com.sellalia.common.net.netty.jy.qq.OptQqDecode;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.List;

/**
 * 期权交易，收到数据监听器
 *
 */
public class OptTradeMDBFRespListener implements NettyListener {
    private static final String TAG = OptTradeMDBFRespListener.class.getSimpleName();

    /**
     * Trade type, 4 for options and 5 for stocks; it selects the decoder, the sticky key, the
     * stored address list and which ConnectAddress fields are written.
     */
    private int type;
    private String stickyKey;
    private BaseOptTradeDecode decoder;                 // 交易解码器
    /**
     * Set through setListener and cleared on every successful connect, so it is only told of a
     * disconnect that follows a setListener call made after the last connect.
     */
    private INetty listener;

    public OptTradeMDBFRespListener(int type){
        setType(type);
    }

    @Override
    public synchronized void onReceive(byte[] value) {
        decoder.decodeFrame(value);
    }

    /**
     * 交易类型
     *
     * @param type 4：期权，5：股票
     */
    public void setType(int type) {
        this.type = type;

        // Any type other than 4 or 5 leaves decoder and stickyKey unchanged, which is null when
        // called from the constructor.
        if (type == 4) {
            stickyKey = "sticky_key_qq";
            decoder = new OptQqDecode(type, stickyKey);
        } else if (type == 5) {
            stickyKey = "sticky_key_gp";
            decoder = new OptGpDecode(type, stickyKey);
        }
    }

    @Override
    public int getType() {
        return type;
    }

    /**
     * Every event carries this listener's type, so subscribers on the channel can tell the option
     * link from the stock link.
     */
    private void postEvent(int what) {
        LiveEventBusInfo.Builder tempBus = new LiveEventBusInfo.Builder();
        tempBus.setMsgId(what);
        tempBus.setType(type);
        LiveEventBusInfo info = tempBus.build();
        LiveEventBus.get(stickyKey).post(info);
    }

    /**
     * 连接状态监听
     *
     * @param status 1：已连接，0：已断开
     */
    @Override
    public void onConnectStatus(int status) {
        NettyManager nettyManager = NettyManager.getInstance();
        QlMobileApp app = QlMobileApp.getInstance();
        SPUtils spUtil = app.spUtils;
        if (status == 1) {
            String connectedAddress;
            List<String> addrs;
            if (type == 4) {
                IOptTradeNetty qqNet = nettyManager.getTradeNet(4);
                connectedAddress = "";
                if (qqNet != null) {
                    connectedAddress = ((BaseOptTradeNettyNet) qqNet).getConnectedAddress();
                }
                addrs = spUtil.getArray("addr_trade_qq");
                if (addrs != null && addrs.size() > 0) {
                    // The stored entry whose address part (before "|") equals the connected
                    // "host:port" replaces it. If no net was found, the address stays empty.
                    for (int i = 0; i < addrs.size(); i++) {
                        String addr = addrs.get(i);
                        if (addr != null && addr.split("\\|")[0].trim().equals(connectedAddress)) {
                            connectedAddress = addr;
                        }
                    }
                }
                // Both address fields get the same value, but only the current one is cleared on
                // disconnect.
                app.mConnectAddress.qqAddress = connectedAddress;
                app.mConnectAddress.qqConnectedAddress = connectedAddress;
                L.i(TAG, "期权连接成功:" + connectedAddress);
            } else if (type == 5) {
                IOptTradeNetty gpNet = nettyManager.getTradeNet(5);
                connectedAddress = ((BaseOptTradeNettyNet) gpNet).getConnectedAddress();
                addrs = spUtil.getArray("addr_trade_gp");
                // As for options, the full stored entry replaces the bare address; the loop does
                // not stop at a match, so when several entries share an address the last one wins.
                if (addrs != null && addrs.size() > 0) {
                    for (int i = 0; i < addrs.size(); i++) {
                        String addr = addrs.get(i);
                        if (addr != null && addr.split("\\|")[0].trim().equals(connectedAddress)) {
                            connectedAddress = addr;
                        }
                    }
                }
                app.mConnectAddress.gpAddress = connectedAddress;
                app.mConnectAddress.gpConnectedAddress = connectedAddress;
                L.i(TAG, "股票连接成功:" + connectedAddress);
            }
            // The address check is for the connect attempt: a drop of the connected link is left
            // to the reconnect, which logs in again.
            listener = null;
            postEvent(108);
        } else if (status == 0) {
            // A link that a new one has replaced (a login or a reconnect) may close late: the new
            // link is left as it is.
            if (((BaseOptTradeNettyNet) nettyManager.getTradeNet(type)).getListener() != this) {
                return;
            }
            L.i(TAG, "已断开连接:" + app.mConnectAddress.qqAddress);
            // The connection state is closed before the disconnect event is posted and before the
            // address and server version fields are cleared.
            NettyManager.getInstance().closeConnectState(type, TAG);
            postEvent(109);
            if (type == 4) {
                app.mConnectAddress.qqAddress = "";
                app.mConnectAddress.qqserverVersion = "";
            } else if (type == 5) {
                app.mConnectAddress.gpAddress = "";
                app.mConnectAddress.gpserverVersion = "";
            } 
            if (listener != null) {
                listener.notifyConnected(false);
            }
        }
    }

    @Override
    public String getStickyKey() {
        return stickyKey;
    }

    @Override
    public void onNetworkChanged() {
        postEvent(110);
    }

    /**
     * 空闲时发送探活包[0,1]
     */
    @Override
    public void onAllIdle() {
        QlMobileApp app = QlMobileApp.getInstance();
        // Only acts when the app's net for this type exists; the option net sends a keep-active
        // packet while the stock net sends an empty request instead.
        if (type == 4 && app.mTradeqqNet != null) {
            app.mTradeqqNet.sendKeepActive();
        } else if (type == 5 && app.mTradegpNet != null) {
            app.mTradegpNet.sendEmptyRequest();
        }
    }

    public void setListener(INetty listener) {
        this.listener = listener;
    }
}
