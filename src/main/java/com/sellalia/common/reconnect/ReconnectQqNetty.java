/*
 * Reconnects the options trading socket with the same timer-driven cycle as the stock class:
 * checkReconnect gates the start, startReconnectTimer runs reconnect every 5 seconds, and
 * handleResponse finishes the handshake from server replies. It stamps lastReconnectTime when the
 * timer starts and logs the elapsed time at each stage. For config id 29, a failed reply
 * mentioning a password stops the timer and shows a dialog whose confirmation posts a LoginEvent.
 */
package com.sellalia.common.reconnect;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.Foreground;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 期权重连
 */
public class ReconnectQqNetty extends BaseReconnectNetty {
    private static volatile ReconnectQqNetty instance = null;

    public ReconnectQqNetty() {
        super("addr_trade_qq");
    }

    public static synchronized ReconnectQqNetty getInstance() {
        if (instance == null) {
            instance = new ReconnectQqNetty();
        }
        return instance;
    }

    @Override
    public void handleResponse(int type, int result, int reqstId, int mainCode, int funcNo, Object obj) {
        L.i(TAG, "acceptMessage>>>type:" + type + ",resultCode:" + result + ",mainType:" + mainCode + ",childType:" + reqstId + ",pageId:" + funcNo);
        // -------------期权部分---------------- //
        if (app.mConfigInfo.getQsId() == 29) { // 该券商密码错误时另外处理
            if (type == 1 && app.isTradeLogin && result == 102 && funcNo == 4 && mainCode == 146 && reqstId == 1 && obj instanceof String) {
                String msg = (String) obj;
                if (msg.contains("密码")) {
                    stopScheduler(); // 关闭定时器
                    showPasswordDialog(msg);
                    return;
                }
            }
        }

        try {
            // The success flow needs result 100, page 4 and main code 146 while logged in. reqstId
            // 0 continues the handshake through reconnectQq, and reqstId 1 completes it.
            if (type == 1 && app.isTradeLogin && result == 100 && funcNo == 4 && mainCode == 146) {
                if (reqstId == 0) {
                    reconnectQq();
                    L.i(TAG, "网络连接(期权)>>>期权交易,正在重连,pageId:" + funcNo);
                    // Logs the milliseconds since startReconnectTimer stamped lastReconnectTime;
                    // for example, it shows 1250 if the timer started 1.25 s before this reply.
                    L.i(TAG, "期权交易重连共用时<146,0请求成功>:" + System.currentTimeMillis() + ",计时:" + (System.currentTimeMillis() - lastReconnectTime));
                } else if (reqstId == 1) {
                    // For config id 220, the password is restored from the _FZ or _ZS account
                    // copy, chosen by environmentName 1 or 0.
                    if (app.mConfigInfo.getQsId() == 220) {
                        // 按环境恢复期权交易密码
                        if (app.environmentName == 1) {
                            app.qqAccountInfo.mBasicInfo.PassWord = app.qqAccountInfo_FZ.mBasicInfo.PassWord;
                        } else if (app.environmentName == 0) {
                            app.qqAccountInfo.mBasicInfo.PassWord = app.qqAccountInfo_ZS.mBasicInfo.PassWord;
                        }
                    }
                    L.i(TAG, "网络连接(期权)>>>期权交易,重连成功,pageId:" + funcNo);
                    // 期权查询账户信息
                    if (app.getQSIDFromMIniFile() == 11) {
                        RequestAcuntInfor.getInstance().requestAccountInfo();
                    }
                    // The connection is told about the reconnect before the timer stops and the
                    // completion event is queued.
                    app.mTradeqqNet.onReconnected();
                    ToastUtils.showSnackBarMsg("期权交易,重连成功");
                    stopScheduler(); // 停止重连定时器
                    // Only id 75 unregisters from EventBus after success; every other id stays
                    // registered.
                    if (app.getQSIDFromMIniFile() == 75) {
                        unregisterEventBus();
                    }
                    RxTimer.timer2(500, () -> EventBus.getDefault().post(new MultiEvent(8)));
                    L.i(TAG, "期权交易重连共用时<结束:146,1请求成功>:" + System.currentTimeMillis() + ",计时:" + (System.currentTimeMillis() - lastReconnectTime));
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public synchronized void startReconnectTimer() {
        // Clears any earlier timer and stamps the start time that every elapsed-time log subtracts
        // from. reconnecting is set before the first run, which starts at once.
        stopScheduler();
        lastReconnectTime = System.currentTimeMillis();
        L.i(TAG, "期权交易重连共用时<开始>:" + lastReconnectTime);
        // 注册消息
        registerEventBus();
        reconnecting = true;
        scheduler = new ScheduledThreadPoolExecutor(5, job -> new Thread(job));
        scheduler.scheduleWithFixedDelay(() -> {
            // The catch keeps the periodic task alive, since a scheduled task that throws is not
            // run again.
            try {
                L.i(TAG, "网络连接(期权)>>>期权交易网络重连定时器运行中>>>" + reconnecting);
                if (reconnecting && NetUtils.isNetWorkConnected(app.getContext())) {
                    L.i(TAG, "网络连接(期权)>>>SOCKET>>>期权交易已断开连接>>>定时器>>>开始重新连接>>>");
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
        if (loginKeys == null || loginKeys.isEmpty()) {
            loadLoginKeys("addr_trade_qq");
        }
        if (app.mConfigInfo.getQsId() == 11 || app.mConfigInfo.getQsId() == 45) {
            // Sets the shared hqRetryLimit that reconnect compares against connectAttempts.
            NettyManager.hqRetryLimit = 3;
        }

        boolean netWorkConnected = NetUtils.isNetWorkConnected(app.getContext());
        boolean hasConnect = false;
        if (app.mTradeqqNet != null && app.mTradeqqNet.isQqConnected()) {
            hasConnect = true;
        }
        // Any one condition stops the start: not logged in, a retry already flagged, no network, a
        // scheduler still held, a connection up, or the app backgrounded outside SDK mode.
        if (!app.isTradeLogin || reconnecting || !netWorkConnected || scheduler != null || hasConnect || (!app.isSdk && Foreground.defaultInstance().appBackground)) {
            L.i(TAG, "网络连接(期权)>>>期权交易网络重连>>>期权是否登录:" + app.isTradeLogin
                    + ">>>重连定时器是否运行:" + reconnecting
                    + ">>>网络是否可用:" + netWorkConnected
                    + ">>>定时器是否正在运行:" + scheduler
                    + ">>>mTradeqqNet:" + hasConnect
                    + ">>>是否运行在后台:" + Foreground.defaultInstance().appBackground);
            return;
        }
        startReconnectTimer();
    }

    public  void reconnect() {
        // Gives up once connectAttempts exceeds hqRetryLimit. With a limit of 3 and a counter
        // starting at 0, four ticks build connections, and the fifth, about 20 s in, resets the
        // connection and posts the failure events.
        if (NettyManager.getInstance().connectAttempts > NettyManager.hqRetryLimit) {
            stopScheduler(); // 关闭定时器
            app.resetQqConnect();                 // 彻底关闭期权交易
            RxTimer.timer2(500, () -> {
                EventBus.getDefault().post(new MultiEvent(11, "期权交易重连失败,请退出登录重试!"));
                EventBus.getDefault().post(new MultiEvent(7));
            });
            L.i(TAG, "网络连接(期权)>>>期权交易重连失败>>>重连次数已到最大次数");
        } else if (!app.isqqReconnect && app.isTradeLogin) {
            NettyManager.getInstance().connectAttempts++;
            L.i(TAG, "网络连接(期权)>>>创建期权交易连接,第" + NettyManager.getInstance().connectAttempts + "次");
            // The Netty side is disconnected now and the options side 100 ms later, just before
            // initQqTradeNet rebuilds the connection with the stored login keys.
            app.mTradeqqNet.disconnectNetty();
            RxTimer.timer2(100, () -> {
                app.mTradeqqNet.disconnectQqNetty();
                app.initQqTradeNet(loginKeys);
                logDisconnect();
                L.i(TAG, "期权交易重连共用时<创建连接>:" + System.currentTimeMillis() + ",计时:" + (System.currentTimeMillis() - lastReconnectTime));
            });
        } else {
            stopScheduler();
        }
    }

    public void logDisconnect() {
        L.i(TAG, "网络连接(期权)>>>期权交易断开,请等待重连!");
        app.mConfigInfo.getQsId();
    }

    private void showPasswordDialog(String msg) {
        Bundle args = new Bundle();
        args.putString("dialog_content", msg);
        args.putString("dialog_button", app.getContext().getString(R.string.ql_ok));
        SDXFragmentDialog sdxFragmentDialog = SDXFragmentDialog.newInstance(args);
        sdxFragmentDialog.setDialogButton(item -> {
            EventBus.getDefault().post(new LoginEvent(3));
            sdxFragmentDialog.dismiss();
        });
        // app.mainActivity must be a FragmentActivity for this cast to succeed; confirming the
        // dialog posts LoginEvent(3) and dismisses it.
        sdxFragmentDialog.show((((FragmentActivity)app.mainActivity).getSupportFragmentManager()), "");
    }
}
