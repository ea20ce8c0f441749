/*
 * Keeps one process-wide set of socket connections to quote, authentication, message and two kinds
 * of trade servers. Each connection has an integer type (1 authentication, 2, 6 and 7 quote, 3
 * message, 4 and 5 trade) that isConnected, getHqNetById, closeConnect and closeConnectState
 * switch on. The getters build a new connection only when the current one is missing or not
 * connected; they disconnect the old one first and choose addresses from saved preferences through
 * pickAddresses. Each new connection gets a response listener whose failure callback either just
 * logs, retries the remaining quote addresses, or, for trade, marks the failed address with -1 in
 * the app's address map and reconnects. A 30000 timer then clears that callback, so only failures
 * reported within that window start retries.
 */
package com.sellalia.common.net.netty;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.common.NettyBaseNet;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.net.netty.jy.gp.OptTradeGpNettyNet;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.common.receiver.NetChangeEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 【地址分配正式规则】
 * 1、用户选择地址
 * 2、读取该系统可用地址
 * 3、如果有可用地址，优先切换至用户所选地址:
 *     1)如果用户所选地址可用,连接该地址
 *     2)如果用户所选地址不可用,连接可用地址
 * 4、如果无可用地址，不进行连接
 */
public final class NettyManager {
    public static NettyManager instance;
    /**
     * Trade connection of type 5; connectGpTrade replaces it on every call and carries the old
     * one's Handler over to the new one.
     */
    private BaseOptTradeNettyNet gpTradeNet;
    /**
     * Trade connection of type 4, managed by connectQqTrade in the same way as gpTradeNet.
     */
    private BaseOptTradeNettyNet qqTradeNet;
    /**
     * Quote connection of type 2; getHqNet also publishes it as app.mHqNet.
     */
    private OptHqNettyNet hqNet;
    /**
     * Connection of type 1; unlike the quote and message connections, it is not published on the
     * app object.
     */
    private OptHqNettyNet attestationNet;
    /**
     * Connection of type 3; published as app.mMessageNet.
     */
    private OptHqNettyNet messageNet;

    /**
     * Quote connections of types 6 and 7, built by getHqNet1 and getHqNet2 from the same "addr_hq"
     * list as hqNet and published as app.mHqNet1 and app.mHqNet2.
     */
    private OptHqNettyNet hqNet1;
    private OptHqNettyNet hqNet2;

    private final QlMobileApp app;
    /**
     * Read once in the constructor. The value 0x55 makes a user-selected trade address connect
     * through connect2 and fall back to the default addresses on failure; any other value uses
     * connect3 with no fallback.
     */
    private final int connectMode;

    /**
     * Returns the keys of app.gpAddressMap whose value is 0, which are the addresses still to try.
     * If none are 0, every entry is reset to 0 and all keys are returned, so the list is empty
     * only when the map itself is empty.
     */
    @SuppressLint("CheckResult")
    private List<String> getUnconnectedGpAddresses() {
        List<String> list = new ArrayList<>();
        // Without a scheduler these Flowable subscriptions run synchronously on the calling
        // thread, so the list is complete before it is returned.
        Flowable.fromIterable(app.gpAddressMap.entrySet())
                .subscribe(entry -> {
                    if (entry.getValue() == 0) {
                        list.add(entry.getKey());
                    }
                });
        // Example: {A:-1, B:0} gives [B], while {A:-1, B:-1} resets both entries to 0 and gives
        // [A, B].
        Flowable.just(list.isEmpty())
                .filter(isEmpty -> isEmpty)
                .subscribe(isEmpty -> {
                    Flowable.fromIterable(app.gpAddressMap.keySet())
                            .subscribe(address -> {
                                app.gpAddressMap.put(address, 0);
                                list.add(address);
                            });
                });
        return list;
    }

