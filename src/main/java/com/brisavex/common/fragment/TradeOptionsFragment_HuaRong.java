/*
 * Runs the options trading home screen. It builds a header of account values, a paged grid of
 * function buttons and a list of navigation rows from sections of the trade INI config, then
 * routes clicks to activities. When a function needs trade login, it first gets a token and logs
 * in. While the screen is visible and logged in, a repeating timer sends account and holding
 * queries. Replies reach handleResponse as Message objects, for example through ResponseEvent, and
 * are dispatched on what, arg1 and arg2. Position replies refill optionList and start a quote
 * request plus a chain of per-contract requests counted down through length before results go to
 * SqliteOperation. Static flags decide which replies are still processed; onTradeLogout sets them
 * all true again, and pausing or hiding switches some of them off.
 */
package com.brisavex.common.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.router.ARouterUtils;
import com.google.gson.Gson;
import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.OptionsCancelActivity;
import com.brisavex.common.activity.OptionsOpenActivityNew;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.login.LoginEvent;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.options.R;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 期权交易界面
 */
public class TradeOptionsFragment_HuaRong extends BaseFragment implements View.OnClickListener, ICertView {
    private static final String logTag4 = TradeOptionsFragment_HuaRong.class.getSimpleName();
    private LinearLayout lineManage;//管理
    private TextView loginText;//登录
    private LinearLayout lineLogin;
    private RelativeLayout relativeLogin;
    private ViewPager menuPager;
    private LinearLayout dotsLayout;
    /**
     * Grids of the first and second menu pages. loadMenuConfig assigns them while inflating pages,
     * and buildMenuPage sets their adapters; every page after the first reassigns secondMenuGrid.
     */
    private GridView firstMenuGrid,secondMenuGrid;
    private LinearLayout contentLayout;
    private MIniFile iniConfig;
    private ArrayList<String> mTopMenuNames;//顶部导航页按钮
    private ArrayList<String> mTopMenuCodes;//顶部导航页按钮的功能号
    /**
     * Reply field key of the header item whose label contains 风险率 (risk ratio); updateProfitValues
     * reads it for checkRiskAlert. It stays 0 when no label matches, and the last matching label
     * wins.
     */
    private int riskFieldKey;
    private SqliteOperation mSqliteOperation;
    /**
     * Query handles released by disposeQuery, disposeOrderQuery, disposePositionQuery and
     * disposeLogin; each helper checks for null before calling dispose.
     */
    private Disposable mPositionDisposable,orderDisposable,queryDisposable,loginDisposable;
    private ListView expireListView;
    private QuickAdapter expireAdapter;
    private Dialog expireDialog;
    private View unloginView;
    private CertLoginPresenter mPresenter;
    private GetTokenCallBack mGetTokenCallBack;
    /**
     * Parallel lists indexed by header position: labelViews and valueViews hold the six header
     * TextViews in layout order, labelNames and fieldKeys come from the opt_首页 section, and
     * valueNames holds the values last shown.
     */
    private List<TextView> labelViews = new ArrayList<>();
    private List<TextView> valueViews = new ArrayList<>();
    private List<Integer> fieldKeys = new ArrayList<>();
    private List<String> labelNames = new ArrayList<>();
    private List<String> valueNames = new ArrayList<>();
    /**
     * Positions from the latest holding reply. handleOptionPositions rebuilds it, and later quote
     * replies update prices, profit and expiry dates in place.
     */
    private List<PositionInfo> optionList = new ArrayList<>();
    /**
     * Countdown of contract-info replies (arg1 252) still expected. handleOptionPositions sets it
     * to the record count, each 252 reply decrements it, and the chain finishes at 0. Starts at -1
     * before any holding reply.
     */
    private int length = -1;
    /**
     * Contract details built from the 252 replies; saved to SqliteOperation together with
     * optionList once length reaches 0.
     */
    private List<OptionInfo> newData = new ArrayList<>();
    private List<View> views = new ArrayList<>(); //滑动的菜单页集合
    private List<ImageView> dots = new ArrayList<>(); //页码指示点
    private List<ImgInfo> listMenu = new ArrayList<>(); //菜单
    private int menu_page_size = 8;//每页8个菜单
    /**
     * Set before opening any page of this module and cleared in onPause, where it is only logged.
     */
    private boolean isJumpToQQPage = false;
    /**
     * Page ids attached to quote requests so the arg1 36 reply can be routed: 50 for single-option
     * positions, 51 for combination legs.
     */
    private int pageIdOption = 50;
    private int pageIdGroup = 51;
    /**
     * Guards navigateFunction so that only one quote-data init runs while an earlier one is still
     * pending.
     */
    boolean isInitHq = false;
    /**
     * Countdown for the arg2 18 / arg1 16 reply chain: each reply decrements it and sends the next
     * request for the shareholder account at index groupIndex-1 until it reaches 0.
     */
    private int groupIndex = 0;
    /**
     * Combination positions from the latest arg1 114 / arg2 16 reply. Leg expiry dates are filled
     * in when quotes tagged pageIdGroup arrive, and the list is then saved.
     */
    private final List<GroupPositionInfo> mGroupPositionInfos = new ArrayList<>();
    /**
     * Static gates shared by every instance of this fragment. In order they gate: the
     * contract-info chain, the holding/order query and reply, the group quote reply, the 18/16
     * replies, and the expiry dialog. onTradeLogout sets all of them true.
     */
    private static boolean isOptionQrySucc = true;
    private static boolean isOrderQrySucc = true;
    private static boolean isGroupQrySucc = true;
    private static boolean isHBYGDcgQuery = true;
    private static boolean isExpireRemind = true;

    /**
     * Captured by the token callback only to log this fragment's hash code.
     */
    private TradeOptionsFragment_HuaRong self = this;

    /**
     * ICertView callback. Releases the presenter created in connectHqServers and closes
     * NettyManager connection 1; does nothing when no presenter was created.
     */
    @Override
    public void certSuccess() {
        if (mPresenter != null) {
            mPresenter.release();
            NettyManager.getInstance().closeConnect(1);
        }
    }

