/*
 * Shows the stock trading account home screen. It reads the menu, header labels and reply field
 * numbers from the trade configuration, sends fund, holding and quote queries, and fills the
 * header totals and the position lists from the replies that reach handleResponse through
 * mainHandler or a ResponseEvent. fillHeaderValues ends by requesting positions. fillHoldings
 * requests quotes when local asset calculation is on, and the quote reply recomputes market value,
 * profit and total assets. initFields reloads everything on resume, on being shown again and after
 * a disconnect event. A handler repeats the holding query every 15 seconds while resumed, and
 * logout paths converge in handleLogout.
 */
package com.sellalia.stock.fragment;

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
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BaseBean;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.OptElectronicSignatureAgreementActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.QqZhhtService;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.StockCustomerStatementActivity;
import com.sellalia.stock.activity.StockQueryActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtilGP;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 交易股票页面.
 */
public final class TradeStockFragment extends BaseFragment implements View.OnClickListener, ICertView, CompoundButton.OnCheckedChangeListener {

    // 控件.
    private ImageView iconImage;
    private TextView customerView;
    private TextView accountView;
    private TextView accountManageView;
    private CheckBox pwdCheckBox;
    private LinearLayout fundLayout;
    private TextView totalAssetsView;
    private TextView marketValueView;
    private TextView availableView;
    private TextView floatProfitView;
    /**
     * Shown instead of fundLayout while the de-identify checkbox is checked. Its value views are
     * only ever set to "****", so no real figure is visible there.
     */
    private LinearLayout fundLayoutMask;
    private TextView totalAssetsMaskView;
    private TextView marketValueMaskView;
    private TextView availableMaskView;
    private TextView floatProfitMaskView;
    private LinearLayout contentLayout;
    private TextView buyView;
    private TextView sellView;
    private Button stockOutButton;
    private TextView positionView;
    private TextView cancelOrderView;
    private TextView queryView;
    /**
     * Header captions by position. loadHomeConfig writes entry i from tra_首页 item c(i+1) into both
     * lists, so more than four configured items would index past these four-element lists.
     */
    private final List<TextView> labelViews = new ArrayList<>();
    private final List<TextView> labelMaskViews = new ArrayList<>();

    // 变量.
    private MIniFile tradeCfg; // 交易配置.
    /**
     * Built together in loadHomeConfig, so the same index in each list refers to one configured
     * menu item.
     */
    private ArrayList<String> menuNames, menuValues;
    /**
     * Reply field numbers for the header, in display order: total assets, floating profit, market
     * value, available funds.
     */
    private final List<Integer> headerKeys = new ArrayList<>();
    /**
     * Reply field numbers for each fund record, read in order into zzc, zyk, zsz, kqzj, kyzj and
     * fdyk by fillPositionList.
     */
    private final List<Integer> positionKeys = new ArrayList<>();
    /**
     * One StockPosition per fund record from the last header reply. Entry 0 receives the locally
     * computed totals, and the whole list is persisted through saveStockMoney.
     */
    private final List<StockPosition> positionList = new ArrayList<>();
    /**
     * Holdings from the last holdings reply. updateNowPrices writes nowPrice, fdyk and zsz into
     * these objects when quotes arrive.
     */
    private final List<StockPosition> holdingList = new ArrayList<>();
    private StockPosition currentPosition;
    /**
     * Created only in handleLogout for Zhht brokers, so certSuccess does nothing until a logout
     * has gone through that branch.
     */
    private CertLoginPresenter certPresenter;
    /**
     * Set after the risk web page is opened from a reply with arg1 152, so repeated replies do not
     * open it again. onRiskEvaluationClick clears it before asking for a new token.
     */
    private boolean riskShown = false; // 风险评测webview是否显示.
    /**
     * Created once on first need, then only toggled between visible and gone.
     */
    private View waterMarkView; // 水印.

    // 常量.
    private static final String TAG = TradeStockFragment.class.getSimpleName();
    /**
     * Sent with every quote request. handleResponse drops quote replies whose first item carries a
     * different pageId.
     */
    private int pageId = 52; // hq页面ID.
    /**
     * Field 24 of the header reply, forced to "0" when empty. It is added into total assets by
     * both local asset calculations.
     */
    private String extraFund = "0";


