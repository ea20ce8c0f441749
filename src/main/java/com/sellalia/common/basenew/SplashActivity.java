/*
 * Runs the splash screen that gates app start-up: it shows a risk warning, runs optional emulator
 * and root checks first, then initialises SDKs according to the user's choice and requests the
 * switch settings. Login then runs in two stages. A cert login presenter runs first, and on
 * success a quote login presenter runs next; either outcome, or a 5000 ms timeout, ends in
 * hqLoginSuccess, which opens QLMainActivity and finishes this screen. The chain is
 * callback-driven, and the fields agreed, loginStarted and the two presenters carry state between
 * the steps.
 */
package com.sellalia.common.basenew;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.SwitchSettingCallBack;
import com.sellalia.common.bean.SwitchUtil;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.AppStatusService;
import com.sellalia.common.service.FengXianService;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.manager.StockDictManager;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.newlogin.IHqLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.AppStatusManager;
import com.sellalia.utils.BuglyUtil;
import com.sellalia.utils.ClassUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.TCAgentUtil;
import com.sellalia.utils.ToastUtils;

import io.reactivex.Flowable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class SplashActivity extends BaseActivityNew implements ICertView, IHqLoginView, RiskWarningDialogUtils.RiskOnclickLisenner, SwitchSettingCallBack {

    /**
     * First login stage; created in startLogin, then released and nulled in certSuccess before the
     * second stage starts.
     */
    private CertLoginPresenter certPresenter;
    /**
     * Second login stage; created in certSuccess, released and nulled in hqLoginSuccess, and only
     * stopped (not nulled) by removeHqPresenter.
     */
    private QlghLoginPresenter qlghPresenter;

    /**
     * Set true only in confirm; browse and cancel reset it, and startAfterAgreement returns at
     * once while it is false.
     */
    private boolean agreed = false;
    /**
     * Re-entry guard for startLogin, so repeated callBack calls start login only once unless the
     * no-network branch clears it.
     */
    private boolean loginStarted = false;
    private final QlMobileApp mApp = QlMobileApp.getInstance();

    private void startMainActivity() {
        // Clears the flag that onCreate sets as its last step, so the app no longer counts the
        // splash as initialising.
        mApp.isSplashInit = false;
        startActivity(HqUtil.getIntent(new Intent(SplashActivity.this, QLMainActivity.class)));
        // Finishing here keeps the back button on the main page from returning to the splash.
        finish();
    }

    // Message 888 is the login timeout: give up waiting and go on to the main page
    @SuppressLint({"HandlerLeak", "CheckResult"})
    public MainHandler timeoutHandler = new MainHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // Only message 888 is acted on, and only while no update is running; a timeout that
            // arrives while isUpdate is true is dropped and the splash stays.
            Flowable.just(msg.what).
                    filter(t -> t == 888 && !mApp.isUpdate).
                    subscribe(t -> {
                        // hqLoginFail just calls hqLoginSuccess, so a timeout opens the main page
                        // as if the quote login had succeeded.
                        hqLoginFail("");
                        StockDictManager.getInstance().requestDict();
                    });
        }
    };

    private final ServiceConnection emulatorServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder is only needed for this one check, so the service is unbound straight
            // away.
            unbindService(this);
            Object isEmulator = ClassUtil.emulatorCheck(iBinder);
            try {
                // The result is judged by its string form: null, or any text other than "true" in
                // any letter case, counts as not an emulator and goes on to the root check.
                if (isEmulator != null && Boolean.parseBoolean(String.valueOf(isEmulator))) {
                    // For qsid 29 the OK button exits the app. For other qsid values, OK goes on
                    // to the root check and cancel exits.
                    boolean isCaiFu = qsid == 29;
                    String msg = isCaiFu ? "程序正在虚拟环境中运行,请确保账号与数据安全!" : "检测到您当前为模拟器环境,是否继续运行?";
                    showTipDialog("提示", msg, isCaiFu, new IClickCallBack() {
                        @Override
                        public void onClickOk() {
                            if (isCaiFu) {
                                mApp.ExitApp();
                            } else {
                                checkRootAndWarn();
                            }
                        }

                        @Override
                        public void onClickCancel() {
                            mApp.ExitApp();
                        }
                    });
                } else {
                    checkRootAndWarn();
                }
            } catch (Exception e) {
                // Any exception skips the root check and goes straight to the risk warning.
                showRiskWarning();
                L.e(e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    /**
     * Every path that continues ends at showRiskWarning. A rooted device gets a dialog whose OK
     * exits for qsid 85 and continues for others; its cancel does nothing, so start-up halts
     * there.
     */
    private void checkRootAndWarn() {
        if (NetUtils.isDeviceRooted()) {
            showTipDialog("提示", "检测到您当前设备已经Root.", true, new IClickCallBack() {
                @Override
                public void onClickOk() {
                    if (qsid == 85) {
                        mApp.ExitApp();
                    } else {
                        showRiskWarning();
                    }
                }

                @Override
                public void onClickCancel() {

                }
            });
        } else {
            showRiskWarning();
        }
    }

    private void bindEmulatorService() {
        Class emulatorCheckServiceClass = ClassUtil.getEmulatorCheckServiceClass();
        // With no check-service class available the emulator check is skipped and only the root
        // check runs.
        if (emulatorCheckServiceClass != null) {
            bindService(new Intent(this, emulatorCheckServiceClass), emulatorServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            checkRootAndWarn();
        }
    }

    /**
     * Shared by browse and startAfterAgreement, so SDKs start on both the decline-to-browse path
     * and the agreed path.
     */
    private void initSdks() {
        mApp.initARouter(getApplication());
        TCAgentUtil.init(activity);
        mApp.initOther(getApplicationContext());
    }

    private void initBonreeAgent() {
        // Runs only for monitor type 13. An environmentName of 0 picks the production id and key,
        // and any other value picks the test pair.
        if (mApp.mConfigInfo.getMonitorType() == 13) {
            String agentId;
            String agentKey;
            if (mApp.environmentName != 0) {
                agentId = mApp.mConfigInfo.getTestBonreeId();
                agentKey = mApp.mConfigInfo.getTestBonreeKey();
            } else {
                agentId = mApp.mConfigInfo.getBonreeId();
                agentKey = mApp.mConfigInfo.getBonreeKey();
            }
            // The agent is reached through ClassUtil by its class name rather than a direct
            // reference.
            ClassUtil.getBonreeClassMethod("com.bonree.sdk.agent.Bonree", agentId, agentKey, SplashActivity.this);
        }
    }

    private void startLogin() {
        if (loginStarted) return;
        loginStarted = true;
        // The risk service is started before the network check, so it runs even when login cannot
        // start.
        startRiskService();
        if (NetUtils.isNetWorkConnected(SplashActivity.this)) {
            certPresenter = new CertLoginPresenter(this, getLifecycle());
            certPresenter.startRequest();
            // Arms the login timeout: if nothing else has moved on within 5000 ms, timeoutHandler
            // receives 888; onDestroy removes it if still pending.
            timeoutHandler.sendEmptyMessageDelayed(888, 5000);
        } else {
            DialogUtils dialog = new DialogUtils(context, "当前网络不可用，请检查网络连接", "", null, true);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }
            });
            // Cleared so a later callBack can retry login once the network is back.
            loginStarted = false;
        }
    }

    private void startRiskService() {
        // Only a stored value of exactly 1 starts the service; a missing key reads as 0 and skips
        // it.
        int iReadIniInt = iniFile.ReadInt("HaveRiskTip", "riskTip", 0);
        if (iReadIniInt == 1) {
            mApp.IsShowRiskTip = true;
            Intent intentService = new Intent(this, FengXianService.class);
            // From API 26 (O) on, a service started this way must go through
            // startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(intentService);
            } else {
                startService(intentService);
            }
        }
    }

    private void showRiskWarning() {
        // This activity is passed as the listener, so the user's answer comes back through
        // confirm, cancel or browse.
        RiskWarningDialogUtils.getInstance().showDialogRiskWarning(this, this);
    }

    private void setRedStatusBar() {
        try {
            // Both flag changes are needed before setStatusBarColor has any effect on API 21 and
            // above.
            if (Build.VERSION.SDK_INT >= 21) {
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(this, R.color.ql_bg_red));
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void browse() {
        agreed = false;
        if (AppStatusService.checkAppStatus(activity)) {
            initSdks();
            mApp.setSystemMacAddress();
            SwitchUtil.getSwitchSetting(this);
        } else {
            finish();
        }
    }

    @Override
    public void callBack() {
        startLogin();
    }

    @Override
    public void confirm(int type) {
        agreed = true;
        startAfterAgreement(agreed);
    }

    @Override
    public void cancel() {
        agreed = false;
        SwitchUtil.getSwitchSetting(this);
    }

    @Override
    public void certFail(String msg) {
        ToastUtils.showToast(this, msg);
        StockDictManager.getInstance().requestDict();
        hqLoginSuccess();
    }

    @Override
    public void certSuccess() {
        if (certPresenter != null) certPresenter.release();
        // The connection the cert stage used is closed before the quote login presenter opens its
        // own.
        NettyManager.getInstance().closeConnect(1);
        certPresenter = null;
        qlghPresenter = new QlghLoginPresenter(this, getLifecycle(), activity, this);
        qlghPresenter.startRequest();
    }

    @Override
    public UserInfo getUserInfo() {
        // Always returns null, so the presenters get no user info from this screen.
        return null;
    }


    @Override
    public void hqLoginSuccess() {
        if (qlghPresenter != null) qlghPresenter.release();
        qlghPresenter = null;
        RequestTmenuInfor.getInstance(getApplicationContext()).start();
        // iniFile is refreshed from the app object before the main page starts.
        iniFile = mApp.getMIniFile();
        startMainActivity();
        // The steps below run after finish() has been called; the activity is still a valid
        // context until the method returns.
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            mApp.loginFromPage = 4;
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(qqZhhtService -> {
                UserInfo userInfo = new UserInfo();
                // Logs in with the password the service itself supplies, and only when that
                // service is present.
                userInfo.password = qqZhhtService.getUserPassword();
                qqZhhtService.login(SplashActivity.this, userInfo);
            });
        }
    }

    @Override
    public void hqLoginFail(final String msg) {
        hqLoginSuccess();
    }

    @Override
    public void removeHqPresenter() {
        if (qlghPresenter != null) qlghPresenter.stop();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void restoreSavedState(Bundle bundle) {
        String settingData = SPUtils.getInstance(this).getString("k_setingdata");
        SPUtils.getInstance(this).putBoolean("is_pingcang", false);
        if (settingData == null || settingData.isEmpty()) {
            KLineSettingInfo defaultSetting = new KLineSettingInfo();
            SPUtils.getInstance(this).putString("k_setingdata", new Gson().toJson(defaultSetting));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested on the window before super.onCreate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity = this;
        super.onCreate(savedInstanceState);
        getPackageManager();
        registerEventBus();
        initBonreeAgent();
        // A qsid of 9 from the ini file keeps the default status bar colour.
        if (mApp.getQSIDFromMIniFile() != 9) {
            setRedStatusBar();
        }
        AppStatusManager.getInstance().setAppStatus(1);
        // The emulator and root checks run only when the new-privacy broker flag is set and the
        // app is not in SDK mode; otherwise the risk warning shows at once.
        if (ScreenShotUtil.isSupportNewPrivacyBroker() && !mApp.isSdk) {
            bindEmulatorService();
        } else {
            showRiskWarning();
        }
        mApp.isSplashInit = true;
    }

    private void startAfterAgreement(boolean agreed) {
        if (!agreed) return;
        // qsid 61 reads its own stored agreement key instead of the shared one.
        boolean agreeIn = mApp.spUtils.getBoolean("yinSiXieYiAndMianZe", false);
        if (qsid == 61) {
            agreeIn = mApp.spUtils.getBoolean("yinSiXieYiAndMianZe_CAIFU", false);
        }
        // Proceeds when qsid is 31 or no prior agreement is stored; only otherwise is the app
        // status check consulted. Example: qsid 10, stored true and status check false gives
        // finish().
        if ((qsid == 31) || !agreeIn || AppStatusService.checkAppStatus(activity)) {
            initSdks();
            // Crash reporting is only initialised once the user has agreed
            mApp.buglyInitConsumer = aBoolean -> {
                if (BrokersInfo.BrokersUtil.isBuglyProBrokers()) {
                    if (aBoolean && !mApp.isSdk) {
                        BuglyUtil.initBugly((Application) mApp.getContext());
                    }
                } else if (mApp.environmentName == 0 && aBoolean) {
                    ClassUtil.initCrashReport("com.tencent.bugly.crashreport.CrashReport", activity, getString(R.string.ql_appid), false);
                } else if (mApp.environmentName == 1 && ((mApp.getQSIDFromMIniFile() == 63) || (mApp.getQSIDFromMIniFile() == 29) || (mApp.getQSIDFromMIniFile() == 11)) && aBoolean) {
                    ClassUtil.initCrashReport("com.tencent.bugly.crashreport.CrashReport", activity, getString(R.string.ql_appid), false);
                }
            };
            mApp.buglyInitConsumer.accept(agreeIn);
            mApp.setSystemMacAddress();
            SwitchUtil.getSwitchSetting(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) {
            hqLoginSuccess();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeoutHandler != null) timeoutHandler.removeMessages(888);
        unregisterEventBus();
    }

    @Override
    public void onSplashIdleO() {

    }

    @Override
    public void onSplashIdleN() {

    }

    /**
     * The isRegistered check is needed because EventBus throws when the same subscriber is
     * registered twice.
     */
    public void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MultiEvent pEvent) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!mApp.isSdk) {
            mApp.ExitApp();
        } else {
            finish();
        }
    }

}
