/*
 * Reacts to connectivity broadcasts in two steps: it logs the new network type, then, if a network
 * is up, runs a reconnect pass 600 ms later. That pass restarts the three Hq reconnect timers
 * (groups 2, 6 and 7). In SDK mode, when currentPageIsInQQ() is false, it closes all connections
 * instead. It then triggers the Qq and Gp trade reconnects for whichever users are logged in and
 * not already flagged as reconnecting. Each step catches its own exceptions and logs them, so
 * onReceive does not throw.
 */
package com.sellalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.reconnect.HqReconnectNetty;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.rxjava.RxTimer;

public class NetworkChangedReceiver extends BroadcastReceiver {

    private static final String TAG = NetworkChangedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        L.i(TAG, "action:" + intent.getAction());
        // Logging runs first and catches its own errors, so a failure there does not stop the
        // reconnect scheduling.
        logNetworkType(context);
        scheduleHqReconnect(context);
    }

    private void logNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null active network, or one not connected, is logged as a disconnect and nothing
            // more; connected types other than Wi-Fi and mobile log nothing.
            if (info == null || !info.isConnected()) {
                BuglyLog.tdLogI("BUGLY_LOG_TAG", "网络断开【" + DateUtils.getCurTimeMillisecond() + "】");
                return;
            }
            int type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI) {
                BuglyLog.tdLogI("BUGLY_LOG_TAG", "切换到Wi-Fi【" + DateUtils.getCurTimeMillisecond() + "】");
            } else if (type == ConnectivityManager.TYPE_MOBILE) {
                BuglyLog.tdLogI("BUGLY_LOG_TAG", "切换到移动数据【" + DateUtils.getCurTimeMillisecond() + "】");
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void scheduleHqReconnect(Context context) {
        try {
            // With no network there is nothing to reconnect to, so no timer starts; the next
            // connectivity broadcast tries again.
            if (!NetUtils.isNetWorkConnected(context)) {
                return;
            }
            RxTimer.timer2(600L, () -> {
                if (QlMobileApp.getInstance().isSdk) {
                    if(!QlMobileApp.getInstance().currentPageIsInQQ()) {
                        NettyManager.getInstance().closeAllConnects();
                    } else {
                        L.i("网络连接>>>系统网络状态监听>>>行情开始重连");
                        // startReconnectTask returns at once while hqConnectStatus is false, so it
                        // is set before the three groups are started.
                        QLOptionsSDK.getInstance().hqConnectStatus = true;
                        HqReconnectNetty.getInstance().startReconnectTask(2);
                        HqReconnectNetty.getInstance().startReconnectTask(6);
                        HqReconnectNetty.getInstance().startReconnectTask(7);
                    }
                } else {
                    L.i("网络连接>>>系统网络状态监听>>>行情开始重连");
                    // Outside SDK mode the flag is not set here; startReconnectTask still needs
                    // hqConnectStatus true and the app in the foreground.
                    HqReconnectNetty.getInstance().startReconnectTask(2);
                    HqReconnectNetty.getInstance().startReconnectTask(6);
                    HqReconnectNetty.getInstance().startReconnectTask(7);
                }
                if (QlMobileApp.getInstance().isTradeLogin && !QlMobileApp.getInstance().isqqReconnect) {
                    L.i("网络连接>>>系统网络状态监听>>>期权开始重连");
                    // The attempt counter is reset so the Qq reconnect counts from zero; the
                    // isqqReconnect check keeps a second reconnect from starting while one is
                    // flagged.
                    NettyManager.getInstance().connectAttempts = 0;
                    ReconnectQqNetty.getInstance().checkReconnect();
                }
                if (QlMobileApp.getInstance().isGpLogin && !QlMobileApp.getInstance().isgpReconnect) {
                    L.i("网络连接>>>系统网络状态监听>>>股票开始重连");
                    // Same pattern for Gp, resetting reconnectAttempts instead of connectAttempts.
                    NettyManager.getInstance().reconnectAttempts = 0;
                    ReconnectGpNetty.getInstance().checkReconnect();
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
}
