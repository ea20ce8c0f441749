/*
 * Tracks whether the app is in the foreground by counting activity starts and stops, and keeps
 * market (HQ) and trade (QQ, GP) connections alive while it is. A start counts toward the
 * foreground total unless it follows a configuration-change stop. When the count falls to zero the
 * app is marked as backgrounded and the time is recorded. On the next resume the time away and the
 * auto-logout setting decide whether to reconnect everything, show a logout dialog, stop the
 * foreground service and refresh the menu. While resumed, per-connection 30-second interval timers
 * send a probe, and a HeartEvent reply resets a shared flag; a flag left unset three seconds later
 * causes a reconnect.
 */
package com.sellalia.common.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.base.HeartEvent;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.NetRequestCode;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.jy.gp.OptTradeGpNettyNet;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.common.receiver.HomeReceiver;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.ActivityManagerUtil;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.LoginEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtilGP;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import io.netty.channel.Channel;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The single instance built by init receives lifecycle callbacks and, once registered, EventBus
 * events delivered on the main thread, so the counters and flags below are touched from callbacks,
 * RxTimer tasks and event handlers.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "Foreground";
    /**
     * Milliseconds to wait after a heartbeat probe before checking for its reply; with 500 added
     * it also sets the 3500 ms window in which a repeated timer start is ignored.
     */
    private static final int TIMER_HEART_CHECK = 3000;
    /**
     * Every heartbeat interval timer ticks at this period, in milliseconds, with its first tick at
     * once.
     */
    private static final int TIMER_HEART_INTERVAL = 30 * 1000;
    /**
     * Background time beyond which, when no auto-logout delay is set, every connection is rebuilt
     * on resume: 20 × 60 × 1000 = 1,200,000 ms.
     */
    private static final int APP_BACKGROUND_TIME = 20 * 60 * 1000;
    private static final int APP_BACKGROUND_NOTICE_TIME = 5000;

    private static Foreground instance;
    /**
     * Started activities not yet stopped, excluding configuration changes; reaching zero or below
     * in onActivityStopped marks the app as backgrounded.
     */
    private int mForegroundCount = 0;
    /**
     * Goes negative when an activity stops for a configuration change, so the matching restart
     * pays the debt back here instead of raising mForegroundCount.
     */
    private int mConfigCount = 0;
    /**
     * Set when the last visible activity stops and cleared on the next resume; heartbeat ticks do
     * nothing while it is true.
     */
    public boolean appBackground = false;
    /**
     * Time the app went to the background, or 0 if it never has; handlerDisconnectTimer measures
     * elapsed time from it.
     */
    public long mLastTime;
    /**
     * Auto-logout delay in milliseconds from getSettingLoginTime, or -1 when none applies; it is
     * also shown in minutes in the logout dialog.
     */
    private long time = 0L;
    private int firmCode;//券商代码
    /**
     * Set by the ResponseEvent handler when the QQ login check (request code -17) is answered;
     * cleared before each new check.
     */
    private boolean isResponse217 = false;//登陆期权返回
    /**
     * Set by the ResponseEvent handler when the GP holdings query (request code -2) is answered;
     * cleared before each new query.
     */
    private boolean isResponse2 = false;//登陆股票返回
    /**
     * True when no probe is outstanding; a timer tick sets it false before sending and the
     * HeartEvent handler sets it true on reply.
     */
    private volatile AtomicBoolean isRequestQqHeartSuccess = new AtomicBoolean(true);//请求返回
    private volatile AtomicBoolean isRequestGpHeartSuccess = new AtomicBoolean(true);//请求返回
    private volatile AtomicBoolean isRequestHqHeartSuccess = new AtomicBoolean(true);//请求返回
    /**
     * Start times of the last accepted timer start per connection; starting at 0, the first call
     * always passes the 3500 ms check.
     */
    public long requestQqHeartTime = 0L;
    public long requestGpHeartTime = 0L;
    public long requestHqHeartTime = 0L;

    private static final String PHONE_XIAOMI = "Xiaomi";
    private static final String PHONE_SAMSUNG = "samsung";


    /**
     * Returns null until init has been called.
     */
    public static Foreground defaultInstance() {
        return instance;
    }

    /**
     * Only the first call creates and registers the instance, and defaultInstance returns null
     * before it. HomeReceiver, which marks the app as backgrounded on the home key and on screen-off,
     * is registered with it: those broadcasts reach only receivers registered in code.
     */
    public static void init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            homeFilter.addAction(Intent.ACTION_SCREEN_OFF);
            application.registerReceiver(new HomeReceiver(), homeFilter);
        }
    }

    /**
     * Private so init is the only place an instance is created.
     */
    private Foreground() {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        // A rotation stops the activity with isChangingConfigurations true, so mConfigCount goes
        // to -1; the restart brings it back to 0 and mForegroundCount stays unchanged.
        if (mConfigCount < 0) {
            ++mConfigCount;
        } else {
            ++mForegroundCount;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Registration happens on the first resume so both onEvent handlers start receiving; the
        // isRegistered check stops a second registration on later resumes.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // The broker code is refreshed on each resume; 205 disables the heartbeat timers, while 75
        // and 4 change logout handling.
        firmCode = QlMobileApp.getInstance().mConfigInfo.getQsId();

        ActivityManagerUtil.getInstance().addActivity(activity);

        // For supported brokers the class of the resumed activity is handed to
        // ForegroundServiceUtil each time.
        if (ForegroundServiceUtil.Companion.isBrokerSupported(firmCode)) {
            ForegroundServiceUtil.Companion.setForegroundServiceClass(activityWeakReference.get().getClass());
        }
        // Runs only on the first resume after onActivityStopped marked the app as backgrounded.
        if (appBackground) {
            appBackground = false;
            time = getSettingLoginTime(activityWeakReference.get());//获得设定时间
            long curTime = System.currentTimeMillis() - mLastTime;//当前时间-锁屏时刻
            // With no auto-logout (-1) and 25 minutes away, 1,500,000 > 1,200,000, so HQ
            // reconnects now and both trade links reconnect 500 ms later; with -1 and 10 minutes
            // away nothing is rebuilt here, and with a 15-minute setting the logout check runs
            // instead.
            if (time == -1 && curTime > APP_BACKGROUND_TIME) {
                hqReconnect();
                RxTimer.timer2(500, () -> {
                    tradeReconnectQQ();
                    tradeReconnectGP();
                });
            } else {
                if (time != -1) {
                    handlerDisconnectTimer(activityWeakReference.get());//处理锁屏退出登录
                }
            }

            // Stops the foreground service that onActivityStopped may have started; in SDK mode
            // none is started, so this is skipped.
            if (!QlMobileApp.getInstance().isSdk) {
                //停止后台服务
                if (ForegroundServiceUtil.Companion.isBrokerSupported(firmCode) && ForegroundServiceUtil.Companion.getForegroundServiceEnable()) {
                    Intent foregroundServiceIntent = new Intent(activityWeakReference.get(), ForegroundService.class);
                    activityWeakReference.get().stopService(foregroundServiceIntent);
                }
            }
            updateTMenu();//有一段时间没更新，日期超过了维护的日期重新获取
        }


        // QQ checks run on pages not matched as stock pages, GP checks on stock pages, and the
        // main activity starts both.
        if (QlMobileApp.getInstance().isTradeLogin && (!isStockActivityName(activity) || activity instanceof QLMainActivity)) {
            //QQ资金重连
            tradeReconnectTimerQQ();
        }

        if (QlMobileApp.getInstance().isGpLogin && (isStockActivityName(activity) || activity instanceof QLMainActivity)) {
            //GP资金重连
            tradeReconnectTimerGP();
        }

        if (isHqActivityName(activity)) {
            //行情重连
            hqReconnectTimer();
        }

    }

    /**
     * Compares today's date, which must be all digits for parseInt to succeed, with each menu's
     * maintenance dates. The first date that is not later than today triggers a single refresh
     * request and ends both loops. An empty menu list requests nothing.
     */
    private void updateTMenu() {
        //遍历菜单维护时间，比较有效时间
        String curDate = DateUtils.getCurDate();
        int iDate = Integer.parseInt(curDate);
        boolean isNew = false;
        for (TypeTmenu tmenu : QlMobileApp.getInstance().mTMenu.menuList) {
            for (Integer date : tmenu.dateList) {
                if (iDate >= date) {
                    isNew = true;
                    break;
                }
            }
            if (isNew) {
                RequestTmenuInfor.getInstance(QlMobileApp.getInstance().getContext()).start();
                break;
            }
        }
    }


    //行情重连定时器
    public void hqReconnectTimer() {
        // A call within 3500 ms of the last accepted one returns early; with the last start at
        // 7000 ms, a call at 10000 ms (difference 3000) is dropped, while one at 11000 ms
        // proceeds.
        if (firmCode == 205) return;//该券商不重连
        if (!isInitFinish()) return;//没同意协议和没初始化SDK重连
        long currentTimeMillis = System.currentTimeMillis();
        long difference = currentTimeMillis - requestHqHeartTime;
        if (difference < TIMER_HEART_CHECK + 500) {
            return;
        }
        requestHqHeartTime = currentTimeMillis;
        // Holds the request code of the latest HQ probe for the failure log; the lambdas below
        // share it.
        AtomicInteger mRequestCodeCheck = new AtomicInteger(0);
        // Cancelling first keeps a single HQ interval timer alive, however often resumes call
        // this.
        RxTimer.cancelIntervalForegroundTimerHQ();//停止多余的行情轮训定时器
        // The failure path resets the flag so the next tick probes again, then rebuilds the HQ
        // connections and logs the failed request code.
        MyConsumer consumer = s -> {
            isRequestHqHeartSuccess.set(true);
            hqReconnect();
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "行情心跳请求失败:【" + mRequestCodeCheck.get() + "," + DateUtils.getCurTimeMillisecond() + "】", null);
        };
        RxTimer.intervalForegroundHQ(0, TIMER_HEART_INTERVAL, () -> {
            if (QlMobileApp.getInstance().mHqNet != null && !appBackground) {
                L.i("isRequestHqHeartSuccess:" + isRequestHqHeartSuccess);
                if (isRequestHqHeartSuccess.get()) {
                    isRequestHqHeartSuccess.set(false);
                    mRequestCodeCheck.set(NetRequestCode.nextMarketRequestCode());
                    // A type-31 probe; the reply arrives as a HeartEvent with count 31, which sets
                    // the flag back to true.
                    GlobalNetProcess.sendRawQuery(QlMobileApp.getInstance().mHqNet, 31, mRequestCodeCheck.get());
                    RxTimer.timer2(TIMER_HEART_CHECK, () -> {
                        L.i("isRequestHqHeartSuccess-2:" + isRequestHqHeartSuccess);
                        // Three seconds after the probe, a flag still false means no reply, so the
                        // connection is rebuilt.
                        if (!isRequestHqHeartSuccess.get()) {
                            isRequestHqHeartSuccess.set(true);
                            consumer.accept("");
                        }
                    });
                } else {
                    // Reached when a tick finds the previous probe still unanswered.
                    consumer.accept("");
                }
            }
        });
    }

    //股票重连定时器
    public void tradeReconnectTimerGP() {
        // GP shares the 205 exclusion and the 3500 ms check with the other timers, but has no
        // isInitFinish check.
        if (firmCode == 205) return;//该券商不重连
        long currentTimeMillis = System.currentTimeMillis();
        long difference = currentTimeMillis - requestGpHeartTime;
        if (difference < TIMER_HEART_CHECK + 500) {
            return;
        }
        requestGpHeartTime = currentTimeMillis;
        RxTimer.cancelIntervalForegroundTimerGP();//停止多余的股票轮训定时器
        // 轮询
        RxTimer.intervalForegroundGP(0, TIMER_HEART_INTERVAL, () -> {
            if (QlMobileApp.getInstance().mTradegpNet != null && QlMobileApp.getInstance().isGpLogin && !appBackground) {
                L.i("isRequestGpHeartSuccess:" + isRequestGpHeartSuccess);
                if (isRequestGpHeartSuccess.get()) {
                    isRequestGpHeartSuccess.set(false);
                    // The GP probe's reply arrives as a HeartEvent with count 0.
                    QlMobileApp.getInstance().mTradegpNet.sendEmptyRequest();
                    RxTimer.timer2(TIMER_HEART_CHECK, () -> {
                        L.i("isRequestGpHeartSuccess-2:" + isRequestGpHeartSuccess);
                        if (!isRequestGpHeartSuccess.get()) {
                            isRequestGpHeartSuccess.set(true);
                            tradeReconnectGP();
                        }
                    });
                } else {
                    // The flag is reset before reconnecting so the next tick sends a new probe
                    // instead of reconnecting again.
                    isRequestGpHeartSuccess.set(true);
                    tradeReconnectGP();
                }
            }
        });
    }

    //期权重连定时器
    public void tradeReconnectTimerQQ() {
        if (firmCode == 205) return;//该券商不重连
        long currentTimeMillis = System.currentTimeMillis();
        long difference = currentTimeMillis - requestQqHeartTime;
        if (difference < TIMER_HEART_CHECK + 500) {
            return;
        }
        requestQqHeartTime = currentTimeMillis;
        AtomicInteger mRequestCodeCheck = new AtomicInteger(0);
        RxTimer.cancelIntervalForegroundTimerQQ();//停止多余的期权轮训定时器
        MyConsumer consumer = s -> {
            isRequestQqHeartSuccess.set(true);
            tradeReconnectQQ();
            BuglyLog.tdLogE("BUGLY_LOG_TAG", "期权心跳请求失败:【" + mRequestCodeCheck.get() + "," + DateUtils.getCurTimeMillisecond() + "】", null);
        };
        // Unlike the other two timers, the three-second check does not reset the flag itself; the
        // consumer does that before reconnecting.
        RxTimer.intervalForegroundQQ(0, TIMER_HEART_INTERVAL, () -> {
            if (QlMobileApp.getInstance().mTradeqqNet != null && QlMobileApp.getInstance().isTradeLogin && !appBackground) {
                L.i("isRequestQqHeartSuccess:" + isRequestQqHeartSuccess);
                BuglyLog.tdLogI("BUGLY_LOG_TAG", "isRequestQqHeartSuccess:" + isRequestQqHeartSuccess.get() + "【" + DateUtils.getCurTimeMillisecond() + "】");
                if (isRequestQqHeartSuccess.get()) {
                    isRequestQqHeartSuccess.set(false);
                    mRequestCodeCheck.set(NetRequestCode.nextOtherRequestCode());
                    // A probe with count 30; the HeartEvent handler's case 30 clears the pending
                    // state.
                    QlMobileApp.getInstance().mTradeqqNet.sendHeartbeatPage(30, mRequestCodeCheck.get());
                    RxTimer.timer2(TIMER_HEART_CHECK, () -> {
                        L.i("isRequestQqHeartSuccess-2:" + isRequestQqHeartSuccess);
                        BuglyLog.tdLogI("BUGLY_LOG_TAG", "isRequestQqHeartSuccess-2:" + isRequestQqHeartSuccess.get() + ",requestCode:" + mRequestCodeCheck.get() + "【" + DateUtils.getCurTimeMillisecond() + "】");
                        if (!isRequestQqHeartSuccess.get()) {
                            consumer.accept("");
                        }
                    });
                } else {
                    consumer.accept("");
                }
            }
        });
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        final WeakReference<Activity> activityWeakReference = new WeakReference<>(activity);
        // Configuration-change stops go to mConfigCount so a rotation never looks like leaving the
        // app.
        if (activityWeakReference.get().isChangingConfigurations()) {
            --mConfigCount;
        } else {
            --mForegroundCount;
        }
        // In SDK mode a count below zero is clamped to 0, so later starts count up from zero.
        if (QlMobileApp.getInstance().isSdk && mForegroundCount <= 0) {
            mForegroundCount = 0;
        }
        if (mForegroundCount <= 0) {
            appBackground = true;
            mLastTime = System.currentTimeMillis();
            if (!QlMobileApp.getInstance().isSdk) {
                ToastUtils.showToast(activityWeakReference.get(), activityWeakReference.get().getString(R.string.ql_app_name) + activityWeakReference.get().getResources().getString(R.string.background_tips));
            }

            // The service starts only for supported brokers outside SDK mode, and only once the
            // stored yinSiXieYiAndMianZe flag is true.
            if (ForegroundServiceUtil.Companion.isBrokerSupported(firmCode) && !QlMobileApp.getInstance().isSdk) {
                if (QlMobileApp.getInstance().spUtils.getBoolean("yinSiXieYiAndMianZe", false)) {
                    startForegroundService(activityWeakReference.get());
                }
            }
        }
    }

    /**
     * Starts ForegroundService only when it is enabled and no app exit is flagged, and only on API
     * 26 or later; on older versions nothing starts. A failed start, for example one the platform
     * refuses, is logged and swallowed so the stop callback still completes.
     */
    private void startForegroundService(Activity activity) {
        if (ForegroundServiceUtil.Companion.getForegroundServiceEnable() && !ForegroundServiceUtil.Companion.getExitApp()) {
            Intent foregroundServiceIntent = new Intent(activity, ForegroundService.class);// 创建一个Intent对象，包含启动前台服务的信息
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {// 启动前台服务
                try {
                    activity.startForegroundService(foregroundServiceIntent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }


    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Maps the stored setting text to milliseconds by comparing it with string resources: empty or
     * always_login gives -1, fifteen_minute_exit gives 900,000, thirty_minute_exit gives
     * 1,800,000, and any other text gives -1.
     */
    private long getSettingLoginTime(Context context) {
        long loginTime = -1;

        String timeString = QlMobileApp.getInstance().spUtils.getString("SETTING_LOGIN_TIME");
        if (StringUtils.isEmpty(timeString) || context.getResources().getString(R.string.always_login).equals(timeString)) {
            return -1;
        } else if (context.getResources().getString(R.string.fifteen_minute_exit).equals(timeString)) {
            loginTime = 15;
        } else if (context.getResources().getString(R.string.thirty_minute_exit).equals(timeString)) {
            loginTime = 30;
        }

        if (loginTime != -1) loginTime = loginTime * 60 * 1000;
        return loginTime;
    }

    /**
     * 处理长时间锁屏退出登录
     */
    private void handlerDisconnectTimer(Activity activity) {
        L.d(TAG, "handlerDisconnectTimer>>>mLastTime:" + mLastTime + ",时间差:" + (System.currentTimeMillis() - mLastTime) + ",超时时间:" + time + ",是否登录:" + QlMobileApp.getInstance().isTradeLogin);
        // mLastTime of 0 means the app was never backgrounded; with a 900,000 ms setting and 16
        // minutes away, 960,000 ≥ 900,000, so the dialog appears if either trade login is active.
        if (mLastTime != 0 && (System.currentTimeMillis() - mLastTime >= time)) {
            if (QlMobileApp.getInstance().isGpLogin || QlMobileApp.getInstance().isTradeLogin) {
                alertDisconnectTip(activity);
            }
        }
    }

    /**
     * 切换到后台xx分钟后，行情、交易提示、断开
     */
    private void alertDisconnectTip(Activity activity) {
        Bundle bundle = new Bundle();
        // Whole minutes for display: 900,000 / 60000 gives 15.
        bundle.putString("dialog_content", activity.getString(R.string.ql_app_name) + "切换到后台的时间超过" + time / 60000 + "分钟,自动断开连接,请重新登录.");
        bundle.putString("dialog_button", activity.getString(R.string.ql_ok));
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        // For broker 75 a sticky LoginEvent(4) is posted and the login flags stay set; for any
        // other broker both flags are cleared before the user taps, so the GP and QQ timer ticks
        // stop probing at once.
        if (firmCode == 75) {//SDK断开需要重新登录
            EventBus.getDefault().postSticky(new LoginEvent(4));
        } else {
            QlMobileApp.getInstance().isGpLogin = false;
            QlMobileApp.getInstance().isTradeLogin = false;
        }
        dialog.setDialogButton(item -> {
            // Only when the current page is in QQ and is not the main activity is it finished and
            // replaced by the main activity; broker 4 also gets position 2 in the extras.
            if (QlMobileApp.getInstance().currentPageIsInQQ() && !(activity instanceof QLMainActivity)) {
                //跳转首页
                activity.finish();
                Intent intent = HqUtil.getIntent(new Intent(activity, QLMainActivity.class));
                if (firmCode == 4) {
                    Bundle b = new Bundle();
                    b.putInt("position", 2);
                    intent.putExtras(b);
                }
                activity.startActivity(intent);
            }
            //退出登录
            TradeUtilQQ.tradeLoginOutQQ();
            TradeUtilGP.tradeLoginOutGP();
            EventBus.getDefault().post(new LoginEvent(3));
            dialog.dismiss();
        });
        // A non-FragmentActivity gets no dialog, but the login flags above have already been
        // changed.
        if (activity instanceof FragmentActivity) {
            dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "");
        }
    }

    //行情重连
    @SuppressLint("CheckResult")
    private void hqReconnect() {
        if (!isInitFinish()) return;
        // Stops the thread pool's running tasks before connections 2, 6 and 7 are closed.
        ThreadPoolManager.getInstance().stopAll();//停止多余的行情定时器
        //关闭2、6、7连接后再重新启动
        NettyManager.getInstance().closeConnect(2);
        NettyManager.getInstance().closeConnect(6);
        NettyManager.getInstance().closeConnect(7);
        // The three HQ nets are requested again only after a 500 ms delay following the closes.
        RxTimer.timer2(500, () -> {
            NettyManager.getInstance().getHqNet();
            NettyManager.getInstance().getHqNet1();
            NettyManager.getInstance().getHqNet2();
        });
    }

    /**
     * Unlike hqReconnect, this checks each of connections 2, 6 and 7 and closes and reopens only
     * those that report not connected.
     */
    private void hqReconnectNew() {
        if (!isInitFinish()) return;
        ThreadPoolManager.getInstance().stopAll();//停止多余的行情定时器
        //只重连2、6、7中未连接的
        if (!NettyManager.getInstance().isConnected(2)) {
            NettyManager.getInstance().closeConnect(2);
            NettyManager.getInstance().getHqNet();
        }
        if (!NettyManager.getInstance().isConnected(6)) {
            NettyManager.getInstance().closeConnect(6);
            NettyManager.getInstance().getHqNet1();
        }
        if (!NettyManager.getInstance().isConnected(7)) {
            NettyManager.getInstance().closeConnect(7);
            NettyManager.getInstance().getHqNet2();
        }
    }

    //期权重连
    private void tradeReconnectQQ() {
        // In SDK mode with broker 75 and an empty token, no reconnect is tried.
        if (QlMobileApp.getInstance().isSdk && (firmCode == 75 && TextUtils.isEmpty(QLOptionsSDK.getInstance().getToken()))) {//sdk未初始化不重连
            return;
        }
        // Only a logged-in QQ session is rebuilt: the reconnect flag is cleared, the link
        // disconnected, and ReconnectQqNetty checks again after 500 ms.
        if (QlMobileApp.getInstance().isTradeLogin) {
            QlMobileApp.getInstance().isqqReconnect = false;
            if (QlMobileApp.getInstance().mTradeqqNet != null) {
                QlMobileApp.getInstance().mTradeqqNet.disconnectNetty();
                RxTimer.timer2(500, () -> {
                    ReconnectQqNetty.getInstance().checkReconnect();
                });
            }
        }
    }

    //期权和股票重连
    private void tradeReconnectNew() {
        if (QlMobileApp.getInstance().isSdk && (firmCode == 75 && TextUtils.isEmpty(QLOptionsSDK.getInstance().getToken()))) {//sdk未初始化不重连
            return;
        }
        boolean qqIsConnect = false;
        if (QlMobileApp.getInstance().mTradeqqNet != null) {
            // A link counts as connected only if its wrapper reports connected and its Netty
            // channel is open, active and writable.
            Channel qqChannel = ((OptTradeQqNettyNet) QlMobileApp.getInstance().mTradeqqNet.optTradeNetty).channel;
            qqIsConnect = QlMobileApp.getInstance().mTradeqqNet.isQqConnected() && qqChannel.isOpen() && qqChannel.isActive() && qqChannel.isWritable();
        }
        boolean gpIsConnect = false;
        if (QlMobileApp.getInstance().mTradegpNet != null) {
            Channel gpChannel = ((OptTradeGpNettyNet) QlMobileApp.getInstance().mTradegpNet.netty).channel;
            gpIsConnect = QlMobileApp.getInstance().mTradegpNet.isConnected() && gpChannel.isOpen() && gpChannel.isActive() && gpChannel.isWritable();
        }

        // A dead QQ link has its attempt counter zeroed and its scheduler restarted through
        // ReconnectQqNetty.
        if (!qqIsConnect) {
            //重连次数归0
            NettyManager.getInstance().connectAttempts = 0;
            ReconnectQqNetty.getInstance().stopScheduler();
            ReconnectQqNetty.getInstance().checkReconnect();
        } else {
            // A live, logged-in QQ link gets a login check with request code -17; if no 217 reply
            // has set isResponse217 within 4000 ms, a full QQ reconnect follows.
            if (QlMobileApp.getInstance().isTradeLogin) {
                isResponse217 = false;
                RxTimer.cancelTimerForegroundQQ();
                TradeBaseBean basic = new TradeBaseBean();
                basic.zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH;
                basic.tradePwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord;
                RxTimer.timer2(500, () -> {
                    QlMobileApp.getInstance().mTradeqqNet.sendTradeRequestPage(basic, -17);
                });
                L.d(TAG, "isResponse217>>>timerForegroundQQ1:" + isResponse217);
                RxTimer.timerForegroundQQ(4000, () -> {
                    L.d(TAG, "isResponse217>>>timerForegroundQQ2:" + isResponse217);
                    if (!isResponse217) tradeReconnectQQ();
                });
            }
        }

        if (!gpIsConnect) {
            //重连次数归0
            NettyManager.getInstance().reconnectAttempts = 0;
            ReconnectGpNetty.getInstance().stopScheduler();
            ReconnectGpNetty.getInstance().checkReconnect();
        } else {
            // GP mirrors QQ: a holdings query with request code -2, and a reconnect if no reply
            // with arg1 2 arrives within 4000 ms.
            if (QlMobileApp.getInstance().isGpLogin) {
                isResponse2 = false;
                RxTimer.cancelTimerForegroundGP();
                StockBaseBean basic = new StockBaseBean();
                basic.zjzh = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.ZJZH;
                basic.Pwd = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.PassWord;
                RxTimer.timer2(500, () -> QlMobileApp.getInstance().mTradegpNet.queryStockHoldingPaged(basic, 0, -2));
                L.d(TAG, "isResponse2>>>timerForegroundGP1:" + isResponse2);
                RxTimer.timerForegroundGP(4000, () -> {
                    L.d(TAG, "isResponse2>>>timerForegroundGP2:" + isResponse2);
                    if (!isResponse2) tradeReconnectGP();
                });
            }
        }
    }

    //股票重连
    private void tradeReconnectGP() {
        if (QlMobileApp.getInstance().isSdk && (firmCode == 75 && TextUtils.isEmpty(QLOptionsSDK.getInstance().getToken()))) {//sdk未初始化不重连
            return;
        }
        // Only a logged-in GP session is rebuilt: the reconnect flag is cleared, the link
        // disconnected, and ReconnectGpNetty checks again after 500 ms.
        if (QlMobileApp.getInstance().isGpLogin) {
            QlMobileApp.getInstance().isgpReconnect = false;
            if (QlMobileApp.getInstance().mTradegpNet != null) {
                QlMobileApp.getInstance().mTradegpNet.disconnect();
                RxTimer.timer2(500, () -> {
                    ReconnectGpNetty.getInstance().checkReconnect();
                });
            }
        }
    }

    //判断当前是否是行情页面
    private boolean isHqActivityName(Activity activity) {
        final String[] hqActivityNameTag = {"qlmain", "hybj", "txbj", "zx", "qqbd", "qltrendkline", "Landscape"};
        // Matches are case-insensitive substrings of the class name relative to the package, so
        // main._new.activity.QLMainActivity matches qlmain, and any name containing zx also
        // matches.
        String activityName = activity.getLocalClassName();
        for (String s : hqActivityNameTag) {
            if (activityName.toLowerCase().contains(s.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    //判断当前是否是股票页面
    private boolean isStockActivityName(Activity activity) {
        final String[] stockActivityNameTag = {"gp", "stock", "protectprice", "OrderActivity"};
        // Substring matching makes any class name containing gp count as a stock page.
        String activityName = activity.getLocalClassName();
        for (String s : stockActivityNameTag) {
            if (activityName.toLowerCase().contains(s.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断初始化
     */
    private boolean isInitFinish() {
        // In SDK mode readiness is the SDK's init flag; otherwise it is whether the user agreed to
        // the terms.
        if (QlMobileApp.getInstance().isSdk) {
            return QLOptionsSDK.getInstance().isInitSDK;
        } else {
            return QlMobileApp.getInstance().isYSAgree();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int sendType = event.getType();
        int type = event.getWhat();
        int handlerType = event.getArg1();
        Object data = event.getObj();

        Message message = new Message();
        message.arg1 = handlerType;
        message.arg2 = event.getArg2();
        message.obj = data;
        message.what = type;
        // Only events with type 1 and arg2 146 are checked, and only the two login-check replies
        // set their flags.
        if (sendType == 1) {
            if (event.getArg2() == 146) {
                if (event.getRequestCode() == -17 && event.getArg1() == 217) {//期权
                    isResponse217 = true;
                    L.d(TAG, "isResponse217>>>onEvent:" + isResponse217);
                } else if (event.getRequestCode() == -2 && event.getArg1() == 2) {//股票
                    isResponse2 = true;
                    L.d(TAG, "isResponse2>>>onEvent:" + isResponse2);
                }
            }
        }
    }

    //轮训通知返回值
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(HeartEvent event) {
        if (event != null) {
            // Heart counts match the probes sent: 0 for GP, 30 for QQ, 31 for HQ; any other count
            // is ignored.
            switch (event.getHeartCount()) {
                case 0:
                    isRequestGpHeartSuccess.set(true);
                    L.i("isRequestGpHeartSuccess-1:" + isRequestGpHeartSuccess);
                    break;
                case 30:
                    isRequestQqHeartSuccess.set(true);
                    BuglyLog.tdLogI("BUGLY_LOG_TAG", "isRequestQqHeartSuccess-1:" + isRequestQqHeartSuccess.get() + "【" + DateUtils.getCurTimeMillisecond() + "】");
                    L.i("isRequestQqHeartSuccess-1:" + isRequestQqHeartSuccess);
                    break;
                case 31:
                    //行情
                    isRequestHqHeartSuccess.set(true);
                    L.i("isRequestHqHeartSuccess-1:" + isRequestHqHeartSuccess);
                    break;
            }
        }
    }


}