    @Override
    public void certFail(String msg) {

    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    /**
     * Handles the two header clicks. The manage area opens fund details (priType 14). The login
     * text runs requestTokenThenOpen with funcType 0, whose success handler only refreshes this
     * screen.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.line_manage) {
            navigateFunction(14);
        } else if (id == R.id.tv_login) {
            requestTokenThenOpen(0);
        }
    }

    /**
     * A MultiEvent of type 4 refreshes the login views, restarts the periodic queries and sends
     * the holding query when logged in.
     */
    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 4) {
            refreshTradeData();
        }
    }

    /**
     * Mirrors onResume/onPause for show/hide transitions. Shown: registers for events, refreshes
     * views and restarts the timer. Hidden: cancels the timer, unregisters and closes the reply
     * gates; handleResponse also ignores everything while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            updateLoginViews();
            startIntervalRefresh();
        } else {
            RxTimer.cancelIntervalTimer();
            unregisterEventBus();
            disableTradeQueries();
        }
    }

    /**
     * Stops event delivery and turns off the contract chain and holding-reply gates. When the
     * trade connection is null the method returns early, so the login-state update, timer cancel
     * and disableTradeQueries below do not run in that case.
     */
    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
        isOptionQrySucc = false;
        isOrderQrySucc = false;
        QlMobileApp mobileApp = app;
        if (mobileApp.mTradeqqNet == null) {
            return;
        }
        mobileApp.mTradeqqNet.setHandler((Handler) null);
        // Redraws the header from the current login flag, which also hides the login-in-progress
        // row.
        updateLoginState(app.isTradeLogin);
        if (app.openFlavor == 75 && app.isSdk) {
            L.i(logTag4, "isJumpToQQPage===============" + isJumpToQQPage);
            if (!isJumpToQQPage) {
                L.i(logTag4, "isJumpToQQPage===============关闭页面" + isJumpToQQPage);
            }
        }
        isJumpToQQPage = false;
        RxTimer.cancelIntervalTimer();
        disableTradeQueries();
    }

    /**
     * Runs only while visible. The first resume installs the token callback; later resumes call
     * initData instead, rebuilding views and menus. Both paths then refresh data, connect the
     * quote servers and ask the SDK for a token with flag false (requestTokenThenOpen passes
     * true). The answer arrives in mGetTokenCallBack.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            registerEventBus();
            if (mGetTokenCallBack == null) {
                // Reacts only to a changed token, so an equal token returns at once. Otherwise the
                // old trade session is logged out and the new token stored. If the token is
                // non-empty, a new trade login starts with the 30-second in-progress display.
                mGetTokenCallBack = token -> {
                    String oldToken = QLOptionsSDK.getInstance().getToken();
                    L.i(logTag4, "新token:" + token + ",旧Token:" + oldToken + ",fragment:" + self.hashCode() + ",mGetTokenCallBack:" + mGetTokenCallBack.hashCode());
                    if (TextUtils.equals(token, oldToken)) {
                        return;
                    }
                    //退出期权交易
                    onTradeLogout();
                    QLOptionsSDK.getInstance().setTokenValue(token);
                    if (!StringUtils.isEmpty(token)) {
                        showLoginTimeout();
                        QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QLOptionsSDK.QqTradeLoginListener() {
                            @Override
                            public void onLoginSuccess() {
                                refreshTradeData();
                                // Switches the header to logged-in 200 ms after the refresh has
                                // started.
                                RxTimer.timer2(200, () -> updateLoginState(true));
                            }

                            @Override
                            public void onLoginFail(String errMsg) {
                                showErrorDialog("登录期权交易失败:" + errMsg);
                                updateLoginState(false);
                            }
                        });
                    }
                };
                // Registered with the SDK, so later token changes also reach this callback and not
                // only the explicit getToken call below.
                QLOptionsSDK.getInstance().setGetTokenCallBack(mGetTokenCallBack);
            } else {
                initData();
            }
            refreshTradeData();
            connectHqServers(true);
            QLOptionsSDK.getInstance().getToken(getContext(), false, mGetTokenCallBack);
        }
    }

    /**
     * Switches the header between logged-in (manage area) and logged-out (login panel), and always
     * hides the in-progress row. It posts to the UI thread because showLoginTimeout calls it from
     * a Timer thread. Exceptions, such as a null getActivity() after detach, are only logged.
     */
    private void updateLoginState(boolean save) {
        try {
            getActivity().runOnUiThread(() -> {
                if (save) {
                    lineManage.setVisibility(View.VISIBLE);
                    lineLogin.setVisibility(View.INVISIBLE);
                    relativeLogin.setVisibility(View.INVISIBLE);
                } else {
                    lineManage.setVisibility(View.INVISIBLE);
                    lineLogin.setVisibility(View.INVISIBLE);
                    relativeLogin.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Reads the trade INI config in a fixed order: navigation rows, header fields, then function
     * menu pages. buildTopMenu needs mTopMenuNames filled first. dots, views and dotsLayout are
     * cleared because initData can run again on later resumes, and otherwise pages would be added
     * twice.
     */
    private void loadMenuConfig() {
        iniConfig = app.getTradeCfg();

        int topMenuCount, menuCount, pageNum;
        String climit;
        String key;

        mTopMenuNames = new ArrayList<>();
        mTopMenuCodes = new ArrayList<>();
        labelNames.clear();
        fieldKeys.clear();
        //顶部页面按钮名加入容器
        topMenuCount = iniConfig.ReadInt("opt_期权首页菜单", "cn", 0);
        // Each entry cN is a comma list: field 1 is the row name and field 3 its function code.
        // With cn=2, keys c1 and c2 are read.
        for (int i = 0; i < topMenuCount; i++) {
            key = "c" + (i + 1);
            climit = iniConfig.ReadString("opt_期权首页菜单", key, "");
            String mTopMenuName = STD.getValue(climit, 1, ',');
            String mTopMenuCode = STD.getValue(climit, 3, ',');
            mTopMenuNames.add(mTopMenuName);
            mTopMenuCodes.add(mTopMenuCode);
        }
        //从ini文件载入首页数据项目, 并显示到首页上方
        int filed_count = iniConfig.ReadInt("opt_首页", "cn", 0);
        // Header items: field 1 is the label, and part 1 of field 3, split on ':', becomes the
        // reply field key. Only the first six labels have views, but every entry is kept in
        // labelNames and fieldKeys.
        for (int i = 0; i < filed_count; i++) {
            key = "c" + (i + 1);
            climit = iniConfig.ReadString("opt_首页", key, "");
            String label = STD.getValue(climit, 1, ',');
            labelNames.add(label);
            if (i < labelViews.size()) {
                labelViews.get(i).setText(label);
            }
            String filedKeyStr = STD.getValue(climit, 3, ',');
            int keyInt = STD.getValueInt(filedKeyStr, 1, ':');
            L.i(logTag4, "filedKey:" + keyInt);
            fieldKeys.add(keyInt);
            valueNames.add("0.00");
            if (label.contains("风险率")) {
                riskFieldKey = keyInt;
            }
        }

        //加入顶部导航按钮
        buildTopMenu();

        dots.clear();
        views.clear();
        dotsLayout.removeAllViews();
        // 菜单
        menuCount = iniConfig.ReadInt("opt_期权首页功能菜单", "cn", 0);
        // Pages of 8 items, rounded up. 11 items give ceil(11/8)=2 pages, 8 give 1, and 0 give no
        // pages and an empty pager. Dots show only for more than one page.
        pageNum = (int) Math.ceil((double) menuCount / menu_page_size);
        L.i(logTag4, "menuCount:" + menuCount + " pageNum:" + pageNum);
        dotsLayout.setVisibility(pageNum > 1 ? View.VISIBLE : View.GONE);
        View view;
        ImageView dot;
        for (int i = 0; i < pageNum; i++) {
            view = LayoutInflater.from(context).inflate(R.layout.ql_view_slide_content, null);
            dot = new ImageView(context);
            // Page 0 gets the selected dot and firstMenuGrid; every later page overwrites
            // secondMenuGrid. buildMenuPage handles only pages 0 and 1.
            if (i == 0) {
                firstMenuGrid = (GridView) view.findViewById(R.id.gv_menu);
                dot.setImageResource(R.drawable.dot_select);
            } else {
                secondMenuGrid = (GridView) view.findViewById(R.id.gv_menu);
                dot.setImageResource(R.drawable.dot_normal);
            }
            // Must come after the grid lookup above, because buildMenuPage sets the adapter on the
            // grid just found.
            buildMenuPage(i);
            dot.setPadding(15, 0, 0, 0);
            dots.add(dot);
            views.add(view);
            dotsLayout.addView(dot);
        }
        MyPagerAdapter mpa = new MyPagerAdapter(views);
        menuPager.setAdapter(mpa); // 设置显示的主体内容
        // Clearing first stops a new page listener from being stacked on each reload.
        menuPager.clearOnPageChangeListeners();
        menuPager.addOnPageChangeListener(new MyPagerListener(dots));
    }

    /**
     * 建立功能菜单页
     */
    private void buildMenuPage(int page) {
        int menuCount = iniConfig.ReadInt("opt_期权首页功能菜单", "cn", 0);
        listMenu.clear();
        for (int i = 0; i < menuCount; i++) {
            String key = "c" + (i + 1);
            String climit = iniConfig.ReadString("opt_期权首页功能菜单", key, "");
            if (climit.length() > 0) {
                String label = STD.getValue(climit, 1, ',');
                String iconName = STD.getValue(climit, 2, ',');
                // Field 2 names a mipmap resource; getIdentifier returns 0 when no icon of that
                // name exists.
                int resId = getResources().getIdentifier(iconName, "mipmap", context.getPackageName());
                listMenu.add(new ImgInfo(resId, label));
            }
        }
        if (page == 0) {
            List<ImgInfo> pageMenus = new ArrayList<>();
            int index = 0;
            for (ImgInfo info : listMenu) {
                if (index < menu_page_size) {
                    pageMenus.add(info);
                }
                index++;
            }
            //第一页布局完成后按菜单高度设置滑动区域高度
            firstMenuGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                boolean isFirstLayout = true;

                @Override
                public void onGlobalLayout() {
                    if (isFirstLayout) {
                        isFirstLayout = false;
                        ((LinearLayout.LayoutParams) menuPager.getLayoutParams()).height = firstMenuGrid.getMeasuredHeight();
                    }
                }
            });
            firstMenuGrid.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, pageMenus) {
                @Override
                public void convert(BaseAdapterHelper helper, ImgInfo item) {
                    TextView labelView = (TextView) helper.getView(R.id.tv_label);
                    labelView.setText(item.label);
                    DrawableUtils.setAroundDrawable(context, labelView, 0, item.resId, 0, 0);
                    labelView.setCompoundDrawablePadding(10);
                }
            });
            firstMenuGrid.setOnItemClickListener(new MyOnItemClickListener(page));
        } else if (page == 1) {
            List<ImgInfo> pageMenus = new ArrayList<>();
            int size = listMenu.size();
            // Starts at index 8 and takes every remaining item, so with 20 items page 1 holds
            // items 8 to 19.
            for (int i = menu_page_size; i < size; i++) {
                pageMenus.add(listMenu.get(i));
            }
            secondMenuGrid.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, pageMenus) {
                @Override
                public void convert(BaseAdapterHelper helper, ImgInfo item) {
                    TextView labelView = (TextView) helper.getView(R.id.tv_label);
                    labelView.setText(item.label);
                    DrawableUtils.setAroundDrawable(context, labelView, 0, item.resId, 0, 0);
                    labelView.setCompoundDrawablePadding(10);
                }
            });
            secondMenuGrid.setOnItemClickListener(new MyOnItemClickListener(page));
        }
    }

    /**
     * Rebuilds the expiry reminder dialog, dismissing a showing one first. The dialog cannot be
     * cancelled by back or outside touches, only by the confirm button. Its adapter starts empty
     * and showExpireRemind fills it.
     */
    private void initExpireDialog() {
        if (expireDialog != null && expireDialog.isShowing()) {
            expireDialog.dismiss();
            expireDialog = null;
        }
        expireDialog = new Dialog(getActivity(), R.style.dialog_translucent);
        expireDialog.setContentView(R.layout.dialog_item_expire_remind);
        expireDialog.setCancelable(false);
        expireListView = (ListView) expireDialog.findViewById(R.id.listview);
        expireDialog.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                expireDialog.dismiss();
            }
        });
        //listview显示
        MultiItemTypeSupport<ItemInfo> fiveTypeSupport = new MultiItemTypeSupport<ItemInfo>() {
            @Override
            public int getLayoutId(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return R.layout.ql_item_notice_title;
                } else {
                    return R.layout.ql_item_opquery_content;
                }
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return 1;
                }
                return 2;
            }
        };
        expireAdapter = new QuickAdapter<ItemInfo>(getActivity(), fiveTypeSupport) {

            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                // The text view is picked by the layout the helper was inflated with, because the
                // two layouts use different view ids.
                int item_layout = helper.layoutId;
                if (item_layout == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, item.label);
                } else if (item_layout == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, item.label);
                }
            }
        };
        expireListView.setAdapter(expireAdapter);
    }

    /**
     * 建立顶部导航页
     */
    private void buildTopMenu() {
        if (mTopMenuNames == null || mTopMenuNames.size() < 1) {
            return;
        }
        View itemView;
        contentLayout.removeAllViews();
        /**
         * 退出登录按钮的view布局不同
         */
        for (int i = 0; i < mTopMenuNames.size(); i++) {
            String label = mTopMenuNames.get(i);
            if (TextUtils.equals(label, "退出当前期权账号")) {
                itemView = LayoutInflater.from(context).inflate(R.layout.ql_unlogin_view, null);
                itemView.setId(i);
                itemView.findViewById(R.id.btn_unLogin).setOnClickListener(new MyOnClickListener(label));
                ((Button) itemView.findViewById(R.id.btn_unLogin)).setText(label);
                unloginView = itemView;
            } else {
                itemView = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
                itemView.setId(i);
                if (i == mTopMenuNames.size() - 1) {
                    itemView.findViewById(R.id.divide).setVisibility(View.GONE);
                }
                ((TextView) itemView.findViewById(R.id.tv_name)).setText(label);
                itemView.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(label));
            }
            contentLayout.addView(itemView);
        }
    }

    /**
     * 导航页按钮
     */
    class MyOnClickListener implements View.OnClickListener {
        String itemLabel;

        public MyOnClickListener(String itemLabel) {
            this.itemLabel = itemLabel;
        }

        @Override
        public void onClick(View v) {
            if (itemLabel.contains("重要通知")) {
                navigateFunction(8);
            } else if (itemLabel.contains("波动指数")) {
                navigateFunction(9);
            } else if (itemLabel.contains("组合申报")) {
                if (app.isTradeLogin) {
                    navigateFunction(10);
                } else {
                    requestTokenThenOpen(10);
                }
            } else if (itemLabel.contains("合并行权")) {
                if (app.isTradeLogin) {
                    navigateFunction(11);
                } else {
                    requestTokenThenOpen(2);
                }
            } else if (itemLabel.contains("合约筛选")) {
                navigateFunction(12);
            } else if (itemLabel.contains("策略交易")) {
                if (app.isTradeLogin) {
                    navigateFunction(13);
                } else {
                    requestTokenThenOpen(1);
                }
            } else if (itemLabel.contains("委托设置")) {
                // Read and cleared in onPause.
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (itemLabel.contains("设置")) {
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), SettingActivity.class));
            } else if (TextUtils.equals(itemLabel, "当前连接服务器")) {
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), ConnectServerActivity.class));
            } else if (TextUtils.equals(itemLabel, "服务器默认选择")) {
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), SelectServerActivity.class));
            } else if (TextUtils.equals(itemLabel, "退出当前期权账号")) {
                // Logging out clears the SDK token, refreshes the views, ends the trade session,
                // resets the static gates, and then notifies the SDK's logout listener if one is
                // set.
                QLOptionsSDK.getInstance().setToken("");
                updateLoginViews();
                onTradeLogout();
                if (QLOptionsSDK.getInstance().getTradeOptionsLoginOutListener() != null) {
                    QLOptionsSDK.getInstance().getTradeOptionsLoginOutListener().onLoginOut();
                }
            }
        }
    }

    /**
     * 功能菜单按钮
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        private final int page;

        public MyOnItemClickListener(int page) {
            this.page = page;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ImgInfo info = listMenu.get(page * menu_page_size + position);
                if (TextUtils.equals(info.label, "行情")) {
                    navigateFunction(0);
                } else if (TextUtils.equals(info.label, "下单")) {
                    if (app.isTradeLogin) {
                        navigateFunction(1);
                    } else {
                        requestTokenThenOpen(3);
                    }
                } else if (TextUtils.equals(info.label, "撤单")) {
                    if (app.isTradeLogin) {
                        navigateFunction(2);
                    } else {
                        requestTokenThenOpen(4);
                    }
                } else if (TextUtils.equals(info.label, "查询")) {
                    if (app.isTradeLogin) {
                        navigateFunction(3);
                    } else {
                        requestTokenThenOpen(5);
                    }
                } else if (TextUtils.equals(info.label, "持仓")) {
                    if (app.isTradeLogin) {
                        navigateFunction(4);
                    } else {
                        requestTokenThenOpen(6);
                    }
                } else if (TextUtils.equals(info.label, "行权")) {
                    if (app.isTradeLogin) {
                        navigateFunction(5);
                    } else {
                        requestTokenThenOpen(7);
                    }
                } else if (TextUtils.equals(info.label, "锁定")) {
                    if (app.isTradeLogin) {
                        navigateFunction(6);
                    } else {
                        requestTokenThenOpen(8);
                    }
                } else if (TextUtils.equals(info.label, "转账")) {
                    if (app.isTradeLogin) {
                        navigateFunction(7);
                    } else {
                        requestTokenThenOpen(9);
                    }
                }
            } catch (Exception e) {
                L.e(logTag4, e.toString());
            }
        }
    }

    /**
     * Ends the trade session and sets every static gate back to true. The next login then runs all
     * first-time queries again and may show the expiry reminder again.
     */
    private void onTradeLogout() {
        TradeUtilQQ.tradeLoginOutQQ();
        isOptionQrySucc = true;
        isOrderQrySucc = true;
        isGroupQrySucc = true;
        isHBYGDcgQuery = true;
        isExpireRemind = true;
    }

    /**
     * Runs only when total profit is computed locally. Sums fdyk over optionList and writes it
     * with two decimals into the first header value whose label contains 盈亏 (profit/loss).
     * Example: fdyk 120.5 and -20 give 100.50. An exception while summing is logged, and the
     * partial sum is still written.
     */
    private void updateProfitLabels() {
        if (app.mConfigInfo.isCalcTotalProfit()) {
            double allFdyk = 0;
            try {
                for (PositionInfo bean : optionList) {
                    allFdyk += NumberUtil.parseDouble(bean.fdyk);
                }
                L.d(logTag4, "allFdyk:" + allFdyk);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            int index = 0;
            for (TextView view : valueViews) {
                String label = labelNames.get(index);
                if (label.contains("盈亏")) {
                    view.setText(NumConverter.getDoubleValue2String(allFdyk, 2));
                    break;
                }
                index++;
            }
        }
    }

    /**
     * Unlike updateLoginState, it leaves lineLogin alone and also shows or hides the logout row
     * unloginView.
     */
    private void updateLoginViews() {
        if (app.isTradeLogin) {
            lineManage.setVisibility(View.VISIBLE);
            relativeLogin.setVisibility(View.INVISIBLE);
            unloginView.setVisibility(View.VISIBLE);
        } else {
            lineManage.setVisibility(View.INVISIBLE);
            relativeLogin.setVisibility(View.VISIBLE);
            unloginView.setVisibility(View.GONE);
        }
    }


    /**
     * Updates the views and starts the periodic timer, which only runs when logged in. When logged
     * in, it also sends the holding/order query, which itself checks isOrderQrySucc.
     */
    final void refreshTradeData() {
        updateLoginViews();
        startIntervalRefresh();
        if (app.isTradeLogin) {
            queryPositionList();
        }
    }

    /**
     * Only when logged in: turns off the order, group, 18/16 and expiry gates so late replies are
     * ignored. isOptionQrySucc is not changed here.
     */
    private void disableTradeQueries() {
        if (app.isTradeLogin) {
            isOrderQrySucc = false;
            isGroupQrySucc = false;
            isHBYGDcgQuery = false;
            isExpireRemind = false;
        }
    }

    /**
     * Shows the login-in-progress row. After 30 seconds a Timer thread restores the header from
     * isTradeLogin through updateLoginState, which switches back to the UI thread. Each call
     * creates its own Timer, which cancels itself after one run.
     */
    final void showLoginTimeout() {
        lineManage.setVisibility(View.INVISIBLE);
        lineLogin.setVisibility(View.VISIBLE);
        relativeLogin.setVisibility(View.VISIBLE);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateLoginState(app.isTradeLogin);
                timer.cancel();
            }
        }, 30 * 1000);
    }

    private void startIntervalRefresh() {
        if (app.isTradeLogin) {
            startPeriodicQuery();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_huarong;
    }

    /**
     * Gets the SqliteOperation store used to save positions, orders, contract details and
     * warnings.
     */
    @Override
    public void initView() {
        mSqliteOperation = SqliteOperation.getInstance(getActivity());
        LiveEventBusUtils.registerStickyKeys();
    }

    /**
     * Clears the header view lists before refilling them, because this also runs on later resumes.
     * Views must be found before loadMenuConfig, which writes labels into labelViews and fills the
     * menu views.
     */
    @Override
    public void initData() {
        labelViews.clear();
        valueViews.clear();
        initExpireDialog();

        lineManage = (LinearLayout) rootView.findViewById(R.id.line_manage);
        loginText = (TextView) rootView.findViewById(R.id.tv_login);
        lineLogin = (LinearLayout) rootView.findViewById(R.id.line_login);
        relativeLogin = (RelativeLayout) rootView.findViewById(R.id.relative_login);
        menuPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        ViewGroup.LayoutParams layoutParams = menuPager.getLayoutParams();
        // Starting pager height of 170 dp, used until the first menu grid's layout sets its
        // measured height.
        layoutParams.height = (int) DensityUtils.dp2px(context, 170);
        menuPager.setLayoutParams(layoutParams);
        dotsLayout = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);

        // Order matters: index i of labelViews and valueViews pairs with header config entry
        // c(i+1).
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe2));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe3));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe4));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe5));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_labe6));

        valueViews.add((TextView) rootView.findViewById(R.id.tv_value1));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value2));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value3));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value4));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value5));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_value6));

        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);

        lineManage.setOnClickListener(this);
        loginText.setOnClickListener(this);
        loadMenuConfig();
    }

    /**
     * Sends sendTradeRequest146_226 with the fund account and password while isOrderQrySucc is on;
     * the arg1 226 branch of handleResponse stores order rows. An exception, such as missing
     * account info, is only logged.
     */
    public void queryPositionList() {
        try {
            if (isOrderQrySucc) {
                TradeBaseBean bean = new TradeBaseBean();
                bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                if (app.mTradeqqNet != null) {
                    app.mTradeqqNet.setHandler((Handler) null);
                    app.mTradeqqNet.sendTradeRequest146_226(bean);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void disposeQuery() {
        if (queryDisposable != null) {
            queryDisposable.dispose();
        }
    }

    private void disposeOrderQuery() {
        if (orderDisposable != null) {
            orderDisposable.dispose();
        }
    }

    private void disposePositionQuery() {
        if (mPositionDisposable != null) {
            mPositionDisposable.dispose();
        }
    }

    private void disposeLogin() {
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
    }

    /**
     * Sticky, so a LoginEvent posted before registration is still delivered. Type 4 marks trade as
     * logged out and removes the sticky event so it is not delivered again on the next
     * registration.
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (event.getType() == 4) {
            app.isTradeLogin = false;
            updateLoginViews();
            EventBus.getDefault().removeStickyEvent(event);
        }
    }

    /**
     * Dispatches replies while visible. what -100, 102 and 106 end a query: an empty holding
     * result for arg1 218, otherwise a dispose for the matching arg1/arg2. what 100 carries data,
     * routed by arg1 and arg2.
     */
    @Override
    public void handleResponse(Message message) {
        L.i(logTag4, "what:" + message.what + " arg1:" + message.arg1);
        if (isHidden()) {
            return;
        }
        switch (message.what) {
            case -100:
            case 102:
            case 106:
                if (message.arg1 == 218) {
                    // A failed holding query passes a freshly created MDBF, so
                    // handleOptionPositions clears optionList and newData and resets length from
                    // its record count.
                    handleOptionPositions(new MDBF());
                } else if (message.arg1 == 226) {
                    disposeQuery();
                } else if (message.arg1 == 114 && message.arg2 == 16) {
                    disposeOrderQuery();
                } else if (message.arg2 == 18 && message.arg1 == 16) {
                    disposeLogin();
                }
                break;
            case 100:
                if (message.arg1 == 7 && message.arg2 == 16) {
                    // Header account values; the message object is cast without a type check.
                    updateProfitValues((MDBFNew)message.obj);
                } else if (message.arg1 == 218) {//个股持仓数据
                    if (message.obj instanceof MDBF) {
                        handleOptionPositions((MDBF) message.obj);
                    }
                } else if (message.arg1 == 252) {
                    // One reply per held contract, chained. handleOptionPositions sets length to n
                    // and requests position n-1. Each reply decrements length and requests
                    // position length-1. With n=3 the requests go to indices 2, 1 and 0, and the
                    // third reply brings length to 0, which triggers the save and expiry check.
                    if (message.obj instanceof MDBF && isOptionQrySucc) {
                        length--;
                        MDBF mdbf = (MDBF) message.obj;
                        OptionInfo stockBean = new OptionInfo();
                        stockBean.hydm = mdbf.getString(20);
                        stockBean.zqdm = mdbf.getString(28);//期权代码
                        stockBean.zqmc = mdbf.getString(29);//期权名称
                        // An empty strike is stored as 0 so Double.parseDouble never sees empty
                        // text.
                        if (TextUtils.isEmpty(mdbf.getString(27))) {
                            stockBean.xqj = 0;
                        } else {
                            stockBean.xqj = Double.parseDouble(mdbf.getString(27));//行权价
                        }
                        stockBean.market = mdbf.getInt(7);
                        stockBean.type = "C".equals(mdbf.getString(23)) ? 0 : 1;//类别 ，0是c，1是p
                        newData.add(stockBean);
                        int index = length - 1;
                        L.i(stockBean + " index:" + index);
                        if (index > -1) {
                            PositionInfo position = optionList.get(index);
                            sendTradeRequest(position.tradeMarket, position.hydm, position.gdzh);
                        }
                        // Last reply: turning the gate off stops further 252 handling and chain
                        // requests until logout resets it. Positions and contract details are then
                        // saved and read back as reminder rows.
                        if (length == 0) {
                            isOptionQrySucc = false;
                            mSqliteOperation.setOptionList(newData);
                            mSqliteOperation.setPositionList(optionList);
                            ArrayList<ItemInfo> dataList = mSqliteOperation.queryMyQq(app.isTradeLogin);
                            showExpireRemind(dataList);
                        }
                    }

                } else if (message.arg1 == 226) {
                    // Builds one OrderQueryInfo per record, releases queryDisposable and saves the
                    // list while the order gate is on.
                    if (message.obj instanceof MDBF && isOrderQrySucc) {
                        MDBF mdbf = (MDBF) message.obj;
                        List<OrderQueryInfo> orderList = new ArrayList<>();
                        OrderQueryInfo stockBean;
                        int count = mdbf.getRecordCount();
                        for (int i = 0; i < count; i++) {
                            mdbf.moveToRow(i);
                            stockBean = new OrderQueryInfo();
                            stockBean.hydm = mdbf.getString(20);//合约代码
                            stockBean.hyName = mdbf.getString(22);//合约名称
                            stockBean.hyType = mdbf.getString(23);//合约类型
                            stockBean.cjDate = mdbf.getString(53);
                            orderList.add(stockBean);
                        }
                        disposeQuery();
                        mSqliteOperation.setOrderQueryList(orderList);
                        return;
                    }
                } else if (message.arg1 == 114 && message.arg2 == 16) {//组合查询
                    if (message.obj instanceof MDBFNew) {
                        handleGroupPositions((MDBFNew) message.obj);
                    }
                } else if (108 == message.arg2 && message.arg1 == 152) {
                    MDBFNew mdbf = (MDBFNew) message.obj;
                    String accessToken = mdbf.getString(1865);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("accessToken", accessToken);
                        object.put("acctCode", app.qqAccountInfo.mBasicInfo.ZJZH);
                        String encrypt = AesUtil.encrypt(object.toString());
                        String md5Result = MD5Util.toMD5(encrypt);
                        String TOKEN_VALUE = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", encrypt, md5Result);
                        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                        intent.putExtra("from_where", "from_qq");
                        intent.putExtra("title", getString(R.string.txt_rise_check));
                        intent.putExtra("TOKEN_VALUE", TOKEN_VALUE);
                        intent.putExtra("ini_url", app.mConfigInfo.getRiskCheckUrl());
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }

                } else if (message.arg2 == 18 && message.arg1 == 16) {
                    if (message.obj instanceof MDBFNew && isHBYGDcgQuery) {
                        MDBFNew mdbf = (MDBFNew) message.obj;
                        String retInfo = mdbf.getString(559);
                        L.i(logTag4, "[18,16]返回数据 retInfo:" + retInfo);
                        mSqliteOperation.addWarning(retInfo);
                        groupIndex--;
                        int index = groupIndex - 1;
                        if (index > -1) {
                            app.mTradeqqNet.sendRequest18_16(app.qqAccountInfo.mBasicInfo.ZJZH, app.qqAccountInfo.mBasicInfo.PassWord, app.qqAccountInfo.gdzhList.get(index).gdzh);
                        }
                        if (groupIndex == 0) {
                            disposeLogin();
                        }
                        return;
                    }
                } else if (message.arg1 == 36) {
                    if (message.obj instanceof List) {
                        List<StockInfo> stockInfos = (List<StockInfo>) message.obj;
                        if (stockInfos.isEmpty()) {
                            updateProfitLabels();
                            break;
                        }
                        if (stockInfos.get(0) != null && stockInfos.get(0).pageId == pageIdOption) {
                            //收到数据后，扫描后存入，需要的地方可以去取。
                            for (PositionInfo info : optionList) {
                                StockInfo stock = findMatchingStock(stockInfos, info);
                                if (stock != null) {
                                    info.dqDate = String.valueOf(stock.dqDate);
                                }
                            }
                            disposePositionQuery();
                            updatePositionProfit(stockInfos);
                        } else if (stockInfos.get(0) != null && stockInfos.get(0).pageId == pageIdGroup && isGroupQrySucc) {
                            // A combination takes the expiry date of whichever leg code matches a
                            // quote, with LegCode1 checked first. Null entries and quotes without
                            // a code are skipped.
                            for (GroupPositionInfo groupPositionInfo : mGroupPositionInfos) {
                                for (StockInfo stockBean : stockInfos) {
                                    if (groupPositionInfo == null || stockBean == null) {
                                        continue;
                                    }
                                    if (StringUtils.isEmpty(stockBean.zqdm)) {
                                        continue;
                                    }
                                    if (!StringUtils.isEmpty(groupPositionInfo.LegCode1) && TextUtils.equals(stockBean.zqdm, groupPositionInfo.LegCode1)) {
                                        groupPositionInfo.dqDate = stockBean.dqDate;
                                    } else if (!StringUtils.isEmpty(groupPositionInfo.LegCode2) && TextUtils.equals(stockBean.zqdm, groupPositionInfo.LegCode2)) {
                                        groupPositionInfo.dqDate = stockBean.dqDate;
                                    }
                                }
                            }
                            // Saves the combinations with their dates and then releases
                            // orderDisposable.
                            mSqliteOperation.setGroupPositionList(mGroupPositionInfos);
                            disposeOrderQuery();
                        }
                    }
                }
                break;

        }
    }


    /**
     * Rebuilds optionList from the holding reply and starts two follow-ups: a quote request tagged
     * pageIdOption for every contract, and the contract-info chain from the last position. With no
     * records, only the 盈亏 header value is reset to 0.00. Returns without changes when the
     * fragment is detached.
     */
    private void handleOptionPositions(MDBF mdbf) {
        if (getActivity() == null) {
            return;
        }
        PositionInfo stockBean;
        List<StockInfo> list = new ArrayList<>();
        optionList.clear();
        newData.clear();
        int recNum = mdbf.getRecordCount();
        L.i(logTag4, "recNum:" + recNum);
        length = recNum;
        int index = 0;
        // No positions: the first value view whose label contains 盈亏 is set to 0.00.
        if (recNum == 0) {
            for (TextView view : valueViews) {
                String label = labelNames.get(index);
                if (label.contains("盈亏")) {
                    view.setText("0.00");
                    break;
                }
                index++;
            }
        } else {
            for (int i = 0; i < recNum; i++) {
                mdbf.moveToRow(i);
                stockBean = new PositionInfo();
                stockBean.tradeMarket = mdbf.getInt(7);//市场
                stockBean.gdzh = mdbf.getString(5);
                stockBean.zjzh = mdbf.getString(1);//账号
                stockBean.hyName = mdbf.getString(22);//合约名称
                stockBean.hydm = mdbf.getString(20);//合约代码
                stockBean.typeName = mdbf.getString(27);//买卖方向
                stockBean.kysl = mdbf.getString(31);//可卖（平）数量
                stockBean.fdyk = mdbf.getString(32);//浮动盈亏
                stockBean.typeName = mdbf.getString(27);//买卖方向
                stockBean.isHasPosition = true;
                stockBean.num = mdbf.getString(34);//数量
                stockBean.hyType = mdbf.getString(23);//合约类型
                stockBean.bdFlag = mdbf.getInt(28);//备兑标识
                stockBean.bdName = mdbf.getString(29);//备兑名称
                stockBean.bdNum = mdbf.getString(54);//可备兑
                stockBean.sjcc = mdbf.getString(34);//数量
                stockBean.cjsz = mdbf.getString(35);//成交市值
                stockBean.CBJ = mdbf.getString(40);//成本均价
                stockBean.bzj = mdbf.getString(33);//保证金
                stockBean.xqyk = mdbf.getString(52);
                stockBean.totalloss = mdbf.getString(37);//总盈亏
                stockBean.drpcyk = mdbf.getString(38);//当日盈亏
                stockBean.ljpcyk = mdbf.getString(39);//累积盈亏
                stockBean.buyCb = mdbf.getString(36);
                stockBean.type = mdbf.getInt(26);//买卖方向 0代表买入，1代表卖出
                stockBean.xj = mdbf.getString(41);
                stockBean.nowPrice = mdbf.getString(41);
                stockBean.ccjj = mdbf.getString(48);//持仓均价

                optionList.add(stockBean);
                StockInfo reqInfo = new StockInfo();
                reqInfo.zqdm = stockBean.hydm;
                // Trade market 1 maps to quote market 18; any other value maps to 19.
                reqInfo.market = (byte) (stockBean.tradeMarket == 1 ? 18 : 19);
                list.add(reqInfo);
            }
            SqliteOperation.getInstance(getActivity()).setPositionList(optionList);
            requestHqData(list, pageIdOption);
            // Starts the 252 chain from the last position, index recNum-1; each reply then walks
            // one index down.
            PositionInfo lastPosition = optionList.get(recNum - 1);
            sendTradeRequest(lastPosition.tradeMarket, lastPosition.hydm, lastPosition.gdzh);
        }
        // Releases the position query when there are no records or the list size differs from
        // recNum.
        if (optionList == null || optionList.isEmpty() || optionList.size() != recNum) {
            disposePositionQuery();
        }
    }


    /**
     * Main-thread bridge: replies posted as ResponseEvent reach handleResponse, and events without
     * a message are dropped.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getMessage() != null) {
            handleResponse(event.getMessage());
        }
    }


    /**
     * Highlights the dot for the selected page and resets every other dot.
     */
    private class MyPagerListener implements ViewPager.OnPageChangeListener {

        private List<ImageView> dots;

        private MyPagerListener(List<ImageView> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int pos) {
            for (int i = 0; i < dots.size(); i++) {
                if (i == pos) {
                    dots.get(i).setImageResource(R.drawable.dot_select);
                } else {
                    dots.get(i).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * Serves prebuilt page views. instantiateItem adds the stored view and returns it as the page
     * key, so isViewFromObject is an identity check. destroyItem only removes the view from the
     * container, and the same view is added again later.
     */
    private class MyPagerAdapter extends PagerAdapter {
        private List<View> views;

        @Override
        public int getCount() {
            return views.size();
        }

        private MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

    }

    /**
     * In flavor 75 SDK mode, checks quote connection 2 before opening a page. If connected, the
     * page opens at once. If not, and no init is pending, it shows progress, initialises quote
     * data, and on success waits on a pool thread (1000 ms for priType 0, 500 ms otherwise) before
     * opening. A tap while init is pending only clears isInitHq after 2 s. Other modes open
     * directly.
     */
    final void navigateFunction(int priType) {
        if (app.openFlavor == 75 && app.isSdk) {
            connectHqServers(false);
            boolean isConnected = NettyManager.getInstance().isConnected(2);
            if (!isConnected) {
                if (!isInitHq) {//默认为false，加个变量来控制，避免当请求没好的时候多次出发。
                    isInitHq = true;
                    L.d("正在初始化数据,请稍等...");
                    showProgress("正在初始化数据,请稍等...");
                    QLOptionsSDK.getInstance().initHqData(new QLOptionsSDK.HqIsLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    if (priType == 0) {
                                        SystemClock.sleep(1000);
                                    } else {
                                        SystemClock.sleep(500);
                                    }
                                    isInitHq = false;
                                    dismissProgress();
                                    openFunctionPage(priType);
                                }
                            });
                        }

                        @Override
                        public void onLoginFail(String errMsg) {
                            showToastMsg("行情初始化数据失败");
                            isInitHq = false;
                            dismissProgress();
                        }
                    });

                } else {
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(2000);
                            isInitHq = false;
                        }
                    });
                }
            } else {
                openFunctionPage(priType);
            }
        } else {
            openFunctionPage(priType);
        }
    }

    /**
     * Maps priType 0–14 to a page; other values only set isJumpToQQPage. Cases 0, 8, 9 and 12 pass
     * isFromHuaRongTradePage=true. Case 1 saves a ZxStockInfo with market 18 as JSON under hyinfo
     * in SPUtils before opening contract selection.
     */
    private void openFunctionPage(int priType) {
        isJumpToQQPage = true;
        switch (priType) {
            case 0:
                Postcard postcard = ARouterUtils.build("/hq/activity/QQBDActivity");
                postcard.withBoolean("isFromHuaRongTradePage", true);
                ARouterUtils.navigate(postcard);
                break;
            case 1:
                Intent intent = new Intent(getActivity(), ChooseContractActivity.class);
                ZxStockInfo infoBean = new ZxStockInfo();
                int combineKey = 18;
                infoBean.market = (byte) combineKey;
                SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(infoBean));
                startActivity(intent);
                break;
            case 2://撤单
                startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
                break;
            case 3://查询
                startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
                break;
            case 4://持仓
                startActivity(new Intent(getActivity(), OptionsOpenActivityNew.class));
                break;
            case 5://行权
                startActivity(new Intent(getActivity(), ExerciseActivity.class));
                break;
            case 6://锁定解锁
                startActivity(new Intent(getActivity(), LockUnlockActivity.class));
                break;
            case 7://转账
                openTransferPage();
                break;
            case 8:
                intent = new Intent(getActivity(), ImportantNoticeActivity.class);
                intent.putExtra("isFromHuaRongTradePage", true);
                startActivity(intent);
                break;
            case 9:
                postcard = ARouterUtils.build("/hq/activity/BDZSActivity");
                postcard.withBoolean("isFromHuaRongTradePage", true);
                ARouterUtils.navigate(postcard);
                break;
            case 10:
                startActivity(new Intent(getActivity(), GroupDepositActivity.class));
                break;
            case 11:
                startActivity(new Intent(getActivity(), HeBinExerciseActivity.class));
                break;
            case 12://合约筛选
                postcard = ARouterUtils.build("/hq/activity/HybjActivity");
                postcard.withBoolean("isFromHuaRongTradePage", true);
                ARouterUtils.navigate(postcard);
                break;
            case 13://策略交易
                startActivity(new Intent(getActivity(), QLPolicySelectActivity.class));
                break;
            case 14://资金详情
                intent = new Intent(getActivity(), MoneyDetailActivity.class);
                intent.putExtra("query_type", "opt_银衍资金表");
                intent.putExtra("is_stock", false);
                startActivity(intent);
                break;
        }

    }

    /**
     * 获取token并登录期权交易，成功后打开对应功能
     *
     * @param funcType 登录成功后要打开的功能
     */
    private void requestTokenThenOpen(int funcType) {
        QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
            @Override
            public void tokenCallBack(String token) {
                QLOptionsSDK.getInstance().setTokenValue(token);
                if (!StringUtils.isEmpty(token)) {
                    showLoginTimeout();
                    QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QLOptionsSDK.QqTradeLoginListener() {
                        @Override
                        public void onLoginSuccess() {
                            if (funcType == 0) {
                                refreshTradeData();
                            } else if (funcType == 1) {
                                navigateFunction(13);
                            } else if (funcType == 2) {
                                navigateFunction(11);
                            } else if (funcType == 3) {
                                navigateFunction(1);
                            } else if (funcType == 4) {
                                navigateFunction(2);
                            } else if (funcType == 5) {
                                navigateFunction(3);
                            } else if (funcType == 6) {
                                navigateFunction(4);
                            } else if (funcType == 7) {
                                navigateFunction(5);
                            } else if (funcType == 8) {
                                navigateFunction(6);
                            } else if (funcType == 9) {
                                navigateFunction(7);
                            } else if (funcType == 10) {
                                navigateFunction(10);
                            } else if (funcType == 14) {
                                navigateFunction(14);
                            }
                            new Thread() {
                                @Override
                                public void run() {

                                }
                            }.start();
                        }

                        @Override
                        public void onLoginFail(String errMsg) {
                            showErrorDialog("登录期权交易失败:" + errMsg);
                            updateLoginState(false);
                        }
                    });

                } else {
                    showErrorDialog("登录期权交易失败:无token值");
                }
            }
        });
    }

    /**
     * Opens transfer with BankTrans_Stock=true through the hosting activity, so it requires the
     * fragment to be attached.
     */
    private void openTransferPage() {
        Intent intent = new Intent(getActivity(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        getActivity().startActivity(intent);
    }

    /**
     * 开启间隔请求
     */
    public void startPeriodicQuery() {
        RxTimer.interval(0, RxTimer.TimeDelay.getTimeRefreshPeriod(), () -> {
            queryAccountInfo();//查询风险率等信息
            scheduleHoldingQuery();
        });
    }

    /**
     * 查询信息
     */
    public void queryAccountInfo() {
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler((Handler) null);
            app.mTradeqqNet.sendTradeRequest16_7(tradeBaseBean);
        }
    }

    /**
     * 查询持仓股票信息
     */
    public void scheduleHoldingQuery() {
        if (app.mConfigInfo.isCalcTotalProfit()) {
            RxTimer.timer2(200, () -> {
                queryStockHoldings();
            });
        }
    }


    /**
     * 个股持仓查询
     */
    public void queryStockHoldings() {
        L.i(logTag4, "[146,218] 个股持仓查询");
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.sendPositionRequest218(tradePosition);
        }
    }

    /**
     * 初始化行情长连接
     */
    private void connectHqServers(boolean needInit) {
        if (!QLOptionsSDK.getInstance().isInitSDK) {
            //建立行情长连接
            mPresenter = new CertLoginPresenter(this, getLifecycle());
            mPresenter.connectNetty();
        }
        if(app.mHqNet == null || !((OptHqNettyNet) app.mHqNet).isConnected()){
            app.mHqNet = NettyManager.getInstance().getHqNet();
        }
        if(app.mHqNet1 == null || !((OptHqNettyNet) app.mHqNet1).isConnected()){
            app.mHqNet1 = NettyManager.getInstance().getHqNet1();
        }
        if(app.mHqNet2 == null || !((OptHqNettyNet) app.mHqNet2).isConnected()){
            app.mHqNet2 = NettyManager.getInstance().getHqNet2();
        }
        RxTimer.timer2(500, () -> {
            TradeUtil.setTxbjMenu();

            if (app.mTMenu == null || app.mTMenu.menuList.isEmpty()) {
                RequestTmenuInfor.getInstance(context).start();
            }
            if (needInit && !QLOptionsSDK.getInstance().isLoaded105Data && app.isSdk) {
                QLOptionsSDK.getInstance().initHqData(null);
            }
        });
    }

    /**
     * Returns early when there are no quotes or no header values. When position profit is computed
     * locally, each matching position is recomputed. Buy side (type 0):
     * fdyk=(now−cost)×count×VOLUNIT. Other side: fdyk=(cost−now)×count×VOLUNIT, with cjsz made
     * negative. The total then goes to the 盈亏 header as in updateProfitLabels.
     */
    private void updatePositionProfit(List<StockInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        if (valueNames.isEmpty()) {
            return;
        }
        if (app.mConfigInfo.isCalcPositionProfit()) {
            for (PositionInfo positionbean : optionList) {
                StockInfo accbean1 = findMatchingStock(list, positionbean);
                if (accbean1 != null) {
                    positionbean.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(accbean1);
                    try {
                        // A missing or non-positive num gives fdyk and cjsz of 0. Unparseable num
                        // text throws, and the exception is logged, leaving that position
                        // unchanged.
                        if (!TextUtils.isEmpty(positionbean.num) && (Integer.parseInt(positionbean.num) > 0)) {
                            int count = Integer.parseInt(positionbean.num);
                            double nowPrice = NumberUtil.parseDouble(positionbean.nowPrice);
                            double cbjValue = NumberUtil.parseDouble(positionbean.CBJ);
                            short volunit = accbean1.VOLUNIT;
                            double processedFdyk;
                            double cjsz;
                            // Example: 2 lots, cost 0.10, now 0.15, VOLUNIT 10000. Type 0 gives
                            // fdyk 1000 and cjsz 3000; the other side gives fdyk −1000 and cjsz
                            // −3000.
                            if (positionbean.type == 0) {
                                processedFdyk = (nowPrice - cbjValue) * count * volunit;
                                cjsz = nowPrice * count * volunit;
                            } else {
                                processedFdyk = (cbjValue - nowPrice) * count * volunit;
                                cjsz = nowPrice * count * volunit;
                                if (cjsz > 0) {
                                    cjsz = -1 * cjsz;
                                }
                            }
                            positionbean.fdyk = String.valueOf(processedFdyk);
                            positionbean.cjsz = String.valueOf(cjsz);
                        } else {
                            positionbean.fdyk = "0";
                            positionbean.cjsz = "0";
                        }
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }
        if (app.mConfigInfo.isCalcTotalProfit()) {
            double allFdyk = 0;
            try {
                for (PositionInfo bean : optionList) {
                    allFdyk += NumberUtil.parseDouble(bean.fdyk);
                }
                L.d(logTag4, "allFdyk:" + allFdyk);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            int index = 0;
            for (TextView view : valueViews) {
                String label = labelNames.get(index);
                if (label.contains("盈亏")) {
                    view.setText(NumConverter.getDoubleValue2String(allFdyk, 2));
                    break;
                }
                index++;
            }
        }

    }

    /**
     * Fills the header from the account reply. The risk field is checked first. Each configured
     * key shows its value, with an empty value shown as 0.00. A 盈亏 value is not written when total
     * profit is computed locally, because the local total is written there. Indexes past six views
     * are skipped. Returns when detached.
     */
    private void updateProfitValues(MDBFNew mdbf) {
        if (getActivity() == null) {
            return;
        }
        valueNames.clear();
        String riskStatisticsValue = mdbf.getString(riskFieldKey);
        checkRiskAlert(riskStatisticsValue);
        int index = 0;
        for (Integer key : fieldKeys) {
            String content = mdbf.getString(key);
            if (TextUtils.isEmpty(content)) {
                content = "0.00";
            }
            valueNames.add(content);
            String label = labelNames.get(index);
            if ((!label.contains("盈亏") || !app.mConfigInfo.isCalcTotalProfit()) && index < valueViews.size()) {
                valueViews.get(index).setText(content);
            }
            index++;
        }
    }

    /**
     * Parses the risk value as a percentage string ("105%" gives 105) or as a ratio ("1.05" gives
     * 105). Above 100 it shows a warning at most once per day, tracked by ssfxd_tip_date and
     * ssfxd_tip in SPUtils. Non-numeric text throws NumberFormatException to the caller.
     */
    private void checkRiskAlert(String riskStatistics) {
        if (TextUtils.isEmpty(riskStatistics)) {
            return;
        }
        // With no stored date the default is today, so the first ever check goes through the
        // same-day branch.
        int ssfxdTipDate = SPUtils.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
        boolean ssfxdTip = SPUtils.getInstance(context).getBoolean("ssfxd_tip");
        float riskRatio = 0;
        if (!TextUtils.isEmpty(riskStatistics)) {
            if (riskStatistics.contains("%")) {
                riskRatio = Float.parseFloat(riskStatistics.substring(0, riskStatistics.length() - 1));
            } else {
                riskRatio = Float.parseFloat(riskStatistics) * 100;
            }
            L.i(logTag4, "实时风险度===" + riskRatio);
        }
        // New day: warn once and store today. Same day: warn only while ssfxd_tip is still false,
        // then set it, which leaves later warnings to the new-day branch.
        if (ssfxdTipDate != Integer.parseInt(DateUtils.getCurDate())) {
            if (riskRatio > 100) {
                showErrorDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        } else {
            if (!ssfxdTip) {
                if (riskRatio > 100) {
                    showErrorDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                    SPUtils.getInstance(context).putBoolean("ssfxd_tip", true);
                    SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
                }
            }
        }
    }

    /**
     * 请求行情
     */
    private void requestHqData(List<StockInfo> stockBeans, int pageId) {
        List<Integer> fieldList = new ArrayList<>();
        fieldList.add(10);//行使价
        fieldList.add(30);//合约简称
        fieldList.add(19);//合约类型
        fieldList.add(11);//最新价
        fieldList.add(5);//最高
        fieldList.add(3);//开盘
        fieldList.add(4);//最低
        fieldList.add(32);//收盘价
        //希腊字母开始
        fieldList.add(9);//理论价
        fieldList.add(2);//隐含波动率
        fieldList.add(170);
        fieldList.add(188);
        fieldList.add(72);
        fieldList.add(73);
        fieldList.add(163);
        //希腊字母结束
        fieldList.add(189);
        fieldList.add(160);//交割日
        QlMobileApp app = this.app;
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(null);
            HqNetProcess.requestStockQuotes(app.mHqNet, stockBeans, fieldList, pageId);
        }
    }

    /**
     * Returns the first quote whose zqdm equals the position's hydm. Returns null when none
     * matches, or when the position or its code is empty, in which case every item is skipped.
     */
    private StockInfo findMatchingStock(List<StockInfo> list, PositionInfo positionbean1) {
        for (StockInfo stockBean : list) {
            if (positionbean1 == null || StringUtils.isEmpty(positionbean1.hydm)) {
                continue;
            }
            if (StringUtils.isEmpty(stockBean.zqdm)) {
                continue;
            }
            if (TextUtils.equals(positionbean1.hydm, stockBean.zqdm)) {
                return stockBean;
            }
        }
        return null;
    }

    /**
     * 显示到期提醒
     */
    private void showExpireRemind(ArrayList<ItemInfo> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        if (dataList.size() == 1 || !isExpireRemind) {
            return;
        }
        boolean reminderNeeded = false;
        for (ItemInfo info : dataList) {
            if (info.label.contains("购") || info.label.contains("沽") || info.label.contains("欠")) {
                reminderNeeded = true;
                break;
            }
        }
        if (!reminderNeeded) {
            return;
        }
        // The gate is cleared before showing, so later 252 chains in the same session do not open
        // the dialog again.
        isExpireRemind = false;
        expireDialog.show();
        expireAdapter.replaceAll(dataList);
    }

    /**
     * 查询持仓合约信息
     */
    private void sendTradeRequest(int marketType, String stockCode, String shareholderCode) {
        if (!isOptionQrySucc) {
            return;
        }
        QlMobileApp mobileApp = app;
        if (mobileApp == null || mobileApp.mTradeqqNet == null) {
            return;
        }
        mobileApp.mTradeqqNet.setHandler((Handler) null);
        mobileApp.mTradeqqNet.sendSignedRequest(mobileApp.qqAccountInfo.mBasicInfo.ZJZH, marketType, stockCode, shareholderCode);
    }

    /**
     * Rebuilds mGroupPositionInfos from the combination reply, numbering rows from 1. Requests
     * quotes tagged pageIdGroup for one leg per combination: LegCode1, or LegCode2 when the first
     * is empty. With no rows, orderDisposable is released instead.
     */
    private void handleGroupPositions(MDBFNew mdbf) {
        GroupPositionInfo groupPositionInfo;
        mGroupPositionInfos.clear();
        List<StockInfo> list = new ArrayList<>();
        int recNum = mdbf.getRecordCount();
        String value;
        for (int i = 0; i < recNum; i++) {
            mdbf.moveToRow(i);
            groupPositionInfo = new GroupPositionInfo();
            groupPositionInfo.xuhao = i + 1;
            groupPositionInfo.comboName = mdbf.getString(397);
            groupPositionInfo.market = mdbf.getInt(22);
            groupPositionInfo.comboCode = mdbf.getString(1767);
            groupPositionInfo.LegDirect1 = mdbf.getInt(1770);//买卖方向
            groupPositionInfo.LegCode1 = mdbf.getString(1769);
            groupPositionInfo.LegName1 = mdbf.getString(1729);
            groupPositionInfo.LegType1 = mdbf.getString(1727);

            groupPositionInfo.LegDirect2 = mdbf.getInt(1700);//买卖方向
            groupPositionInfo.LegCode2 = mdbf.getString(1771);
            groupPositionInfo.LegName2 = mdbf.getString(1734);
            groupPositionInfo.LegType2 = mdbf.getString(1732);

            groupPositionInfo.kysl = mdbf.getString(212);
            groupPositionInfo.comboId = mdbf.getString(1768);
            mGroupPositionInfos.add(groupPositionInfo);
            StockInfo reqInfo = new StockInfo();
            value = groupPositionInfo.LegCode1;
            if (!StringUtils.isEmpty(value)) {
                reqInfo.zqdm = groupPositionInfo.LegCode1;
            } else {
                reqInfo.zqdm = groupPositionInfo.LegCode2;
            }
            // Market 1 becomes 18 and 2 becomes 19; any other value is passed through unchanged.
            int marketValue = groupPositionInfo.market;
            if (marketValue == 1) {
                marketValue = 18;
            } else if (marketValue == 2) {
                marketValue = 19;
            }
            reqInfo.market = (byte) marketValue;
            list.add(reqInfo);
        }
        if (!list.isEmpty()) {
            requestHqData(list, pageIdGroup);
        } else {
            disposeOrderQuery();
        }
    }



}
