/*
 * Abstract base for the trade reconnect helpers. A subclass loads a saved key list from spUtils,
 * then receives ResponseEvent posts through onEvent after registerEventBus and passes them to
 * handleResponse. reconnectGp and reconnectQq rebuild a TradeLoginBean from the stored encrypted
 * login JSON plus the in-memory account password and resend the login. showToast filters messages
 * by background state and configured id. stopScheduler clears the reconnecting flag and shuts down
 * the executor held in scheduler.
 */
package com.sellalia.common.reconnect;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.sellalia.common.app.Foreground;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ToastUtils;

import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * describe: 连接抽象类
 */

public abstract class BaseReconnectNetty {

    public static String TAG = BaseReconnectNetty.class.getSimpleName();

    public QlMobileApp app;
    /**
     * Array read from spUtils under the key given to the constructor.
     */
    public List<String> loginKeys;
    public boolean reconnecting;
    /**
     * Held here so stopScheduler can shut it down; it is null once stopped.
     */
    public ScheduledExecutorService scheduler;
    public long lastReconnectTime = 0;

    protected BaseReconnectNetty(String key) {
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String text = (String) msg.obj;
                showToast(text);
            }
        };
        // app must be assigned before loadLoginKeys, which reads app.spUtils.
        app = QlMobileApp.getInstance();
        loadLoginKeys(key);
    }

    public void showToast(String text) {
        // Nothing is shown while the app is in the background or when the configured id is 43; ids
        // 11 and 45 show text only when the main activity is a QLMainActivity at currentIndex 3,
        // and every other id always shows it.
        if (Foreground.defaultInstance().appBackground || app.mConfigInfo.getQsId() == 43) {
            return;
        }
        if (app.mConfigInfo.getQsId() == 11 || app.mConfigInfo.getQsId() == 45) {
            if (app.mainActivity != null && app.mainActivity instanceof QLMainActivity) {
                QLMainActivity mainActivity = (QLMainActivity) app.mainActivity;
                if (mainActivity.currentIndex == 3) {
                    ToastUtils.showRxToast(text);
                }
            }
        } else {
            ToastUtils.showRxToast(text);
        }
    }

    public abstract void handleResponse(int type, int status1, int status2, int state, int pageId, Object obj);

    protected void loadLoginKeys(String loginKey) {
        loginKeys = app.spUtils.getArray(loginKey);
    }

    /**
     * 股票重连
     */
    public void reconnectGp() {
        // The default key is used unless the id is 220, where environmentName 1 selects the _fz
        // key and 0 the _zs key; any other environment keeps the default.
        String gpLoginStr = app.spUtils.getString("gplogin_info");
        // 配置220时按环境读取登录信息
        if(app.mConfigInfo.getQsId() == 220){
            if(app.environmentName == 1) {
                gpLoginStr = app.spUtils.getString("gplogin_info_fz");
            } else if(app.environmentName == 0) {
                gpLoginStr = app.spUtils.getString("gplogin_info_zs");
            }
        }
        // The stored string is AES-decrypted before Gson parses it; whatever tradePwd the JSON
        // holds is then replaced from the account info in memory.
        String loginInfoAes = AesUtil.decryptDefault(gpLoginStr);
        TradeLoginBean loginBean = new Gson().fromJson(loginInfoAes, TradeLoginBean.class);
        loginBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // 配置220时按环境取密码
        if(app.mConfigInfo.getQsId() == 220){
            if(app.environmentName == 1) {
                loginBean.tradePwd = app.gpAccountInfo_FZ.mBasicInfo.PassWord;
            } else if(app.environmentName == 0) {
                loginBean.tradePwd = app.gpAccountInfo_ZS.mBasicInfo.PassWord;
            }
        }
        // Without a Gp trade net the bean is built but no login is sent; 5 is passed as the page
        // argument.
        if (app.mTradegpNet != null) {
            app.mTradegpNet.loginWithPage(loginBean, 5);
        }
    }

    /**
     * 期权自动重连
     */
    public void reconnectQq() {
        // Returns quietly when the app instance is not yet set.
        if (app == null)
            return;
        // Key and password selection follow the same rule as reconnectGp: id 220 picks the _fz or
        // _zs variant by environment.
        String loginBeanStr = app.spUtils.getString("qqlogin_info");
        // 配置220时按环境读取登录信息
        if(app.mConfigInfo.getQsId() == 220){
            if(app.environmentName == 1) {
                loginBeanStr = app.spUtils.getString("qqlogin_info_fz");
            } else if(app.environmentName == 0) {
                loginBeanStr = app.spUtils.getString("qqlogin_info_zs");
            }
        }
        String loginInfoAes = AesUtil.decryptDefault(loginBeanStr);
        TradeLoginBean loginBean = new Gson().fromJson(loginInfoAes, TradeLoginBean.class);
        loginBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // 配置220时按环境取密码
        if(app.mConfigInfo.getQsId() == 220){
            if(app.environmentName == 1) {
                loginBean.tradePwd = app.qqAccountInfo_FZ.mBasicInfo.PassWord;
            } else if(app.environmentName == 0) {
                loginBean.tradePwd = app.qqAccountInfo_ZS.mBasicInfo.PassWord;
            }
        }
        if (app.mTradeqqNet != null) {
            // Qq logins pass page 4, where Gp passes 5.
            app.mTradeqqNet.loginPage(loginBean, 4);
        }
    }

    public void unregisterEventBus() {
        try {
            // The registration check makes repeated calls do nothing, and exceptions are logged,
            // not thrown.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Runs on the main thread for each ResponseEvent posted while registered; what, arg1 and arg2
     * become status1, status2 and state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ResponseEvent event) {
        // -5 is the pageId passed on when the event carries no message; otherwise it is read from
        // the message's data Bundle.
        int pageid = -5;
        if (event.getMessage() != null) {
            pageid = event.getMessage().getData().getInt("pageId");
        }
        handleResponse(event.getType(), event.getWhat(), event.getArg1(), event.getArg2(), pageid, event.getObj());
    }

    public void registerEventBus() {
        try {
            // Checked first because EventBus throws when the same subscriber registers twice.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void stopScheduler() {
        // The flag is cleared even with no scheduler; shutdownNow cancels future runs, and nulling
        // the field makes a second call do nothing.
        reconnecting = false;
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

}
