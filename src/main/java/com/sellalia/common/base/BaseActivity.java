/*
 * Serves as the shared base screen for the app's activities. onCreate runs a fixed setup sequence:
 * app state, status bar, then the subclass hooks initViews, initData, initTitleBar,
 * loadRequestData and initListeners, then broker-specific tweaks to login fields. Network results
 * arrive through mainHandler, which filters error messages and routes them into dialogs or
 * trade-connection teardown before passing them to the subclass's handleMessage2. EventBus is
 * registered on each resume and unregistered in onDestroy; its events drive toasts, dialogs, input
 * clearing and a restart on font-size change. Several helpers find views by reading field names
 * such as et_user from the R class that RClass returns for this activity, so they return early, or
 * log and stop, when that class or a field is missing.
 */
package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.OnDisconnectGPListener;
import com.sellalia.common.app.OnDisconnectQQListener;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.IView;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.receiver.NetChangeEvent;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.view.FengXianView;
import com.sellalia.common.view.RiskView;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.main.activity.SetFontSizeActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.AppStatusManager;
import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.AtyModule;
import com.sellalia.utils.ButtonClickListener;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.FontScaleUtil;
import com.sellalia.utils.FridaModule;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.PcDialogUtil;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.RClass;
import com.sellalia.utils.RegisterTip;
import com.sellalia.utils.RiskWarningDialogUtils;
import com.sellalia.utils.ScreenShotListenerManager;
import com.sellalia.utils.ScreenShotUtil;
import com.sellalia.utils.TCAgentUtil;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilGP;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.UIUtils;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils;
import com.sellalia.widgetmodle.safekeyboard.KhKeyboardView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends SkinBaseFragmentActivity implements OnDisconnectQQListener, OnDisconnectGPListener, IView, RiskWarningDialogUtils.RiskOnclickLisenner {
    /**
     * Static, so one reference is shared by every activity built on this class. Whichever activity
     * last called a show method holds it, and onDestroy of any of them sets it to null.
     */
    public static DialogUtils dialogUtils;
    private static final String TAG = BaseActivity.class.getSimpleName();
    protected QlMobileApp app;
    protected FragmentActivity activity;
    protected MIniFile iniFile;
    protected Context context;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Only read here, never set in this class. When true, mainHandler still dismisses progress for
     * -100 and 102 messages but shows no string dialog for them.
     */
    protected boolean isSubHandError = false;
    public boolean hasStarted = false;
    /**
     * Checked only in the default branch of the arg1 switch for what 102. It suppresses that
     * showDialog call and nothing else.
     */
    public boolean suppressDialog = false;
    public ProgressDialogUtils progressDialog;
    private PcDialogUtil pcDialog;
    /**
     * Read from the config's qsId in onCreate. The values 220, 11 and 75 select broker-specific
     * behaviour in onCreate, initPrivacyCheckBox, initStatusBar and updateEnvironmentLabel.
     */
    public int brokerType;
    public boolean isResumed;                         //页面是否处于前台
    private ScreenShotListenerManager screenShotListener;
    public KeyBoardDialogUtils keyBoardDialog;
    private FridaModule fridaModule;

    /**
     * Simple class names for which reconnectQqIfNeeded clears the QQ request cache. Matching uses
     * getSimpleName with equality, so a subclass with a different name is not covered.
     */
    private final List<String> reconnectWhitelist = ArrayListUtil.createArrayList(new String[]{"OptionsOpenActivity"});

    /**
     * For CTP brokers, a trade error whose text contains this string skips the disconnect logic in
     * mainHandler.
     */
    public String pwdChangedMessage = "请修改密码后重新登录"; //CTP券商要求修改密码时的提示信息

    protected void onCreate(Bundle savedInstanceState) {
        fridaModule = new FridaModule();
        // On API 26 and above, translucent or floating windows get their orientation fixed here;
        // setRequestedOrientation below refuses changes under the same condition.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UIUtils.isTranslucentOrFloating(this)) {
            UIUtils.fixOrientation(this);
        }
        TCAgentUtil.onPageStart(this);

        keyBoardDialog = new KeyBoardDialogUtils(this);
        keyBoardDialog.setKeyboardType(KhKeyboardView.KeyboardType.KEYBOARD_NUMBER);

        super.onCreate(savedInstanceState);
        if (!QlMobileApp.getInstance().isSdk) {
            // Outside SDK mode, when the status manager reports the app state as recycled,
            // onCreate returns here. None of the init hooks run, and brokerType, app, context and
            // activity stay unset for this instance.
            if (AppStatusManager.isAppStatusRecycle(this, SplashActivity.class)) {
                return;
            }
        }
        if (ARouterUtils.getRouterService() != null) {
            // Only the class the router service names as full-screen gets FLAG_FULLSCREEN, and the
            // check below gives every other class the status-bar styling instead. With no router
            // service, neither happens.
            if (getClass().getName().equals(ARouterUtils.getRouterService().getFullScreenClassName())) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        // The config is loaded lazily here because brokerType and the screenshot check below both
        // read it.
        if (QlMobileApp.getInstance().mConfigInfo == null) {
            QlMobileApp.getInstance().initQlmobileCfg();
        }
        brokerType = QlMobileApp.getInstance().mConfigInfo.getQsId();
        if (ARouterUtils.getRouterService() != null) {
            if (!getClass().getName().equals(ARouterUtils.getRouterService().getFullScreenClassName()))
                initStatusBar();
        }

        // initApp runs first because the hooks rely on app, context and activity. Views are
        // created before data is bound and listeners are attached.
        initApp();
        initViews();
        initData(savedInstanceState);
        initTitleBar();
        loadRequestData();
        initListeners();

        // FLAG_SECURE keeps the window out of screenshots and screen recordings. It is applied
        // only when the config forbids screenshots and HqUtil accepts this broker.
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) {
            if (HqUtil.isSupportScreenshotsBroker(this))
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        QlMobileApp.getInstance().addActivityClassName(getLocalClassName());
        // Runs after the subclass hooks so the layout holding service_view and ll_service already
        // exists.
        initServiceViews();

        // Broker 220 caps et_user and et_pwd at 15 characters. Broker 11 attaches the keyboard
        // touch listener to et_user, which only takes effect on classes whose simple name contains
        // "Login".
        if (brokerType == 220) {
            setEditLengthFilter(15,"et_user","et_pwd");
        }else if (brokerType == 11) {
            bindEditTouchListeners("et_user" );
        }
    }

    /**
     * If the app has no connection address, the process is killed instead of continuing. If the
     * quote net is missing, it is built from the stored addr_hq array.
     */
    private void initApp() {
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        context = this.getApplicationContext();
        activity = this;

        if (app.mConnectAddress == null)
            android.os.Process.killProcess(android.os.Process.myPid());
        if (app.mHqNet == null)
            app.initHqNet(app.spUtils.getArray("addr_hq"));
        initScreenSize();
    }

    /**
     * Pixel size of the default display, captured once at creation and not refreshed afterwards.
     */
    private void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Wrapping the base context applies the app's font scale from the first inflation.
     * getResources below applies the same scaling to resources fetched later.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FontScaleUtil.attachBaseContext(newBase));
    }

    /**
     * 显示提示框
     *
     */
    public void showDialog(String message) {
        // Null or empty text is dropped. Otherwise the text becomes the title of a tip dialog with
        // empty content and the display flag set to true.
        if (TextUtils.isEmpty(message))
            return;
        showTipDialog(message, "", true);
    }

    public void showLongToast(String message) {
        ToastUtils.showLongToast(message);
    }

    /**
     * A cancel callback is handled as a back press, so the screen is closed or the back stack
     * pops.
     */
    @Override
    public void cancel() {
        onBackPressed();
    }

    @Override
    public void confirm(int index) {
    }

    @Override
    public void browse() {
    }


    /**
     * Broker 220 hides the box and pre-checks it, so checkPrivacyAgreed always returns true there.
     * Other brokers show the box with the app's remembered choice.
     */
    protected void initPrivacyCheckBox(int checkBoxId) {
        CheckBox checkBox = findViewById(checkBoxId);

        if (brokerType == 220) {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(true);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(app.isLoginPrivacyChecked);
        }

    }

    /**
     * A showing dialog is cancelled and dropped before a new one is made; one that exists but is
     * not showing is simply replaced. Example: calls at 0 s and 4 s give timers at 6 s and 10 s.
     * The 6 s timer finds a different dialog and does nothing, and the 10 s timer dismisses the
     * second one.
     */
    public void showProgress(String msg) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        progressDialog = new ProgressDialogUtils(activity, msg);
        progressDialog.show();

        // Each call schedules its own 6000 ms timer. That timer calls dismissProgress only if
        // the dialog it was scheduled for is still the current one.
        final ProgressDialogUtils shownDialog = progressDialog;
        RxTimer.timer2(6000, () -> {
            if (progressDialog == shownDialog) {
                dismissProgress();
            }
        });
    }


    protected void showShortToast(String msg) {
        ToastUtils.showToast(context, msg);
    }


    @Override
    public Resources getResources() {
        return FontScaleUtil.getResources(this, super.getResources());
    }

    /**
     * 满足条件时，清理qq交易网络的请求缓存
     */
    protected void reconnectQqIfNeeded() {
        // All three conditions must hold: the config flag, a whitelisted class name, and an
        // existing QQ trade net.
        if (QlMobileApp.getInstance().mConfigInfo.isOrderCancelClearEnabled() &&
                reconnectWhitelist.contains(this.getClass().getSimpleName()) &&
                QlMobileApp.getInstance().mTradeqqNet != null) {
            QlMobileApp.getInstance().mTradeqqNet.clearRequestCache();
        }
    }


    /**
     * Setting the field to null lets showPcDialog always start from an empty slot.
     */
    public void dismissPcDialog() {
        try {
            if (pcDialog != null) {
                pcDialog.dismiss();
                pcDialog = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calling this when no dialog exists does nothing, so repeated calls from the handler and
     * event paths are harmless.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // peekDecorView returns null before the window's decor exists; in that case there is
        // nothing to hide.
        View view = getWindow().peekDecorView();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Each message passes an ignore filter, a switch on what, a progress dismissal for most arg1
     * values, then handleMessage2, then risk views for MDBF payloads. A break inside the switch
     * only leaves the switch; the returns (ignored codes, and 204/205 while in background) also
     * skip handleMessage2.
     */
    @SuppressLint("HandlerLeak")
    public MainHandler mainHandler = new MainHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }

            L.i(TAG, "what:" + msg.what
                    + " arg2:" + msg.arg2
                    + " arg1:" + msg.arg1
                    + " isSubHandError:" + isSubHandError);

            // arg1为16时忽略指定的错误码
            if (msg.arg1 == 16 && ignoredErrorCodes.contains(msg.arg2)) {
                return;
            }

            switch (msg.what) {

                // Error path: progress is always closed, and a String payload is shown unless
                // isSubHandError is set.
                case -100:
                    dismissProgress();
                    if (msg.obj instanceof String && !isSubHandError) {
                        showDialog((String) msg.obj);
                    }
                    break;
                case 102: {
                    // These early breaks skip all dialog handling, but control still reaches the
                    // progress check and handleMessage2 after the switch.
                    if (msg.arg2 == 1 && msg.arg1 == 5) {
                        break;
                    }

                    if (msg.arg1 == 16 || msg.arg1 == 212 || (msg.arg2 == 18 && msg.arg1 == 6)) {
                        break;
                    }
                    // For each trade net that exists but is not logged in, the inner listener of
                    // its response listener is set to null before disconnecting. No dialog is
                    // shown. With arg1 1 the progress dialog stays open, because the check after
                    // the switch excludes 1; with arg1 4 it is dismissed there.
                    if (msg.arg1 == 1 || msg.arg1 == 4) {
                        // 交易网络错误
                        if (BrokersInfo.BrokersUtil.isCTPBrokers() && msg.obj.toString().contains(pwdChangedMessage)) {
                            break;
                        }
                        if (app.mTradeqqNet != null && !app.isTradeLogin) {
                            ((OptTradeMDBFRespListener) ((BaseOptTradeNettyNet) ((app.mTradeqqNet.optTradeNetty))).getListener()).setListener((INetty) null);
                            app.mTradeqqNet.disconnectNetty();
                        }
                        if (app.mTradegpNet != null && !app.isGpLogin) {
                            ((OptTradeMDBFRespListener) ((BaseOptTradeNettyNet) ((app.mTradegpNet.netty))).getListener()).setListener((INetty) null);
                            app.mTradegpNet.disconnect();
                        }
                        break;
                    }

                    // From here only String payloads matter. A send-failure text closes both trade
                    // nets and starts the reconnect checks instead of showing a dialog.
                    dismissProgress();
                    if (!(msg.obj instanceof String) || isSubHandError) {
                        break;
                    }
                    String str = (String) msg.obj;
                    if (str.contains("发送数据失败")) {
                        closeTradeNet();
                        break;
                    }

                    // Any of the listed substrings suppresses the dialog. The rate-limit text is
                    // suppressed only while either trade login is active; otherwise it falls
                    // through to the arg1 switch and is shown.
                    if (str.contains("不支持的功能号:[146,254]") ||
                            str.contains("结果集没有记录") ||
                            str.contains("接收委托服务器应答数据超时") ||
                            str.contains("没有返回结果") ||
                            str.contains("没有查询结果") ||
                            str.contains("连接失败") ||
                            str.contains("没有数据") ||
                            str.contains("无法申请") ||
                            str.contains("未处理请求超过许可数")
                    ) {
                        break;
                    } else if (str.contains("每秒发送请求数超过许可数")) {
                        if (app.isTradeLogin || app.isGpLogin) {
                            break;
                        }
                    }

                    // arg1 112 shows nothing, 213 shows a message dialog only on RiseFallActivity,
                    // and every other code uses showDialog unless suppressDialog is set.
                    switch (msg.arg1) {
                        case 112:
                            break;
                        case 213:
                            if (BaseActivity.this instanceof RiseFallActivity) {
                                showMessageDialog((String) msg.obj, "");
                            }
                            break;
                        default:
                            if (!BaseActivity.this.suppressDialog) {
                                showDialog((String) msg.obj);
                            }
                            break;
                    }
                }
                break;
                case 204:
                    // While logged in and in background, these return before the progress check
                    // and handleMessage2, so the subclass never sees them.
                    if (app.isTradeLogin && app.IsBackground) {
                        return;
                    }
                    break;
                case 205:
                    if (app.isGpLogin && app.IsBackground) {
                        return;
                    }
                    break;
                default:
                    break;
            }
            // arg1 values 0 and 1 leave the progress dialog open; any other value dismisses it,
            // which does nothing if it was already closed above.
            if (msg.arg1 != 0 && msg.arg1 != 1) {
                BaseActivity.this.dismissProgress();
            }

            handleMessage2(msg);
            // These run after handleMessage2, so an MDBF with arg1 243 or 217 opens the risk view
            // even if the subclass already handled the message.
            if (msg.obj instanceof MDBF) {
                if (msg.arg1 == 243) {
                    RiskView.getInstance().show(BaseActivity.this, (MDBF) msg.obj);
                } else if (msg.arg1 == 217) {
                    MDBF reader = (MDBF) msg.obj;
                    FengXianView.getInstance().show(BaseActivity.this, reader);
                }
            }
        }

    };

    /**
     * Only what 100 with arg1 217 and an MDBF payload has an effect, showing the same view as
     * mainHandler does for arg1 217. Everything else is ignored.
     */
    public void handleRecvMessage(Message msg) {
        if (msg == null)
            return;
        if (msg.what == 100) {
            if (msg.arg1 == 217) {
                if (msg.obj instanceof MDBF) {

                    MDBF reader = (MDBF) msg.obj;
                    L.v("TEST", "BaseActiviy====handlerRecvMsg1");
                    FengXianView.getInstance().show(BaseActivity.this, reader);
                }
            }
        }
    }


    /**
     * arg2 values that mainHandler drops when arg1 is 16. Although declared after mainHandler, the
     * list is filled during construction, before any message can be handled.
     */
    private final ArrayList<Integer> ignoredErrorCodes = ArrayListUtil.createArrayList(new Integer[]{59, 70, 73});

    /**
     * Receives every message that mainHandler does not return on early, after the shared dialog
     * and progress handling.
     */
    public abstract void handleMessage2(Message msg);

    @Override
    public void handlerMsg(Message handlerMsg) {

    }

    /**
     * Called at the end of onEvent(MultiEvent) for every event type, after the built-in handling
     * of types 1, 7, 11 and 12.
     */
    public void handleMultiEvent(MultiEvent event) {
    }

    protected abstract void initData(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {

        super.onDestroy();

        unregisterEventBus(); //注销eventBus

        if (dialogUtils != null && dialogUtils.isShowing()) {
            dialogUtils.cancel();
            dialogUtils.dismiss();
        }
        dialogUtils = null;

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }

        // 清除所有Handler内未执行的消息,防止内存泄露
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 按事件类型分发通用事件
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MultiEvent event) {
        // Types 1, 11 and 12 cast their data to String, so events of those types must carry text.
        // Type 7 hands the whole event to the trade reconnect logout.
        if (event.getType() == 1) {
            showShortToast((String) event.getData());
        } else if (event.getType() == 7) {
            TradeUtil.tradeReconnectFailLoginOut(event);
        } else if (event.getType() == 11 || event.getType() == 12) {
            showDialog((String) event.getData());
        }

        handleMultiEvent(event);
    }

    protected abstract void initViews();

    protected abstract void initListeners();


    protected abstract void initTitleBar();

    protected abstract void loadRequestData();

    /**
     * 页面暂停
     */
    @Override
    protected void onPause() {
        super.onPause();

        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));

        isResumed = false;

        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this
                    .getCurrentFocus().getWindowToken(), 0);
        }

        if (screenShotListener != null)
            screenShotListener.stopListener();

        // Matches any class whose simple name contains "Login". Clearing is skipped while
        // app.isShowPermission is set; onPermissionResult resets that flag to false.
        if (this.getClass().getSimpleName().contains("Login")) {
            if (!app.isShowPermission) {
                if (loginTabIndex == 0 && !acceptQqUser) {
                    clearEditTexts("et_user");
                } else if (loginTabIndex == 1 && !acceptGpUser) {
                    clearEditTexts("et_user");
                }

                clearEditTexts("et_pwd", "et_authCode");
            }
        } else if (this.getClass().getSimpleName().contains("ModfiyPwdActivity")) {//修改密码界面
            // Matched by substring of the simple name, so every class containing ModfiyPwdActivity
            // has these five fields emptied on pause.
            clearEditTexts("et_pwd", "et_newPwd", "et_confirmPwd", "et_auth_code", "et_smsCode");
        }

    }


    /**
     * 程序恢复
     */
    @Override
    protected void onResume() {
        super.onResume();

        fridaModule.detectFrida(this);

        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));

        // Registration happens on every resume, and the isRegistered check prevents duplicates.
        // Unregistering happens only in onDestroy, so paused activities keep receiving events.
        registerEventBus();

        // The quote net is rebuilt if it was never created or holds no addresses.
        if (app.mHqNet == null || app.mAddrNum_hq == 0)
            app.initHqNet(app.spUtils.getArray("addr_hq"));

        app.IsBackground = false;
        isResumed = true;
        // For brokers with the new privacy rules, a screenshot listener is created on every resume
        // and stopped in onPause. Listed class names also get the risk warning dialog, with this
        // activity as its listener.
        if (ScreenShotUtil.isSupportNewPrivacyBroker()) {
            screenShotListener = ScreenShotListenerManager.Companion.creator(this);
            if (ScreenShotUtil.isPrivacyProtocolCheckClassName(this.getClass().getSimpleName())) {
                RiskWarningDialogUtils.getInstance().showDialogRiskWarning(this, this, 2, 0);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.getCurrentFocus() != null) {
            return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this
                    .getCurrentFocus().getWindowToken(), 0);
        }

        return super.onTouchEvent(event);
    }

    /**
     * 关闭交易网络并检查重连
     */
    public void closeTradeNet() {

        if (app.mTradeqqNet != null) {
            TradeUtilQQ.tradeqqNetClose();
            ReconnectQqNetty.getInstance().checkReconnect();
        }


        if (app.mTradegpNet != null) {
            TradeUtilGP.tradegpNetClose();
            ReconnectGpNetty.getInstance().checkReconnect();
        }


    }


    /**
     * 注册EventBus
     * 子类可以重写该方法,根据具体的需求进行注册
     */
    protected void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UIUtils.isTranslucentOrFloating(this)) {
            L.i(TAG, "api 26 全屏横竖屏切换 crash");
            return;
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * Reads the ids service_view and ll_service from the activity's R class; getInt ignores its
     * argument for a static field. A missing field or view ends in an exception that is logged,
     * leaving the service section as it was. A title "A||B" shows A as a blue link that opens B in
     * the browser; titles without "||" show as plain text.
     */
    protected void initServiceViews() {
        Class<?> desClass = RClass.INSTANCE.getRClass(this.getClass());
        Field service_view, ll_service;
        if (desClass == null)
            return;
        try {
            service_view = desClass.getDeclaredField("service_view");
            ll_service = desClass.getDeclaredField("ll_service");
            View v_service_view = findViewById(service_view.getInt(""));
            LinearLayout mLinearLayout = findViewById(ll_service.getInt(""));
            v_service_view.setVisibility(View.VISIBLE);

            mLinearLayout.removeAllViews();
            List<String> service_titles = app.mConfigInfo.getServiceTitles();

            for (String title : service_titles
            ) {
                TextView mTextView = new TextView(context);
                mTextView.setPadding(0, 10, 0, 0);
                mTextView.setTextSize(16);

                if (title.contains("||")) {
                    final String[] split = title.split("\\|\\|");
                    mTextView.setText(split[0]);
                    mTextView.setGravity(Gravity.START);
                    mTextView.setTextColor(context.getResources().getColor(R.color.ql_yinsi_blue));
                    mTextView.setOnClickListener(v -> PageUtils.openUrlToBrowser(context, split[1]));
                } else {
                    mTextView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                    mTextView.setText(title);
                }

                mLinearLayout.addView(mTextView);
            }

        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void initStatusBar() {
        // In SDK mode with broker 75 the status bar is left alone. Otherwise the font is dark
        // unless the string resource equals "true".
        if (QlMobileApp.getInstance().isSdk && brokerType == 75) {
            return;
        }
        try {
            ImmersionBar mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarColor(R.color.ql_title_bg);
            mImmersionBar.statusBarDarkFont(!TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true"));
            mImmersionBar.fitsSystemWindows(true);
            mImmersionBar.init();
        } catch (Exception e) {
            L.e(TAG, "setStatusBarColor error: " + e.getMessage());
        }

    }

    protected boolean showRegisterInfo() {
        // Returns RegisterTip's result. When the user confirms, the subclass hook
        // onRegisterConfirmed runs, and the lambda returns null to meet the callback's return
        // type.
        return RegisterTip.INSTANCE.showRegisterInfo(this, () -> {
            onRegisterConfirmed();
            return null;
        });
    }
    protected void onRegisterConfirmed() {

    }
    /**
     * 注销EventBus
     * 子类可以重写该方法,根据具体的需求进行注销
     */
    protected void unregisterEventBus() {
        // Called from onDestroy; errors are logged and swallowed so teardown continues.
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Titles containing either listed substring never produce a dialog. Any showing dialog is
     * closed and replaced, and both buttons simply dismiss.
     */
    public void showTipDialog(final String title, String content, boolean display) {
        try {
            if (!TextUtils.isEmpty(title)) {
                if (title.contains("解密数据") || title.contains("接收数据")) {
                    return;
                }
            }

            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }

            dialogUtils = new DialogUtils(activity, title, content, null, display);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(TAG, e.getMessage());
        }
    }

    /**
     * Shows a toast when unchecked and returns the box state, so callers can stop at once on
     * false.
     */
    public boolean checkPrivacyAgreed(int checkBoxId) {
        CheckBox checkBox = findViewById(checkBoxId);

        if (!checkBox.isChecked()) {
            ToastUtils.showRxToast("您未勾选隐私协议,请勾选后进行下一步操作");
        }

        return checkBox.isChecked();
    }


    /**
     * Compared with 0 and 1 when clearing et_user on pause and on LoginEvent type 5; the default
     * -1 matches neither.
     */
    public int loginTabIndex = -1;
    public boolean acceptQqUser = true;                //为false时离开QQ登录页会清空用户名
    public boolean acceptGpUser = true;                //为false时离开GP登录页会清空用户名

    /**
     * A listener is attached only when the class's simple name contains "Login" and the view is an
     * EditText; other views are skipped silently.
     */
    private void bindEditTouchListeners(String... fieldNames) {
        Class<?> desClass = RClass.INSTANCE.getRClass(this.getClass());
        if (desClass == null) {
            return;
        }
        try {

            for (String fieldName : fieldNames) {
                Field field = desClass.getDeclaredField(fieldName);
                int resId = field.getInt("");
                View view = findViewById(resId);

                if (this.getClass().getSimpleName().contains("Login")) {
                    if (view instanceof EditText) {
                        view.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
                    }
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent resultEvent) {
        // Reads the "message" entry from the event message's data Bundle; showDialog drops the
        // result if it is null or empty.
        if (resultEvent.getMessage() != null) {
            showDialog(resultEvent.getMessage().getData().getString("message"));
        }
    }

    /**
     * Like showTipDialog, a dialog already held in dialogUtils is closed first, then the static
     * reference is replaced.
     */
    public void showMessageDialog(final String title, String content) {
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
            }
            final DialogUtils dialog = new DialogUtils(activity, title, content, null, true);
            dialogUtils = dialog;
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResetFontSizeEvent resetFontSizeEvent) {
        if (!(activity instanceof SetFontSizeActivity)) {
            Intent intent = getIntent();
            overridePendingTransition(0, 0);
            intent.addFlags(65536);
            finish();
            overridePendingTransition(0, 0);
            startActivity(intent);
        }
    }

    /**
     * Unlike showTipDialog, an existing dialog is not closed first, and the caller's callback must
     * handle dismissal.
     */
    public void showCallbackDialog(final String title, String content, IClickCallBack iClickCallBack) {
        try {
            dialogUtils = new DialogUtils(activity, title, content, null, true);
            dialogUtils.show();
            dialogUtils.setonClick(iClickCallBack);
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NetChangeEvent event) {
        if (!event.isConnected()) {
            dismissProgress();
        }
    }

    /**
     * Same as showCallbackDialog, but the caller decides whether touching outside closes the
     * dialog.
     */
    public void showConfirmDialog(String title, String content, boolean mCancelableOnTouchOutside, IClickCallBack iClickCallBack) {
        try {
            dialogUtils = new DialogUtils(activity, title, content, null, mCancelableOnTouchOutside);
            dialogUtils.show();
            dialogUtils.setonClick(iClickCallBack);
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e);
        }
    }

    /**
     * 登录事件类型为5时清空输入框
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent loginEvent) {
        if (loginEvent.getType() == 5) {
            if (loginTabIndex == 0 && !acceptQqUser) {
                clearEditTexts("et_user");
            } else if (loginTabIndex == 1 && !acceptGpUser) {
                clearEditTexts("et_user");
            }

            clearEditTexts("et_pwd");
            EventBus.getDefault().removeStickyEvent(loginEvent);
        }
    }

    /**
     * Any previous PC dialog is closed first. The new one cannot be cancelled by back press.
     */
    public void showPcDialog(ButtonClickListener buttonClickListener) {
        dismissPcDialog();

        pcDialog = new PcDialogUtil(this, buttonClickListener);
        pcDialog.setCancelable(false);
        pcDialog.show();
    }

    /**
     * In SDK mode the row is hidden. Otherwise, when the config allows it, environment 0 shows the
     * live label and 1 shows a simulated label, worded differently for broker 220. Other values
     * leave the text unchanged.
     */
    public void updateEnvironmentLabel(int rylOfficialTransactionId, int tvOfficialTransactionId) {
        RelativeLayout mRylOfficialTransactionId = (RelativeLayout) findViewById(rylOfficialTransactionId);
        TextView mTvOfficialTransactionId = (TextView) findViewById(tvOfficialTransactionId);

        if (app.isSdk) {
            mRylOfficialTransactionId.setVisibility(View.GONE);
            return;
        }

        if (app.mConfigInfo.isShowEnvironment()) {
            mRylOfficialTransactionId.setVisibility(View.VISIBLE);

            switch (app.environmentName) {
                case 0:
                    mTvOfficialTransactionId.setText("正式交易");
                    break;
                case 1:
                    if (brokerType == 220) {
                        mTvOfficialTransactionId.setText("模拟交易");
                    } else {
                        mTvOfficialTransactionId.setText("仿真交易");
                    }

                    break;

            }
        }
    }


    /**
     * Returns a list holding only the first matching item. Example: ["a1","b2","a3"] with "a"
     * gives ["a1"], and with "z" gives the original list. Null or empty input, or an empty
     * keyword, also returns the source itself.
     */
    protected List<String> filterFirstContaining(List<String> source, String keyword) {
        List<String> result = new ArrayList<>();
        if (source == null || source.isEmpty() || TextUtils.isEmpty(keyword)) {
            return source;
        }

        for (String item : source) {
            if (item.contains(keyword)) {
                result.add(item);
                break;
            }
        }

        return result.isEmpty() ? source : result;
    }

    /**
     * setFilters replaces any filters the field already had with just this length limit.
     */
    private void setEditLengthFilter(int maxLength, String... fieldNames) {
        Class<?> desClass = RClass.INSTANCE.getRClass(this.getClass());
        if (desClass == null) return;

        try {
            for (String fieldName : fieldNames) {
                Field field = desClass.getDeclaredField(fieldName);
                int resId = field.getInt("");
                View view = findViewById(resId);

                if (view instanceof EditText) {
                    ((EditText) view).setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * A name missing from the R class throws and ends the loop, so later names in the same call
     * are not cleared.
     */
    private void clearEditTexts(String... fieldNames) {
        Class<?> desClass = RClass.INSTANCE.getRClass(this.getClass());

        if (desClass == null) return;

        try {
            for (String fieldName : fieldNames) {
                Field field = desClass.getDeclaredField(fieldName);
                int resId = field.getInt("");
                View view = findViewById(resId);

                if (view instanceof EditText) {
                    ((EditText) view).setText("");
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, MyConsumer<String> myConsumer) {
        // Other request codes change nothing and never call the consumer. If the first result is
        // granted (0), the device identifiers are read; otherwise fixed placeholder values are
        // stored. Then isShowPermission is cleared and the consumer receives an empty string.
        if (requestCode == 122) {
            if (grantResults.length > 0 && grantResults[0] == 0) {
                app.IMEI = NetUtils.getIMEI(context);
                app.IMSI = NetUtils.getIMSI(context);
                app.ICCID = NetUtils.getICCID(context);
                app.LINENUMBER = NetUtils.getLineNumber(context);

            } else {
                app.IMEI = "NoPermissionGetIMEI";
                app.IMSI = "NoPermissionGetIMSI";
                app.ICCID = "";
                app.LINENUMBER = "";
            }

            app.isShowPermission = false;

            myConsumer.accept("");
        }
    }
}