    /**
     * 刷新菜单项.
     */
    private void refreshMenuItems() {
        // 重新加载菜单项.
        if (menuNames == null || menuNames.size() < 1) return;
        // Clears old rows first so repeated initFields calls do not stack duplicate rows. An empty
        // menu list returns above, before this line, so old rows then stay on screen.
        contentLayout.removeAllViews();
        int position = 0;
        for (String menuName : menuNames) {
            View view = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            // Row ids are the menu index. Clicks are routed by the label held in
            // MyOnClickListener, not by this id.
            view.setId(position);
            // The last row hides its divider; with three menu names, the row with id 2 has no
            // divider.
            if (position == menuNames.size() - 1) {
                view.findViewById(R.id.divide).setVisibility(View.GONE);
            }
            ((TextView) view.findViewById(R.id.tv_name)).setText(menuName);
            view.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(menuName));
            contentLayout.addView(view);
            ++position;
        }
    }

    /**
     * 待办事项页面.
     */
    private void openAnXinAgency() {
        // Opens the to-do page through the router with token_flag "1" and from_where "from_gp", so
        // the target knows it was opened from the stock side.
        Postcard postcard = ARouterUtils.build("/options/activity/AnXinAgencyActivity");
        postcard.withString("from_where", "from_gp");
        postcard.withString("token_flag", "1");
        postcard.withString("title", getString(R.string.txt_sdx_dbsx));
        ARouterUtils.navigate(postcard);
    }

    /**
     * 查看账户基础信息.
     */
    private void openAccountInfo() {
        // The target reads its extras from a Bundle nested under the key "bundle", not from
        // top-level extras.
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", 2);
        Postcard postcard = ARouterUtils.build("/options/activity/LianXunAccountInfoActivity");
        postcard.withBundle("bundle", bundle);
        ARouterUtils.navigate(postcard);
    }

    /**
     * 风险等级对照表.
     */
    private void openRiskTable() {
        // Opens the risk level table in the app's web view; the page address comes from a string
        // resource.
        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
        intent.putExtra("title", "风险等级对照表");
        intent.putExtra("ini_url", getString(R.string.feng_xian_url));
        startActivity(intent);
    }

    /**
     * 保存合约信息.
     */
    private void saveZxStockInfo() {
        // Stores a ZxStockInfo built with 1 as JSON under "hyinfo". onClick calls this before
        // opening each order screen.
        ZxStockInfo zxStockInfo = new ZxStockInfo(1);
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
    }

    /**
     * 读取持仓列表显示列.
     */
    private int[] readPositionColumns() {
        // initFields sets tradeCfg to null, so this falls back to the app-wide config. A missing
        // cn value gives 8 columns.
        if (tradeCfg == null) tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        int columnCount = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] columnValues = new int[columnCount];
        // For each entry cN, this takes part 3 split by commas, then part 1 of that split by
        // colons, as the field number. fillHoldings reads indexes 0 to 7 of the result.
        for (int i = 0; i < columnCount; ) {
            String key1 = "c" + (++i);
            String value1 = tradeCfg.ReadString("tra_股票持仓列表", key1, "");
            String value2 = STD.getValue(value1, 3, ',');
            int value3 = STD.getValueInt(value2, 1, ':');
            columnValues[i - 1] = value3;
        }
        return columnValues;
    }

    /**
     * 读取配置文件
     */
    private void loadHomeConfig() {
        // 1.读账户界面显示内容.
        if (tradeCfg == null) {
            // tradeCfg is null after every initFields, so each reload reads the app's current
            // configuration.
            tradeCfg = app.getTradeCfg();
        }

        // 首页菜单.
        menuNames = new ArrayList<>();
        menuValues = new ArrayList<>();
        // A missing cn gives 0. The lists then stay empty, and refreshMenuItems returns without
        // touching the rows already shown.
        int menuCount = tradeCfg.ReadInt("tra_股票首页菜单", "cn", 0);
        for (int i = 0; i < menuCount; ) {
            String menuKey = "c" + (++i);
            String menuStr = tradeCfg.ReadString("tra_股票首页菜单", menuKey, "");
            String menuName = STD.getValue(menuStr, 1, ',');
            String menuValue = STD.getValue(menuStr, 3, ',');
            menuNames.add(menuName);
            menuValues.add(menuValue);
        }

        // 主页标签及请求key值.
        headerKeys.clear();
        // The same caption goes to the plain and the masked label, so toggling the mask keeps the
        // captions in step.
        int tagCount = tradeCfg.ReadInt("tra_首页", "cn", 0);
        for (int i = 0; i < tagCount; ) {
            String tagKey = "c" + (++i);
            String labelStr = tradeCfg.ReadString("tra_首页", tagKey, "");
            String labelName = STD.getValue(labelStr, 1, ',');
            labelViews.get(i - 1).setText(labelName);
            labelMaskViews.get(i - 1).setText(labelName);
            String valueStr = STD.getValue(labelStr, 3, ',');
            int filedValue = STD.getValueInt(valueStr, 1, ':');
            L.i(TAG, "filedKey:" + filedValue);
            // headerKeys is reloaded on every call, and fillHeaderValues shows only the first four
            // entries.
            headerKeys.add(filedValue);
        }

        // Rows are rebuilt only after menuNames has been replaced above.
        refreshMenuItems();
    }

    /**
     * 获取去标识开关.
     */
    private boolean isDeIdentifyEnabled() {
        // The broker list gives the default, and a value saved by onCheckedChanged under
        // "is_de_identification_gp" overrides it.
        boolean initialValue = BrokersInfo.BrokersUtil.isDeIdentificationBrokers();
        return QlMobileApp.getInstance().spUtils.getBoolean("is_de_identification_gp", initialValue);
    }

    /**
     * 电子签名约定书.
     */
    private void openSignatureAgreement() {
        // Any failure while starting the activity, such as a fragment with no activity, is logged
        // instead of thrown.
        try {
            Intent intent = new Intent(getActivity(), OptElectronicSignatureAgreementActivity.class);
            intent.putExtra("is_stock", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 读取持仓key.
     */
    private void loadPositionKeys() {
        // Same fallback as the other loaders, because initFields clears tradeCfg.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        positionKeys.clear();
        // Each cN entry gives its field number the same way as readPositionColumns. With cn
        // missing, the list stays empty.
        int fundCount = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        for (int i = 0; i < fundCount; ) {
            String key = "c" + (++i);
            String value1 = tradeCfg.ReadString("tra_股票持仓资金", key, "");
            String value2 = STD.getValue(value1, 3, ',');
            int value3 = STD.getValueInt(value2, 1, ':');
            L.i(TAG, "filedKey:" + value3);
            positionKeys.add(value3);
        }
    }

    /**
     * 带参跳转修改资金密码.
     */
    private void openModifyFundPwd() {
        // Uses the same route as the other two password screens; only pwd_type differs: 2 here, 4
        // for the login password and 1 for the trade password.
        Postcard postcard = ARouterUtils.build("/options/activity/ModfiyPwdActivity");
        postcard.withBoolean("modfiy_pwd", false);
        postcard.withInt("pwd_type", 2);
        ARouterUtils.navigate(postcard);
    }

    /**
     * 带参跳转修改口令密码.
     */
    private void openModifyLoginPwd() {
        Postcard postcard = ARouterUtils.build("/options/activity/ModfiyPwdActivity");
        postcard.withBoolean("modfiy_pwd", false);
        postcard.withInt("pwd_type", 4);
        ARouterUtils.navigate(postcard);
    }

    /**
     * 带参跳转修改交易密码.
     */
    private void openModifyTradePwd() {
        Postcard postcard = ARouterUtils.build("/options/activity/ModfiyPwdActivity");
        postcard.withBoolean("modfiy_pwd", false);
        postcard.withInt("pwd_type", 1);
        ARouterUtils.navigate(postcard);
    }

    /**
     * 发自定义功能号.
     */
    private void loadFunctions() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        //自定义菜单
        int funcCount = tradeCfg.ReadInt("tra_首页", "funcnum", 0);
        if (funcCount <= 0) {
            return;
        }
        for (int i = 0; i < funcCount; ) {
            String key1 = "func" + (++i);
            String value1 = tradeCfg.ReadString("tra_首页", key1, "");
            // Each funcN gives two comma parts. Only the pair 0x92 and 2 triggers a stock data
            // request, sent without a progress dialog.
            int value2 = STD.getValueInt(value1, 1, ',');
            int value3 = STD.getValueInt(value1, 2, ',');
            L.i(TAG, "mainType:" + value2 + " childType:" + value3);
            if (value2 == 0x92) {
                if (value3 == 2) {
                    requestStockData(false);
                }
            }
        }
    }

    /**
     * 风险测评点击处理。
     */
    private void onRiskEvaluationClick() {
        // With pageType 78, the target comes from QQBIniURL, which defaults to a local entry when
        // empty.
        if (pageType == 78) {
            String qqBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
            if (TextUtils.isEmpty(qqBIniURL)) {
                qqBIniURL = "./QLSys/cyRisk.ql,1";
            }
            // A value that does not start with http is treated as "path,index", and the first
            // character after the comma becomes the protocol index. The default
            // "./QLSys/cyRisk.ql,1" gives "1", and a value with no comma throws inside the try and
            // also falls back to "1".
            if (!qqBIniURL.toLowerCase().startsWith("http") && !qqBIniURL.toLowerCase().startsWith("https")) {
                String indexStr;
                try {
                    indexStr = qqBIniURL.split(",")[1].substring(0, 1);
                    L.d(TAG, "mutualInfoClick: " + indexStr);
                } catch (Exception e) {
                    indexStr = "1";
                }
                try {
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("protical_index", indexStr);
                    bundle.putInt("from_where", 2);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            } else {
                // A web address is handed to whatever app handles ACTION_VIEW.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(qqBIniURL));
                startActivity(intent);
            }
        } else {
            // For qsId 13, a token request with authen type "2" is sent instead. Its reply with
            // arg1 152 opens the risk web page in handleResponse. riskShown is cleared first so
            // that reply is not ignored.
            if (app.mConfigInfo.getQsId() == 13) {
                riskShown = false;
                requestTradeLogin("2");
                return;
            }
            try {
                // All other brokers open the local questionnaire, with a title and from_where 2.
                Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("from_where", 2);
                extras.putString("paper_title", "风险测评");
                intent.putExtras(extras);
                startActivity(intent);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * 股票资金信息保存.
     */
    private void saveStockMoney() {
        // Persists positionList, including the entry 0 totals written by fillHoldings or
        // updateNowPrices.
        TradeUtilGP.saveStockMoneyInfo(positionList);
    }

    /**
     * 添加水印显示
     */
    private void updateWaterMark() {
        // The watermark needs all three conditions. The first match inflates it into fl_main;
        // later calls only switch its visibility.
        if (app.mConfigInfo.isShowWaterMark() && pageType == 220 && app.environmentName == 1) {
            if (waterMarkView == null) {
                FrameLayout mainLayout = rootView.findViewById(R.id.fl_main);
                waterMarkView = WaterMarkUtil.setWaterMarkView1(requireActivity(), R.mipmap.bg_water_mark_1, mainLayout, 0);
            } else {
                waterMarkView.setVisibility(View.VISIBLE);
            }
        } else {
            if (waterMarkView != null) {
                waterMarkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 上次登录信息回显.
     */
    private void showLastLoginInfo() {
        // The remind preference defaults to true when it was never written.
        boolean isRemind = app.spUtils.getBoolean("isRemindLastLoginInfor", true);
        String echoInfo = app.gpAccountInfo.mBasicInfo.getEchoInfo();
        if (app.isGpLogin && !StringUtils.isEmpty(echoInfo) && isRemind && app.isShowLastLoginInfo_GP) {
            DialogUtils dialog = new DialogUtils(context, "登录信息回显", echoInfo, null, true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentGravityLeft();
            // Both buttons only dismiss the dialog and store true, so the remind preference is
            // never turned off here.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialog.dismiss();
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                }

                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                    app.spUtils.putBoolean("isRemindLastLoginInfor", true);
                }
            });
            // Cleared so the dialog appears once per login; handleLogout sets the flag back to
            // true.
            app.isShowLastLoginInfo_GP = false;
        }
    }

    /**
     * 更新用户信息与去标识.
     */
    private void updateAccountInfo() {
        if (app != null) {
            // Masked name and account while de-identify is on. Runs from initFields and on every
            // checkbox change, so the text follows the switch at once.
            if (isDeIdentifyEnabled()) {
                String maskedName = StringUtils.maskTruncated(1, app.gpAccountInfo.mBasicInfo.NAME);
                customerView.setText("欢迎您," + maskedName);
                String maskedAccount = StringUtils.maskAccount(app.gpAccountInfo.mBasicInfo.ZJZH);
                accountView.setText("账号:" + maskedAccount);
            } else {
                customerView.setText("欢迎您," + app.gpAccountInfo.mBasicInfo.NAME);
                accountView.setText("账号:" + app.gpAccountInfo.mBasicInfo.ZJZH);
            }
        }
    }

    /**
     * 投资者适当性评估.
     */
    private void openSuitabilityAssessment() {
        try {
            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
            Bundle extras = new Bundle();
            extras.putInt("from_where", 2);
            intent.putExtras(extras);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 带参跳转银证转账及标识来源.
     */
    private void openBankTransfer() {
        Postcard postcard = ARouterUtils.build("/hsstock/activity/GPTransferActivity");
        postcard.withBoolean("BankTrans_Stock", false);
        ARouterUtils.navigate(postcard);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_stock;
    }

    @Override
    public void initView() {
        // In order mode the two buttons read buy and sell. qsId 3001 and 3002 hide the sell button
        // altogether.
        if (app.mConfigInfo.isStockOrderMode()) {
            buyView.setText("买入");
            sellView.setText("卖出");
        }
        if (app.mConfigInfo.getQsId() == 3002 || app.mConfigInfo.getQsId() == 3001) {
            sellView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // 1.查询控件.
        {
            iconImage = rootView.findViewById(R.id.iv_icon);
            customerView = rootView.findViewById(R.id.tv_customer);
            accountView = rootView.findViewById(R.id.tv_khh);
            customerView = rootView.findViewById(R.id.tv_customer);
            accountManageView = rootView.findViewById(R.id.tv_account);
            accountManageView.setOnClickListener(this);
            pwdCheckBox = rootView.findViewById(R.id.checkbox_pwd);
            pwdCheckBox.setOnCheckedChangeListener(this);
            // 添加标签到列表
            labelViews.add(rootView.findViewById(R.id.tv_label));
            labelViews.add(rootView.findViewById(R.id.tv_label2));
            labelViews.add(rootView.findViewById(R.id.tv_label3));
            labelViews.add(rootView.findViewById(R.id.tv_label4));
            labelMaskViews.add(rootView.findViewById(R.id.tv_label_1));
            labelMaskViews.add(rootView.findViewById(R.id.tv_label2_1));
            labelMaskViews.add(rootView.findViewById(R.id.tv_label3_1));
            labelMaskViews.add(rootView.findViewById(R.id.tv_label4_1));
            totalAssetsView = rootView.findViewById(R.id.tv_zzc);
            marketValueView = rootView.findViewById(R.id.tv_zsz);
            availableView = rootView.findViewById(R.id.tv_kequ);
            floatProfitView = rootView.findViewById(R.id.tv_fdyk);
            totalAssetsMaskView = rootView.findViewById(R.id.tv_zzc_1);
            marketValueMaskView = rootView.findViewById(R.id.tv_zsz_1);
            availableMaskView = rootView.findViewById(R.id.tv_kequ_1);
            floatProfitMaskView = rootView.findViewById(R.id.tv_fdyk_1);
            buyView = rootView.findViewById(R.id.tv_trade_buy);
            buyView.setOnClickListener(this);
            sellView = rootView.findViewById(R.id.tv_trade_sell);
            sellView.setOnClickListener(this);
            stockOutButton = rootView.findViewById(R.id.btn_stock_out);
            stockOutButton.setOnClickListener(this);
            positionView = rootView.findViewById(R.id.tv_position);
            positionView.setOnClickListener(this);
            cancelOrderView = rootView.findViewById(R.id.tv_chedan);
            cancelOrderView.setOnClickListener(this);
            queryView = rootView.findViewById(R.id.tv_query);
            queryView.setOnClickListener(this);
            contentLayout = rootView.findViewById(R.id.ll_content);
            fundLayout = rootView.findViewById(R.id.ll_zjxq);
            fundLayout.setOnClickListener(this);
            fundLayoutMask = rootView.findViewById(R.id.ll_zjxq_1);
            fundLayoutMask.setOnClickListener(this);
        }
        // 2.设置默认值.
        {
            // The listener is attached above. A true value here therefore fires onCheckedChanged,
            // which rewrites the same preference and refreshes the account text. A false value
            // matches the unchecked default and fires nothing.
            pwdCheckBox.setChecked(isDeIdentifyEnabled());
            setFundLayoutVisible(pwdCheckBox.isChecked());
            updateWaterMark();
        }
    }

    /**
     * 填充头数据.
     */
    private void fillHeaderValues(MDBF mdbf) {
        if (getActivity() == null || mdbf == null) {
            return;
        }
        // Read before the header loop so that fillHoldings and updateNowPrices can add it to total
        // assets.
        extraFund = mdbf.getString(24);
        if (TextUtils.isEmpty(extraFund)) {
            extraFund = "0";
        }
        int index = 0;
        // The index picks the target view: 0 is total assets, 1 is profit, 2 is market value, 3 is
        // available funds; a fifth key is read but shown nowhere. With local calculation on, the
        // first three are left for fillHoldings and updateNowPrices. Available funds is always set
        // because those totals are computed from it.
        for (Integer key : headerKeys) {
            String value = mdbf.getString(key);
            L.i(TAG, "key:" + key + " value:" + value);
            if (index == 0) {
                if (!app.mConfigInfo.isLocalCalcAsset()) {
                    totalAssetsView.setText(TextUtils.isEmpty(value) ? "" : value);
                }
                totalAssetsMaskView.setText("****");
            } else if (index == 1) {
                // An empty profit shows "0.0" and is coloured blue, because getProfitColor treats
                // an empty string like a negative value.
                int profitColor = getProfitColor(value);
                if (!app.mConfigInfo.isLocalCalcAsset()) {
                    floatProfitView.setText(TextUtils.isEmpty(value) ? "0.0" : value);
                    floatProfitView.setTextColor(profitColor);
                }
                floatProfitMaskView.setText("****");
            } else if (index == 2) {
                if (!app.mConfigInfo.isLocalCalcAsset()) {
                    marketValueView.setText(TextUtils.isEmpty(value) ? "" : value);
                }
                marketValueMaskView.setText("****");
            } else if (index == 3) {
                availableView.setText(TextUtils.isEmpty(value) ? "0.00%" : value);
                availableMaskView.setText("****");
            }
            index++;
        }
        // Fund records come from the same reply, then the holdings query follows, so holdings
        // always see this reply's available funds and extraFund.
        fillPositionList(mdbf);

        // 2.请求持仓数据.
        requestPositions(false);
    }

    /**
     * 股票资金信息填充.
     */
    private void fillPositionList(MDBF mdbf) {
        if (getActivity() == null || mdbf == null) {
            return;
        }
        // 1.先读取key值.
        loadPositionKeys();

        // 2.解析数据.
        positionList.clear();
        // The list is cleared before the count check. An empty reply returns before
        // saveStockMoney, so the previously saved fund info is not overwritten.
        int recordCount = mdbf.getRecordCount();
        if (recordCount <= 0) {
            return;
        }
        L.i(TAG, "recNum:" + recordCount);
        for (int i = 0; i < recordCount; i++) {
            mdbf.moveToRow(i);
            currentPosition = new StockPosition();
            // positionKeys needs at least six entries from "tra_股票持仓资金", or these reads throw
            // IndexOutOfBoundsException. loadPositionKeys reloads the list on every call, so
            // indices 0 to 5 always hold the first six keys loaded.
            currentPosition.zzc = mdbf.getString(positionKeys.get(0));
            currentPosition.zyk = mdbf.getString(positionKeys.get(1));
            currentPosition.zsz = mdbf.getString(positionKeys.get(2));
            currentPosition.kqzj = mdbf.getString(positionKeys.get(3));
            currentPosition.kyzj = mdbf.getString(positionKeys.get(4));
            currentPosition.fdyk = mdbf.getString(positionKeys.get(5));
            ((BaseBean) currentPosition).bz = mdbf.getString(6);
            positionList.add(currentPosition);
        }

        // 3.保存资金账户信息.
        saveStockMoney();
    }

    /**
     * 填充股票持仓列表
     */
    private void fillHoldings(MDBF mdbf) {
        // 确定持仓列表的显示.
        int[] displayColumns = readPositionColumns();

        // 1.清空原先数据.
        holdingList.clear();

        // 2.没有持仓数据时总资总和可用资金和一致
        int recordCount = mdbf.getRecordCount();
        // With no holdings, total assets is available funds plus extraFund: available 1000.5 and
        // extraFund 20 give 1020.5. Profit and market value are shown as zero. This path runs
        // whether or not local calculation is on.
        if (recordCount == 0) {
            double zzc = 0;
            String kyzj = availableView.getText().toString();
            if (!TextUtils.isEmpty(kyzj)) zzc += NumberUtil.parseDouble(kyzj);
            if (!TextUtils.isEmpty(extraFund)) zzc += NumberUtil.parseDouble(extraFund);
            totalAssetsView.setText(NumConverter.getDoubleValue2String(zzc, 2));
            floatProfitView.setText("0.0");
            marketValueView.setText("0.0");
            if (!positionList.isEmpty()) {
                StockPosition position = positionList.get(0);
                position.zzc = totalAssetsView.getText().toString();
                position.zyk = floatProfitView.getText().toString();
                position.zsz = marketValueView.getText().toString();
            }

            // 3.保存资金账户信息.
            saveStockMoney();

            return;
        }

        // 3.同个模块之间的数据直接请求行情计算.
        List<StockInfo> stockInfoList = new ArrayList<>();
        for (int i = 0; i < recordCount; i++) {
            StockPosition position = new StockPosition();
            // 1.原始显示值.
            mdbf.moveToRow(i);
            // Account, Ccjj, Scdm and Zqdm come from fixed fields; the display values use the
            // configured column numbers.
            position.Account = mdbf.getString(1);
            position.Name = mdbf.getString(displayColumns[0]);
            position.HaveNum = mdbf.getInt(displayColumns[4]);
            position.Zxj = mdbf.getString(displayColumns[7]);
            position.Ccjj = mdbf.getString(23);
            // 2.辅助使用值.
            position.Scdm = mdbf.getInt(7);
            position.Zqdm = mdbf.getString(8);
            // 3.其他显示.
            position.cjsz = mdbf.getString(displayColumns[1]);
            position.totalloss = mdbf.getString(displayColumns[2]);
            position.totallbl = mdbf.getString(displayColumns[3]);
            position.Cbj = mdbf.getString(displayColumns[6]);
            position.Kyye = mdbf.getInt(displayColumns[5]);

            holdingList.add(position);
            // 5.保存所有代码用于请求行情.
            StockInfo info = new StockInfo();
            info.zqdm = position.Zqdm;
            info.market = (byte) position.Scdm;
            stockInfoList.add(info);
        }

        // 4.请求行情.
        if (app.mConfigInfo.isLocalCalcAsset()) {
            requestHqQuotes(stockInfoList, pageId);
        }
    }

    /**
     * 更新最新价格.
     */
    private void updateNowPrices(List<StockInfo> stockInfos) {
        // 1.数据校验.
        if (stockInfos == null || stockInfos.isEmpty()) {
            return;
        }

        // 2.遍历设置现价.
        double zsz = 0; // 总市值.
        double zyk = 0; // 总盈亏.
        // Each holding is matched to its quote by code. The price already in the reply (Zxj) wins
        // over the price taken from the quote.
        for (StockPosition position : holdingList) {
            // 1.查找对应行情信息设置现价.
            for (StockInfo info : stockInfos) {
                if (TextUtils.equals(position.Zqdm, info.zqdm)) {
                    if (TextUtils.isEmpty(position.Zxj)) {
                        position.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(info);
                    } else {
                        position.nowPrice = position.Zxj;
                    }

                    // 2.计算持仓盈亏.
                    try {
                        // Profit is (now - cost) × HaveNum and market value is now × HaveNum: now
                        // 12.5, cost 10 and 200 shares give 500 and 2500. A parse or format
                        // failure is logged and leaves the old values.
                        if (position.HaveNum == 0) {
                            position.fdyk = "0";
                            position.zsz = "0";
                        } else {
                            double curPrice = NumberUtil.parseDouble(position.nowPrice);
                            double costPrice = NumberUtil.parseDouble(position.Cbj);
                            double disVal = (curPrice - costPrice);
                            double posProfit = disVal * position.HaveNum;
                            double posMarketVal = curPrice * position.HaveNum;
                            position.fdyk = NumConverter.getDoubleValue2String(posProfit, 2);
                            position.zsz = NumConverter.getDoubleValue2String(posMarketVal, 2);
                        }
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }

            // 3.计算盈亏和总市值.
            zyk += NumberUtil.parseDouble(position.fdyk);
            zsz += NumberUtil.parseDouble(position.zsz);
        }

        // 3.设置盈亏和总市值.
        floatProfitView.setText(NumConverter.getDoubleValue2String(zyk, 2));
        int profitColor = getProfitColor(floatProfitView.getText().toString());
        floatProfitView.setTextColor(profitColor);
        marketValueView.setText(NumConverter.getDoubleValue2String(zsz, 2));

        // 5.总资产=总市值+可取资金+extraFund
        double zzc = 0;
        String kyzj = availableView.getText().toString();
        // Market value is added only when the available text is non-empty. With available 1000,
        // market value 2500 and extraFund 20, the total is 3520.
        if (!TextUtils.isEmpty(kyzj)) zzc += NumberUtil.parseDouble(kyzj) + zsz;
        if (!TextUtils.isEmpty(extraFund)) zzc += NumberUtil.parseDouble(extraFund);
        totalAssetsView.setText(NumConverter.getDoubleValue2String(zzc, 2));

        // 6.动态更新资金数据.
        if (!positionList.isEmpty()) {
            StockPosition position = positionList.get(0);
            position.zzc = totalAssetsView.getText().toString();
            position.zyk = floatProfitView.getText().toString();
            position.zsz = marketValueView.getText().toString();
        }

        // 7.持仓资金信息本地保存.
        saveStockMoney();
    }

    /**
     * 获取盈亏颜色.
     */
    private int getProfitColor(String profit) {
        // Empty text or any "-" gives blue, anything else red: "-3.2" is blue, "0.0" is red.
        return getResources().getColor(TextUtils.isEmpty(profit) || profit.contains("-") ? R.color.text_blue : R.color.text_red);
    }

    /**
     * 请求Token.
     */
    private void requestTradeLogin(String authenType) {
        // The handler is attached before sending, so the token reply (arg1 152) reaches
        // handleResponse.
        showProgress(getString(R.string.loading));
        if (mainHandler == null) initMainHandler();
        app.mTradegpNet.setHandler(mainHandler);
        AccountInfo.BasicInfo infor = app.gpAccountInfo.mBasicInfo;
        TradeNetProcess.sendAccountPwdCode(app.mTradegpNet, infor.ZJZH, infor.PassWord, authenType);
    }

    @Override
    public void handleResponse(Message msg) {
        // Every message closes the progress dialog, even when it is ignored below.
        dismissProgress();

        // Only what == 100 is handled; arg1 selects the reply kind.
        if (msg.what == 100) {
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.arg1 == 2) {
                if (msg.obj instanceof MDBF) {
                    MDBF reader = (MDBF) msg.obj;
                    fillHeaderValues(reader);
                }
            } else if (msg.arg1 == 10) {
                if (msg.obj instanceof MDBF) {
                    MDBF mdbf = (MDBF) msg.obj;
                    fillHoldings(mdbf);
                }
            } else if (msg.arg1 == 152) {
                // Later token replies are dropped once the risk page has been opened.
                if (riskShown) return;
                MDBFNew mdbfNew = (MDBFNew) msg.obj;
                // The value in field 1865 is sent as accessToken.
                String accessToken = mdbfNew.getString(1865);
                JSONObject json = new JSONObject();
                try {
                    json.put("accessToken", accessToken);
                    json.put("acctCode", app.gpAccountInfo.mBasicInfo.ZJZH);
                    // The JSON of token and account is encrypted with AesUtil, and the MD5 of the
                    // ciphertext is sent with it as a check value. Both travel as URL parameters
                    // to the configured risk check page.
                    String encryptedToken = AesUtil.encrypt(json.toString());
                    String signature = MD5Util.toMD5(encryptedToken);
                    String urlParams = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", encryptedToken, signature);
                    Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                    intent.putExtra("from_where", "from_gp");
                    intent.putExtra("title", getString(R.string.txt_rise_check));
                    intent.putExtra("TOKEN_VALUE", urlParams);
                    intent.putExtra("ini_url", app.mConfigInfo.getRiskCheckUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }

                // Set even when building the page failed, so one token reply opens the page at
                // most once.
                riskShown = true;
            } else if (msg.arg1 == 36) {
                // Replies that are empty, begin with null, or carry another pageId are ignored, so
                // quotes requested by other pages do not change these totals.
                if (msg.obj instanceof List) {
                    List<StockInfo> stockInfoList = (List<StockInfo>) msg.obj;
                    if (stockInfoList.size() == 0) return;
                    if (stockInfoList.get(0) == null) return;
                    if (stockInfoList.get(0).pageId != pageId) return;
                    if (app.mConfigInfo.isLocalCalcAsset()) {
                        updateNowPrices(stockInfoList);
                    }
                }
            }
        }
    }

    /**
     * 股票账户请求.
     */
    public void requestPositions(boolean isShowProgressDialog) {
        // Without a trade connection nothing is sent and no progress dialog is shown.
        if (app.mTradegpNet == null) {
            return;
        }
        if (isShowProgressDialog) {
            showProgress("请求数据,请稍后...");
        }
        StockPos bean = new StockPos();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        // Always asks from the first record.
        bean.start = 0;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryPosition(bean);
        }
    }

    @Override
    public UserInfo getUserInfo() {
        // Returns a fresh, empty UserInfo on every call.
        return new UserInfo();
    }

    @Override
    public void certSuccess() {
        // After a successful certificate step, the cache is saved and the connection is closed.
        // Both steps are skipped while no presenter exists.
        if (certPresenter != null) {
            certPresenter.saveCache(); // 保存缓存.
            NettyManager.getInstance().closeConnect(1); // 关闭连接.
        }
    }

    @Override
    public void certFail(String s) {

    }

    // 控制界面布局展示切换
    private void setFundLayoutVisible(boolean isVisible) {
        // true means masked: the real figures are hidden and the "****" layout is shown.
        if (isVisible) {
            fundLayout.setVisibility(View.GONE);
            fundLayoutMask.setVisibility(View.VISIBLE);
        } else {
            fundLayout.setVisibility(View.VISIBLE);
            fundLayoutMask.setVisibility(View.GONE);
        }
    }

    /**
     * Called from loadFunctions and every 15 seconds by refreshTask. Replies go to mainHandler.
     */
    public void requestStockData(boolean isShowProgress) {
        if (this.app.mTradegpNet == null) return;
        if (isShowProgress) showProgress("请求数据,请稍后...");
        StockBaseBean bean = new StockBaseBean();
        AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
        bean.zjzh = mBasicInfo.ZJZH;
        bean.Pwd = mBasicInfo.PassWord;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryStockHolding(bean, 0);
        }
    }

    // 去标识开关
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // 判断是哪个控件.
        if (compoundButton.getId() == R.id.checkbox_pwd) {
            // The choice is saved first, so isDeIdentifyEnabled returns it on the next read,
            // including inside updateAccountInfo below.
            QlMobileApp.getInstance().spUtils.putBoolean("is_de_identification_gp", isChecked);
            setFundLayoutVisible(isChecked);
            this.updateAccountInfo();
        }
    }

    /**
     * 请求行情报价
     */
    private void requestHqQuotes(List<StockInfo> listData, int pageId) {
        // Quote fields asked for, sent with pageId so handleResponse can recognise the reply.
        List<Integer> keys = new ArrayList<>();
        keys.add(10);
        keys.add(30);
        keys.add(19);
        keys.add(11);
        keys.add(5);
        keys.add(3);
        keys.add(4);
        keys.add(32);
        keys.add(9);
        keys.add(2);
        keys.add(170);
        keys.add(188);
        keys.add(72);
        keys.add(73);
        keys.add(163);
        keys.add(189);
        keys.add(160);
        // Without a quote connection nothing is sent, and the local totals are not recomputed.
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet, listData, keys, pageId);
        }
    }

    /**
     * Called with (false, false) from the stock-out button, (false, true) for LoginEvent type 3
     * and (true, false) for type 6. isFinished true skips the log upload, the state reset and
     * unregistering.
     */
    private void handleLogout(boolean isFinished, boolean isResetEnvironment) {
        // 交易注销(交易服务器)
        TradeUtilGP.tradeLoginOutGP();

        // 设置注销.
        if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
            // For Zhht brokers the related service is logged out when present, and a presenter is
            // created only to clear its cache.
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(QqZhhtService::logout);
            certPresenter = new CertLoginPresenter(this, getLifecycle());
            certPresenter.clearCache(); // 清除缓存.
        }

        if (!isFinished) {
            // 上传日志.
            BuglyLog.uploadLog("BUGLY_LOG_TAG", 0, null);

            // 注销状态信息.
            app.isShowLastLoginInfo_GP = true;

            unregisterEventBus();

            // 判断注销环境.
            if (isResetEnvironment) {
                // 1.双环境都注销.
                this.app.isGpLogin_FZ = false;
                this.app.isGpLogin_ZS = false;
            } else {
                // 2.仅注销现在环境.
                if (this.app.environmentName == 1) {
                    this.app.isGpLogin_FZ = false;
                } else if (this.app.environmentName == 0) {
                    this.app.isGpLogin_ZS = false;
                }
            }
        }

        // 退出交易.
        if (!this.app.isTradeLogin) {
            if (getActivity() instanceof QLMainActivity) {
                ((QLMainActivity) getActivity()).checkTab(0);
            } else if (getActivity() instanceof TradeActivity) {
                getActivity().finish();
            }
        } else {
            if (getParentFragment() instanceof TradeFragment) {
                ((TradeFragment) getParentFragment()).selectedIndex = 0;
                ((TradeFragment) getParentFragment()).initFields();
            }
        }
    }

    /**
     * 菜单项点击.
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Menu labels are matched by substring in the order below, and the first match wins. Only
         * the statement label needs an exact match, and a label matching nothing does nothing.
         */
        String label;

        public MyOnClickListener(String name) {
            this.label = name;
        }

        @Override
        public void onClick(View v) {
            if (label.contains("银证转账")) {
                openBankTransfer();
            } else if (label.contains("修改交易密码")) {
                openModifyTradePwd();
            } else if (label.contains("修改口令密码")) {
                openModifyLoginPwd();
            } else if (label.contains("修改资金密码")) {
                openModifyFundPwd();
            } else if (label.contains("风险等级对照表")) {
                openRiskTable();
            } else if (label.contains("投资者适当性评估")) {
                openSuitabilityAssessment();
            } else if (label.contains("电子签名约定书")) {
                openSignatureAgreement();
            } else if (label.contains("风险测评")) {
                onRiskEvaluationClick();
            } else if (label.contains("账户基础信息")) {
                openAccountInfo();
            } else if (label.contains("待办事项")) {
                openAnXinAgency();
            } else if (TextUtils.equals(label,"客户结算单")) {
                Intent intent=new Intent(getActivity(), StockCustomerStatementActivity.class);
                intent.putExtra("query_type","客户结算单");
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // second_sub_index picks the order sub-page: 0 buy, 1 sell, 2 positions, 3 cancel, 4
        // query.
        if (v.getId() == R.id.tv_account) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 11);
            requireActivity().startActivity(intent);
        } else if (v.getId() == R.id.tv_trade_buy) {
            saveZxStockInfo();
            // The buy button always sets both flags to true.
            this.app.isPurchase = true;
            this.app.isMarket = true;
            Intent mIntent;
            if (this.app.mConfigInfo.isUseOrderActivity()) {
                mIntent = new Intent(getActivity(), OrderActivity.class);
                mIntent = HqUtil.getIntent(mIntent);
            } else {
                mIntent = new Intent(getActivity(), SubMainActivity.class);
                mIntent.putExtra("sub_index", 4);
                mIntent.putExtra("is_stock", true);
            }
            mIntent.putExtra("second_sub_index", 0);
            requireActivity().startActivity(mIntent);
        } else if (v.getId() == R.id.tv_trade_sell) {
            saveZxStockInfo();
            // The sell button sets the flags differently in order mode: isPurchase false and
            // isMarket true, versus isPurchase true and isMarket false.
            if (this.app.mConfigInfo.isStockOrderMode()) {
                this.app.isPurchase = false;
                this.app.isMarket = true;
            } else {
                this.app.isPurchase = true;
                this.app.isMarket = false;
            }
            Intent mIntent;
            if (this.app.mConfigInfo.isUseOrderActivity()) {
                mIntent = new Intent(getActivity(), OrderActivity.class);
                mIntent = HqUtil.getIntent(mIntent);
            } else {
                mIntent = new Intent(getActivity(), SubMainActivity.class);
                mIntent.putExtra("sub_index", 4);
                mIntent.putExtra("is_stock", true);
            }
            mIntent.putExtra("second_sub_index", 1);
            requireActivity().startActivity(mIntent);
        } else if (v.getId() == R.id.btn_stock_out) {
            handleLogout(false, false);
        } else if (v.getId() == R.id.tv_position) {
            // Positions, cancel and query open the shared order screen only in order mode;
            // otherwise each has its own screen.
            if (this.app.mConfigInfo.isStockOrderMode()) {
                saveZxStockInfo();
                Intent mIntent;
                if (this.app.mConfigInfo.isUseOrderActivity()) {
                    mIntent = new Intent(getActivity(), OrderActivity.class);
                    mIntent = HqUtil.getIntent(mIntent);
                } else {
                    mIntent = new Intent(getActivity(), SubMainActivity.class);
                    mIntent.putExtra("sub_index", 4);
                }
                mIntent.putExtra("second_sub_index", 2);
                mIntent.putExtra("is_stock", true);
                requireActivity().startActivity(mIntent);
            } else {
                ARouterUtils.navigate("/hsstock/activity/StockOpenActivity", context);
            }
        } else if (v.getId() == R.id.tv_chedan) {
            if (this.app.mConfigInfo.isStockOrderMode()) {
                saveZxStockInfo();
                Intent mIntent;
                if (this.app.mConfigInfo.isUseOrderActivity()) {
                    mIntent = new Intent(getActivity(), OrderActivity.class);
                    mIntent = HqUtil.getIntent(mIntent);
                } else {
                    mIntent = new Intent(getActivity(), SubMainActivity.class);
                    mIntent.putExtra("sub_index", 4);
                    mIntent.putExtra("is_stock", true);
                }
                mIntent.putExtra("second_sub_index", 3);
                requireActivity().startActivity(mIntent);
            } else {
                ARouterUtils.navigate("/hsstock/activity/StockWithdrawActivity", context);
            }
        } else if (v.getId() == R.id.tv_query) {
            if (this.app.mConfigInfo.isStockOrderMode()) {
                saveZxStockInfo();
                Intent mIntent;
                if (this.app.mConfigInfo.isUseOrderActivity()) {
                    mIntent = new Intent(getActivity(), OrderActivity.class);
                    mIntent = HqUtil.getIntent(mIntent);
                } else {
                    mIntent = new Intent(getActivity(), SubMainActivity.class);
                    mIntent.putExtra("sub_index", 4);
                    mIntent.putExtra("is_stock", true);
                }
                mIntent.putExtra("second_sub_index", 4);
                requireActivity().startActivity(mIntent);
            } else {
                startActivity(new Intent(getActivity(), StockQueryActivity.class));
            }
        } else if (v.getId() == R.id.ll_zjxq || v.getId() == R.id.ll_zjxq_1) {
            // The details screen receives the market value and total assets text as currently
            // shown, including locally computed values.
            Postcard postcard = ARouterUtils.build("/options/activity/MoneyDetailActivity");
            postcard.withString("query_type", "tra_资金信息详情");
            postcard.withBoolean("is_stock", true);
            postcard.withString("STOCK_ZSZ", marketValueView.getText().toString());
            postcard.withString("STOCK_ZZC", totalAssetsView.getText().toString());
            ARouterUtils.navigate(postcard);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // 处理.
        if (event.getType() == 3) {
            Object object = event.getData();
            if (object instanceof String) {
                String equipment = (String) object;
                if (TextUtils.equals("DisconnectGPSucceed", equipment)) {
                    if (!isHidden() && resumed) {
                        initFields();
                    }
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        super.onHiddenChanged(isHidden);
        // Becoming visible re-registers for events and reloads. Hiding does nothing here.
        if (!isHidden) {
            registerEventBus();
            initFields();
            updateWaterMark();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the displayed totals on the app object for other screens.
        app.stockZSZ = marketValueView.getText().toString();
        app.stockZZC = totalAssetsView.getText().toString();
        // Stops the periodic refresh and detaches this fragment from trade replies. A failure,
        // such as a missing trade connection, is only logged.
        try {
            handler.removeCallbacks(refreshTask);
            app.mTradegpNet.setHandler(null);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerEventBus();
        if (!isHidden()) {
            initFields();
            if (BrokersInfo.BrokersUtil.isShowLastLoginInfoBrokers()) {
                showLastLoginInfo();
            }
        }
        // First refresh comes 15 seconds after resume. onPause removes it, which keeps one chain
        // of refreshes per resume.
        handler.postDelayed(refreshTask, 15000);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment; refreshTask runs there.
     */
    private final Handler handler = new Handler();
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            requestStockData(false);
            // Re-posts itself, so refreshes continue every 15 seconds until onPause removes the
            // callback.
            handler.postDelayed(refreshTask, 15000);
        }
    };

    public void initFields() {
        // Nothing is loaded until the stock account is logged in.
        if (app == null || !app.isGpLogin) {
            return;
        }

        // 2.重置配置.
        tradeCfg = null;

        // 3.加载图标.
        if (app.mBrokersInfo != null) {
            String imgStr = "appicon_" + app.mBrokersInfo.qsdm;
            // getIdentifier returns 0 when no icon exists for the broker code, and the default
            // login icon is shown then.
            int imgID = getResources().getIdentifier(imgStr, "mipmap", context.getPackageName());
            L.i(TAG, "imgId:" + imgID);
            iconImage.setImageResource(imgID == 0 ? R.mipmap.login_icon : imgID);
        }

        // 4.填充信息.
        loadHomeConfig();
        updateAccountInfo();
        loadFunctions();

        // Marks the privacy agreement as accepted, both in preferences and on the app object.
        this.app.spUtils.putBoolean("login_privacy_checked", true);
        this.app.isLoginPrivacyChecked = true;
    }

    /**
     * ResponseEvent处理.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {
        // Delivered on the main thread, and only while registered, so responses posted as events
        // share handleResponse with mainHandler messages.
        if (event.getMessage() != null) handleResponse(event.getMessage());
    }

    /**
     * LoginEvent处理.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(LoginEvent event) {
        // Type 3 logs out of both environments; type 6 treats the session as finished and skips
        // the state reset.
        if (event.getType() == 3) {
            handleLogout(false, true);
        } else if (event.getType() == 6) {
            handleLogout(true, false);
        }
    }
}
