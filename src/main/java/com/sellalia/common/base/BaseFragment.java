/*
 * Base class for the app's fragments. It wires lifecycle, layout setup, error display and event
 * handling into one flow. onCreate stores the broker id in pageType, and onCreateView fills shared
 * fields, inflates the subclass layout and calls initData then initView, after which it applies
 * gray mode, service info and per-broker input rules. Network results arrive as Messages on
 * mainHandler, which drops or reports errors before passing what is left to the subclass's
 * handleResponse. EventBus events cover toasts, keyboard hookup and login-field clearing. The
 * dialog and progress fields are static, so all fragments share one of each, and showing a new one
 * first closes the old one.
 */
package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.seldato.skin.manager.base.SkinBaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.view.FengXianView;
import com.sellalia.common.view.RiskView;
import com.sellalia.login.LoginEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.fragment.SyFragment;
import com.sellalia.main.fragment.SyFragmentNew;
import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ListenerUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.PermissionTipDialogUtils;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.RClass;
import com.sellalia.utils.RegisterTip;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.ScrollChangeListener;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils;
import com.sellalia.widgetmodle.safekeyboard.KhKeyboardView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends SkinBaseFragment implements IView {

    protected static final String logTag = BaseFragment.class.getSimpleName();
    /**
     * Static, so at most one dialog is tracked across every fragment; each show method cancels and
     * replaces whatever another fragment left here.
     */
    public static DialogUtils dialogUtils = null;
    /**
     * Shared across fragments like dialogUtils; showProgress replaces it and dismissProgress
     * clears it, whichever fragment opened it.
     */
    public static ProgressDialogUtils progressDialog = null;
    public static int defaultCode = 100;
    /**
     * Created only in initFields when the host is a BaseActivity; otherwise it stays null and no
     * response filtering runs for this fragment.
     */
    protected MainHandler mainHandler = null;
    protected int screenWidth;
    protected int screenHeight;
    /**
     * Gates only the error-dialog branch of message code 102 in mainHandler; when false, those
     * errors skip straight to handleResponse.
     */
    protected boolean showErrors = true;
    protected boolean isCancelOrder = false; // 撤销点击按钮标识
    protected boolean isMainFragment;  // 是否是首页 SyFragment / SyFragmentNew
    protected View rootView;    // 界面根layout
    protected Context context;
    protected QlMobileApp app;
    protected MIniFile iniFile;

    /**
     * Read only when a cancel request fails with arg2 146 and arg1 214, to choose the cancel error
     * text from its kp value.
     */
    protected OrderQueryInfo orderQueryInfo;
    /**
     * Matched against the exact simple class name, so only a class with exactly this name triggers
     * the request-cache clearing in closeQqNetIfNeeded.
     */
    private final List<String> orderCancelFragments = ArrayListUtil.createArrayList(new String[]{"OrderCancelFragment"});

    // CTP券商下包含此信息时不断开交易连接
    public String ctpIgnoreMessage = "请修改密码后重新登录";
    /**
     * Error codes dropped silently, and only when arg1 is 16; such a message never reaches the
     * switch or handleResponse.
     */
    private final ArrayList<Integer> ignoredCodes = ArrayListUtil.createArrayList(new Integer[]{59, 70, 73});
    /**
     * With loginTabIndex, decides in onPause and on the login event whether the user field is
     * cleared too: for tab 0 or 1, a false flag clears it. Any other index leaves it alone.
     */
    public boolean loginTab0Valid = true;
    public boolean loginTab1Valid = true;
    public int loginTabIndex = -1;
    /**
     * True between onResume and onPause, so subclasses can tell whether the page is in the
     * foreground.
     */
    public boolean resumed;
    /**
     * Broker id copied from the config in onCreate; it selects per-broker behaviour for privacy
     * box, input limits, error wording and labels.
     */
    public int pageType;
    /**
     * Built in onCreateView around rootView with the numeric layout; setTouchListeners attaches it
     * to login fields.
     */
    public KeyBoardDialogUtils keyBoardDialog;
    /**
     * Only checked in mainHandler for one broker group: with it set, messages are still handled
     * after the fragment loses its activity.
     */
    public Fragment parentFragment;
    public ScrollChangeListener scrollListener;

    /**
     * 初始共用字段
     */
    /**
     * Whether this broker (225, 220) shows the customer statement whole, as a web page, rather
     * than in the query table.
     */
    protected boolean showsStatementAsPage() {
        return pageType == 225 || pageType == 220;
    }

    /**
     * Runs first in onCreateView, so context, app and iniFile are ready before the layout is
     * inflated and subclasses run initData/initView. app must be set before iniFile, which is read
     * from it.
     */
    private void initFields() {
        showErrors = true;
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        context = getActivity();
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());
        registerEventBus();
        // Message filtering only exists on BaseActivity hosts; under other activities mainHandler
        // stays null.
        if(getActivity() instanceof BaseActivity) {
            initMainHandler();
        }
    }


    /**
     * Closes any shared dialog still showing, then opens a new one with the OK flag set. Both
     * buttons only dismiss it, and any exception is logged instead of thrown.
     */
    public void showDialog(String strTitle, String strMessage) {
        try {
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, strTitle, strMessage, null, true);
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
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * 判断隐私是否勾选
     */
    public boolean isPrivacyChecked(int checkId) {
        // Reads the box from rootView, so it must run after onCreateView. When unchecked it shows
        // a fixed toast and returns false, and the caller should stop the next step.
        CheckBox checkBox = rootView.findViewById(checkId);
        if (!checkBox.isChecked()) {
            ToastUtils.showRxToast("您未勾选隐私协议,请勾选后进行下一步操作");
        }
        return checkBox.isChecked();
    }
    /**
     * 设置隐私框是否显示
     *
     */
    protected void setPrivacyCheckBox(int checkId) {
        CheckBox checkBox = rootView.findViewById(checkId);
        // For broker 220 the box is hidden and forced checked, so isPrivacyChecked always passes
        // there; otherwise it shows the app-wide remembered choice.
        if (pageType == 220) {
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(true);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            checkBox.setChecked(app.isLoginPrivacyChecked);
        }
    }

    /**
     * 错误信息显示
     */
    public void showErrorDialog(String message) {
        // Null or empty text shows nothing. The message is passed as the dialog title, so
        // showDialogWithCancel's title filter can still suppress it.
        if (TextUtils.isEmpty(message)) return;
        showDialogWithCancel(message, "", true);
    }

    /**
     * 显示进度
     */
    public void showProgress(String message) {
        try {
            // Any progress dialog still showing, from this fragment or another, is closed first so
            // only one is ever on screen.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        progressDialog = new ProgressDialogUtils(getActivity(), message);
        progressDialog.show();
        // The timer is not cancelled by dismissProgress. After 30000 ms it closes the progress
        // dialog only if the shared static field still holds the one shown here.
        final ProgressDialogUtils shownDialog = progressDialog;
        RxTimer.timer2(30000L, () -> {
            if (progressDialog == shownDialog) {
                dismissProgress();
            }
        });
    }

    /**
     * 显示短暂的toast
     */
    protected void showToastMsg(String message) {
        ToastUtils.showToast(context, message);
    }

    /**
     * 配置开启且为撤单界面时，清理QQ交易的请求缓存
     */
    protected void closeQqNetIfNeeded() {
        // Called from onResume, so the QQ trade request cache is cleared each time the cancel page
        // returns to the foreground, but only when the config switch is on and that connection
        // exists.
        if (QlMobileApp.getInstance().mConfigInfo.isOrderCancelClearEnabled() && orderCancelFragments.contains(this.getClass().getSimpleName())
                && QlMobileApp.getInstance().mTradeqqNet != null) {
            QlMobileApp.getInstance().mTradeqqNet.clearRequestCache();
        }
    }

    public void dismissProgress() {
        try {
            // Does nothing if no dialog is tracked, so repeated calls (timer, handler, onDestroy)
            // cause no errors.
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void registerEventBus() {
        try {
            // EventBus rejects registering the same subscriber twice, so the check lets initFields
            // run again on each onCreateView without failing.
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

    /**
     * Called by mainHandler for every message that gets through the switch with break; messages
     * dropped by return never reach it.
     */
    public abstract void handleResponse(Message msg);

    /**
     * 处理多个EventBusMsg的消息
     */
    public void onMultiEvent(MultiEvent messageEvent) {

    }

    @Override
    public void handlerMsg(Message message) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the config on first use, so pageType is set before onCreateView and every broker
        // check that reads it.
        if (QlMobileApp.getInstance().mConfigInfo == null) {
            QlMobileApp.getInstance().initQlmobileCfg();
        }
        pageType = QlMobileApp.getInstance().mConfigInfo.getQsId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initFields();
        // The layout is inflated without attaching, and the returned rootView is the base for
        // every findViewById in this class.
        rootView = inflater.inflate(getLayoutId(), container, false);
        keyBoardDialog = new KeyBoardDialogUtils(getActivity(), rootView);
        keyBoardDialog.setKeyboardType(KhKeyboardView.KeyboardType.KEYBOARD_NUMBER);
        // The keyboard dialog exists before initData and initView, so subclasses may use it there.
        initData();
        initView();
        // Set before applyGrayFilter, which reads it. During initView it still holds its earlier
        // value, which is false on first creation.
        isMainFragment = (this instanceof SyFragmentNew || this instanceof SyFragment);
        applyGrayFilter(rootView);
        initServiceView();
        // Per-broker input rules: broker 220 caps user and password fields at 15 characters;
        // broker 11 attaches the custom keyboard to the user field.
        if (pageType == 220) {
            setMaxLength(15, "et_user", "et_pwd");
        } else if(pageType == 11) {
            setTouchListeners("et_user");
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops EventBus delivering to a destroyed fragment. The static dialogs are
        // cleared too, even if another fragment opened them.
        super.onDestroy();
        dismissProgress();
        unregisterEventBus();
        if (dialogUtils != null) {
            if (dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
            }
            dialogUtils = null;
        }
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MultiEvent messageEvent) {
        // 统一处理ErrorMessage
        if(messageEvent.getType() == 1) {
            showToastMsg((String)messageEvent.getData());
        }
        onMultiEvent(messageEvent);
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The gray status bar shows only when the main page becomes visible in gray mode; hiding,
        // or any other page, restores the title colour.
        if(!hidden && isMainFragment && app.isGrayView) {
            setGrayStatusBar();
        } else {
            setTitleStatusBar();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // The focus check is needed because a null focused view has no window token to hide the
        // keyboard with.
        if (requireActivity().getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
        }
        setTitleStatusBar();
        // Applies to any class whose name contains Login. While the permission prompt is up
        // nothing is cleared; otherwise password and auth-code fields always are, and the user
        // field only for an invalid current tab.
        if(getClass().getSimpleName().contains("Login") && !app.isShowPermission) {
            // 如果在登录页，也没有显示权限提示界面，则需要清空账号和密码输入框
            if(loginTabIndex == 0 && !loginTab0Valid) {
                clearEditTexts("et_user");
            } else if(loginTabIndex ==1 && !loginTab1Valid){
                clearEditTexts("et_user");
            }
            clearEditTexts("et_pwd", "et_authCode");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the cache comes first, then the flag and the title bar colour. The main
        // activity's first tab switches back to gray when gray mode is on.
        closeQqNetIfNeeded();
        resumed = true;
        setTitleStatusBar();
        if((getActivity() instanceof QLMainActivity) && ((QLMainActivity) getActivity()).currentIndex == 0 && app.isGrayView) {
            setGrayStatusBar();
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftInput() {
        // peekDecorView returns null before the window's decor exists, and then there is no token
        // to hide the keyboard with.
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getWindow().peekDecorView();
            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * 关闭所有交易链接
     */
    public void closeTradeNets() {
        // Each existing connection is dropped and its reconnect helper is asked to check whether
        // to reconnect. A null connection is skipped.
        TradeQqNet tradeqqNet = app.mTradeqqNet;
        if (tradeqqNet != null) {
            tradeqqNet.disconnectNetty();
            ReconnectQqNetty.getInstance().checkReconnect();
        }
        TradeGpNet tradegpNet = app.mTradegpNet;
        if (tradegpNet != null) {
            tradegpNet.disconnect();
            ReconnectGpNetty.getInstance().checkReconnect();
        }
    }

    @SuppressLint("HandlerLeak")
    protected void initMainHandler() {
        // Built only once per fragment, so repeated onCreateView calls keep the same handler.
        if (mainHandler == null) {
            mainHandler = new MainHandler(getActivity()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Messages for a fragment with no activity are dropped, except that for one
                    // broker group a set parentFragment keeps them flowing.
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        if (parentFragment == null && BaseFragment.this.getActivity() == null) {
                            return;
                        }
                    } else {
                        if (BaseFragment.this.getActivity() == null) {
                            return;
                        }
                    }
                    if (msg == null) return;

                    // 过滤掉隐藏的错误代码
                    if (msg.arg1 == 16 && ignoredCodes.contains(msg.arg2)) {
                        return;
                    }
                    String errmsg;
                    // Inside the switch, return drops the message entirely, while break still
                    // passes it to handleResponse and the risk views below. Codes not listed go
                    // straight there.
                    switch (msg.what) {
                        // Closes progress and shows the text as an error, except for arg1 212 and
                        // 213, which only close progress.
                        case -100:
                            dismissProgress();
                            if (msg.arg1 != 213 && msg.arg1 != 212) {
                                showErrorDialog((String) msg.obj);
                            }
                            break;
                        // While in the background and logged in, these notices are dropped before
                        // handleResponse.
                        case 205:
                            if(app.isGpLogin && app.IsBackground) {
                                return; // 处于后台时不进行任何处理
                            }
                            break;
                        case 204:
                            if(app.isTradeLogin && app.IsBackground) {
                                return; // 处于后台时不进行任何处理
                            }
                            break;
                        case 106:
                        case 107:
                            final String message = (String) msg.obj;
                            message.contains("接收委托服务器应答数据超时");
                            break;
                        case 102:
                            // Progress always closes first. The checks below then exit in order:
                            // most codes still reach handleResponse, but arg2 1 with arg1 4 is
                            // dropped entirely.
                            dismissProgress();
                            if (msg.arg2 == 1 && msg.arg1 == 5) {
                                break;
                            }
                            if (msg.arg1 == 232
                                    || msg.arg1 == 26
                                    || (msg.arg1 == 16 && msg.arg2 == 145)
                                    || (msg.arg2 == 16 && msg.arg1 == 2)) {
                                break;
                            }
                            if (msg.arg1 == 35) {
                                break;
                            }
                            if (msg.arg2 == 1 && msg.arg1 == 4) {
                                return;
                            }
                            // For String payloads only: a send failure closes every trade
                            // connection instead of showing a dialog, and a connection failure is
                            // ignored while either login is active.
                            if (showErrors) {
                                if (msg.obj instanceof String) {
                                    errmsg = (String) msg.obj;
                                    L.d("异常MSG_RET_ERROR---->BaseFragment",
                                            "msg.arg2:" + msg.arg2 + "  msg.arg1:" + msg.arg1 + "   error:" + errmsg);
                                    if (errmsg.contains("发送数据失败")) {
                                        closeTradeNets();
                                    } else {
                                        if (errmsg.contains("连接失败")) {
                                            if (app.isTradeLogin || app.isGpLogin) {
                                                break;
                                            }
                                        }
                                        // 根据错误信息过滤
                                        if (TextUtils.isEmpty(errmsg)
                                                || errmsg.contains("结果集没有记录")
                                                || errmsg.contains("接收委托服务器应答数据超时")
                                                || errmsg.contains("没有返回结果")
                                                || errmsg.contains("解密数据异常")
                                                || errmsg.contains("没有数据")
                                                || errmsg.contains("未处理请求超过许可数")
                                                || errmsg.contains("每秒发送请求数超过许可数")
                                                || (msg.arg2 == 16 && msg.arg1 == 114 && errmsg
                                                .contains("没有查询结果"))
                                        ) {
                                            break;
                                        }
                                        if (msg.arg1 == 212
                                                || msg.arg1 == 213
                                                || msg.arg1 == 16
                                                || msg.arg1 == 10
                                                || msg.arg1 == 28
                                                || msg.arg1 == 33) {
                                            break;
                                        }
                                        // When a cancel request fails this way and the order is
                                        // known, the text is replaced by one of three cancel
                                        // messages, chosen by the order's kp value.
                                        if (msg.arg2 == 146
                                                && msg.arg1 == 214) {
                                            if (isCancelOrder) {
                                                if (orderQueryInfo != null) {
                                                    if (TextUtils.equals(orderQueryInfo.kp, "买入开仓")) {
                                                        errmsg = "撤单无效,无法撤单后再买入";
                                                    } else if (TextUtils.equals(orderQueryInfo.kp, "卖出开仓")) {
                                                        errmsg = "撤单无效,无法撤单后再卖出";
                                                    } else {
                                                        errmsg = "撤单无效,无法撤单后再平仓";
                                                    }
                                                }
                                            }
                                        }
                                        // Broker 11 maps the text through TradeUtil's login
                                        // wording. Broker 29 hides password errors during a QQ
                                        // re-login.
                                        if (pageType == 11) {
                                            showErrorDialog(TradeUtil.getLoginErrorMsg(errmsg));
                                        } else {
                                            if (pageType == 29 && errmsg.contains("密码") && app.isQqReLogin) {
                                                break;
                                            }
                                            showErrorDialog(errmsg);
                                        }

                                        // QQ登录网络异常处理
                                        if ((BrokersInfo.BrokersUtil.isCTPBrokers() && errmsg.contains(ctpIgnoreMessage))) {
                                            // ctp登录特殊处理逻辑
                                            break;
                                        }
                                        // For connections not logged in, the inner listener is
                                        // cleared before disconnecting so that connection's
                                        // callbacks stop reaching the old listener.
                                        if (msg.arg2 == 146 && msg.arg1 == 1) {
                                            if (app.mTradeqqNet != null && !app.isTradeLogin) {
                                                ((OptTradeMDBFRespListener) ((BaseOptTradeNettyNet) app.mTradeqqNet.optTradeNetty)
                                                        .getListener()).setListener((INetty) null);
                                                app.mTradeqqNet.disconnectNetty();
                                            }
                                            if (app.mTradegpNet != null && !app.isGpLogin) {
                                                ((OptTradeMDBFRespListener) ((BaseOptTradeNettyNet) app.mTradegpNet.netty)
                                                        .getListener()).setListener((INetty) null);
                                                app.mTradegpNet.disconnect();
                                            }
                                            break;
                                        }
                                        break;

                                    }
                                }
                            }
                            break;
                    }
                    // Runs after filtering. A MDBF payload with arg1 243 or 217 then opens the
                    // matching risk view on this fragment's activity.
                    handleResponse(msg);
                    if(msg.obj instanceof MDBF) {
                        if (msg.arg1 == 243) {
                            RiskView.getInstance().show(BaseFragment.this.getActivity(), (MDBF)msg.obj);
                        } else if(msg.arg1 == 217) {
                            FengXianView.getInstance().show(BaseFragment.this.getActivity(), (MDBF) msg.obj);
                        }
                    }
                }
            };
        }
    }

    protected void initServiceView() {
        // Looks up the service_view and ll_service ids by reflection on the subclass's R class;
        // reading a static field ignores the argument passed. If the layout lacks them, the
        // exception is logged and nothing is shown.
        Class<?> rClass = RClass.INSTANCE.getRClass(this.getClass());
        if (rClass != null) {
            try {
                Field serviceViewId = rClass.getDeclaredField("service_view");
                Field llServiceId = rClass.getDeclaredField("ll_service");
                View serviceView = rootView.findViewById(serviceViewId.getInt(""));
                LinearLayout llService = rootView.findViewById(llServiceId.getInt(""));
                serviceView.setVisibility(View.VISIBLE);
                llService.removeAllViews();
                for (String info : app.mConfigInfo.getServiceTitles()) {
                    TextView tv = new TextView(context);
                    tv.setPadding(0, 10, 0, 0);
                    tv.setTextSize(14);
                    // Entries with a double bar are split: the left part is link-coloured text,
                    // and a click opens the right part in the browser. For "Guide||x", the text is
                    // "Guide" and x is opened. Entries with a colon are start-aligned, and others
                    // use default gravity.
                    if (info.contains("||")) {
                        String[] infos = info.split("\\|\\|");
                        tv.setText(infos[0]);
                        tv.setGravity(Gravity.START);
                        tv.setTextColor(context.getResources().getColor(R.color.ql_yinsi_blue));
                        tv.setOnClickListener(v -> PageUtils.openUrlToBrowser(context, infos[1]));
                    } else if (info.contains("：") || info.contains(":")) {
                        tv.setText(info);
                        tv.setGravity(Gravity.START);
                    } else {
                        tv.setText(info);
                    }
                    llService.addView(tv);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    public void setTitleStatusBar() {
        // Skipped for broker 75 in SDK mode. Elsewhere, dark status-bar text is used unless the
        // resource string is exactly "true".
        if(QlMobileApp.getInstance().isSdk && pageType == 75) {
            return;
        }
        try {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarColor(R.color.ql_title_bg);
            immersionBar.statusBarDarkFont(!TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true"));
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
    public void setGrayStatusBar() {
        // Same rules as setTitleStatusBar, but with the gray colour; used only for the main page
        // in gray mode.
        if(app.isSdk && pageType == 75) {
            return;
        }
        try {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarColor(R.color.gray_5);
            immersionBar.statusBarDarkFont(!TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true"));
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    protected boolean showRegisterTip() {
        // Returns RegisterTip's result. The callback runs onRegisterConfirmed when the user
        // confirms, and returns null.
        return RegisterTip.INSTANCE.showRegisterInfo(getActivity(), () -> {
            this.onRegisterConfirmed();
            return null;
        });
    }

    protected void onRegisterConfirmed() {
    }

    public void showDialogWithCancel(String strTitle, String strMessage, boolean isOk) {
        try {
            // A title containing the decrypt-data or receive-data phrases is not shown at all. An
            // empty title passes through.
            if(!TextUtils.isEmpty(strTitle) && (strTitle.contains("解密数据") || strTitle.contains("接收数据"))) {
                return;  // 如果解密信息就不显示
            }
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, strTitle, strMessage, null, isOk);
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
            L.e(logTag, "DialogShow--->" + e.getMessage());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressLint("ResourceType")
    public void onEvent(ResponseEvent messageEvent) {
        // Message.getData creates an empty Bundle when none exists, so only a missing message or
        // missing viewIds array skips the keyboard hookup.
        if (messageEvent.getMessage() != null && messageEvent.getMessage().getData().getStringArray("viewIds") != null) {
            setTouchListeners(messageEvent.getMessage().getData().getStringArray("viewIds"));
        }
    }

    /**
     * Sticky, so a fragment registering after the event was posted still receives it.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent messageEvent) {
        // Type 5 clears the login fields by the same tab rule as onPause and then removes the
        // sticky event, so later subscribers don't clear again.
        if (messageEvent.getType() == 5) {
            if(loginTabIndex == 0 && !loginTab0Valid) {
                clearEditTexts("et_user");
            } else if(loginTabIndex ==1 && !loginTab1Valid){
                clearEditTexts("et_user");
            }
            clearEditTexts("et_pwd");
            EventBus.getDefault().removeStickyEvent(messageEvent);
        }
    }

    public void onResponseMessage(Message msg) {
        // Only code 100 with arg1 217 and a MDBF payload opens the risk view; everything else is
        // ignored.
        if (msg == null) return;
        if (msg.what == 100) {
            if (msg.arg1 == 217) {
                if(msg.obj instanceof MDBF) {
                    FengXianView.getInstance().show(getActivity(), (MDBF)msg.obj);
                }
            }

        }
    }

    public void showDialogWithButton(String strTitle, String strMessage, String btnTitle, boolean isOk, IClickCallBack callBack) {
        try {
            // Unlike the other dialog methods, button handling is left to the caller's callback,
            // so nothing here dismisses the dialog on click.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, strTitle, strMessage, null, isOk);
            dialogUtils.show();
            dialogUtils.setBtnYesTitle(btnTitle);
            dialogUtils.setonClick(callBack);
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }
    /**
     * 显示键盘
     */
    private void setTouchListeners(String... ids) {
        // Each id is resolved to a view through the R class. Only EditTexts on a class whose name
        // contains Login get the keyboard listener, and a missing id stops the loop for the rest
        // of the ids.
        Class<?> rClass = RClass.INSTANCE.getRClass(this.getClass());
        if (rClass != null) {
            try {
                for (String id : ids) {
                    Field ET_UserName = rClass.getDeclaredField(id);
                    View mUserNameView = rootView.findViewById(ET_UserName.getInt(""));
                    if (this.getClass().getSimpleName().contains("Login")) {
                        // 只有登录界面才显示键盘
                        if(mUserNameView instanceof EditText) {
                            mUserNameView.setOnTouchListener(ListenerUtil.onTouchListener(keyBoardDialog));
                        }
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }
    /**
     * 填充登录页显示标签
     */
    public void setEnvironmentLabel(int relativeId, int textViewId) {
        // In SDK mode the label is always hidden. If the config flag is off or the environment is
        // 2, visibility is left as the layout set it. Environment 1 reads simulated or emulated by
        // broker, and 0 reads live. Other values show the layout without changing its text.
        RelativeLayout layout = rootView.findViewById(relativeId);
        TextView labelView = rootView.findViewById(textViewId);
        if(app.isSdk) {
            layout.setVisibility(View.GONE);
            return;
        }
        if (app.mConfigInfo.isShowEnvironment() && app.environmentName != 2) {
            layout.setVisibility(View.VISIBLE);
            switch (app.environmentName) {
                case 1:
                    if (pageType == 220) {
                        labelView.setText("模拟交易");
                    } else {
                        labelView.setText("仿真交易");
                    }
                    break;
                case 0:
                    labelView.setText("正式交易");
                    break;
            }
        }
    }
    protected List<String> filterList(List<String> values, String keyWord) {
        List<String> filterData = new ArrayList<>();
        // Returns at most one match, the first value that contains keyWord. With no match or no
        // keyword, it returns the input list itself. For example, ["a1","b2","a3"] with "a" gives
        // ["a1"], and with "z" the original list.
        if(values == null || values.isEmpty() || TextUtils.isEmpty(keyWord)) {
            return values;
        }
        for (String str : values) {
            if(str.contains(keyWord)) {
                filterData.add(str);
                break;
            }
        }
        if(filterData.isEmpty()) {
            return values; // 如果当前没有符合条件的数据，返回原来的数据
        }
        return filterData;
    }
    protected void applyGrayFilter(View view) {
        // Saturation 0 turns the whole main-page view gray, and the paint applies through a
        // hardware layer.
        if (view != null && app.isGrayView && isMainFragment) {
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            colorMatrix.setSaturation(0);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        }
    }
    /**
     * form 表单共用设置
     */
    private void setMaxLength(int limitNum, String... ids) {
        // Any input filters already on each field are replaced by a single length limit. For
        // example, limitNum 15 lets at most 15 characters be typed.
        Class<?> rClass = RClass.INSTANCE.getRClass(this.getClass());
        if (rClass != null) {
            try {
                for (String id : ids) {
                    Field ET_UserName = rClass.getDeclaredField(id);
                    View mUserNameView = rootView.findViewById(ET_UserName.getInt(""));
                    if (mUserNameView instanceof EditText) {
                        ((EditText) mUserNameView).setFilters(new InputFilter[]{new InputFilter.LengthFilter(limitNum)});
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }
    /**
     * 清空输入框数据
     */
    private void clearEditTexts(String... ids) {
        // Ids not declared in the R class throw inside the loop, so later ids in the same call are
        // not cleared.
        Class<?> rClass = RClass.INSTANCE.getRClass(this.getClass());
        if (rClass != null) {
            try {
                for (String id : ids) {
                    Field ET_Pwd = rClass.getDeclaredField(id);
                    View mTextView = rootView.findViewById(ET_Pwd.getInt(""));

                    if(mTextView instanceof EditText){
                        ((EditText) mTextView).setText("");
                    }

                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }
    /**
     * 请求权限结果
     */
    public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults, MyConsumer<String> myConsumer) {
        // Only request code 0x7a is handled; for any other code, the consumer is not called. When
        // permission is granted, the device identifiers are read; otherwise placeholders go in
        // their place. The permission prompt flag is then cleared, and the consumer is called with
        // an empty string.
        if (requestCode == 0x7a) {
            PermissionTipDialogUtils.getInstance().permissionPhoneDialogDismiss();
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    //获取布局ID
    public abstract int getLayoutId();

    //初始化布局
    public abstract void initView();

    //初始化Data
    public abstract void initData();

    @Override
    public void showErrorMessage(String errorMessage) {
    }
}
