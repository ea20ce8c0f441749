/*
 * Handles connection events and incoming frames for one numbered network connection. Every frame
 * goes to an OptHqDecode built for that type. setType picks the LiveEventBus key, and all status
 * events are posted under that key. On connect, the listener works out which stored address entry
 * was reached and records it in the app's mConnectAddress. On disconnect, it drops late reports
 * from replaced connections, closes the connection state, posts an event, clears the recorded
 * address and tells the INetty given by setNetty.
 */
package com.sellalia.common.net.netty.hq;

import cn.seldato.skin.manager.util.StringUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import java.util.List;

public final class OptHqMDBFRespListener implements NettyListener {
    private int type;
    private INetty netty;
    private OptHqDecode decoder;
    /**
     * Stays empty for any type that setType does not map, and an empty key turns every sendEvent
     * call into a no-op.
     */
    private String stickyKey = "";

    /**
     * Goes through setType so that a decoder exists before the first onReceive call.
     */
    public OptHqMDBFRespListener(int type) {
        this.setType(type);
    }

    @Override
    public synchronized void onReceive(byte[] buf) {
        try {
            if (decoder != null) {
                decoder.decodeFrame(buf);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void setType(int type) {
        this.type = type;
        // Only types 2, 6, 7, 3 and 1 get a key. On a later call with another type, the previous
        // key is kept.
        if (type == 2) {
            stickyKey = "sticky_key_hq";
        } else if (type == 6) {
            stickyKey = "sticky_key_hq_1";
        } else if (type == 7) {
            stickyKey = "sticky_key_hq_2";
        } else if (type == 3) {
            stickyKey = "sticky_key_zx";
        } else if (type == 1) {
            stickyKey = "sticky_key_rn";
        }
        // A new decoder is built on every call, so whatever the previous decoder held is dropped.
        decoder = new OptHqDecode(type, stickyKey);
    }

    @Override
    public int getType() {
        return type;
    }

    // 通过LiveEventBus发送状态事件，未设置key时不发送
    private void sendEvent(int what) {
        if (!StringUtils.isEmpty(stickyKey)) {
            LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
            builder.setMsgId(what);
            builder.setType(type);
            LiveEventBusInfo clothingMessage = builder.build();
            LiveEventBus.get(stickyKey).post(clothingMessage);
        }
    }

    @Override
    public void onConnectStatus(int connectStatus) {
        NettyManager manager = NettyManager.getInstance();
        QlMobileApp application = QlMobileApp.getInstance();
        SPUtils spUtils = application.spUtils;
        // Status 1 takes the connect path and 0 the disconnect path. Any other value does nothing.
        if (connectStatus == 1) {
            String connectAddress = "";
            // Types 2, 6, 7 and 1 resolve and store an address, type 3 only logs, and both
            // branches then post event 108.
            if (type == 2 ||
                    type == 6 ||
                    type == 7 ||
                    type == 1) {
                IOptHqNetty optHqNetty = manager.getHqNetById(type);
                if (optHqNetty != null) {
                    OptHqNettyNet hqNettyNet = (OptHqNettyNet) optHqNetty;
                    connectAddress = hqNettyNet.getConnectedAddress();
                }

                List<String> array;
                // Type 1 matches against the "addr_attestation" list and the others against
                // "addr_hq".
                if (type == 1) {
                    array = spUtils.getArray("addr_attestation");
                } else {
                    array = spUtils.getArray("addr_hq");
                }
                if (array != null && array.size() > 0) {
                    // The loop does not break, so the last matching entry wins. If nothing
                    // matches, or the connected address is empty, the bare connected address is
                    // stored.
                    for (int i = 0; i < array.size(); i++) {
                        String mHost = array.get(i);
                        // Swaps the connected "host:port" for the stored entry whose address part
                        // (before "|") equals it, so "host:port|name" replaces "host:port".
                        if (!StringUtils.isEmpty(mHost) && !StringUtils.isEmpty(connectAddress)
                                && mHost.split("\\|")[0].trim().equals(connectAddress)) {
                            connectAddress = mHost;
                        }
                    }
                }

                // Types 2, 6 and 7 set both their address and their connected address, while type
                // 1 only sets rzConnectedAddress.
                if (type == 2) {
                    application.mConnectAddress.hqAddress = connectAddress;
                    application.mConnectAddress.hqConnectedAddress = connectAddress;
                } else if (type == 6) {
                    application.mConnectAddress.hqAddress1 = connectAddress;
                    application.mConnectAddress.hqConnectedAddress1 = connectAddress;
                } else if (type == 7) {
                    application.mConnectAddress.hqAddress2 = connectAddress;
                    application.mConnectAddress.hqConnectedAddress2 = connectAddress;
                } else if (type == 1) {
                    application.mConnectAddress.rzConnectedAddress = connectAddress;
                }
                L.i("OptHqMDBFRespListener", "认证/行情连接成功:type:" + type + "," + "connectAddress:" + connectAddress);
            } else if (type == 3) {
                L.i("OptHqMDBFRespListener", "咨询连接成功");
            }
            sendEvent(108);
        } else if (connectStatus == 0) {
            // A connection that getHqNet has since replaced reports its close late: the one in use is left as it is
            IOptHqNetty current = manager.getHqNetById(type);
            if (current instanceof OptHqNettyNet && ((OptHqNettyNet) current).getListener() != this) {
                return;
            }
            // The connection state is closed before event 109 is posted.
            NettyManager.getInstance().closeConnectState(type,"OptHqMDBFRespListener");
            sendEvent(109);
            // Only the type 2, 6 and 7 address fields are cleared here. rzConnectedAddress and the
            // hqConnectedAddress fields keep their last values.
            if (type == 2) {
                L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + application.mConnectAddress.hqAddress);
                application.mConnectAddress.hqAddress = "";
            } else if (type == 6) {
                L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + application.mConnectAddress.hqAddress1);
                application.mConnectAddress.hqAddress1 = "";
            } else if (type == 7) {
                L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + application.mConnectAddress.hqAddress2);
                application.mConnectAddress.hqAddress2 = "";
            } else if (type == 1) {
                L.i("OptHqMDBFRespListener", "已断开连接:type:" + type + ",mConnectAddress:" + application.mConnectAddress.rzConnectedAddress);
            }
            try {
                // netty stays null until setNetty is called, and then nothing is notified. In SDK
                // mode, the notification also needs both hqConnectStatus and isInitSDK to be true.
                if (netty != null) {
                    String connectAddress = "";
                    L.i("OptHqMDBFRespListener", "已断开连接>>>监听器回调:connectAddress:" + connectAddress);
                    if (application.isSdk) {
                        if (!QLOptionsSDK.getInstance().hqConnectStatus || !QLOptionsSDK.getInstance().isInitSDK)
                            return;
                    }
                    netty.notifyConnected(false);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public String getStickyKey() {
        return stickyKey;
    }

    @Override
    public void onNetworkChanged() {
        // Posts event 110 under the sticky key, and onAllIdle reuses this method.
        sendEvent(110);
    }

    /**
     * 空闲时按110事件探测连接（行情连接发送[0,0]探测包）
     */
    @Override
    public void onAllIdle() {
        onNetworkChanged();
    }

    public void setNetty(INetty mNetty) {
        this.netty = mNetty;
    }
}