    @SuppressLint("CheckResult")
    private void reloadGpAddresses() {
        // Rebuilds the map from the saved "addr_trade_gp" list with every value 0, which drops all
        // -1 marks left by earlier failures.
        app.gpAddressMap.clear();
        List<String> gpAddressArray = app.spUtils.getArray("addr_trade_gp");
        Flowable.fromIterable(gpAddressArray)
                .subscribe(address -> {
                    app.gpAddressMap.put(address, 0);
                });
    }

    public static int tradeRetryLimit = 5;
    public static int hqRetryLimit = 5;
    public int connectAttempts = 0;
    public int reconnectAttempts = 0;

    /**
     * Returns the saved quote address as a one-element list, or an empty list when nothing is
     * saved or the saved value is the automatic-connection option text.
     */
    private List<String> readSelectedHqAddress() {
        List<String> address = new ArrayList<>();
        String addr = app.spUtils.getString("select_addr_hq");
        if (!TextUtils.isEmpty(addr) && !TextUtils.equals(addr, "自动连接最快站点")) {
            address.add(addr);
        }
        return address;
    }

    // The selected address is used only when it is among the available ones (or none are known).
    private List<String> pickAddresses(List<String> selected, List<String> available) {
        // Example: selected [A] with available [A, B] gives [A]; with available [B] it gives [];
        // with available [] it gives [A].
        if (!selected.isEmpty() && (available.isEmpty() || available.contains(selected.get(0)))) {
            return selected;
        }
        return new ArrayList<>();
    }

