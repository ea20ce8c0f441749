/*
 * Runs the options trading home screen: a summary panel of account figures, a menu of trade
 * functions built from config, and a notice dialog fed by a chain of network queries. Summary
 * labels and response field keys come from the trade INI config. Each reply fills sgList, which is
 * shown through parallel label and value view lists, and a checkbox swaps in a masked copy of the
 * panel. Requests go out through app.mTradeqqNet and app.mHqNet and come back as Messages to
 * handleResponse, where each reply type sends the next request: funds and orders, group positions
 * and their quotes, per-holder warnings, then risk or exercise notices, then the dialog. onResume
 * starts an interval poll for summary and positions and arms one-shot fallback timers for each
 * step, which the refresh* helpers cancel when a reply reaches that step first; static flags
 * switch the chain off once notices have been shown, and loginOut turns it back on.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.IntroductoryMoneyActivityNew;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.ModfiyPwdActivity;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.OptionsCancelActivity;
import com.brisavex.common.activity.OptionsCustomerStatementActivity;
import com.brisavex.common.activity.OptionsOpenActivityNew;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.PurchaseLimitApplicationActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.yun.activity.YunWebActivity;
import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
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
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.login.LoginEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.OptElectronicSignatureAgreementActivity;
import com.sellalia.main.activity.OtherWebViewPageActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.QqZhhtService;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.sdx.SDXManageActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.WaterMarkUtil;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.disposables.Disposable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TradeOptionsFragment extends BaseFragment implements View.OnClickListener, ICertView, CompoundButton.OnCheckedChangeListener {

    private final static String TAG = TradeOptionsFragment.class.getSimpleName();
    /**
     * isFirst and the refresh* flags are static, so every instance and every recreation of this
     * fragment shares them; refreshFalse clears them all while logged in and loginOut sets them
     * back to true. Each refresh* flag gates one step of the query chain, both where onResume arms
     * its fallback timer and where handleResponse accepts its reply.
     */
    private static boolean isFirst = true;
    private static boolean refreshFunds = true;
    private static boolean refreshGroup = true;
    private static boolean refreshGdzh = true;
    private static boolean refreshPos = true;
    private static boolean refreshWt = true;
    private static boolean refreshNotice = true;
    /**
     * Pending one-shot fallback for reqLogin armed in onResume; refreshLogin disposes it before
     * calling reqLogin directly, so a reply-driven request is not followed by a second one when
     * the timer fires.
     */
    private Disposable mLoginTimer;
    /**
     * Pending 25 second fallback that shows stored notices; resetNoticeTimer disposes it when the
     * chain reaches the notice step on its own.
     */
    private Disposable noticeTimer;
    /**
     * Watermark view, created once by initWaterMark and afterwards only shown or hidden.
     */
    private View pushView;

    private ImageView iv_icon;
    private ListView mListView;
    private TextView tv_customer;
    private QuickAdapter mAdapter;
    private TextView tv_account;
    private Dialog dialog;
    private TextView tv_manage;
    private CheckBox checkbox_pwd;
    private TextView tv_order;
    private TextView tv_cancelOrder;
    private TextView tv_position;
    private TextView tv_lock;
    private TextView tv_query;
    private Button btn_unLogin;

    /**
     * Trade INI config; refreshData sets it to null so the next initConfig fetches it again from
     * app.getTradeCfg().
     */
    private MIniFile mCfg;
    private LinearLayout ll_content;
    private LinearLayout ll_zjxq, ll_zjxq_1;

    /**
     * tnList holds the menu labels that renderMenu turns into rows; cnList keeps a second field of
     * each menu entry in the same order.
     */
    private ArrayList<String> tnList;
    private ArrayList<String> cnList;
    /**
     * Response field key of the summary item whose label contains "风险度"; checkRiskTip reads this
     * key from every summary reply.
     */
    private int riskIndex;

    private TextView checkProfitFundQuery;
    private SqliteOperation sqliteOperation;

    private CertLoginPresenter certPresenter;
    /**
     * Fallback for fundQuery, disposed by refreshFundInfo.
     */
    private Disposable mAccountTimer;
    /**
     * Fallback for fundQueryGDZH, disposed by refreshGdzhQuery.
     */
    private Disposable gdzhTimer;
    /**
     * Fallback for fundQueryGroup, disposed by refreshGroupFundInfo.
     */
    private Disposable groupTimer;
    /**
     * Fallback for reqGDZH on pageType 73, disposed by refreshGDZH.
     */
    private Disposable posTimer;

    /**
     * tv_zzc_ys and tv_sgs are the label and value views of the plain summary panel; the _0 lists
     * are the same slots in the masked panel, whose values are always set to "****". initData
     * fills all four lists together, so index i in each of them matches index i in dhList, fnList
     * and sgList.
     */
    private final List<TextView> tv_zzc_ys = new ArrayList<>();
    private final List<TextView> tv_sgs = new ArrayList<>();
    private final List<TextView> tv_zzc_ys_0 = new ArrayList<>();
    private final List<TextView> tv_sgs_0 = new ArrayList<>();
    /**
     * Per summary slot: fnList holds the response field key, dhList the label and sgList the text
     * currently shown; initConfig fills them in config order.
     */
    private final List<Integer> fnList = new ArrayList<>();
    private final List<String> dhList = new ArrayList<>();
    private final List<String> sgList = new ArrayList<>();

    /**
     * Positions from the last 218 reply; processPos rebuilds the list, and the quote, option-info
     * and profit steps update its entries in place.
     */
    private List<PositionInfo> mPositionInfoList = new ArrayList<>();
    /**
     * Sum of every position's fdyk, recomputed on each cptStockFdyk pass.
     */
    private double positionFloatTotal = 0.0;
    /**
     * Raw strings from the last processAccountSummary reply, each stored as "0" when the field is
     * empty; getZongZiChan adds five of them.
     */
    private String cash_balance = "0";
    private String market_value = "0";
    private String total = "0";
    private String dongjie = "0";
    private String positionFloat = "0";
    private String zhongjinDouble = "0";
    /**
     * Option-info replies still awaited. processPos sets it to the number of positions and each
     * 252 reply lowers it by one, so 0 marks the end of that chain; -1 means no chain has started
     * yet.
     */
    private int mTotal = -1;
    private final List<OptionInfo> mOptionList = new ArrayList<>();
    /**
     * Tags sent with a quote request and echoed in each returned StockInfo.pageId, so the arg1 36
     * handler can tell position quotes (50) from group quotes (51).
     */
    private int stockDetailPageId = 50;
    private int groupDetailPageId = 51;
    private final List<GroupPositionInfo> groupPositionList = new ArrayList<>();
    /**
     * Holder-account warning replies still awaited; counts down the same way mTotal does.
     */
    private int gdzhKeySize = 0;
    /**
     * Last notice list accepted by initLocalWtData, kept so onResume can show it again; loginOut
     * clears it.
     */
    private ArrayList<ItemInfo> tList = new ArrayList<>();
    /**
     * False while paused or hidden; initLocalWtData only pops the dialog while this is true.
     */
    private boolean isDisplays = true;
    /**
     * Last non-empty quote list; the end of the option-info chain copies prices from it onto the
     * positions.
     */
    private List<StockInfo> mStockHQList = new ArrayList<>();


    /**
     * With no menu labels the method returns before removeAllViews, so rows rendered earlier stay.
     * Otherwise ll_content is rebuilt from scratch, one inflated row per label with its list index
     * as view id, and clicks go to MyOnClickListener, which dispatches on the label text.
     */
    private void renderMenu() {
        if (tnList == null || tnList.isEmpty()) {
            return;
        }
        ll_content.removeAllViews();
        int i = 0;
        for (String item : tnList) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            inflate.setId(i);
            ((TextView) inflate.findViewById(R.id.tv_name)).setText(item);
            inflate.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(item));
            ll_content.addView(inflate);
            i++;
        }
    }

    private void openSDX() {
        // The catch logs any failure, including a null getActivity() when the fragment is
        // detached.
        try {
            Intent intent = new Intent(getActivity(), SDXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            bundle.putString("title_name", "适当性管理");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void openDBSX() {
        // Opens the screen through the router by path, marking the caller with from_where
        // "from_qq" and token_flag "1"; the title is the same string resource that
        // MyOnClickListener matches.
        Intent intent = new Intent();
        intent.putExtra("from_where", "from_qq");
        intent.putExtra("token_flag", "1");
        intent.putExtra("title", getString(R.string.txt_sdx_dbsx));
        ARouterUtils.navigate("/options/activity/AnXinAgencyActivity", intent, getActivity(), -1);
    }

    private void openLxzh() {
        // from_where is sent as an int here, while openDBSX sends it as a String.
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", 1);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        ARouterUtils.navigate("/options/activity/LianXunAccountInfoActivity", intent, getActivity(), -1);
    }


    /**
     * The refresh* helpers below share one pattern: dispose the pending fallback timer for a chain
     * step, then run that step at once. fundQueryGroup sends the 114 group query, whose reply goes
     * to processGroupPosition.
     */
    private void refreshGroupFundInfo() {
        if (groupTimer != null) {
            groupTimer.dispose();
        }
        fundQueryGroup();
    }

    /**
     * Cancels the pageType 225 fallback and sends the 16_50 request now; its reply is handled
     * under arg2 16, arg1 50.
     */
    private void refreshLogin() {
        if (mLoginTimer != null) {
            mLoginTimer.dispose();
        }
        reqLogin();
    }


    /**
     * Cancels posTimer, the pageType 73 fallback, and sends request 55 now; its reply is handled
     * under arg2 16, arg1 55.
     */
    private void refreshGDZH() {
        if (posTimer != null) {
            posTimer.dispose();
        }
        reqGDZH();
    }

    /**
     * Cancels the 20 second fallback and starts the holder-account warning walk in fundQueryGDZH.
     */
    private void refreshGdzhQuery() {
        if (gdzhTimer != null) {
            gdzhTimer.dispose();
        }
        fundQueryGDZH();
    }

    /**
     * Cancels the 10 second fallback and runs fundQuery, which still returns early while
     * refreshFunds is false.
     */
    private void refreshFundInfo() {
        if (mAccountTimer != null) {
            mAccountTimer.dispose();
        }
        fundQuery();
    }

    /**
     * Final step of the chain: cancels the 25 second fallback and, while refreshNotice holds,
     * loads the stored notices for the current login state from sqlite and hands them to
     * initLocalWtData.
     */
    private void resetNoticeTimer() {
        if (noticeTimer != null) {
            noticeTimer.dispose();
        }
        if (refreshNotice) {
            initLocalWtData(sqliteOperation.queryMyQq(Boolean.valueOf(app.isTradeLogin)));
        }
    }

    private void showRiskClassificationTable() {
        // Opens the configured risk level URL in the in-app web view.
        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
        intent.putExtra("title", "风险等级对照表");
        intent.putExtra("ini_url", app.mConfigInfo.getRiskLevelUrl());
        startActivity(intent);
    }

    /**
     * Adds the five cached summary strings as doubles; for example cash 1000, market value 500,
     * frozen 0, position float -20 and 10 for the last field give 1490.0. cptStockFdyk adds the
     * local position market value on top of this.
     */
    private double getZongZiChan() {
        return NumberUtil.parseDouble(cash_balance) + NumberUtil.parseDouble(market_value) + NumberUtil.parseDouble(dongjie) + NumberUtil.parseDouble(positionFloat) + NumberUtil.parseDouble(zhongjinDouble);
    }


    /**
     * Reads two INI sections. In the menu section "cn" gives the entry count and "c1".."cN" the
     * entries; field 1 of each comma-separated entry becomes the menu label and field 3 goes to
     * cnList. In the summary section field 1 is the slot label, and part 1 of field 3, split on
     * ':', is read as an int to give the response field key.
     */
    private void initConfig() {
        if (mCfg == null) {
            mCfg = app.getTradeCfg();
        }

        tnList = new ArrayList<>();
        cnList = new ArrayList<>();

        // dhList and fnList are emptied so repeated calls from refreshData do not append a second
        // copy of the slots.
        dhList.clear();
        fnList.clear();
        // A missing section or count of 0 gives no menu entries, and renderMenu then returns
        // early.
        int gn = mCfg.ReadInt("opt_期权首页菜单", "cn", 0);
        for (int i = 0; i < gn; i++) {
            String item = "c" + (i + 1);
            String value = mCfg.ReadString("opt_期权首页菜单", item, "");
            String nameI = STD.getValue(value, 1, ',');
            String nameU = STD.getValue(value, 3, ',');
            tnList.add(nameI);
            cnList.add(nameU);
        }
        int dataIndex = mCfg.ReadInt("opt_首页", "cn", 0);
        for (int i = 0; i < dataIndex; i++) {
            String item = "c" + (i + 1);
            String value = mCfg.ReadString("opt_首页", item, "");
            String name = STD.getValue(value, 1, ',');
            dhList.add(name);
            // Only the first tv_zzc_ys.size() items get a label now; extra items stay in the
            // lists, and showSummaryItems may show one of them in the last slot.
            if (i < tv_zzc_ys.size()) {
                tv_zzc_ys.get(i).setText(name);
                tv_zzc_ys_0.get(i).setText(name);
            }
            int nameID = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
            fnList.add(Integer.valueOf(nameID));
            // Each slot starts as "0.0" so showItemData and cptStockFdyk can set entries by index
            // before any summary reply arrives.
            sgList.add("0.0");
            // When more than one label contains "风险度", the last one read decides riskIndex.
            if (name.contains("风险度")) {
                riskIndex = nameID;
            }
        }
        renderMenu();
    }

    /**
     * A dialog still showing from an earlier call is dismissed first. The new one cannot be
     * cancelled by back or an outside touch and closes only through the confirm button. The
     * adapter uses two view types: items with isTitle set get the title layout, all others the
     * content layout, and each shows item.label.
     */
    private void initNoticeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(getActivity(), R.style.dialog_translucent);
        dialog.setContentView(R.layout.dialog_item_expire_remind);
        dialog.setCancelable(false);
        mListView = (ListView) dialog.findViewById(R.id.listview);
        dialog.findViewById(R.id.tv_comfirm).setOnClickListener(v -> dialog.dismiss());
        MultiItemTypeSupport multiItemTypeSupport = new MultiItemTypeSupport<ItemInfo>() {
            @Override
            public int getItemViewType(int position, ItemInfo t) {
                return t.isTitle ? 1 : 2;
            }

            @Override
            public int getLayoutId(int position, ItemInfo t) {
                return t.isTitle ? R.layout.ql_item_notice_title : R.layout.ql_item_opquery_content;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        mAdapter = new QuickAdapter<ItemInfo>(getActivity(), multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, item.label);
                } else if (layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, item.label);
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }

    private boolean isDeIdentificationBrokers() {
        // The checkbox's stored choice under "is_de_identification_qq" wins; until it has been
        // toggled, the broker default decides.
        return QlMobileApp.getInstance().spUtils.getBoolean("is_de_identification_qq", BrokersInfo.BrokersUtil.isDeIdentificationBrokers());
    }

    private void openQrqd() {
        try {
            Intent intent = new Intent(getActivity(), OptElectronicSignatureAgreementActivity.class);
            intent.putExtra("is_stock", false);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * The three password helpers open the same screen and differ only in pwd_type: 2 here for
     * "修改资金密码", 4 for "修改口令密码" and 1 for "修改交易密码".
     */
    private void openFundPWD() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 2);
        getActivity().startActivity(intent);
    }

    private void openModFiyLoginPwd() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 4);
        getActivity().startActivity(intent);
    }

    private void openAccountTXPWD() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 1);
        getActivity().startActivity(intent);
    }

    /**
     * Only acts while logged in. With every flag false, later resumes arm no fallback timers and
     * handleResponse drops the chain replies, so only the interval poll of summary and positions
     * keeps running.
     */
    private void refreshFalse() {
        if (app.isTradeLogin) {
            refreshFunds = false;
            refreshGroup = false;
            refreshGdzh = false;
            refreshPos = false;
            refreshWt = false;
            refreshNotice = false;
        }
    }

    /**
     * Three routes depending on pageType: 78 opens a URL from the account's basic info, 13 fetches
     * a token first, and any other page opens the risk questionnaire directly.
     */
    private void onRiskEvaluationClick() {
        if (pageType == 78) {
            String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
            // An empty URL falls back to the local protocol path "./QLSys/cyRisk.ql,1".
            if (TextUtils.isEmpty(url)) {
                url = "./QLSys/cyRisk.ql,1";
            }
            // For a non-http value, index is the first character of the second comma field, so the
            // default gives "1". A value with no comma, or an empty second field, throws inside
            // the try and also falls back to "1".
            if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("https")) {
                String index;
                try {
                    index = url.split(",")[1].substring(0, 1);
                    L.d(TAG, "mutualInfoClick: " + index);
                } catch (Exception e) {
                    index = "1";
                }
                try {
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("protical_index", index);
                    bundle.putInt("from_where", 1);
                    intent.putExtras(bundle);
                    requireActivity().startActivity(intent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            } else {
                // http and https URLs go to whichever app handles ACTION_VIEW.
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        } else if (pageType == 13) {
            // Only the token request is sent here; the web page is opened from handleResponse when
            // the arg2 108, arg1 152 reply arrives.
            requestRiskCheckToken("2");
        } else {
            try {
                Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from_where", 1);
                bundle.putString("paper_title", "风险测评");
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * The 114 reply is processed whatever refreshGroup is; the flag is only checked when the group
     * quotes come back.
     */
    public void fundQueryGroup() {
        if (mainHandler == null) {
            initMainHandler();
        }
        GroupDepositBean bean = new GroupDepositBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.comboCode = "";
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(bean);
        }
    }

    // 请求轮询
    private void refreshTimer() {
        // The first tick runs at once and later ticks follow the configured refresh period.
        // Brokers flagged for 16_7 query the summary through queryAccountSummary, all others
        // through queryFundInfo.
        RxTimer.interval(0L, RxTimer.TimeDelay.getTimeRefreshPeriod(), () -> {
            if (BrokersInfo.BrokersUtil.isRequest_16_7_Brokers()) {
                queryAccountSummary(false);
            } else {
                queryFundInfo(false);
            }
            // With local asset calculation the position query goes out in the same tick, otherwise
            // 200 ms later.
            if (app.mConfigInfo.isLocalCalcAsset()) {
                fundQueryPos();
            } else {
                RxTimer.timer2(200L, this::fundQueryPos);
            }
        });
    }

    /**
     * Runs when positions or quotes come back empty. With local asset calculation, slot 0 becomes
     * getZongZiChan and slot 1 becomes "0.0", and slot 3 becomes market value over total times 100
     * with two decimals plus "%"; for example 300 over 1200 gives 25 with two decimals. A total
     * that is empty or not above 0 leaves slot 3 unchanged.
     */
    private void showItemData() {
        // Needs at least four sgList entries, and dhList and sgList at least as long as tv_zzc_ys,
        // or the indexed set and get calls throw.
        if (app.mConfigInfo.isLocalCalcAsset()) {
            sgList.set(0, NumConverter.getDoubleValue2String(getZongZiChan(), 2));
            sgList.set(1, "0.0");
            if (!TextUtils.isEmpty(total) && NumberUtil.parseDouble(total) > 0.0) {
                double ratio = NumberUtil.parseDouble(market_value) / NumberUtil.parseDouble(total) * 100.0;
                sgList.set(3, NumConverter.getDoubleValue2String(ratio, 2) + "%");
            }
        }

        int i = 0;
        for (TextView tv : tv_zzc_ys) {
            // Values of labels containing "盈亏" are coloured by sign through getProfitColor; the
            // masked panel always reads "****".
            if (dhList.get(i).contains("盈亏")) {
                int valueColor = getProfitColor(sgList.get(i));
                tv_sgs.get(i).setTextColor(valueColor);
            }
            tv.setText(dhList.get(i));
            tv_zzc_ys_0.get(i).setText(dhList.get(i));
            tv_sgs.get(i).setText(sgList.get(i));
            tv_sgs_0.get(i).setText("****");
            i++;
        }
    }

    private void initWaterMark() {
        // The watermark is only shown when config enables it, pageType is 220 and environmentName
        // is 1; in every other case an existing watermark is hidden.
        if (app.mConfigInfo.isShowWaterMark() && pageType == 220 && app.environmentName == 1) {
            if (pushView == null) {
                FrameLayout fl_main = (FrameLayout) rootView.findViewById(R.id.fl_main);
                pushView = WaterMarkUtil.setWaterMarkView1(requireActivity(), R.mipmap.bg_water_mark_1, fl_main, 0);
            } else {
                pushView.setVisibility(View.VISIBLE);
            }
        } else {
            if (pushView != null) {
                pushView.setVisibility(View.GONE);
            }
        }
    }

    private void showWelcomeInfo() {
        // The echo dialog needs a trade login, non-empty echo text, the preference (true by
        // default) and app.isShowLastLoginInfo_QQ.
        boolean isRemindLastLogin = app.spUtils.getBoolean("isRemindLastLoginInfor", true);
        String info = app.qqAccountInfo.mBasicInfo.getEchoInfo();
        if (app.isTradeLogin && !StringUtils.isEmpty(info)) {
            if (isRemindLastLogin && app.isShowLastLoginInfo_QQ) {
                DialogUtils dialogUtils = new DialogUtils(context, "登录信息回显", info, null, true);
                dialogUtils.setCanceledOnTouchOutside(false);
                dialogUtils.setCancelable(false);
                dialogUtils.show();
                dialogUtils.setContentGravityLeft();
                // Both buttons store true, so the preference stays on either way; clearing
                // app.isShowLastLoginInfo_QQ is what stops a second display until loginOut sets it
                // again.
                dialogUtils.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickOk() {
                        dialogUtils.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    }

                    @Override
                    public void onClickCancel() {
                        dialogUtils.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                    }
                });
                app.isShowLastLoginInfo_QQ = false;
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private void initInfoData() {
        if (app != null) {
            if (isDeIdentificationBrokers()) {
                tv_customer.setText("欢迎您," + StringUtils.maskTruncated(1, app.qqAccountInfo.mBasicInfo.NAME));
                String accountNo = "账号:" + StringUtils.maskAccount(app.qqAccountInfo.mBasicInfo.ZJZH);
                tv_account.setText(accountNo);
            } else {
                tv_customer.setText("欢迎您," + app.qqAccountInfo.mBasicInfo.NAME);
                String accountNo = "账号:" + app.qqAccountInfo.mBasicInfo.ZJZH;
                tv_account.setText(accountNo);
            }
        }
    }

    private void openPJSP() {
        // Opens the questionnaire with only from_where, without the title extra that
        // onRiskEvaluationClick adds.
        try {
            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    /**
     * Clearing mCfg makes initConfig fetch the config again, so a reload after resume, unhide or
     * the disconnect event sees current config and relabels the slots.
     */
    private void refreshData() {
        if (app != null) {
            mCfg = null;
            if (app.mBrokersInfo != null) {
                String imageName = "appicon_" + app.mBrokersInfo.qsdm;
                // getIdentifier returns 0 when no mipmap named "appicon_" plus the broker code
                // exists, and the default login_icon is used instead.
                int imgId = getResources().getIdentifier(imageName, "mipmap", context.getPackageName());
                L.i(TAG, "imgId:" + imgId);
                iv_icon.setImageResource(imgId == 0 ? R.mipmap.login_icon : imgId);
            }
            initConfig();
            initInfoData();
            // For QSID 11 the account info is also requested through RequestAcuntInfor.
            if (app.getQSIDFromMIniFile() == 11) {
                RequestAcuntInfor.getInstance().requestAccountInfo();
            }
            // Opening this screen marks the login privacy check as accepted, both in preferences
            // and on app.
            app.spUtils.putBoolean("login_privacy_checked", true);
            app.isLoginPrivacyChecked = true;
        }
    }

    private void openBankTransfer() {
        Intent intent = new Intent(getActivity(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        getActivity().startActivity(intent);
    }

    /**
     * Sends the 218 position query without setting a handler, so the reply goes to whatever
     * handler earlier requests installed; processPos handles both a reply and a failure.
     */
    public void fundQueryPos() {
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition tradeQry = new TradePosition();
        tradeQry.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeQry.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.sendPositionRequest218(tradeQry);
        }
    }

    /**
     * First step of the chain; returns at once while refreshFunds is false. The reply comes back
     * as arg1 226 and leads on to the group query.
     */
    public void fundQuery() {
        try {
            if (!refreshFunds) {
                return;
            }
            if (mainHandler == null) {
                initMainHandler();
            }
            TradeBaseBean tradeQry = new TradeBaseBean();
            tradeQry.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            tradeQry.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendTradeRequest146_226(tradeQry);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Sends 16_50 for the exercise and assignment notices used on pageType 225; unlike most
     * senders here it does not check app.mTradeqqNet or set a handler.
     */
    public void reqLogin() {
        AccountInfo mAccountInfo = app.qqAccountInfo;
        String zjzh = mAccountInfo.mBasicInfo.ZJZH;
        String passwod = mAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.sendRequest16_50(zjzh, passwod);
    }

    /**
     * Sends request 55 for the risk notices used on pageType 73; the reply goes to the arg2 16,
     * arg1 55 handler.
     */
    public void reqGDZH() {
        AccountInfo mAccountInfo = app.qqAccountInfo;
        String zjzh = mAccountInfo.mBasicInfo.ZJZH;
        String passwod = mAccountInfo.mBasicInfo.PassWord;
        app.mTradeqqNet.sendRequest55(zjzh, passwod);
    }

    /**
     * Walks the holder accounts from last to first, one request at a time: this sends the last
     * one, and each arg2 18, arg1 16 reply sends the next lower index. With two holders,
     * gdzhKeySize becomes 2 and index 1 is sent; the first reply lowers it to 1 and sends index 0;
     * the second lowers it to 0 and the chain moves on. With no holders the walk is skipped and
     * the notices are shown at once.
     */
    public void fundQueryGDZH() {
        AccountInfo mAccountInfo = app.qqAccountInfo;
        String zjzh = mAccountInfo.mBasicInfo.ZJZH;
        String passwod = mAccountInfo.mBasicInfo.PassWord;
        List<AccountInfo.StockHolderInfo> mStockHolderList = mAccountInfo.gdzhList;
        if (mStockHolderList != null && !mStockHolderList.isEmpty()) {
            this.gdzhKeySize = mStockHolderList.size();
            String gdzh = mStockHolderList.get(gdzhKeySize - 1).gdzh;
            app.mTradeqqNet.sendRequest18_16(zjzh, passwod, gdzh);
            return;
        }
        resetNoticeTimer();
    }


    @Override
    public void certSuccess() {
        if (certPresenter != null) {
            certPresenter.release();
            NettyManager.getInstance().closeConnect(1);
        }
    }

    @Override
    public void certFail(String reason) {

    }

    @Override
    public UserInfo getUserInfo() {
        return new UserInfo();
    }

    /**
     * EventBus ，修改状态成功刷新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {

    }

    /**
     * EventBus 登录成功或者退出登录回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(LoginEvent event) {
        // Type 3 logs out of both environments and resets the chain; type 5 passes islogin true,
        // so it only ends the trade session and leaves the screen, keeping every flag as it is.
        if (event.getType() == 3) {
            loginOut(false, true);
        } else if (event.getType() == 5) {
            loginOut(true, false);
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 3) {
            if (event.getData() instanceof String) {
                String msg = (String) event.getData();
                if (TextUtils.equals("DisconnectQQSucceed", msg)) {
                    if (!isHidden() && resumed) {
                        refreshData();
                    }
                }
            }
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Stores the choice, swaps the plain and masked panels, and redraws the name and account
        // with or without masking.
        if (buttonView.getId() == R.id.checkbox_pwd) {
            QlMobileApp.getInstance().spUtils.putBoolean("is_de_identification_qq", isChecked);
            showRlZjxq(isChecked);
            initInfoData();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each id opens its own screen; tv_order first stores a ZxStockInfo with market 18 as JSON
        // under "hyinfo" for the order screen to read.
        if (id == R.id.tv_manage) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 11);
            startActivity(intent);
        } else if (id == R.id.tv_order) {
            Intent intent;
            // Config decides between the contract chooser and SubMainActivity opened at sub_index
            // 4.
            if (QlMobileApp.getInstance().mConfigInfo.isUseOrderActivity()) {
                intent = new Intent(context, ChooseContractActivity.class);
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            ZxStockInfo info = new ZxStockInfo();
            info.market = 18;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));
            startActivity(intent);
        } else if (id == R.id.tv_cancelOrder) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
        } else if (id == R.id.tv_position) {
            startActivity(new Intent(getActivity(), OptionsOpenActivityNew.class));
        } else if (id == R.id.tv_lock) {
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));
        } else if (id == R.id.tv_query) {
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
        } else if (id == R.id.btn_unLogin) {
            // Logs out of the current environment only and resets the chain flags.
            loginOut(false, false);
        } else if (id == R.id.ll_zjxq || id == R.id.ll_zjxq_1) {
            Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
            intent.putExtra("query_type", "opt_银衍资金表");
            intent.putExtra("is_stock", false);
            startActivity(intent);
        }
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            isDisplays = true;
            registerEventBus();
            refreshData();
            initWaterMark();
        } else {
            isDisplays = false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops the interval poll; the one-shot fallback disposables set in onResume are left as
        // they are.
        isDisplays = false;
        RxTimer.cancelIntervalTimer();
        if (app.mTradeqqNet == null) return;
        app.mTradeqqNet.setHandler((Handler) null);// 不再接收消息
    }

    @Override
    public void onResume() {
        // isDisplays is set even when hidden; nothing else runs until the fragment is shown.
        super.onResume();
        isDisplays = true;
        if (isHidden()) return;
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            initMainHandler();
        }
        registerEventBus();
        if (BrokersInfo.BrokersUtil.isShowLastLoginInfoBrokers()) {
            showWelcomeInfo();
        }
        refreshData();
        // With local asset calculation the poll starts 600 ms after the reload, otherwise at once.
        if (app.mConfigInfo.isLocalCalcAsset()) {
            RxTimer.timer2(600L, () -> refreshTimer());
        } else
            refreshTimer();

        // Fallbacks are staggered at 10, 15, 20, 23 and 25 seconds in chain order, so each step
        // still runs if an earlier reply never arrives; when replies do arrive, the refresh*
        // helpers cancel the matching timer and run the step early.
        if (refreshFunds) {
            mAccountTimer = RxTimer.timer2(10000L, this::fundQuery);
        }
        if (refreshGroup) {
            groupTimer = RxTimer.timer2(15000L, () -> fundQueryGroup());
        }
        if (refreshGdzh) {
            gdzhTimer = RxTimer.timer2(20000L, this::fundQueryGDZH);
        }
        // pageType picks the notice query: 73 uses request 55 for risk notices, 225 uses 16_50 for
        // exercise notices; other pages go straight from the holder warnings to the stored
        // notices.
        if (pageType == 73 && refreshPos) {
            posTimer = RxTimer.timer2(23000L, this::reqGDZH);
        }
        if (pageType == 225 && refreshWt) {
            mLoginTimer = RxTimer.timer2(23000L, this::reqLogin);
        }
        if (refreshNotice) {
            // refreshNotice is checked again inside because initLocalWtData may clear it within
            // the 25 seconds.
            noticeTimer = RxTimer.timer2(25000L, () -> {
                if (refreshNotice) {
                    initLocalWtData(sqliteOperation.queryMyQq(Boolean.valueOf(app.isTradeLogin)));
                }
            });
        }
        // A kept list with refreshNotice still true was never popped because isDisplays was false;
        // it is shown now, and refreshFalse then switches the chain off.
        if (dialog != null && !dialog.isShowing() && refreshNotice && !tList.isEmpty()) {
            initLocalWtData(tList);
            refreshFalse();
        }
    }

    @Override
    public void initData() {
        // 进入初始化界面，清空推送信息数据库
        PushManager.getInstance().clearAll();
        SqliteOperation.getInstance(getActivity()).clearAll();
        // The dialog is built before the views so initLocalWtData can use mAdapter and dialog as
        // soon as a reply arrives.
        initNoticeDialog();
        iv_icon = (ImageView) rootView.findViewById(R.id.iv_icon);
        tv_customer = (TextView) rootView.findViewById(R.id.tv_customer);
        tv_account = (TextView) rootView.findViewById(R.id.tv_account);
        tv_manage = (TextView) rootView.findViewById(R.id.tv_manage);
        checkbox_pwd = (CheckBox) rootView.findViewById(R.id.checkbox_pwd);
        tv_manage.setOnClickListener(this);
        checkbox_pwd.setOnCheckedChangeListener(this);
        // Four slots always exist: total assets, floating profit, margin and risk in view-id
        // order, with labels taken from config.
        tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label));
        tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label2));
        tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label3));
        tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label4));
        tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label_1));
        tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label2_1));
        tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label3_1));
        tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label4_1));
        tv_sgs.add((TextView) rootView.findViewById(R.id.tv_zzc));
        tv_sgs.add((TextView) rootView.findViewById(R.id.tv_fdyk));
        tv_sgs.add((TextView) rootView.findViewById(R.id.tv_yzybzj));
        tv_sgs.add((TextView) rootView.findViewById(R.id.tv_fxd));
        tv_sgs_0.add((TextView) rootView.findViewById(R.id.tv_zzc_1));
        tv_sgs_0.add((TextView) rootView.findViewById(R.id.tv_fdyk_1));
        tv_sgs_0.add((TextView) rootView.findViewById(R.id.tv_yzybzj_1));
        tv_sgs_0.add((TextView) rootView.findViewById(R.id.tv_fxd_1));
        // Broker 31 adds two slots and broker 35 two others, so the panel has 4 or 6 slots; the
        // lines that separate the extra rows are made visible only for that broker.
        int brokerId = app.mConfigInfo.getQsId();
        if (brokerId == 31) {
            tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label5));
            tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label6));
            tv_sgs.add((TextView) rootView.findViewById(R.id.tv_drpcyk));
            tv_sgs.add((TextView) rootView.findViewById(R.id.tv_kyzj));
            tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label5_1));
            tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label6_1));
            tv_sgs_0.add((TextView) rootView.findViewById(R.id.tv_drpcyk_1));
            tv_sgs_0.add((TextView) rootView.findViewById(R.id.tv_kyzj_1));
            rootView.findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_drpcyk_1).setVisibility(View.VISIBLE);
        }
        if (brokerId == 35) {
            tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label7));
            tv_zzc_ys.add((TextView) rootView.findViewById(R.id.tv_label8));
            tv_sgs.add((TextView) rootView.findViewById(R.id.tvAvailable));
            tv_sgs.add((TextView) rootView.findViewById(R.id.tvZhBzj));
            tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label7_1));
            tv_zzc_ys_0.add((TextView) rootView.findViewById(R.id.tv_label8_1));
            tv_sgs_0.add((TextView) rootView.findViewById(R.id.tvAvailable_1));
            tv_sgs_0.add((TextView) rootView.findViewById(R.id.tvZhBzj_1));
            rootView.findViewById(R.id.line_AvailableAndZhBzj).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_AvailableAndZhBzj_1).setVisibility(View.VISIBLE);
        }
        tv_order = (TextView) rootView.findViewById(R.id.tv_order);
        tv_order.setOnClickListener(this);
        tv_cancelOrder = (TextView) rootView.findViewById(R.id.tv_cancelOrder);
        tv_cancelOrder.setOnClickListener(this);
        tv_position = (TextView) rootView.findViewById(R.id.tv_position);
        tv_position.setOnClickListener(this);
        tv_lock = (TextView) rootView.findViewById(R.id.tv_lock);
        tv_lock.setOnClickListener(this);
        tv_query = (TextView) rootView.findViewById(R.id.tv_query);
        tv_query.setOnClickListener(this);
        btn_unLogin = (Button) rootView.findViewById(R.id.btn_unLogin);
        btn_unLogin.setOnClickListener(this);
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        ll_zjxq = (LinearLayout) rootView.findViewById(R.id.ll_zjxq);
        ll_zjxq_1 = (LinearLayout) rootView.findViewById(R.id.ll_zjxq_1);
        ll_zjxq.setOnClickListener(this);
        ll_zjxq_1.setOnClickListener(this);
        checkProfitFundQuery = (TextView) rootView.findViewById(R.id.tvAccountAnalyze);
        // The account analysis link is only shown for broker 45 when config enables it; its click
        // opens the configured URL with the link text as title.
        if (brokerId == 45) {
            boolean open = app.mConfigInfo.isShowAccountAnalyze();
            checkProfitFundQuery.setVisibility(open ? View.VISIBLE : View.GONE);
        } else {
            checkProfitFundQuery.setVisibility(View.GONE);
        }
        checkProfitFundQuery.setOnClickListener(v -> {
            String title = checkProfitFundQuery.getText().toString();
            PageUtils.openUrlPage(context, title, app.mConfigInfo.getAccountAnalyzeUrl(), false);
        });

        // If setChecked changes the state, onCheckedChanged runs and stores it; showRlZjxq is
        // called explicitly for the case where the state does not change.
        checkbox_pwd.setChecked(isDeIdentificationBrokers());
        showRlZjxq(checkbox_pwd.isChecked());
        initWaterMark();
    }

    private void showRlZjxq(boolean b) {
        // true shows the masked panel ll_zjxq_1 and hides the plain one; false does the reverse.
        ll_zjxq.setVisibility(b ? View.GONE : View.VISIBLE);
        ll_zjxq_1.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    private void cptStockFdyk(List<StockInfo> stockList) {
        // Skips when there are no quotes or when sgList has not been filled yet, because the later
        // indexed writes need it.
        if (stockList == null || stockList.size() < 1 || sgList.isEmpty()) {
            return;
        }
        // Recomputes each position's floating profit and market value from the fresh quote,
        // matched by code; positions without a quote keep the values from the 218 reply.
        if (app.mConfigInfo.isCalcPositionProfit()) {
            // 更新浮动盈亏,市值
            for (PositionInfo positionI : mPositionInfoList) {
                StockInfo stockH = findStockByPosition(stockList, positionI);
                if (stockH == null) {
                    continue;
                }
                positionI.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(stockH);
                try {
                    // An empty, zero or negative quantity gives "0" for both values; a quantity
                    // that is not an integer throws into the catch and leaves that position's
                    // values as they were.
                    if (TextUtils.isEmpty(positionI.num) || Integer.parseInt(positionI.num) <= 0) {
                        positionI.fdyk = "0";
                        positionI.cjsz = "0";
                    } else {
                        int csl = Integer.parseInt(positionI.num);
                        double xj = NumberUtil.parseDouble(positionI.nowPrice);
                        double mCb = NumberUtil.parseDouble(positionI.CBJ);
                        short unit = stockH.VOLUNIT;
                        double icy;
                        double cjsz;
                        // type 0 is long: profit is (price − cost) × quantity × contract unit. For
                        // example price 0.25, cost 0.20, 3 contracts and unit 10000 give 1500
                        // profit and 7500 market value. Any other type is short: the same numbers
                        // give −1500, and the market value is turned negative to −7500.
                        if (positionI.type == 0) {
                            icy = (xj - mCb) * csl * unit;
                            cjsz = xj * csl * unit;// 现价*持仓的获得市值。
                        } else {
                            icy = (mCb - xj) * csl * unit;
                            cjsz = xj * csl * unit;// 现价*持仓的获得市值。
                            if (cjsz > 0) {
                                cjsz = -1 * cjsz;// 空的市值为负的
                            }
                        }
                        positionI.fdyk = NumConverter.getDoubleValue2String(icy, 2);
                        positionI.cjsz = NumConverter.getDoubleValue2String(cjsz, 2);
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }

        // Sums every position's profit and market value; total assets are that market value plus
        // getZongZiChan, and a parse failure sets the total to 0.
        if (app.mConfigInfo.isCalcTotalProfit()) {
            positionFloatTotal = 0.0;
            double zzc;
            try {
                double tempShiZhi = 0.0;
                for (PositionInfo p : mPositionInfoList) {
                    positionFloatTotal += NumberUtil.parseDouble(p.fdyk);
                    tempShiZhi += NumberUtil.parseDouble(p.cjsz);
                }
                zzc = tempShiZhi + getZongZiChan(); // 总资产 = 市值+资金
            } catch (Exception e) {
                L.e(e.getMessage());
                zzc = 0.0;
            }
            // Only with local asset calculation are slot 0 and the slot 3 percentage replaced, the
            // same way as in showItemData.
            if (app.mConfigInfo.isLocalCalcAsset()) {
                sgList.set(0, NumConverter.getDoubleValue2String(zzc, 2));
                if (!TextUtils.isEmpty(total) && NumberUtil.parseDouble(total) > 0.0) {
                    double ratio = NumberUtil.parseDouble(market_value) / NumberUtil.parseDouble(total) * 100.0;
                    sgList.set(3, NumConverter.getDoubleValue2String(ratio, 2) + "%");
                }
            }
            // The profit total goes to slot 1 only when its label contains "盈亏".
            if (dhList.get(1).contains("盈亏")) {
                sgList.set(1, NumConverter.getDoubleValue2String(positionFloatTotal, 2));
            }

            int i = 0;
            for (TextView tv : tv_zzc_ys) {
                if (dhList.get(i).contains("盈亏")) {
                    int valueColor = getProfitColor(sgList.get(i));
                    tv_sgs.get(i).setTextColor(valueColor);
                }
                tv.setText(dhList.get(i));
                tv_zzc_ys_0.get(i).setText(dhList.get(i));
                tv_sgs.get(i).setText(sgList.get(i));
                tv_sgs_0.get(i).setText("****");
                i++;
            }
        }
    }

    /**
     * Red for any non-empty text without a '-', blue otherwise; so "0.00" is red and an empty
     * string is blue.
     */
    private int getProfitColor(String prefit) {
        if (!TextUtils.isEmpty(prefit) && !prefit.contains("-")) {
            return getResources().getColor(R.color.text_red);
        }
        return getResources().getColor(R.color.text_blue);
    }

    /**
     * Does nothing when there is no trade connection. The progress shown here is dismissed at the
     * top of handleResponse by the next message of any kind.
     */
    private void requestRiskCheckToken(String type) {
        if (app.mTradeqqNet == null) {
            return;
        }
        if (mainHandler == null) {
            initMainHandler();
        }
        showProgress(getString(R.string.loading));
        app.mTradeqqNet.setHandler(mainHandler);
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        String passwod = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendAccountPwdCode(app.mTradeqqNet, zjzh, passwod, type);
    }

    // 实时风险度超过100%时提示
    private void checkRiskTip(String riskValue) {
        // ssfxd_tip_date defaults to today, so until a date is stored the ssfxd_tip flag decides.
        // Each tip stores today's date, so on a later day the tip shows again.
        int tipDate = SPUtils.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
        boolean tipped = SPUtils.getInstance(context).getBoolean("ssfxd_tip");
        float risk;
        // A value containing "%" loses its last character before parsing, so "105.3%" gives 105.3;
        // an empty value counts as 0 and never triggers the tip.
        if (!TextUtils.isEmpty(riskValue)) {
            risk = Float.parseFloat(riskValue.contains("%") ? riskValue.substring(0, riskValue.length() - 1) : riskValue);
            L.i(TAG, "实时风险度===" + risk);
        } else {
            risk = 0.0F;
        }
        // On a day other than the stored one the tip is shown and the date stored without checking
        // ssfxd_tip.
        if (tipDate != Integer.parseInt(DateUtils.getCurDate())) {
            if (risk > 100.0F) {
                // The dialog opens 500 ms later and is made non-cancelable, so it must be closed
                // by its button.
                RxTimer.timer2(500L, () -> {
                    showDialog("提示", "您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                    BaseFragment.dialogUtils.setCancelable(false);
                });
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        } else if (!tipped && risk > 100.0F) {
            RxTimer.timer2(500L, () -> {
                showDialog("提示", "您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                BaseFragment.dialogUtils.setCancelable(false);
            });
            SPUtils.getInstance(context).putBoolean("ssfxd_tip", true);
            SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
        }
    }

    @Override
    public void handleResponse(Message message) {
        // Every message is dropped while the fragment is hidden. what 100 replies are matched by
        // arg1 and arg2 in the order below, with each branch returning; what -100, 102 and 106
        // take the failure path at the end, and any other what is ignored.
        if (isHidden()) {
            return;
        }
        L.i(TAG, "what:" + message.what + " arg1:" + message.arg1);
        dismissProgress();
        int what = message.what;
        if (what == 100) {
            int arg1 = message.arg1;
            Object obj = message.obj;
            // For 16_7 brokers a 217 reply is not used; the summary is asked for again through
            // 16_7, whose reply goes to processAccountSummaryNew.
            if (arg1 == 217) {
                if (obj instanceof MDBF) {
                    MDBF mdbf = (MDBF) obj;
                    if (BrokersInfo.BrokersUtil.isRequest_16_7_Brokers()) {
                        queryAccountSummary(false);
                        return;
                    }
                    processAccountSummary(mdbf);
                }
                return;
            }
            if (message.arg2 == 16 && arg1 == 7) {
                if (obj instanceof MDBFNew) {
                    processAccountSummaryNew((MDBFNew) obj);
                }
                return;
            }
            if (arg1 == 218) {
                if (obj instanceof MDBF) {
                    processPos((MDBF) obj);
                }
                return;
            }
            // 行情快照返回
            if (arg1 == 36) {
                // The list is cast unchecked to StockInfo; an empty reply only redraws the summary
                // slots.
                if (obj instanceof List) {
                    List<StockInfo> list = (List<StockInfo>) obj;
                    if (list.isEmpty()) {
                        showItemData();
                        return;
                    }
                    mStockHQList = list;
                    // Position quotes (pageId 50): copy expiry dates onto matching positions, move
                    // the chain on to the fund query, and recompute profits when total-profit
                    // calculation is on.
                    if (list.get(0) != null && list.get(0).pageId == stockDetailPageId) {
                        for (PositionInfo info : mPositionInfoList) {
                            StockInfo stock = findStockByPosition(list, info);
                            if (stock != null) {
                                info.dqDate = String.valueOf(stock.dqDate);
                            }
                        }
                        refreshFundInfo();
                        if (app.mConfigInfo.isCalcTotalProfit()) {
                            cptStockFdyk(list);
                        }
                        return;
                    }
                    // Group quotes (pageId 51) are only used while refreshGroup holds. A group
                    // takes a quote's expiry date when either leg code equals the quote code; the
                    // groups are then stored and the chain moves on to the holder warnings.
                    if (list.get(0) != null && list.get(0).pageId == groupDetailPageId && refreshGroup) {
                        for (GroupPositionInfo info : groupPositionList) {
                            for (StockInfo stock : list) {
                                if (info != null && stock != null && !StringUtils.isEmpty(stock.zqdm)
                                        && (!StringUtils.isEmpty(info.LegCode1)
                                        && TextUtils.equals(stock.zqdm, info.LegCode1)
                                        || !StringUtils.isEmpty(info.LegCode2)
                                        && TextUtils.equals(stock.zqdm, info.LegCode2))) {
                                    info.dqDate = stock.dqDate;
                                }
                            }
                        }
                        sqliteOperation.setGroupPositionList(groupPositionList);
                        refreshGdzhQuery();
                        return;
                    }
                }
                return;
            }
            // Each option-info reply adds one OptionInfo and requests the next position down. With
            // 3 positions processPos sets mTotal to 3 and asks for index 2; the first reply lowers
            // mTotal to 2 and asks for index 1, the second to 1 and asks for index 0, and the
            // third to 0, which ends the chain.
            if (arg1 == 252 && obj instanceof MDBF) {
                mTotal--;
                MDBF mdbf = (MDBF) obj;
                OptionInfo info = new OptionInfo();
                info.hydm = mdbf.getString(20);
                info.zqdm = mdbf.getString(28);
                info.zqmc = mdbf.getString(29);
                info.dqDate = mdbf.getString(40);
                if (TextUtils.isEmpty(mdbf.getString(27))) {
                    info.xqj = 0.0;
                } else {
                    info.xqj = NumberUtil.parseDouble(mdbf.getString(27));
                }
                info.market = mdbf.getInt(7);
                // Field 23 equal to "C" gives type 0; any other value gives type 1.
                info.type = !"C".equals(mdbf.getString(23)) ? 1 : 0;
                mOptionList.add(info);
                int next = mTotal - 1;
                if (next > -1) {
                    PositionInfo positionInfo = mPositionInfoList.get(next);
                    queryOptionInfo(positionInfo.tradeMarket, positionInfo.hydm, positionInfo.gdzh);
                }
                // At the end of the chain the options are stored, and quote data is copied onto
                // each position whose code matches a quote in mStockHQList.
                if (mTotal == 0) {
                    sqliteOperation.setOptionList(mOptionList);
                    System.currentTimeMillis();
                    for (PositionInfo positionInfo : mPositionInfoList) {
                        for (StockInfo stock : mStockHQList) {
                            if (TextUtils.equals(positionInfo.hydm, stock.zqdm)) {
                                positionInfo.bdZqlb = stock.zqlb;
                                float buy = stock.buy;
                                byte priceTimes = stock.priceTimes;
                                // Buy, sell, the ZRJSJ value and the price stored in xqj are
                                // scaled by the quote's priceTimes through Int2Decimal.
                                positionInfo.buyPrice = NumConverter.Int2Decimal(buy, priceTimes, priceTimes);
                                float sell = stock.sell;
                                byte priceTimes1 = stock.priceTimes;
                                positionInfo.sellPrice = NumConverter.Int2Decimal(sell, priceTimes1, priceTimes1);
                                float zrjsj = stock.ZRJSJ;
                                byte priceTimes2 = stock.priceTimes;
                                positionInfo.zrjsjPrice = NumConverter.Int2Decimal(zrjsj, priceTimes2, priceTimes2);
                                positionInfo.dqDate = String.valueOf(stock.dqDate);
                                // dqDays is the number of days between the expiry date and today.
                                positionInfo.dqDays = DateUtils.daysBetween(String.valueOf(stock.dqDate),
                                        DateUtils.getCurDate());
                                float zxj = positionInfo.zxj = stock.zxj;
                                byte priceTimes3 = stock.priceTimes;
                                positionInfo.xqj = NumConverter.Int2Decimal(zxj, priceTimes3, priceTimes3);
                            }
                        }
                    }
                    sqliteOperation.setPositionList(mPositionInfoList);
                    // isFirst is static, so only the first completed chain after start-up or
                    // logout clears mOptionList and triggers a fund query.
                    if (isFirst) {
                        mOptionList.clear();
                        refreshFundInfo();
                    }
                    isFirst = false;
                }
                return;
            }
            // Order reply, only while refreshFunds holds: stores one OrderQueryInfo per record and
            // moves on to the group query.
            if (message.arg1 == 226 && obj instanceof MDBF && refreshFunds) {
                MDBF mdbf = (MDBF) obj;
                List<OrderQueryInfo> list = new ArrayList<>();
                int count = mdbf.getRecordCount();
                for (int i = 0; i < count; i++) {
                    mdbf.moveToRow(i);
                    OrderQueryInfo info = new OrderQueryInfo();
                    info.hydm = mdbf.getString(20);
                    info.hyName = mdbf.getString(22);
                    info.hyType = mdbf.getString(23);
                    info.cjDate = mdbf.getString(53);
                    list.add(info);
                }
                refreshGroupFundInfo();
                sqliteOperation.setOrderQueryList(list);
                return;
            }
            // The group position reply goes to processGroupPosition.
            if (message.arg1 == 114 && message.arg2 == 16 && obj instanceof MDBFNew) {
                processGroupPosition((MDBFNew) obj);
                return;
            }
            // Risk check token reply: the token and account code are put into JSON and encrypted
            // with AesUtil, and an MD5 of the ciphertext serves as check value. Both are passed to
            // the web view as "ENCRYTP_TOKEN=…&VALIDATE_TOKEN=…".
            if (108 == message.arg2 && message.arg1 == 152) {
                dismissProgress();
                String token = ((MDBFNew) message.obj).getString(1865);
                JSONObject object = new JSONObject();
                try {
                    object.put("accessToken", token);
                    object.put("acctCode", app.qqAccountInfo.mBasicInfo.ZJZH);
                    String encrypted = AesUtil.encrypt(object.toString());
                    String validate = MD5Util.toMD5(encrypted);
                    String tokenValue = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", encrypted, validate);
                    Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                    intent.putExtra("from_where", "from_qq");
                    intent.putExtra("title", getString(R.string.txt_rise_check));
                    intent.putExtra("TOKEN_VALUE", tokenValue);
                    intent.putExtra("ini_url", app.mConfigInfo.getRiskCheckUrl());
                    startActivity(intent);
                    return;
                } catch (Exception e) {
                    L.e(e.getMessage());
                    return;
                }
            }
            // Holder warning reply, only while refreshGdzh holds: stores the warning text, counts
            // down and requests the next holder, as traced in fundQueryGDZH.
            if (message.arg2 == 18 && message.arg1 == 16 && refreshGdzh) {
                String retInfo = ((MDBFNew) message.obj).getString(559);
                L.i(TAG, "[18,16]返回数据 retInfo:" + retInfo);
                sqliteOperation.addWarning(retInfo);
                gdzhKeySize--;
                int next = gdzhKeySize - 1;
                if (next > -1) {
                    AccountInfo mAccountInfo = app.qqAccountInfo;
                    String zjzh = mAccountInfo.mBasicInfo.ZJZH;
                    String passwod = mAccountInfo.mBasicInfo.PassWord;
                    app.mTradeqqNet.sendRequest18_16(zjzh, passwod, mAccountInfo.gdzhList.get(next).gdzh);
                }
                // After the last holder the chain continues by pageType: request 55 on 73, 16_50
                // on 225, otherwise straight to the stored notices.
                if (gdzhKeySize == 0) {
                    if (pageType == 73) {
                        refreshGDZH();
                        return;
                    }
                    if (pageType == 225) {
                        refreshLogin();
                        return;
                    }
                    resetNoticeTimer();
                }
                return;
            }
            // Risk notices for pageType 73, only while refreshPos holds; true is passed for the
            // first row only.
            if (message.arg2 == 16 && message.arg1 == 55 && refreshPos) {
                MDBFNew mdbf = (MDBFNew) message.obj;
                for (int i = 0; i < mdbf.getRecordCount(); i++) {
                    mdbf.moveToRow(i);
                    String notice = mdbf.getString(656);
                    sqliteOperation.addRiskNotice(notice, i == 0);
                }
                resetNoticeTimer();
                return;
            }
            // Exercise and assignment notices for pageType 225, only while refreshWt holds; true
            // is passed for the first row only.
            if (message.arg2 == 16 && message.arg1 == 50 && refreshWt) {
                MDBFNew mdbf = (MDBFNew) message.obj;
                for (int i = 0; i < mdbf.getRecordCount(); i++) {
                    mdbf.moveToRow(i);
                    String notice = mdbf.getString(2284);
                    sqliteOperation.addExerciseAssignNotice(notice, i == 0);
                }
                resetNoticeTimer();
            }
            return;
        }
        if (what != -100 && what != 102 && what != 106) {
            return;
        }
        // 请求失败时继续后续的查询
        int arg1 = message.arg1;
        // Failure path: each failed step still runs the next one. A failed position query is
        // processed as a fresh MDBF; a failed holder request jumps straight to the next step
        // without asking for the remaining holders.
        if (arg1 == 218) {
            processPos(new MDBF());
        } else if (arg1 == 226) {
            refreshGroupFundInfo();
        } else if (arg1 == 114 && message.arg2 == 16) {
            refreshGdzhQuery();
        } else if (message.arg2 == 18 && message.arg1 == 16) {
            if (pageType == 73) {
                refreshGDZH();
            } else if (pageType == 225) {
                refreshLogin();
            } else {
                resetNoticeTimer();
            }
        } else if (message.arg2 == 16 && message.arg1 == 55) {
            resetNoticeTimer();
        }
    }

    /**
     * Sends the summary query through sendTradeBean; with showProgressNetissue true a loading
     * message is shown until the next message arrives.
     */
    public void queryFundInfo(boolean showProgressNetissue) {
        if (mainHandler == null) {
            initMainHandler();
        }
        if (showProgressNetissue) {
            showProgress("请求数据,请稍后...");
        }
        TradeBaseBean tradeQry = new TradeBaseBean();
        tradeQry.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeQry.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeBean(tradeQry);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_options;
    }

    @Override
    public void initView() {
        // Shared sqlite store that the chain uses for positions, orders, groups, options and
        // notices.
        sqliteOperation = SqliteOperation.getInstance(getActivity());
    }

    /**
     * Ignored when detached. Rebuilds mPositionInfoList from the reply, one record per position; a
     * reply with no records redraws the summary and moves the chain on to the fund query.
     */
    private void processPos(MDBF mdbf) {
        if (getActivity() == null)
            return;
        List<StockInfo> stockList = new ArrayList<>();
        mPositionInfoList.clear();
        int size = mdbf.getRecordCount();
        mTotal = size;
        if (size == 0) {
            showItemData();
        } else {
            mOptionList.clear();
            for (int i = 0; i < size; i++) {
                mdbf.moveToRow(i);
                PositionInfo positionInfo = new PositionInfo();
                positionInfo.tradeMarket = mdbf.getInt(7);
                positionInfo.gdzh = mdbf.getString(5);
                positionInfo.zjzh = mdbf.getString(1);
                positionInfo.hyName = mdbf.getString(22);
                positionInfo.hydm = mdbf.getString(20);
                positionInfo.typeName = mdbf.getString(27);
                positionInfo.kysl = mdbf.getString(31);
                positionInfo.fdyk = mdbf.getString(32);
                positionInfo.typeName = mdbf.getString(27);
                positionInfo.isHasPosition = true;
                positionInfo.num = mdbf.getString(34);
                positionInfo.hyType = mdbf.getString(23);
                positionInfo.bdFlag = mdbf.getInt(28);
                positionInfo.bdName = mdbf.getString(29);
                positionInfo.bdNum = mdbf.getString(54);
                positionInfo.sjcc = mdbf.getString(34);
                positionInfo.cjsz = mdbf.getString(35);
                positionInfo.CBJ = mdbf.getString(40);
                positionInfo.bzj = mdbf.getString(33);
                positionInfo.xqyk = mdbf.getString(52);
                positionInfo.totalloss = mdbf.getString(37);
                positionInfo.drpcyk = mdbf.getString(38);
                positionInfo.ljpcyk = mdbf.getString(39);
                positionInfo.buyCb = mdbf.getString(36);
                positionInfo.type = mdbf.getInt(26);
                positionInfo.xj = mdbf.getString(41);
                positionInfo.nowPrice = mdbf.getString(41);
                positionInfo.ccjj = mdbf.getString(48);
                mPositionInfoList.add(positionInfo);

                StockInfo mStockHQInfo = new StockInfo();
                mStockHQInfo.zqdm = positionInfo.hydm;
                // Quote market 18 is used for tradeMarket 1, and 19 for any other value.
                mStockHQInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
                stockList.add(mStockHQInfo);
            }

            // Positions are stored before the quote request, and again once the option-info chain
            // has filled in prices.
            SqliteOperation.getInstance(getActivity()).setPositionList(mPositionInfoList);
            // 请求行情
            reqHqDetailInit(stockList, stockDetailPageId);
            // The option-info chain starts from the last position and works down; mTotal was set
            // to size above.
            PositionInfo lastPosition = mPositionInfoList.get(size - 1);
            queryOptionInfo(lastPosition.tradeMarket, lastPosition.hydm, lastPosition.gdzh);
        }
        // With an empty reply this starts the fund query at once; a non-empty reply waits for the
        // position quotes to do so.
        if (mPositionInfoList == null || size == 0 || mPositionInfoList.size() != size) {
            refreshFundInfo();
        }
    }

    /**
     * Ignored when detached. Caches the raw amounts used by getZongZiChan, checks the risk tip,
     * then rebuilds sgList with one value per key in fnList.
     */
    private void processAccountSummary(MDBF mdbf) {
        if (getActivity() == null) {
            return;
        }
        sgList.clear();
        String balance = mdbf.getString(21);
        checkRiskTip(mdbf.getString(riskIndex));
        cash_balance = mdbf.getString(20);
        if (TextUtils.isEmpty(cash_balance)) {
            cash_balance = "0";
        }
        market_value = mdbf.getString(26);
        if (TextUtils.isEmpty(market_value)) {
            market_value = "0";
        }
        total = mdbf.getString(29);
        if (TextUtils.isEmpty(total)) {
            total = "0";
        }
        dongjie = mdbf.getString(44);
        if (TextUtils.isEmpty(dongjie)) {
            dongjie = "0";
        }
        positionFloat = mdbf.getString(55);
        if (TextUtils.isEmpty(positionFloat)) {
            positionFloat = "0";
        }
        zhongjinDouble = mdbf.getString(56);
        if (TextUtils.isEmpty(zhongjinDouble)) {
            zhongjinDouble = "0";
        }
        app.kqzj = mdbf.getString(28);
        // On pageType 208 a zero balance fills sgList through fillAccountItems and returns before
        // showSummaryItems, so the views are not redrawn by this reply.
        if (NumberUtil.parseDouble(TextUtils.isEmpty(balance) ? "0.0" : balance) == 0.0 && pageType == 208) {
            fillAccountItems(sgList, fnList, mdbf);
            return;
        }
        int i = 0;
        int positionIndex = 0;
        int bootIndex = 0;
        for (Integer xu : fnList) {
            String itemStr = mdbf.getString(xu.intValue());
            String name = dhList.get(i);
            //"动态风险度", "实时风险度"对应的处理
            if (name.contains("风险度")) {
                if (name.contains("实时风险度")) {
                    positionIndex = i;
                } else {
                    bootIndex = i;
                }
                if (!TextUtils.isEmpty(itemStr) && !itemStr.contains("%")) {
                    itemStr = DecimalFormatUtil.format2(NumberUtil.parseFloat(itemStr)) + "%";
                }
            } else if (name.contains("余额") && !TextUtils.isEmpty(itemStr)) {
                itemStr = DecimalFormatUtil.format2(NumberUtil.parseDouble(itemStr));
            }
            // Empty fields show as "0.0", which showSummaryItems also uses to skip recolouring.
            if (TextUtils.isEmpty(itemStr)) {
                itemStr = "0.0";
            }
            sgList.add(itemStr);
            i++;
        }
        showSummaryItems(positionIndex, bootIndex);
    }

    /**
     * Same flow as processAccountSummary for the 16_7 reply, but the amounts used by getZongZiChan
     * are not cached.
     */
    private void processAccountSummaryNew(MDBFNew mdbf) {
        if (getActivity() == null) {
            return;
        }
        sgList.clear();
        String balance = mdbf.getString(198);
        checkRiskTip(mdbf.getString(riskIndex));
        if (NumberUtil.parseDouble(TextUtils.isEmpty(balance) ? "0.0" : balance) == 0.0 && pageType == 208) {
            fillAccountItems(sgList, fnList, mdbf);
            return;
        }
        int i = 0;
        int positionIndex = 0;
        int bootIndex = 0;
        for (Integer xu : fnList) {
            String itemStr = mdbf.getString(xu.intValue());
            L.i(TAG, "key:" + xu);
            // On pageType 63 key 1748 is replaced by TradeUtil.getBzj computed from the whole
            // reply.
            if (xu.intValue() == 1748 && pageType == 63) {
                itemStr = TradeUtil.getBzj(mdbf);
            }
            String name = dhList.get(i);
            //"动态风险度", "实时风险度"对应的处理
            if (name.contains("风险度")) {
                if (name.contains("实时风险度")) {
                    positionIndex = i;
                } else {
                    bootIndex = i;
                }
            }
            if (name.contains("风险度") && !TextUtils.isEmpty(itemStr) && !itemStr.contains("%")) {
                // Here the risk value is suffixed with "%" after a plain float parse, so "85.5"
                // becomes "85.5%".
                itemStr = NumberUtil.parseFloat(itemStr) + "%";
            }
            if (TextUtils.isEmpty(itemStr)) {
                itemStr = "0.0";
            }
            sgList.add(itemStr);
            i++;
        }
        showSummaryItems(positionIndex, bootIndex);
    }

    /**
     * Writes sgList into the slot views. A value of exactly "0.0" keeps its previous colour.
     */
    private void showSummaryItems(int positionIndex, int bootIndex) {
        int index = 0;
        for (TextView tv : tv_zzc_ys) {
            //"盈亏"对应的字体颜色处理
            if (dhList.get(index).contains("盈亏") && !TextUtils.equals("0.0", sgList.get(index))) {
                int valueColor = getProfitColor(sgList.get(index));
                tv_sgs.get(index).setTextColor(valueColor);
            }
            if (sgList.size() > tv_zzc_ys.size()) {
                // 项数多于显示位时，最后一格只显示较大的风险度
                if (index >= tv_zzc_ys.size() - 1) {
                    // For example with 4 slots and 5 items, dynamic risk "80.5%" and real-time
                    // "92%": boot ≤ position, so the last slot shows the real-time item.
                    float boot = Float.parseFloat(sgList.get(bootIndex).split("%")[0]);
                    float position = Float.parseFloat(sgList.get(positionIndex).split("%")[0]);
                    if (boot <= position) {
                        tv.setText(dhList.get(positionIndex));
                        tv_zzc_ys_0.get(index).setText(dhList.get(positionIndex));
                        tv_sgs.get(index).setText(sgList.get(positionIndex));
                        tv_sgs_0.get(index).setText("****");
                    } else {
                        tv.setText(dhList.get(bootIndex));
                        tv_zzc_ys_0.get(index).setText(dhList.get(bootIndex));
                        tv_sgs.get(index).setText(sgList.get(bootIndex));
                        tv_sgs_0.get(index).setText("****");
                    }
                } else {
                    tv.setText(dhList.get(index));
                    tv_zzc_ys_0.get(index).setText(dhList.get(index));
                    tv_sgs.get(index).setText(sgList.get(index));
                    tv_sgs_0.get(index).setText("****");
                }
            } else {
                tv.setText(dhList.get(index));
                tv_zzc_ys_0.get(index).setText(dhList.get(index));
                // With total-profit calculation on, profit slots are left for cptStockFdyk. With
                // local asset calculation a value is only written while its view still shows
                // "0.0", so figures already set locally are not replaced by the server values.
                if (!app.mConfigInfo.isCalcTotalProfit() || !dhList.get(index).contains("盈亏")) {
                    if (app.mConfigInfo.isLocalCalcAsset()) {
                        if (TextUtils.equals(tv_sgs.get(index).getText().toString(), "0.0")) {
                            tv_sgs.get(index).setText(sgList.get(index));
                        }
                    } else {
                        tv_sgs.get(index).setText(sgList.get(index));
                    }
                    tv_sgs_0.get(index).setText("****");
                }
            }
            index++;
        }
    }

    /**
     * Sends the 16_7 summary query; its reply is handled under arg2 16, arg1 7.
     */
    public void queryAccountSummary(boolean showProgressNetissue) {
        if (mainHandler == null) {
            initMainHandler();
        }
        if (showProgressNetissue) {
            showProgress("请求数据,请稍后...");
        }
        TradeBaseBean tradeQry = new TradeBaseBean();
        tradeQry.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeQry.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeRequest16_7(tradeQry);
        }
    }

    /**
     * Rebuilds groupPositionList with one entry per record, numbered from 1, and queues a quote
     * request per group for its expiry date.
     */
    private void processGroupPosition(MDBFNew mdbf) {
        groupPositionList.clear();
        List<StockInfo> stockList = new ArrayList<>();
        int count = mdbf.getRecordCount();
        for (int i = 0; i < count; i++) {
            mdbf.moveToRow(i);
            GroupPositionInfo info = new GroupPositionInfo();
            info.xuhao = i + 1;
            info.comboName = mdbf.getString(397);
            info.market = mdbf.getInt(22);
            info.comboCode = mdbf.getString(1767);
            info.LegDirect1 = mdbf.getInt(1770);
            info.LegCode1 = mdbf.getString(1769);
            info.LegName1 = mdbf.getString(1729);
            info.LegType1 = mdbf.getString(1727);
            info.LegDirect2 = mdbf.getInt(1700);
            info.LegCode2 = mdbf.getString(1771);
            info.LegName2 = mdbf.getString(1734);
            info.LegType2 = mdbf.getString(1732);
            info.kysl = mdbf.getString(212);
            info.comboId = mdbf.getString(1768);
            groupPositionList.add(info);
            StockInfo stock = new StockInfo();
            // Each group is quoted by leg 1's code, or by leg 2's when leg 1 is empty.
            if (!StringUtils.isEmpty(info.LegCode1)) {
                stock.zqdm = info.LegCode1;
            } else {
                stock.zqdm = info.LegCode2;
            }
            // Group market 1 maps to quote market 18 and 2 to 19; other values are passed through
            // unchanged.
            int market = info.market;
            if (market == 1) {
                market = 18;
            } else if (market == 2) {
                market = 19;
            }
            stock.market = (byte) market;
            stockList.add(stock);
        }
        // Without groups there is nothing to quote, so the chain moves straight on to the holder
        // warnings.
        if (!stockList.isEmpty()) {
            reqHqDetailInit(stockList, groupDetailPageId);
        } else {
            refreshGdzhQuery();
        }
    }

    /**
     * Requests quotes for the given codes with a fixed field list, tagged with pageId for the arg1
     * 36 handler. Without a quote connection nothing is sent, and the next step then depends on
     * its fallback timer.
     */
    private void reqHqDetailInit(List<StockInfo> stockList, int pageId) {
        List<Integer> fields = new ArrayList<>();
        fields.add(10);
        fields.add(30);
        fields.add(19);
        fields.add(11);
        fields.add(5);
        fields.add(3);
        fields.add(4);
        fields.add(32);
        fields.add(9);
        fields.add(2);
        fields.add(170);
        fields.add(188);
        fields.add(72);
        fields.add(73);
        fields.add(163);
        fields.add(189);
        fields.add(160);
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet, stockList, fields, pageId);
        }
    }

    /**
     * Fills one value per key from the reply; key 1747 instead gets the ratio of field 1781 to
     * field 210 as a percentage rounded half-up to one decimal. For example 30 over 120 gives
     * "25.0%" and 1 over 3 gives "33.3%"; a zero base or equal values give "0.0%".
     */
    private void fillAccountItems(List<String> values, List<Integer> keys, MDBFNew mdbf) {
        String used = mdbf.getString(1781);
        String base = mdbf.getString(210);
        if (TextUtils.isEmpty(used)) {
            used = "0.0";
        }
        if (TextUtils.isEmpty(base)) {
            base = "0.0";
        }
        for (Integer key : keys) {
            if (key.intValue() == 1747) {
                double baseValue = NumberUtil.parseDouble(base);
                double ratio = 0.0;
                if (baseValue != 0.0 && NumberUtil.parseDouble(used) != NumberUtil.parseDouble(base)) {
                    ratio = BigDecimal.valueOf(NumberUtil.parseDouble(used) / NumberUtil.parseDouble(base) * 100.0)
                            .setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                values.add(ratio + "%");
                continue;
            }
            values.add(mdbf.getString(key.intValue()));
        }
    }

    /**
     * Same as the MDBFNew variant, with key 53 getting the ratio of field 46 to field 23.
     */
    private void fillAccountItems(List<String> values, List<Integer> keys, MDBF mdbf) {
        String used = mdbf.getString(46);
        String base = mdbf.getString(23);
        if (TextUtils.isEmpty(used)) {
            used = "0.0";
        }
        if (TextUtils.isEmpty(base)) {
            base = "0.0";
        }
        for (Integer key : keys) {
            if (key.intValue() == 53) {
                double baseValue = NumberUtil.parseDouble(base);
                double ratio = 0.0;
                if (baseValue != 0.0 && NumberUtil.parseDouble(used) != NumberUtil.parseDouble(base)) {
                    ratio = BigDecimal.valueOf(NumberUtil.parseDouble(used) / NumberUtil.parseDouble(base) * 100.0)
                            .setScale(1, RoundingMode.HALF_UP).doubleValue();
                }
                values.add(ratio + "%");
                continue;
            }
            values.add(mdbf.getString(key.intValue()));
        }
    }

    private void initLocalWtData(ArrayList<ItemInfo> dataList) {
        // Null, empty and one-item lists are ignored, as is any list while refreshNotice is off or
        // no trade login is active.
        if (dataList == null || dataList.isEmpty()) {
            return;
        }
        int size = dataList.size();
        if (size == 1) {
            return;
        }
        if (!refreshNotice || !app.isTradeLogin) {
            return;
        }
        // The list is kept before the content check so onResume can retry it later.
        tList = dataList;
        // 含购、沽、欠或当日风险通知时才弹窗
        boolean isContainsNewMessage = false;
        for (ItemInfo iLabel : dataList) {
            if (iLabel.label.contains("购")
                    || iLabel.label.contains("沽")
                    || iLabel.label.contains("欠")
                    || iLabel.label.contains("当日风险通知")) {
                isContainsNewMessage = true;
                break;
            }
        }

        if (!isContainsNewMessage) {
            return;
        }
        // The dialog pops once: showing it clears refreshNotice. When not displayed, the adapter
        // is still filled and onResume shows the kept list later.
        if (isDisplays) {
            refreshNotice = false;
            dialog.show();
        }
        mAdapter.replaceAll(dataList);
    }

    /**
     * Requests option info for one contract; the reply arrives as arg1 252 and continues the
     * countdown on mTotal.
     */
    private void queryOptionInfo(int market, String hydm, String gdzh) {
        if (mainHandler == null) {
            initMainHandler();
        }
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSignedRequest(app.qqAccountInfo.mBasicInfo.ZJZH, market, hydm, gdzh);
        }
    }

    /**
     * Returns the first quote whose non-empty code equals the position's non-empty hydm, or null
     * when none matches.
     */
    private StockInfo findStockByPosition(List<StockInfo> stockList, PositionInfo positionInfo) {
        for (StockInfo stockInfo : stockList) {
            if (positionInfo != null && !StringUtils.isEmpty(positionInfo.hydm) && !StringUtils.isEmpty(stockInfo.zqdm)
                    && TextUtils.equals(positionInfo.hydm, stockInfo.zqdm)) {
                return stockInfo;
            }
        }
        return null;
    }

    /**
     * islogin false means a real logout: the echo dialog is re-enabled, EventBus is unregistered,
     * every chain flag is reset and the kept notices are cleared. isClearOtherENV then clears both
     * environment login flags; otherwise only the one for the current environmentName (1 or 0) is
     * cleared.
     */
    private void loginOut(boolean islogin, boolean isClearOtherENV) {
        TradeUtilQQ.tradeLoginOutQQ();
        if (!islogin) {
            app.isShowLastLoginInfo_QQ = true;
            unregisterEventBus();
            isFirst = true;
            refreshFunds = true;
            refreshGroup = true;
            refreshGdzh = true;
            refreshPos = true;
            refreshWt = true;
            refreshNotice = true;
            tList.clear();
            BuglyLog.uploadLog("BUGLY_LOG_TAG", 0, null);
            if (isClearOtherENV) {//两个都退出时
                app.isTradeLogin_FZ = false;
                app.isTradeLogin_ZS = false;
            } else {//只退出当前环境
                if (app.environmentName == 1) {
                    app.isTradeLogin_FZ = false;
                } else if (app.environmentName == 0) {
                    app.isTradeLogin_ZS = false;
                }
            }
        }

        // Leaves the screen: switches the main activity to tab 0, or finishes TradeActivity.
        if (getActivity() instanceof QLMainActivity) {
            ((QLMainActivity) getActivity()).checkTab(0);
        } else if (getActivity() instanceof TradeActivity) {
            getActivity().finish();
        }
        // For Zhht brokers the service's login info is cleared and a cert login is started;
        // certSuccess releases it afterwards.
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(QqZhhtService::clearLoginInfo);
            certPresenter = new CertLoginPresenter(this, getLifecycle());
            certPresenter.login();
        }
    }

    /**
     * Matches menu labels by substring in order, so "合并行权" has to come before the wider "行权"
     * check, or combined exercise would open the plain exercise screen. "资产分析" and "客户结算单" need an
     * exact match.
     */
    class MyOnClickListener implements View.OnClickListener {

        String label;

        public MyOnClickListener(String label) {
            this.label = label;
        }

        @Override
        public void onClick(View v) {
            if (label.contains("合并行权")) {
                startActivity(new Intent(getActivity(), HeBinExerciseActivity.class));
            } else if (label.contains("止盈止损设置")) {
                Intent intent = new Intent(getActivity(), YunWebActivity.class);
                intent.putExtra("url", app.mConfigInfo.getStopProfitLossUrl());
                startActivity(intent);
            } else if (label.contains("行权")) {
                startActivity(new Intent(getActivity(), ExerciseActivity.class));
            } else if (label.contains("银衍转账")) {
                openBankTransfer();
            } else if (label.contains("委托风格")) {
                // Opened with request code 1.
                startActivityForResult(new Intent(getActivity(), EntrustBtnStyleActivity.class), 1);
            } else if (label.contains("修改交易密码")) {
                openAccountTXPWD();
            } else if (label.contains("修改口令密码")) {
                openModFiyLoginPwd();
            } else if (label.contains("修改资金密码")) {
                openFundPWD();
            } else if (label.contains("委托设置")) {
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (label.contains("组合申报")) {
                startActivity(new Intent(getActivity(), GroupDepositActivity.class));
            } else if (label.contains("风险等级对照表")) {
                showRiskClassificationTable();
            } else if (label.contains("投资者适当性评估")) {
                openPJSP();
            } else if (label.contains("电子签名约定书")) {
                openQrqd();
            } else if (label.contains("风险测评")) {
                onRiskEvaluationClick();
            } else if (label.contains("账户基础信息")) {
                openLxzh();
            } else if (label.contains("适当性管理")) {
                openSDX();
            } else if (label.contains(getString(R.string.txt_sdx_dbsx))) {
                openDBSX();
            } else if (label.contains("修改预留信息")) {
                ARouterUtils.navigate("/options/activity/CaiFuModifyYuLiuXinInfoActivity", null, getActivity(), 60);
            } else if (label.contains("买入额度申请")) {
                startActivity(new Intent(getActivity(), PurchaseLimitApplicationActivity.class));
            } else if (label.contains("我的竞赛")) {
                // Without a trade login, loginFromPage is set to 1 and the login screen opens;
                // otherwise the contest URL is the service's base plus app.ql18FinalUser, and
                // nothing happens when the service is absent.
                if (!app.isTradeLogin) {
                    app.loginFromPage = 1;
                    ARouterUtils.navigate("/zhht/activity/QLHqLoginActivity", context);
                } else {
                    MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(qs -> {
                        String url = qs.getContestUrl() + app.ql18FinalUser;
                        PageUtils.openUrlPage(context, label, url, false);
                    });
                }
            } else if (label.contains("资金内转")) {
                startActivity(new Intent(getActivity(), IntroductoryMoneyActivityNew.class));
            } else if (label.contains("客户账单")) {
                Intent intent = new Intent(getActivity(), OptionsQueryManageActivity.class);
                intent.putExtra("query_type", "opt_客户账单");
                startActivity(intent);
            } else if (label.contains("风险测评")) {
                Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from_where", 1);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (TextUtils.equals(label, "资产分析")) {
                // 资产分析
                Intent intent = new Intent(getActivity(), OtherWebViewPageActivity.class);
                Bundle mBundle = new Bundle();
                mBundle.putString("title", label);
                // Loads the bundled asset page with "?dark=0" added.
                String path = "file:///android_asset/analysisPage/index.html";
                path = path + "?dark=0";
                mBundle.putString("url", path);
                intent.putExtras(mBundle);
                startActivity(intent);
            } else if (TextUtils.equals(label, "客户结算单")) {
                // 客户结算单
                Intent intent = new Intent(getActivity(), OptionsCustomerStatementActivity.class);
                intent.putExtra("query_type", "客户结算单");
                startActivity(intent);
            }
        }
    }
}
