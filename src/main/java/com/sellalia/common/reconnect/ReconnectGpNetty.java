/*
 * Keeps the stock trading socket alive by retrying on a timer, through one lazily created
 * instance. checkReconnect starts the timer only when a retry is needed, and the timer calls
 * reconnect every 5 seconds. reconnect either rebuilds the connection or, once the shared
 * NettyManager counter passes the retry limit, resets it and gives up. handleResponse reads server
 * replies: it continues the handshake on reqstId 0, and on reqstId 1 it stops the timer and posts
 * MultiEvent(9).
 */
package com.sellalia.common.reconnect;

import com.sellalia.common.app.Foreground;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 股票重连
 */
public class ReconnectGpNetty extends BaseReconnectNetty {
    private static volatile ReconnectGpNetty instance = null;

    private ReconnectGpNetty() {
        super("addr_trade_gp");
    }

    /**
     * The method is synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized ReconnectGpNetty getInstance() {
        if (instance == null) {
            instance = new ReconnectGpNetty();
        }
        return instance;
    }

    @Override
    public void handleResponse(int type, int result, int reqstId, int mainCode, int funcNo, Object obj) {
        L.i(TAG, "acceptMessage>>>type:" + type + ",resultCode:" + result + ",mainType:" + mainCode + ",childType:" + reqstId + ",pageId:" + funcNo);

        // ----------- 股票部分 ---------------- //
        if (type == 1 && app.isGpLogin && result == 100 && mainCode == 146 && funcNo == 5) {
            if (reqstId == 0) {
                reconnectGp();
                L.i(TAG, "网络连接(股票)>>>股票交易,正在重连,pageId:" + funcNo);
            } else if (reqstId == 1) {
                // 按环境恢复股票交易密码
                if (app.mConfigInfo.getQsId() == 220) {
                    if (app.environmentName == 1) {
                        app.gpAccountInfo.mBasicInfo.PassWord = app.gpAccountInfo_FZ.mBasicInfo.PassWord;
                    } else if (app.environmentName == 0) {
                        app.gpAccountInfo.mBasicInfo.PassWord = app.gpAccountInfo_ZS.mBasicInfo.PassWord;
                    }
                }
                L.i(TAG, "网络连接(股票)>>>股票交易,重连成功!pageId:" + funcNo);
                ToastUtils.showSnackBarMsg("股票交易,重连成功");
                stopScheduler(); // 停止重连定时器
                RxTimer.timer2(500, () -> {
                    EventBus.getDefault().post(new MultiEvent(9));
                });
            }
        }
    }

    public synchronized void startReconnectTimer() {
        // Any earlier timer is stopped first so two schedulers never poll at once. reconnecting is
        // set before the first run, which fires immediately because the initial delay is 0.
        stopScheduler();
        // 注册消息
        registerEventBus();
        reconnecting = true;
        scheduler = new ScheduledThreadPoolExecutor(5, job -> new Thread(job));
        scheduler.scheduleWithFixedDelay(() -> {
            // The catch keeps the periodic task alive, since a scheduled task that throws is not
            // run again.
            try {
                L.i(TAG, "网络连接(股票)>>>股票交易网络重连定时器运行中>>>" + reconnecting);
                if (reconnecting && NetUtils.isNetWorkConnected(app.getContext())) {
                    L.i(TAG, "网络连接(股票)>>>SOCKET>>>股票交易已断开连接>>>定时器>>>开始重新连接>>>");
                    reconnect();
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }, 0, 5 * 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * 检查重连
     */
    public synchronized void checkReconnect() {
        // Login keys are loaded lazily when absent so that reconnect has keys to pass to
        // initGpTradeNet.
        if (loginKeys == null || loginKeys.isEmpty()) {
            loadLoginKeys("addr_trade_gp");
        }
        if (app.mConfigInfo.getQsId() == 11 || app.mConfigInfo.getQsId() == 45) {
            NettyManager.tradeRetryLimit = 3;
        }

        boolean netWorkConnected = NetUtils.isNetWorkConnected(app.getContext());
        boolean hasConnect = false;
        if (app.mTradegpNet != null && app.mTradegpNet.isConnected()) {
            hasConnect = true;
        }

        // Any one condition cancels the start: not logged in, a retry already flagged, no network,
        // a scheduler still held, a live connection, or the app in the background outside SDK
        // mode.
        if (!app.isGpLogin || reconnecting || !netWorkConnected || scheduler != null || hasConnect || (!app.isSdk && Foreground.defaultInstance().appBackground)) {
            L.i(TAG, "网络连接(股票)>>>股票交易网络重连>>>股票是否登录:" + app.isGpLogin
                    + ">>>重连定时器是否运行中:" + reconnecting
                    + ">>>网络是否可用:" + netWorkConnected
                    + ">>>定时器是否正在运行中:" + scheduler
                    + ">>>mTradegpNet:" + hasConnect
                    + ">>>是否运行在后台:" + Foreground.defaultInstance().appBackground);
            return;
        }
        startReconnectTimer();
    }

    public void reconnect() {
        // Gives up once the shared counter exceeds tradeRetryLimit. With a limit of 3 and a
        // counter starting at 0, ticks one to four raise it to 4, and the fifth tick, about 20 s
        // after the timer starts, resets the connection.
        if (NettyManager.getInstance().reconnectAttempts > NettyManager.tradeRetryLimit) {
            stopScheduler(); // 关闭定时器
            app.resetGpConnect(); // 彻底关闭股票交易
            RxTimer.timer2(500, () -> {
                EventBus.getDefault().post(new MultiEvent(12, "股票交易重连失败!"));
                EventBus.getDefault().post(new MultiEvent(7));
            });
            L.i(TAG, "网络连接(股票)>>>股票交易重连失败>>>重连次数已到最大次数");
        } else if (!app.isgpReconnect && app.isGpLogin) {
            NettyManager.getInstance().reconnectAttempts++;
            L.i(TAG, "网络连接(股票)>>>创建股票交易连接,第" + NettyManager.getInstance().reconnectAttempts + "次");
            app.mTradegpNet.disconnect();
            // The new connection is built 100 ms after the old one is disconnected.
            RxTimer.timer2(100, () -> {
                app.initGpTradeNet(loginKeys);
                logDisconnect();
            });
        } else {
            stopScheduler();
        }
    }

    public void logDisconnect() {
        L.i(TAG, "网络连接(股票)>>>股票交易断开,请等待重连!");
        app.mConfigInfo.getQsId();
    }
}