    /**
     * Runs only with a network and no live connection; otherwise it returns the existing hqNet
     * unchanged. It is synchronized so concurrent callers do not each build a connection.
     */
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet() {
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())
                && (hqNet == null || !hqNet.isConnected())) {
            List<String> allAddresses = (List<String>) QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> addresses = pickAddresses(readSelectedHqAddress(), allAddresses);
            // Because pickAddresses returns the selection when the available list is empty, this
            // early return happens only when neither a selection nor a saved list exists.
            if (allAddresses.isEmpty() && addresses.isEmpty()) {
                return hqNet;
            }
            L.i("QLNettyManager", "网络连接>>>开始创建行情连接0");
            // The old connection is disconnected before the field is replaced; after the
            // replacement it can no longer be reached from here.
            closeConnect(2);
            OptHqMDBFRespListener listener = new OptHqMDBFRespListener(2);
            hqNet = new OptHqNettyNet(listener);
            app.mHqNet = hqNet;
            // A user-selected address is a single target, so its failure callback only logs and
            // does not fall back to the full list.
            if (!addresses.isEmpty()) {
                listener.setNetty(status -> L.i("行情连接失败"));
                hqNet.connect4(addresses);
            } else {
                // The lambda reads hqConnectedAddress and the hqNet field when the callback fires,
                // not when it is created, so it sees the address reported for the failed attempt.
                listener.setNetty(status ->
                        retryHqAddress(status, app.mConnectAddress.hqConnectedAddress,
                                allAddresses, hqNet));
                hqNet.connect4(allAddresses);
            }
            // After the timer fires the listener's callback is null, so failures reported later
            // start no retry.
            scheduleHqTimeout(listener);
        }
        return hqNet;
    }

    /**
     * Same flow as getHqNet, but for type 6, with hqConnectedAddress1 and app.mHqNet1.
     */
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet1() {
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()) && (hqNet1 == null || !hqNet1.isConnected())) {
            List<String> allAddresses = (List<String>) QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> addresses = pickAddresses(readSelectedHqAddress(), allAddresses);
            if (allAddresses.isEmpty() && addresses.isEmpty()) {
                return hqNet1;
            }
            L.i("QLNettyManager", "网络连接>>>开始创建行情连接1");
            closeConnect(6);
            OptHqMDBFRespListener listener = new OptHqMDBFRespListener(6);
            hqNet1 = new OptHqNettyNet(listener);
            app.mHqNet1 = hqNet1;
            if (!addresses.isEmpty()) {
                listener.setNetty(status -> L.i("行情连接1连接失败"));
                hqNet1.connect4(addresses);
            } else {
                listener.setNetty(status -> retryHqAddress(status, app.mConnectAddress.hqConnectedAddress1, allAddresses, hqNet1));
                hqNet1.connect4(allAddresses);
            }
            scheduleHqTimeout(listener);
        }
        return hqNet1;
    }

    /**
     * Same flow as getHqNet, but for type 7, with hqConnectedAddress2 and app.mHqNet2.
     */
    @SuppressLint("CheckResult")
    public synchronized OptHqNettyNet getHqNet2() {
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext()) && (hqNet2 == null || !hqNet2.isConnected())) {
            List<String> allAddresses = (List<String>) QlMobileApp.getInstance().spUtils.getArray("addr_hq");
            List<String> addresses = pickAddresses(readSelectedHqAddress(), allAddresses);
            if (allAddresses.isEmpty() && addresses.isEmpty()) {
                return hqNet2;
            }
            L.i("QLNettyManager", "网络连接>>>开始创建行情连接2");
            closeConnect(7);
            OptHqMDBFRespListener listener = new OptHqMDBFRespListener(7);
            hqNet2 = new OptHqNettyNet(listener);
            app.mHqNet2 = hqNet2;
            if (!addresses.isEmpty()) {
                listener.setNetty(status -> L.i("QLNettyManager", "行情连接2连接失败"));
                hqNet2.connect4(addresses);
            } else {
                listener.setNetty(status -> retryHqAddress(status, app.mConnectAddress.hqConnectedAddress2, allAddresses, hqNet2));
                hqNet2.connect4(allAddresses);
            }
            scheduleHqTimeout(listener);
        }
        return hqNet2;
    }

    /**
     * Unlike the quote getters, this is not synchronized and does not check the network. It
     * disconnects the old connection before it reads the addresses, so a missing or empty
     * "addr_attestation" list returns that old, now disconnected, object.
     */
    public OptHqNettyNet getAttestationNet() {
        if (attestationNet == null || !attestationNet.isConnected()) {
            closeConnect(1);
            List<String> allAddresses = app.spUtils.getArray("addr_attestation");
            if (allAddresses == null || allAddresses.isEmpty()) {
                return attestationNet;
            }
            L.i("QLNettyManager", "网络连接>>>开始创建认证连接");
            OptHqMDBFRespListener listener = new OptHqMDBFRespListener(1);
            attestationNet = new OptHqNettyNet(listener);
            listener.setNetty(status ->
                    retryHqAddress(status, app.mConnectAddress.rzConnectedAddress, allAddresses, attestationNet));
            attestationNet.connect4(allAddresses);
            scheduleHqTimeout(listener);
        }
        return attestationNet;
    }

    /**
     * Connects straight to the saved "addr_message" list, with no emptiness check, no failure
     * callback and no timeout.
     */
    public OptHqNettyNet getMessageNet() {
        if (messageNet == null || !messageNet.isConnected()) {
            closeConnect(3);
            OptHqMDBFRespListener listener = new OptHqMDBFRespListener(3);
            messageNet = new OptHqNettyNet(listener);
            app.mMessageNet = messageNet;
            messageNet.connect4(app.spUtils.getArray("addr_message"));
        }
        return messageNet;
    }

    /**
     * Closes only types 1, 2, 6 and 7; the trade connections and the message connection stay open.
     */
    public void closeAllConnects() {
        closeConnect(1);
        closeConnect(2);
        closeConnect(6);
        closeConnect(7);
    }

    /**
     * Synchronized lazy creation, so only one instance is built even if the first calls come from
     * several threads.
     */
    public static synchronized NettyManager getInstance() {
        if (instance == null) {
            instance = new NettyManager();
        }
        return instance;
    }

    /**
     * Reads QlMobileApp.getInstance() and its config, so the app object must be set up before the
     * first getInstance call.
     */
    private NettyManager() {
        app = QlMobileApp.getInstance();
        connectMode = app.mConfigInfo.getQsId();
    }

    /**
     * Returns false for an unknown type or a connection that was never created; otherwise it
     * reports the connection's own state.
     */
    public boolean isConnected(int type) {
        NettyBaseNet netty = null;
        switch (type) {
            case 1:
                netty = attestationNet;
                break;
            case 2:
                netty = hqNet;
                break;
            case 6:
                netty = hqNet1;
                break;
            case 7:
                netty = hqNet2;
                break;
            case 4:
                netty = qqTradeNet;
                break;
            case 5:
                netty = gpTradeNet;
                break;
            case 3:
                netty = messageNet;
                break;
            default:
                break;
        }
        return netty != null && netty.isConnected();
    }

    /**
     * 获取交易连接
     *
     * @param type 连接类型
     * @return 交易连接
     */
    public IOptTradeNetty getTradeNet(int type) {
        // Returns the current field as it is, connected or not, and never creates a connection; it
        // returns null for any type other than 4 or 5.
        switch (type) {
            case 5:
                return gpTradeNet;
            case 4:
                return qqTradeNet;
        }
        return null;
    }

    /**
     * Looks up the field only; unlike getHqNet and its siblings, it never reconnects, so it can
     * return null or a closed connection.
     */
    public IOptHqNetty getHqNetById(int type) {
        switch (type) {
            case 1:
                return attestationNet;
            case 2:
                return hqNet;
            case 3:
                return messageNet;
            case 6:
                return hqNet1;
            case 7:
                return hqNet2;
            default:
                return null;
        }
    }

    /**
     * Disconnects without clearing the field, so a later getter sees a non-null but disconnected
     * object and rebuilds it. For trade types it also resets the app's reconnect flag. A null
     * connection or an unknown type does nothing.
     */
    public void closeConnect(int type) {
        L.d("QLNettyManager", "closeConnect:" + type);
        switch (type) {
            case 1:
                if (attestationNet != null) {
                    attestationNet.disconnect();
                }
                break;
            case 2:
                if (hqNet != null) {
                    hqNet.disconnect();
                }
                break;
            case 6:
                if (hqNet1 != null) {
                    hqNet1.disconnect();
                }
                break;
            case 7:
                if (hqNet2 != null) {
                    hqNet2.disconnect();
                }
                break;
            case 4:
                if (qqTradeNet != null) {
                    qqTradeNet.disconnect();
                    app.isqqReconnect = false;
                }
                break;
            case 5:
                if (gpTradeNet != null) {
                    gpTradeNet.disconnect();
                    app.isgpReconnect = false;
                }
                break;
            case 3:
                if (messageNet != null) {
                    messageNet.disconnect();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Calls markDisconnected instead of disconnect and handles only types 2, 4, 5, 6 and 7;
     * errorMsg is only logged.
     */
    public void closeConnectState(int type, String errorMsg) {
        L.d("QLNettyManager", "closeConnectState:" + type + ",tag:" + errorMsg);
        switch (type) {
            case 2:
                if (hqNet != null) {
                    hqNet.markDisconnected();
                }
                break;
            case 6:
                if (hqNet1 != null) {
                    hqNet1.markDisconnected();
                }
                break;
            case 7:
                if (hqNet2 != null) {
                    hqNet2.markDisconnected();
                }
                break;
            case 4:
                if (qqTradeNet != null) {
                    qqTradeNet.markDisconnected();
                    app.isqqReconnect = false;
                }
                break;
            case 5:
                if (gpTradeNet != null) {
                    gpTradeNet.markDisconnected();
                    app.isgpReconnect = false;
                }
                break;
            default:
                break;
        }
    }

    private void scheduleTradeTimeout(OptTradeMDBFRespListener listener) {
        // Once the timer fires, the trade callback is cleared, so verify and fallback steps run
        // only for failures reported before then.
        RxTimer.timer2(30000, () -> listener.setListener(null));
    }

    private void scheduleHqTimeout(OptHqMDBFRespListener listener) {
        RxTimer.timer2(30000, () -> listener.setNetty(null));
    }

    /**
     * Reconnects the type 5 trade connection. Passing a non-null list reloads the address map from
     * preferences; only its nullness matters, its contents are never read. Passing null, as the
     * failure path does, keeps the -1 marks, so the next attempt skips addresses that already
     * failed.
     */
    @SuppressLint("CheckResult")
    public BaseOptTradeNettyNet connectGpTrade(List<String> gpAddrs) {
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            if (gpAddrs != null) {
                reloadGpAddresses();
            }
            Handler handler = null;
            // The old listener's callback is cleared first so failures from the old connection can
            // no longer start reconnects. Its Handler is kept for the new connection.
            if (gpTradeNet != null) {
                ((OptTradeMDBFRespListener) gpTradeNet.getListener()).setListener(null);
                handler = gpTradeNet.getHandler();
            }
            // Besides disconnecting, this sets app.isgpReconnect to false.
            closeConnect(5);
            OptTradeMDBFRespListener listener = new OptTradeMDBFRespListener(5);
            gpTradeNet = new OptTradeGpNettyNet(listener);
            if (handler != null) {
                gpTradeNet.setHandler(handler);
            }

            // Computed before the selection check; it also serves as the fallback list if a
            // selected address fails.
            List<String> defaultAddresses = getUnconnectedGpAddresses();
            List<String> addresses = pickAddresses(readSelectedTradeGpAddress(), defaultAddresses);
            if(addresses.isEmpty()){
                // Reached only when app.gpAddressMap is empty, since getUnconnectedGpAddresses
                // otherwise resets and returns every key.
                if(defaultAddresses.isEmpty()) {
                    showGpTradeConnectFailed();
                    return gpTradeNet;
                } else {
                    gpTradeNet.connect2(defaultAddresses, true, false);
                    // On failure, verifyGpConnectedAddress marks the reported address with -1 and
                    // calls connectGpTrade(null), which moves on to the remaining 0-valued
                    // addresses.
                    listener.setListener(status ->
                            verifyGpConnectedAddress(status, defaultAddresses));
                }
            } else {
                if (connectMode == 0x55) {
                    gpTradeNet.connect2(addresses, true, true);
                } else {
                    gpTradeNet.connect3(addresses, true);
                }
                listener.setListener(status -> {
                    // In 0x55 mode a failed selected address falls back to the default list; in
                    // any other mode the failure is only reported.
                    if (connectMode == 0x55) {
                        if (defaultAddresses.isEmpty()) {
                            showGpTradeConnectFailed();
                        } else {
                            // The saved selection is cleared so the next connectGpTrade does not
                            // pick the failed address again.
                            clearSelectedTradeGpAddress();
                            gpTradeNet.connect2(defaultAddresses, true, false);
                            listener.setListener(status2 ->
                                    verifyGpConnectedAddress(status2, defaultAddresses));
                            // The timer restarts because a new callback has just been installed on
                            // the same listener.
                            scheduleTradeTimeout(listener);
                        }
                    } else {
                        showGpTradeConnectFailed();
                    }
                });
            }
            scheduleTradeTimeout(listener);
        } else {
            showGpTradeConnectFailed();
        }

        return gpTradeNet;
    }

    /**
     * Same rule as readSelectedHqAddress, applied to the saved type 5 trade selection.
     */
    private List<String> readSelectedTradeGpAddress() {
        List<String> address = new ArrayList<>();
        String addr = app.spUtils.getString("select_addr_trade_gp");
        if (!TextUtils.isEmpty(addr) && !TextUtils.equals(addr, "自动连接最快站点")) {
            address.add(addr);
        }
        return address;
    }

    private void clearSelectedTradeGpAddress() {
        app.spUtils.putString("select_addr_trade_gp", "");
    }

    @SuppressLint("CheckResult")
    public BaseOptTradeNettyNet connectQqTrade(List<String> qqAddrs) {
        if (NetUtils.isNetWorkConnected(QlMobileApp.getInstance().getContext())) {
            if (qqAddrs != null) {
                reloadQqAddresses();
            }
            Handler handler = null;
            if (qqTradeNet != null) {
                ((OptTradeMDBFRespListener) qqTradeNet.getListener()).setListener(null);
                handler = qqTradeNet.getHandler();
            }
            closeConnect(4);
            OptTradeMDBFRespListener listener = new OptTradeMDBFRespListener(4);
            qqTradeNet = new OptTradeQqNettyNet(listener);
            if (handler != null) {
                qqTradeNet.setHandler(handler);
            }

            List<String> defaultAddresses = getUnconnectedQqAddresses();
            List<String> addresses = pickAddresses(readSelectedTradeQqAddress(), defaultAddresses);
            if(addresses.isEmpty()){
                if(defaultAddresses.isEmpty()) {
                    showQqTradeConnectFailed();
                    return qqTradeNet;
                } else {
                    qqTradeNet.connect2(defaultAddresses, true, false);
                    listener.setListener(status ->
                            verifyQqConnectedAddress(status, defaultAddresses));
                }
            } else {
                if (connectMode == 0x55) {
                    qqTradeNet.connect2(addresses, true, true);
                } else {
                    qqTradeNet.connect3(addresses, true);
                }

                listener.setListener(status -> {
                    if (connectMode == 0x55) {
                        if (defaultAddresses.isEmpty()) {
                            showQqTradeConnectFailed();
                        } else {
                            clearSelectedTradeQqAddress();
                            qqTradeNet.connect2(defaultAddresses, true, false);
                            listener.setListener(status2 ->
                                    verifyQqConnectedAddress(status2, defaultAddresses));
                            scheduleTradeTimeout(listener);
                        }
                    } else {
                        showQqTradeConnectFailed();
                    }
                });
            }
            scheduleTradeTimeout(listener);
        } else {
            showQqTradeConnectFailed();
        }
        return qqTradeNet;
    }

    private List<String> readSelectedTradeQqAddress() {
        List<String> address = new ArrayList<>();
        String addr = app.spUtils.getString("select_addr_trade_qq");
        if (!TextUtils.isEmpty(addr) && !TextUtils.equals(addr, "自动连接最快站点")) {
            address.add(addr);
        }
        return address;
    }

    private void clearSelectedTradeQqAddress() {
        app.spUtils.putString("select_addr_trade_qq", "");
    }


    @SuppressLint("CheckResult")
    private void verifyQqConnectedAddress(boolean status, List<String> candidates) {
        Observable.just(status ? "1" : "0", app.mConnectAddress.qqConnectedAddress)
                .skipWhile(s -> "0".equals(s))
                .filter(s -> {
                    // A candidate address moves on to the reconnect step; an empty address, or one
                    // outside the candidates, only shows the failure message.
                    boolean ok = !TextUtils.isEmpty(s) && candidates.contains(s);
                    if (!ok) {
                        showQqTradeConnectFailed();
                    }
                    return ok;
                })
                .observeOn(Schedulers.io())
                .subscribe(connectedAddress -> {
                    // Runs on an io thread. Example: with {A:0, B:0}, a failure on A sets A to -1
                    // and reconnects with [B]; a later failure on B leaves both at -1, so the next
                    // call resets them and tries [A, B] again.
                    markQqAddresses(connectedAddress, -1);
                    connectQqTrade(null);
                });
    }

    @SuppressLint("CheckResult")
    private void markQqAddresses(String connectedAddress, int state) {
        Flowable.fromIterable(app.qqAddressMap.keySet())
                .subscribe(address -> {
                    if (address.contains(connectedAddress)) {
                        app.qqAddressMap.put(address, state);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void markGpAddresses(String connectedAddress, int state) {
        Flowable.fromIterable(app.gpAddressMap.keySet())
                .subscribe(address -> {
                    if (address.contains(connectedAddress)) {
                        app.gpAddressMap.put(address, state);
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void verifyGpConnectedAddress(boolean status, List<String> candidates) {
        Observable.just(status ? "1" : "0", app.mConnectAddress.gpConnectedAddress)
                .skipWhile(s -> "0".equals(s))
                .filter(s -> {
                    boolean ok = !TextUtils.isEmpty(s) && candidates.contains(s);
                    if (!ok) {
                        showGpTradeConnectFailed();
                    }
                    return ok;
                })
                .observeOn(Schedulers.io())
                .subscribe(connectedAddress -> {
                    markGpAddresses(connectedAddress, -1);
                    connectGpTrade(null);
                });
    }

    private void showGpTradeConnectFailed() {
        // Shows the failure message and posts NetChangeEvent(false) on the default EventBus for
        // subscribers to react to.
        ToastUtils.showSnackBarMsg("股票交易连接失败");
        EventBus.getDefault().post(new NetChangeEvent(false));
    }

    private void showQqTradeConnectFailed() {
        ToastUtils.showSnackBarMsg("期权交易连接失败");
        EventBus.getDefault().post(new NetChangeEvent(false));
    }

    @SuppressLint("CheckResult")
    private void retryHqAddress(boolean status, String connectedAddress,
                                List<String> candidates, OptHqNettyNet netty) {
        // A null connected address becomes "", which the filter rejects.
        Observable.just(status ? "1" : "0", connectedAddress == null ? "" : connectedAddress)
                .skipWhile(s -> "0".equals(s))
                .filter(s -> {
                    boolean ok = !TextUtils.isEmpty(s) && candidates.contains(s);
                    if (!ok) {
                        // Throwing ends the stream through the error consumer, so an unknown
                        // address stops all further retries for this callback.
                        throw new Exception();
                    }
                    return true;
                })
                .observeOn(Schedulers.io())
                .subscribe(connectedAddress2 -> {
                    // an exception thrown here is delivered to the error consumer below
                    candidates.remove(connectedAddress2);
                    // The failed address has already been removed, so an empty list means no
                    // candidate is left.
                    if (candidates.isEmpty()) {
                        throw new Exception();
                    }
                    L.i("QLNettyManager", "行情连接失败>>>回调>>>重新连接>>>");
                    netty.connect4(candidates);
                }, e -> L.i("QLNettyManager", "行情连接失败>>>连接地址为空或错误"));
    }
    @SuppressLint("CheckResult")
    private void reloadQqAddresses() {
        app.qqAddressMap.clear();
        List<String> qqAddressArray = app.spUtils.getArray("addr_trade_qq");
        Flowable.fromIterable(qqAddressArray)
                .subscribe(address -> {
                    app.qqAddressMap.put(address, 0);
                });
    }

    @SuppressLint("CheckResult")
    private List<String> getUnconnectedQqAddresses() {
        List<String> list = new ArrayList<>();
        Flowable.fromIterable(app.qqAddressMap.entrySet())
                .subscribe(entry -> {
                    if (entry.getValue() == 0) {
                        list.add(entry.getKey());
                    }
                });
        Flowable.just(list.isEmpty())
                .filter(isEmpty -> isEmpty)
                .subscribe(isEmpty -> {
                    Flowable.fromIterable(app.qqAddressMap.keySet())
                            .subscribe(address -> {
                                app.qqAddressMap.put(address, 0);
                                list.add(address);
                            });
                });
        return list;
    }
}
