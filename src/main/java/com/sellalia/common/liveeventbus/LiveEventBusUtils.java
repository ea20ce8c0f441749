/*
 * Turns connection events published on six LiveEventBus keys into reconnect and login actions,
 * then passes them on to registered presenters and views. registerStickyKeys attaches one
 * MyObserver to each key. Each observer switches on the event type to onSocketConnected,
 * onSocketDisconnected or onSocketReconnect, which then branch on the connection id. Presenters
 * and views are held in static collections that every observer shares. Events for connections 4
 * and 5, and reconnect events for any id, stop after the connection handling and reach neither
 * list.
 */
package com.sellalia.common.liveeventbus;

import android.annotation.SuppressLint;
import android.os.Message;
import android.os.SystemClock;

import androidx.lifecycle.Observer;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.IPresenter;
import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.reconnect.HqReconnectNetty;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class LiveEventBusUtils {

    /**
     * Views receive only the Message of each forwarded event, in insertion order; the set form
     * means a view held twice is still called once per event.
     */
    private static final Set<IView> views = new LinkedHashSet<>();
    /**
     * Copy-on-write, so dispatchToPresenters iterates a snapshot and a presenter added or removed
     * during dispatch cannot cause a ConcurrentModificationException.
     */
    private static final CopyOnWriteArrayList<IPresenter<?>> presenters = new CopyOnWriteArrayList<>();
    /**
     * Set only by registerStickyKeys, so a second call does not attach a second observer to each
     * key, which would deliver every event twice.
     */
    private static boolean stickyKeysRegistered = false;

    public static void receiveRawBytes(byte[] data, int offset, int length) {

    }

    public static void sendRawBytes(byte[] data, int offset, int length) {

    }

    /**
     * Package-private entry points that MyObserver reaches for event types 109 and 110.
     */
    static void onSocketDisconnected(int type) {
        handleDisconnect(type);
    }

    static void onSocketReconnect(int type) {
        reconnectSocket(type);
    }

    /**
     * For ids 2, 6 and 7, sends a type-31 raw query on the connection that getHqNetById returns
     * for that id, unless the configured qs id is 75. It then stops that id's pending reconnect
     * task. For 4 and 5 it asks the matching reconnect helper to reconnect, but only while that
     * account is logged in and its net object exists. Other ids do nothing.
     */
    private static void reconnectSocket(int reconnect) {
        switch (reconnect) {
            case 2:
            case 6:
            case 7:
                if (QlMobileApp.getInstance().mConfigInfo.getQsId() != 75) {
                    GlobalNetProcess.sendRawQuery(NettyManager.getInstance().getHqNetById(reconnect), 31, 0);
                }
                HqReconnectNetty.getInstance().stopReconnectTask(reconnect);
                break;
            case 4:
                // Returns early while isTradeLogin is false, so no reconnect is attempted for
                // connection 4.
                if (!QlMobileApp.getInstance().isTradeLogin) return;
                BaseBean bean = new TradeBaseBean();
                bean.zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH;
                bean.tradePwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord;
                if (QlMobileApp.getInstance().mTradeqqNet != null) {
                    ReconnectQqNetty.getInstance().reconnectQq();
                }
                break;
            case 5:
                if (QlMobileApp.getInstance().isGpLogin) {
                    BaseBean stockBaseBean = new StockBaseBean();
                    stockBaseBean.zjzh = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.ZJZH;
                    stockBaseBean.Pwd = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.PassWord;
                    if (QlMobileApp.getInstance().mTradegpNet != null) {
                        ReconnectGpNetty.getInstance().reconnectGp();
                    }
                }
                break;
        }
    }

    /**
     * Runs when a connection reports success. Ids 6 and 7 are only logged, and unknown ids are
     * ignored.
     */
    private static void onSocketConnected(int connectorId) {
        switch (connectorId) {
            case 2:
                // Waits 500 ms, then posts MultiEvent(4) on the greenrobot default bus for that
                // bus's subscribers.
                RxTimer.timer2(500, () -> EventBus.getDefault().post(new MultiEvent(4)));
                break;
            case 4:
                L.i("网络连接>>>SOCKET>>>期权交易连接成功");
                // Resetting connectAttempts lets the retry limit that handleDisconnect checks for
                // connection 4 count again from zero.
                NettyManager.getInstance().connectAttempts = 0;
                if (QlMobileApp.getInstance().mTradeqqNet != null) {
                    QlMobileApp.getInstance().mTradeqqNet.connectTradePage("20090514.01", 4);
                }
                break;
            case 5:
                L.i("网络连接>>>SOCKET>>>股票交易连接成功");
                // Resets reconnectAttempts, the counter that handleDisconnect compares with
                // tradeRetryLimit for connection 5.
                NettyManager.getInstance().reconnectAttempts = 0;
                if (QlMobileApp.getInstance().mTradegpNet != null) {
                    QlMobileApp.getInstance().mTradegpNet.loginTradeWithPage("20090514.01", 5);
                }
                break;
            case 6:
            case 7:
                L.i("网络连接>>>SOCKET>>>期权行情连接成功");
                break;
            default:
                break;
        }
    }

    /**
     * Connections 2, 6 and 7 follow one rule. In SDK mode they restart only while
     * currentPageIsInQQ and are closed otherwise. Outside SDK mode they always restart. Each
     * restart first sleeps 400 ms on a pool thread, so the calling thread is not blocked.
     * Connections 4 and 5 retry only below their limits, after a 200 ms timer.
     */
    private static void handleDisconnect(int connectorId) {
        switch (connectorId) {
            case 2:
                if (QlMobileApp.getInstance().isSdk) {
                    if (QlMobileApp.getInstance().currentPageIsInQQ()) {
                        L.i("网络连接>>>SOCKET>>>行情已断开连接");
                        // Sets the SDK's hqConnectStatus flag before the delayed restart is
                        // queued.
                        QLOptionsSDK.getInstance().hqConnectStatus = true;
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(400);
                            HqReconnectNetty.getInstance().startReconnectTask(connectorId);
                        });
                    } else {
                        NettyManager.getInstance().closeConnect(connectorId);
                    }
                } else {
                    L.i("网络连接>>>SOCKET>>>行情已断开连接");
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(400);
                        HqReconnectNetty.getInstance().startReconnectTask(connectorId);
                    });
                }
                break;
            case 3:
                L.d("行情已断开连接");
                ThreadPoolManager.getInstance().execute(() -> {
                    SystemClock.sleep(400);
                    // Connection 3 does not use a reconnect helper; getMessageNet is called again
                    // after the same 400 ms delay.
                    NettyManager.getInstance().getMessageNet();
                });
                break;
            case 4:
                L.i("网络连接>>>SOCKET>>>期权交易已断开连接");
                // Once connectAttempts reaches hqRetryLimit (for example 3 with a limit of 3), no
                // timer starts. This method never increments the counter, and onSocketConnected
                // resets it to 0.
                if (NettyManager.getInstance().connectAttempts >= NettyManager.hqRetryLimit) {
                    L.i("网络连接>>>SOCKET>>期权交易重连次数已达到" + NettyManager.hqRetryLimit + "次,不再重新连接!");
                } else {
                    // The login and reconnect flags are read inside the timer, after the 200 ms
                    // wait. A logout, or a reconnect already under way in that window, therefore
                    // cancels this attempt.
                    RxTimer.timer2(200, () -> {
                        if (QlMobileApp.getInstance().isTradeLogin) {
                            if (!QlMobileApp.getInstance().isqqReconnect) {
                                L.i("网络连接>>>SOCKET>>>期权交易已断开连接>>>开始重新连接");
                                ReconnectQqNetty.getInstance().checkReconnect();
                            }
                        }
                    });
                }
                break;
            case 5:
                L.i("网络连接>>>SOCKET>>>股票交易已断开连接");
                // Same gate as connection 4, but it uses reconnectAttempts with tradeRetryLimit
                // and the stock-side flags isGpLogin and isgpReconnect.
                if (NettyManager.getInstance().reconnectAttempts >= NettyManager.tradeRetryLimit) {
                    L.i("网络连接>>>SOCKET>>股票交易重连次数已达到" + NettyManager.tradeRetryLimit + "次,不再重新连接!");
                } else {
                    RxTimer.timer2(200, () -> {
                        if (QlMobileApp.getInstance().isGpLogin) {
                            if (!QlMobileApp.getInstance().isgpReconnect) {
                                L.i("网络连接>>>SOCKET>>>股票交易已断开连接>>>开始重新连接");
                                ReconnectGpNetty.getInstance().checkReconnect();
                            }
                        }
                    });
                }
                break;
            case 6:
                if (QlMobileApp.getInstance().isSdk) {
                    if (QlMobileApp.getInstance().currentPageIsInQQ()) {
                        L.i("网络连接>>>SOCKET>>>行情已断开连接");
                        QLOptionsSDK.getInstance().hqConnectStatus = true;
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(400);
                            HqReconnectNetty.getInstance().startReconnectTask(connectorId);
                        });
                    } else {
                        NettyManager.getInstance().closeConnect(connectorId);
                    }
                } else {
                    L.i("网络连接>>>SOCKET>>>行情1已断开连接");
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(400);
                        HqReconnectNetty.getInstance().startReconnectTask(connectorId);
                    });
                }
                break;
            case 7:
                if (QlMobileApp.getInstance().isSdk) {
                    if (QlMobileApp.getInstance().currentPageIsInQQ()) {
                        L.i("网络连接>>>SOCKET>>>行情已断开连接");
                        QLOptionsSDK.getInstance().hqConnectStatus = true;
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(400);
                            HqReconnectNetty.getInstance().startReconnectTask(connectorId);
                        });
                    } else {
                        NettyManager.getInstance().closeConnect(connectorId);
                    }
                } else {
                    L.i("网络连接>>>SOCKET>>>行情2已断开连接");
                    ThreadPoolManager.getInstance().execute(() -> {
                        SystemClock.sleep(400);
                        HqReconnectNetty.getInstance().startReconnectTask(connectorId);
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * observeForever binds the observer to no lifecycle owner, so it keeps receiving events
     * whichever screen is active.
     */
    private static void observeStickyKey(String key) {
        LiveEventBus.get(key, LiveEventBusInfo.class).observeForever(new MyObserver());
    }

    /**
     * One instance exists per sticky key, and all of them share the static presenters and views,
     * so a listener gets events from every key.
     */
    private static class MyObserver implements Observer<LiveEventBusInfo> {
        @Override
        public void onChanged(LiveEventBusInfo result) {
            // A null value is dropped before any field is read.
            if (result == null) {
                return;
            }

            Message msg = result.message;
            int clientID = result.clientId;

            // Event type 108 goes to onSocketConnected, 109 to onSocketDisconnected and 110 to
            // onSocketReconnect. Any other type skips connection handling but is still forwarded
            // below.
            switch (result.eventType) {
                case 108:
                    onSocketConnected(clientID);
                    break;
                case 109:
                    onSocketDisconnected(clientID);
                    break;
                case 110:
                    onSocketReconnect(clientID);
                    // Uses return rather than break, so reconnect events never reach presenters or
                    // views.
                    return;
                default:
                    break;
            }

            // trade connections (4 and 5) are not forwarded to presenters and views
            if (clientID == 4 || clientID == 5) {
                return;
            }

            // Presenters get the whole LiveEventBusInfo and views only its Message; presenters are
            // always called first.
            if (presenters.size() > 0) {
                dispatchToPresenters(result);
            }

            if (views.size() > 0) {
                dispatchMessageToViews(msg);
            }
        }
    }

    private static void dispatchMessageToViews(Message msg) {
        for (IView v : views) {
            v.handlerMsg(msg);
        }
    }

    /**
     * Adds the presenter only if no listed element equals it. Flowable.fromIterable with no
     * scheduler walks the list on the calling thread, so the completion callback adds the
     * presenter before this method returns. If the walk errors, the error is only logged and the
     * presenter is not added.
     */
    @SuppressLint("CheckResult")
    public static void addPresenter(IPresenter<?> presenter) {
        AtomicBoolean isContain = new AtomicBoolean(false);
        Flowable.fromIterable(presenters).subscribe(p ->
                {
                    if (presenter.equals(p)) {
                        isContain.set(true);
                    }
                },
                throwable -> L.i(throwable.getMessage()),
                () -> {
                    if (!isContain.get()) {
                        presenters.add(presenter);
                    }
                });
    }

    public static void clearPresenters() {
        presenters.clear();
    }

    /**
     * Removal matches by equals, like the duplicate check in addPresenter; removing an absent
     * presenter changes nothing.
     */
    public static void removePresenter(IPresenter presenter) {
        presenters.remove(presenter);
    }

    private static void dispatchToPresenters(LiveEventBusInfo result) {
        for (IPresenter<?> presenter : presenters) {
            presenter.onLiveEvent(result);
        }
    }

    /**
     * Attaches observers to all six keys before setting the flag, so later calls return at once.
     */
    public static void registerStickyKeys() {
        if (stickyKeysRegistered) {
            return;
        }

        observeStickyKey("sticky_key_gp");
        observeStickyKey("sticky_key_qq");
        observeStickyKey("sticky_key_hq");
        observeStickyKey("sticky_key_hq_1");
        observeStickyKey("sticky_key_hq_2");
        observeStickyKey("sticky_key_rn");
        stickyKeysRegistered = true;
    }
}
