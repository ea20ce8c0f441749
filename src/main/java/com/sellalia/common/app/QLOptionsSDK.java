/*
 * Singleton entry point of the options SDK, driving certification, quote login, trade login and
 * page navigation. initSdkData must run first, because it stores the context and QlMobileApp that
 * the other methods use. initCertData starts certification over Netty, and certSuccess or certFail
 * then starts the quote login through initHqData. hqLoginSuccess or hqLoginFail then notifies a
 * one-shot listener, starts menu and dictionary loading once, and signals the SDKHomeListener.
 * Trade login runs through setToken or initQQtradeLoginForHuarong, and jumpToPage makes sure the
 * quote connection and trade login exist before it navigates. Static dialogs and several flags are
 * shared across these paths.
 */
package com.sellalia.common.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.bean.SwitchUtil;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.manager.StockDictManager;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.newlogin.IHqLoginView;
import com.sellalia.newlogin.QQTradeLoginPresenter;
import com.sellalia.newlogin.QQTradeLoginView;
import com.sellalia.newlogin.QlghLoginPresenter;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public final class QLOptionsSDK implements ICertView, IHqLoginView, QQTradeLoginView {

    private static final String TAG = "QLOptionsSDK";
    /**
     * Lazily created by getInstance and never cleared, so every caller shares the same listeners,
     * flags and presenters.
     */
    private static QLOptionsSDK qlQqbSdkApi;
    private Context mContext;
    private QlMobileApp mQlApp;
    /**
     * Starts empty. setToken compares a new token against this value to decide whether to skip a
     * repeated trade login.
     */
    private String token = "";
    private CertLoginPresenter mCertLoginPresenter;
    private QlghLoginPresenter mQlghLoginPresenter;
    private QQTradeLoginPresenter mQQTradeLoginPresenter;
    /**
     * Static, so at most one dialog is referenced at a time; the four-argument showDialog
     * dismisses the current one before replacing it.
     */
    public static DialogUtils dialogUtils;
    /**
     * Only one progress dialog is kept; showProgressDialog dismisses the previous one and
     * closeProgressDialog nulls the field.
     */
    public static ProgressDialogUtils prodialogUtils;
    private TradeOptionsLoginOutListener mTradeOptionsLoginOutListener;

    /**
     * One-shot: cleared after qqLoginSuccess or qqLoginFail. While it is non-null,
     * qqTradeConnectFail retries the trade connection.
     */
    private QqTradeLoginListener mQqTradeLoginListener;
    /**
     * Set by initHqData and cleared after the first quote login result, so each listener hears at
     * most one outcome.
     */
    private HqIsLoginListener mHqIsLoginListener;//行情登录监听
    /**
     * Set only through the second initSdkData overload; getToken does nothing while it is null.
     */
    private QLOptionsSDKGetTokenListener mQlOptionsSDKGetTokenListener;
    private GetTokenCallBack mGetTokenCallBack;
    /**
     * Set on the first quote login result, success or failure, so RequestTmenuInfor starts only
     * once; startToMainActivity also reads it to decide whether it must fetch the menu itself.
     */
    public boolean isLoadedInporTantData = false;
    /**
     * Once set, later quote logins do not request the stock dictionary again.
     */
    public boolean isLoaded105Data = false;
    /**
     * Makes jumpToPage start only one quote login at a time; cleared when that login finishes.
     * entrySdkHomePage also reads and sets it.
     */
    private boolean isIniteingHq = false;
    /**
     * Time in milliseconds of the last initTradeNet send from initQQtradeLoginForHuarong, used to
     * drop sends within 1000 ms of it.
     */
    private long hrConnectTime = 0;
    /**
     * Set true by initCertData and false by unInitHq1.
     */
    public boolean hqConnectStatus = true;
    /**
     * Shared by the timeout path and the ready path of the entry methods; whichever clears it
     * first opens the page, so the page opens once.
     */
    private boolean isEntrySDKHome = false;

    /**
     * Cleared by unInitHq.
     */
    public boolean isInitSDK = false;//标识SDK是否注销
    /**
     * Called after every quote login result; the entry methods null it once they have used it.
     */
    private SDKHomeListener mSDKHomeListener;
    /**
     * Pages that need a trade token and a trade login before initJumpToPage navigates to them.
     */
    private final ArrayList<JumpPage> tradeOptionPage = ArrayListUtil.createArrayList(
            JumpPage.PAGE_POSITION,
            JumpPage.PAGE_ORDER,
            JumpPage.PAGE_SEARCH,
            JumpPage.PAGE_TRADE_QQ,
            JumpPage.PAGE_YYZZ);
    /**
     * Created on the first getQLOptionsFragment call and reused after that.
     */
    private TradeFragment mTradeFragment;

    /**
     * PAGE_OPTIONAL and PAGE_QQHQ need only the quote connection, and the pages in tradeOptionPage
     * need a trade login. PAGE_HOMEPAGE is in neither group, so initJumpToPage reports it as
     * unsupported even though jumpTopageImpl handles it.
     */
    public enum JumpPage {
        PAGE_POSITION,//持仓
        PAGE_ORDER,//下单
        PAGE_SEARCH,//查询
        PAGE_OPTIONAL,//自选
        PAGE_QQHQ,//期权行情
        PAGE_TRADE_QQ,//期权交易
        PAGE_HOMEPAGE,//首页
        PAGE_YYZZ,
    }

    public enum FragmentPage {
        FRAGMENT_TRADE,// 期权快交易，
    }

    /**
     * Synchronized so two threads calling at once cannot create two instances.
     */
    public synchronized static QLOptionsSDK getInstance() {
        if (qlQqbSdkApi == null) {
            qlQqbSdkApi = new QLOptionsSDK();
        }
        return qlQqbSdkApi;
    }

    private QLOptionsSDK() {

    }

    public interface HqIsLoginListener {
        void onLoginSuccess();

        void onLoginFail(String msg);
    }

    public interface SDKHomeListener {
        void onHomeReady();
    }

    public interface QqTradeLoginListener {
        void onLoginSuccess();

        void onLoginFail(String msg);
    }

    public interface TradeOptionsLoginOutListener {
        void onLoginOut();
    }

    public interface TmenuListener {
        void onTmenuLoaded();
    }

    /**
     * Stores the context, configures QlMobileApp with the key, secret and flavor, and loads its
     * SDK data. When openFlavor is 75 or 31, it also fetches switch settings with no callback.
     * Logging is on for any logType other than 0.
     */
    public void initSdkData(Context mContext, int logType, int openFlavor, String apiKey, String apiSecret) {
        this.mContext = mContext;
        mQlApp = QlMobileApp.getInstance();
        mQlApp.setEnvir(apiKey, apiSecret, logType, true, true, openFlavor);
        mQlApp.initSDKData(mContext);
        if (mQlApp.openFlavor == 75 || mQlApp.openFlavor == 31) {
            SwitchUtil.getSwitchSetting(null);
        }
        setPrintLog(logType != 0);
        //获取设备mac地址
        mQlApp.setSystemMacAddress();
    }

    /**
     * Stores the token provider first, so getToken can delegate to it once the remaining setup is
     * done.
     */
    public void initSdkData(Context mContext, int logType, int openFlavor
            , QLOptionsSDKGetTokenListener qlOptionsSDKGetTokenListener, String appId, String appSecret) {
        mQlOptionsSDKGetTokenListener = qlOptionsSDKGetTokenListener;
        initSdkData(mContext, logType, openFlavor, appId, appSecret);
    }

    /**
     * Creates a fresh certification presenter and connects it; the outcome arrives at certSuccess
     * or certFail. hqConnectStatus is reset because unInitHq1 sets it false.
     */
    public void initCertData() {
        hqConnectStatus = true;
        mCertLoginPresenter = new CertLoginPresenter(this, null);
        mCertLoginPresenter.init();
        mCertLoginPresenter.connectNetty();
    }

    /**
     * The listener fires from hqLoginSuccess once the chain from certification through quote login
     * completes.
     */
    public void initCertData(SDKHomeListener listener) {
        mSDKHomeListener = listener;
        this.initCertData();
    }

    /**
     * Runs on success, and from hqLoginFail on failure. It hands the result to the waiting
     * listener once, starts the one-time menu and dictionary loads, and releases the quote
     * presenter. It then signals home readiness without clearing mSDKHomeListener.
     */
    @Override
    public void hqLoginSuccess() {
        L.i(TAG, "行情登录成功");
        if (mHqIsLoginListener != null) {
            mHqIsLoginListener.onLoginSuccess();
            mHqIsLoginListener = null;
        }
        if (!isLoadedInporTantData) {
            RequestTmenuInfor.getInstance(mContext.getApplicationContext()).start();
            isLoadedInporTantData = true;
        }
        if (!isLoaded105Data) {
            StockDictManager.getInstance().requestDict();
            isLoaded105Data = true;
        }
        // The quote presenter is released 2000 ms later when the config's qsId is 75, and at once
        // otherwise.
        int timeout = mQlApp.mConfigInfo.getQsId() == 75 ? 2000 : 0;
        RxTimer.timer2(timeout, () -> {
            if (mQlghLoginPresenter != null) {
                mQlghLoginPresenter.release();
                mQlghLoginPresenter = null;
            }
        });
        if (mSDKHomeListener != null) {
            mSDKHomeListener.onHomeReady();
        }
    }

    /**
     * Reports the failure to the listener, then runs the full success path, so data loading and
     * home readiness still follow a failed quote login.
     */
    @Override
    public void hqLoginFail(String msg) {
        L.d(TAG, "行情登录失败");
        if (mHqIsLoginListener != null) {
            mHqIsLoginListener.onLoginFail(msg);
            mHqIsLoginListener = null;
        }
        hqLoginSuccess();
    }

    @Override
    public void removeHqPresenter() {

    }

    /**
     * The flag is cleared at once, while closing the connections waits 200 ms.
     */
    public void unInitHq() {
        isInitSDK = false;
        RxTimer.timer2(200, this::unInitHq1);
    }

    /**
     * Closes every Netty connection and clears the LiveEventBus presenters; hqConnectStatus stays
     * false until initCertData runs again.
     */
    public void unInitHq1() {
        hqConnectStatus = false;
        NettyManager.getInstance().closeAllConnects();
        //销毁所有的长链接
        LiveEventBusUtils.clearPresenters();
    }

    /**
     * Closes connection 1 and releases the certification presenter before starting the quote login
     * with no listener, then obtains both quote nets from NettyManager.
     */
    @Override
    public void certSuccess() {
        L.i(TAG, "认证成功");
        NettyManager.getInstance().closeConnect(1);
        if (mCertLoginPresenter != null) {//释放认证连接
            mCertLoginPresenter.release();
            mCertLoginPresenter = null;
        }

        initHqData(null);
        NettyManager.getInstance().getHqNet1();
        NettyManager.getInstance().getHqNet2();
    }

    /**
     * A failed certification continues exactly as a successful one.
     */
    @Override
    public void certFail(String msg) {
        L.d(TAG, "认证失败");
        certSuccess();
    }

    /**
     * Notifies and clears the listener, then unregisters and releases the presenter, so the next
     * login builds a new one.
     */
    @Override
    public void qqLoginSuccess() {
        if (mQqTradeLoginListener != null) {
            mQqTradeLoginListener.onLoginSuccess();
        }
        mQqTradeLoginListener = null;
        if (mQQTradeLoginPresenter != null) {
            mQQTradeLoginPresenter.unregisterEventBus();
            mQQTradeLoginPresenter.release();
            mQQTradeLoginPresenter = null;
        }
    }

    /**
     * Unlike the success path, this keeps the presenter, so the next initQQtradeLoginForHuarong
     * reuses it.
     */
    @Override
    public void qqLoginFail(String msg) {
        L.d(TAG, "期权交易登录失败");
        if (mQqTradeLoginListener != null) {
            mQqTradeLoginListener.onLoginFail(msg);
        }
        mQqTradeLoginListener = null;
    }

    public void qqTradeConnectSuccess() {
        L.d(TAG, "期权交易连成功");
    }

    /**
     * Resends the trade connection only while a login listener is still waiting for a result.
     */
    public void qqTradeConnectFail() {
        if (mQqTradeLoginListener != null) {
            L.i("sendLoginConnect>>>qqTradeConnectFail()");
            mQQTradeLoginPresenter.initTradeNet();
        }
    }

    public void showLoadingView() {

    }

    public void hideLoadingView() {

    }

    @Override
    public void handlerMsg(Message msg) {

    }

    public void showMessage(String message) {

    }

    public void showMessage(String type, String message) {

    }

    public void showShortToast(String message) {

    }

    public void showLongToast(String message) {

    }

    @Override
    public void showErrorMessage(String message) {

    }

    /**
     * Always returns null.
     */
    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    /**
     * Replaces any earlier listener and builds a new presenter on each call; the result reaches
     * hqLoginSuccess or hqLoginFail.
     */
    public void initHqData(HqIsLoginListener listener) {//行情登录
        mHqIsLoginListener = listener;
        mQlghLoginPresenter = new QlghLoginPresenter(this, null, mContext);
        mQlghLoginPresenter.init();
        mQlghLoginPresenter.connectNetty();
    }

    /**
     * Saved under the key "phone" in QlMobileApp's SPUtils.
     */
    public void setPhoneMark(String phone) {
        mQlApp.spUtils.putString("phone", phone);
    }

    public void setPrintLog(boolean isEnable) {
        QlMobileApp.getInstance().IsPrintLog(isEnable);
    }

    /**
     * Any exception from the trade logout is logged and swallowed.
     */
    public void logoutGFQQ() {
        try {
            TradeUtilQQ.tradeLoginOutQQ();
        } catch (Exception e) {
            L.e(TAG, "退出期权账号异常:" + e.getMessage());
        }
    }

    /**
     * Does nothing unless openFlavor is 75. For FRAGMENT_TRADE with a listener, the same cached
     * TradeFragment is handed over on every call.
     */
    public void getQLOptionsFragment(FragmentPage fragmentPage, QqLoadFragmentListener listener) {
        if (mQlApp.openFlavor != 75) {
            return;
        }
        if (fragmentPage.equals(FragmentPage.FRAGMENT_TRADE) && listener != null) {//期权快交易
            if (mTradeFragment == null) {
                mTradeFragment = new TradeFragment();
            }
            listener.loadFragmentSucced(mTradeFragment);
        }
    }

    /**
     * Delegates to the token provider from initSdkData; without one, callBack is never invoked.
     */
    public void getToken(Context context, boolean force, GetTokenCallBack callBack) {
        if (mQlOptionsSDKGetTokenListener != null) {
            mQlOptionsSDKGetTokenListener.getToken(context, force, callBack);
        }
    }

    /**
     * Stores the token without touching the trade login, unlike setToken.
     */
    public void setTokenValue(String token) {
        this.token = token;
    }

    /**
     * If the old and new tokens are both non-empty and equal while trade login is active, it
     * returns at once. Otherwise it stores the token and clears the login state. A non-empty token
     * then triggers a fresh trade login, while an empty token only logs out.
     */
    public void setToken(String token) {
        if (!StringUtils.isEmpty(token) && !StringUtils.isEmpty(this.token)) {
            if (StringUtils.isEqual(token, this.token) && mQlApp != null && mQlApp.isTradeLogin) {
                return;
            }
        }
        this.token = token;
        //断开连接,清除登录信息
        clearLoginInfo();

        if (!StringUtils.isEmpty(token)) {
            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(mContext, new QqTradeLoginListener() {
                @Override
                public void onLoginSuccess() {
                    L.d(TAG, "登录期权交易成功");
                    // On success, a MultiEvent(4) is posted on the default EventBus.
                    EventBus.getDefault().post(new MultiEvent(4));
                }

                @Override
                public void onLoginFail(String msg) {
                    L.d(TAG, "登录期权交易失败:" + msg);
                }
            });
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Marks trade login false and disconnects the trade net when one exists, stops re-login and
     * reconnect handling, and clears all SQLite data.
     */
    public void clearLoginInfo() {
        if (mQlApp != null && mQlApp.mTradeqqNet != null) {
            mQlApp.isTradeLogin = false;
            mQlApp.mTradeqqNet.disconnectNetty();
        }
        ReLoginForQq.getInstance().clear();
        ReconnectQqNetty.getInstance().stopScheduler();
        SqliteOperation.getInstance(mContext).clearAll();
    }

    /**
     * Dismisses any dialog that is showing, then shows a new one and schedules closeProgressDialog
     * after 10000 ms. That timer closes whatever progress dialog is current when it fires.
     */
    public void showProgressDialog(String message, Context context) {
        try {
            if (prodialogUtils != null && prodialogUtils.isShowing()) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        prodialogUtils = new ProgressDialogUtils(context, message);
        prodialogUtils.show();
        RxTimer.timer2(10000, this::closeProgressDialog);
    }

    /**
     * Exceptions from cancel or dismiss are logged, so closing twice is harmless.
     */
    public void closeProgressDialog() {
        try {
            if (prodialogUtils != null) {
                prodialogUtils.cancel();
                prodialogUtils.dismiss();
                prodialogUtils = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public GetTokenCallBack getGetTokenCallBack() {
        return mGetTokenCallBack;
    }

    public void setGetTokenCallBack(GetTokenCallBack getTokenCallBack) {
        mGetTokenCallBack = getTokenCallBack;
    }

    public void setTradeOptionsLoginOutListener(TradeOptionsLoginOutListener listener) {
        mTradeOptionsLoginOutListener = listener;
    }

    public TradeOptionsLoginOutListener getTradeOptionsLoginOutListener() {
        return mTradeOptionsLoginOutListener;
    }

    /**
     * The listener is stored and the presenter created before the throttle check, so a throttled
     * call still gets the next result. Example: calls at 0 ms and 600 ms send once, and a call at
     * 1200 ms sends again; hrConnectTime changes only when a send happens.
     */
    public void initQQtradeLoginForHuarong(Context context, QqTradeLoginListener qqTradeLoginListener) {
        mQqTradeLoginListener = qqTradeLoginListener;
        if (mQQTradeLoginPresenter == null) {
            mQQTradeLoginPresenter = new QQTradeLoginPresenter(this, null, context);
            mQQTradeLoginPresenter.init();
        }
        L.i("sendLoginConnect>>>initQQtradeLoginForHuarong()");
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - hrConnectTime < 1000) {
            return;
        }
        mQQTradeLoginPresenter.initTradeNet();
        hrConnectTime = currentTimeMillis;
        L.i("sendLoginConnect>>>initQQtradeLoginForHuarong()>>>send()");
    }

    /**
     * Two paths race. After 5000 ms, if still pending, the timer runs certification and opens the
     * main page once home is ready. The switch-settings callback runs certification too and opens
     * the page if isEntrySDKHome is still set. Whichever clears the flag first wins, so the main
     * page opens once.
     */
    public void entrySDKMainPage(Context context) {
        showProgressDialog("期权数据加载中,请稍等...", context);
        isEntrySDKHome = true;
        RxTimer.timer(5000, () -> {
            if (isEntrySDKHome) {
                isEntrySDKHome = false;
                initCertData(() -> {
                    closeProgressDialog();
                    startToMainActivity(context);
                    mSDKHomeListener = null;
                });
            }
        });
        SwitchUtil.getSwitchSetting(() -> {
            initCertData(() -> {
                if (isEntrySDKHome) {
                    isEntrySDKHome = false;
                    RxTimer.cancelTimer();
                    closeProgressDialog();
                    startToMainActivity(context);
                    mSDKHomeListener = null;
                }
            });
        });
    }

    /**
     * Same race as entrySDKMainPage, but the 5000 ms timeout opens the page directly without
     * waiting for certification.
     */
    public void entrySDKTxbjPage(Context context) {
        showProgressDialog("期权数据加载中,请稍等...", context);
        isEntrySDKHome = true;
        RxTimer.timer(5000, () -> {
            if (isEntrySDKHome) {
                isEntrySDKHome = false;
                closeProgressDialog();
                entrySdkTxbjPage(context);
                mSDKHomeListener = null;
            }
        });
        SwitchUtil.getSwitchSetting(() -> {
            initCertData(() -> {
                if (isEntrySDKHome) {
                    isEntrySDKHome = false;
                    RxTimer.cancelTimer();
                    closeProgressDialog();
                    entrySdkTxbjPage(context);
                    mSDKHomeListener = null;
                }
            });
        });
    }

    /**
     * Looks for the menu in memory first, then in the JSON cached under "txbj_menu". If neither
     * has it, the menu is requested with a 2000 ms fallback, and the AtomicBoolean lets only the
     * first of the two callbacks start the activity.
     */
    private void entrySdkTxbjPage(Context context) {
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        TMenu mTMenu = mQlApp.mTMenu;
        if (mTMenu != null && mTMenu.menuList != null && !mTMenu.menuList.isEmpty()) {
            startToTxbjActivity(context);
        } else {
            String tMenu = mQlApp.spUtils.getString("txbj_menu");
            if (!TextUtils.isEmpty(tMenu)) {
                try {
                    // If parsing fails, mTMenu keeps its old value, and startToTxbjActivity falls
                    // back to an empty TypeTmenu.
                    mQlApp.mTMenu = new Gson().fromJson(tMenu, TMenu.class);
                } catch (JsonSyntaxException e) {
                    L.e(e.getMessage());
                }
                startToTxbjActivity(context);
            } else {
                RxTimer.timer2(2000, () -> {
                    if (!atomicBoolean.get()) {
                        atomicBoolean.set(true);
                        startToTxbjActivity(context);
                    }
                });

                RequestTmenuInfor.getInstance(mContext)
                        .requestMenu(() -> {
                            if (!atomicBoolean.get()) {
                                atomicBoolean.set(true);
                                startToTxbjActivity(context);
                            }
                        });
            }

        }
    }

    /**
     * Only runs when openFlavor is 75. If connection 2 is down, it starts one quote login and
     * navigates when that finishes. Calls made during that login are dropped without a callback.
     */
    public void jumpToPage(Context context, JumpPage jumpPage, QLOptionsSDKJumpPageListener qloptionsSDKJumpPageListener) {
        if (mQlApp.openFlavor != 75) {
            return;
        }
        if (!NettyManager.getInstance().isConnected(2)) {
            if (!isIniteingHq) {
                isIniteingHq = true;
                L.d("正在初始化数据,请稍等...");
                showProgressDialog("正在初始化数据,请稍等...", context);
                initHqData(new HqIsLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        // Replaces each quote net that is missing or disconnected after the login.
                        if (mQlApp.mHqNet1 == null ||
                                !((OptHqNettyNet) mQlApp.mHqNet1).isConnected()) {
                            mQlApp.mHqNet1 = NettyManager.getInstance().getHqNet1();
                        }
                        if (mQlApp.mHqNet2 == null ||
                                !((OptHqNettyNet) mQlApp.mHqNet2).isConnected()) {
                            mQlApp.mHqNet2 = NettyManager.getInstance().getHqNet2();
                        }

                        // For PAGE_QQHQ, navigation waits 1000 ms on a pool thread rather than the
                        // calling thread.
                        if (jumpPage == JumpPage.PAGE_QQHQ) {
                            ThreadPoolManager.getInstance().execute(() -> {
                                SystemClock.sleep(1000);
                                isIniteingHq = false;
                                closeProgressDialog();
                                initJumpToPage(context, jumpPage, qloptionsSDKJumpPageListener);
                            });
                        } else {
                            isIniteingHq = false;
                            closeProgressDialog();
                            initJumpToPage(context, jumpPage, qloptionsSDKJumpPageListener);
                        }
                    }

                    @Override
                    public void onLoginFail(String msg) {
                        L.d("初始化数据失败");
                        isIniteingHq = false;
                        closeProgressDialog();
                    }
                });
            }
        } else {
            initJumpToPage(context, jumpPage, qloptionsSDKJumpPageListener);
        }
    }

    /**
     * Quote-only pages navigate at once. Trade pages first get a forced token, and then either
     * navigate directly when already logged in or log in first. Any other page reports "不支持的跳转方式"
     * to the listener if one was given.
     */
    private void initJumpToPage(Context context, JumpPage jumpPage, QLOptionsSDKJumpPageListener qloptionsSDKJumpPageListener) {
        if (jumpPage.equals(JumpPage.PAGE_OPTIONAL) || jumpPage.equals(JumpPage.PAGE_QQHQ)) {
            jumpTopageImpl(context, jumpPage);
        } else if (tradeOptionPage.contains(jumpPage)) {
            getToken(context, true, token -> {
                // The token from the callback is stored with setTokenValue, so this path does not
                // go through setToken's logout-and-relogin.
                getInstance().setTokenValue(token);
                if (StringUtils.isEmpty(token)) {
                    showDialog("期权交易登录失败:无token值", context);
                    return;
                } else if (mQlApp.isTradeLogin) {
                    jumpTopageImpl(context, jumpPage);
                    return;
                }
                showProgressDialog("期权交易正在登录,请稍等...", context);
                initQQtradeLoginForHuarong(context, new QqTradeLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        closeProgressDialog();
                        jumpTopageImpl(context, jumpPage);
                    }

                    @Override
                    public void onLoginFail(String message) {
                        closeProgressDialog();
                        showDialog("期权交易登录失败:" + message, context);
                    }
                });
            });
        } else {
            if (qloptionsSDKJumpPageListener != null) {
                qloptionsSDKJumpPageListener.jumpFailed("不支持的跳转方式");
            }
        }
    }

    /**
     * ARouter targets start themselves. Only PAGE_ORDER and PAGE_HOMEPAGE build an Intent, which
     * is started at the end.
     */
    final void jumpTopageImpl(Context context, JumpPage jumpPage) {
        Intent intent = null;
        if (jumpPage.equals(JumpPage.PAGE_OPTIONAL)) {
            ARouterUtils.navigate("/hq/activity/ZxActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_QQHQ)) {
            ARouterUtils.navigate("/hq/activity/QQBDActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_SEARCH)) {
            ARouterUtils.navigate("/options/activity/OptionsQueryActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_POSITION)) {
            ARouterUtils.navigate("/options/activity/OptionsOpenActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_ORDER)) {
            // isUseOrderActivity chooses between OrderActivity, wrapped by HqUtil.getIntent, and
            // SubMainActivity with sub_index 4.
            if (QlMobileApp.getInstance().mConfigInfo.isUseOrderActivity()) {
                intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
            } else {
                intent = new Intent(context, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            // A ZxStockInfo with market 18 is saved as JSON under "hyinfo" before the activity
            // starts.
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.market = 18;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
        } else if (jumpPage.equals(JumpPage.PAGE_TRADE_QQ)) {
            //期权交易
            ARouterUtils.navigate("/options/activity/TradeOptionsActivity");
        } else if (jumpPage.equals(JumpPage.PAGE_HOMEPAGE)) {
            intent = new Intent(context, SplashActivity.class);
        } else if (jumpPage.equals(JumpPage.PAGE_YYZZ)) {
            //银证转账
            ARouterUtils.navigate("/options/activity/QQTransferActivity", new Intent().putExtra("BankTrans_Stock", true));
        } else {
            showDialog("暂时不支持的跳转方式", context);
        }

        if (intent != null) {
            context.startActivity(intent);
        }

    }

    /**
     * Ignores empty content and otherwise shows a dialog with an empty title that a touch can
     * dismiss.
     */
    final void showDialog(String content, Context mContext) {
        if (TextUtils.isEmpty(content)) return;
        showDialog(content, "", true, mContext);
    }

    /**
     * Unlike the four-argument overload, this one does not dismiss a dialog that is already
     * showing before it replaces dialogUtils.
     */
    private void showDialog(String content, String titleName, Context mContext) {
        try {
            dialogUtils = new DialogUtils(mContext, content, titleName, null, true);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Content containing either listed phrase is not shown. Empty content passes this check, but
     * the public overload has already returned by then. Any showing dialog is dismissed first, so
     * only one is up at a time.
     */
    private void showDialog(String content, String titleName, boolean onTouchHide, Context mContext) {
        try {
            if (TextUtils.isEmpty(content) ||
                    (!content.contains("解密数据") &&
                            !content.contains("接收数据"))
            ) {
                if (dialogUtils != null && dialogUtils.isShowing()) {
                    dialogUtils.cancel();
                    dialogUtils.dismiss();
                    dialogUtils = null;
                }
                dialogUtils = new DialogUtils(mContext, content, titleName, null, onTouchHide);
                dialogUtils.show();
                dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        dialogUtils.dismiss();
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                    }
                });
            }
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Does nothing when openFlavor is 75. For the SDK build with flavor 31, it opens
     * QLMainActivity directly only when connection 2 is up and isIniteingHq is set; otherwise it
     * logs in to quotes and opens the page whether the login succeeds or fails. Other builds go to
     * SplashActivity.
     */
    public void entrySdkHomePage(Context context) {
        if (mQlApp.openFlavor == 75) {
            return;
        }
        if (mQlApp.isSdk && mQlApp.openFlavor == 31) {
            if (NettyManager.getInstance().isConnected(2) && isIniteingHq) {
                context.startActivity(HqUtil.getIntent(new Intent(context, QLMainActivity.class)));
            } else {
                // The flag stays true after a successful login, so a later call with connection 2
                // up skips the login.
                isIniteingHq = true;
                showProgressDialog("数据加载中,请稍候...", context);
                initHqData(new HqIsLoginListener() {
                    @Override
                    public void onLoginSuccess() {
                        closeProgressDialog();
                        context.startActivity(HqUtil.getIntent(new Intent(context, QLMainActivity.class)));
                    }

                    @Override
                    public void onLoginFail(String msg) {
                        L.d("初始化数据失败");
                        isIniteingHq = false;
                        closeProgressDialog();
                        context.startActivity(HqUtil.getIntent(new Intent(context, QLMainActivity.class)));
                    }
                });
            }
        } else {
            context.startActivity(new Intent(context, SplashActivity.class));
        }
    }

    /**
     * Passes the first menu entry as "sub_index" with position 2. A missing or empty menu throws
     * inside the try block, so an empty TypeTmenu is sent instead.
     */
    private void startToTxbjActivity(Context context) {
        Intent intent = new Intent(context, QLMainActivity.class);
        TypeTmenu typeTmenu = new TypeTmenu();
        try {
            typeTmenu = mQlApp.mTMenu.menuList.get(0);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("sub_index", typeTmenu);
        bundle.putInt("position", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * If the quote login already started the menu request, the page opens at once. Otherwise the
     * menu is resolved the same way as in entrySdkTxbjPage, with the AtomicBoolean making sure
     * only one of the timer and the menu callback opens the page.
     */
    private void startToMainActivity(Context context) {
        AtomicBoolean atomicBoolean = new AtomicBoolean(false);
        if (!isLoadedInporTantData) {
            TMenu mTMenu = mQlApp.mTMenu;
            if (mTMenu != null && mTMenu.menuList != null && !mTMenu.menuList.isEmpty()) {
                context.startActivity(new Intent(context, QLMainActivity.class));
            } else {
                String tMenu = mQlApp.spUtils.getString("txbj_menu");
                if (!TextUtils.isEmpty(tMenu)) {
                    try {
                        mQlApp.mTMenu = new Gson().fromJson(tMenu, TMenu.class);
                    } catch (JsonSyntaxException e) {
                        L.e(e.getMessage());
                    }
                    context.startActivity(new Intent(context, QLMainActivity.class));
                } else {
                    RxTimer.timer2(2000, () -> {
                        if (!atomicBoolean.get()) {
                            atomicBoolean.set(true);
                            context.startActivity(new Intent(context, QLMainActivity.class));
                        }
                    });
                    RequestTmenuInfor.getInstance(mContext)
                            .requestMenu(() -> {
                                if (!atomicBoolean.get()) {
                                    atomicBoolean.set(true);
                                    context.startActivity(new Intent(context, QLMainActivity.class));
                                }
                            });
                }
            }
        } else {
            context.startActivity(new Intent(context, QLMainActivity.class));
        }
    }

    /**
     * Maps 101, 102 and 103 to the position, search and transfer pages, after registering the
     * sticky LiveEventBus keys. It passes no jump listener, so unsupported results inside
     * jumpToPage go unreported. A null context or an unknown code only shows a toast.
     */
    public void startToOptionPage(Context mContext, int pageCode) {

        if (mContext != null) {

            LiveEventBusUtils.registerStickyKeys();

            if (pageCode == 101) {
                //持仓
                QLOptionsSDK.getInstance().jumpToPage(mContext,
                        QLOptionsSDK.JumpPage.PAGE_POSITION, null);
            } else if (pageCode == 102) {
                //查询
                QLOptionsSDK.getInstance().jumpToPage(mContext,
                        QLOptionsSDK.JumpPage.PAGE_SEARCH, null);
            } else if (pageCode == 103) {
                //银证转账
                QLOptionsSDK.getInstance().jumpToPage(mContext,
                        QLOptionsSDK.JumpPage.PAGE_YYZZ, null);
            } else {
                ToastUtils.showRxToast("不支持的跳转方式");
            }
        } else {
            ToastUtils.showRxToast("Context不能为空");
        }
    }
}
