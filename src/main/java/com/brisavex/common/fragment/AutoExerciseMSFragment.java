/*
 * Runs an options auto-exercise agreement screen: a risk-disclosure panel that gates a settings
 * form, plus two child tabs, one for positions and one for modifying settings. initData must run
 * before initView, because initView checks the first tab in the RadioGroup built by initTabs and
 * then builds six dropdown popups. Each popup fills one of the shared SparseArray option maps from
 * a section of the trade ini file. An order arrives through fillFromJson or setOrderInfo, which
 * copy it into mCurSelectInfo and match its codes to rows in those maps; updateFieldStates then
 * enables or clears fields by setting way and operation category. Submitting validates the input,
 * shows a confirmation dialog and sends the request on confirm; replies come back through
 * handleResponse, keyed by msg.arg1.
 */
package com.brisavex.common.fragment;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 协议行权MS模式
 */

public class AutoExerciseMSFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Becomes true once fillFromJson has matched the order's setWay to a setting-way row; after
     * that, later calls keep the label the user picked instead of matching again.
     */
    private boolean settingWayInit;

    private LinearLayout mLayoutAgree;
    private LinearLayout mLayoutMain;
    private TextView mTvContent;

    private RadioGroup mRgTab;
    private ImageView mIvCursor;//动画图片
    private List<BaseFragment> fragments;
    /**
     * Left margin in pixels that centres the cursor image under a tab. Set in initCursor and used
     * by CheckedChangeListener to work out the step between tabs.
     */
    private int cursorOffset = (int) (0.0f);//动画图片偏移量
    /**
     * Index into fragments of the visible tab. It stays -1 until the first tab is checked, so a
     * refreshCurrentTab before then fails inside its try and is only logged.
     */
    private int mCurrIndex = -1;//当前页卡编号

    /**
     * Kept so showAutoRightRisk can check whether the positions list has loaded.
     */
    private AutoExercisePositionFragment autoExercisePositionFragment;

    /**
     * Tab titles; the array length sets the tab count, the tab width and the cursor offset.
     */
    private final String[] mTabMs = {"持仓", "修改"};

    //参数
    private TextView mTvMarketCategory;
    private TextView mTvSettingStyle;
    private TextView mTvSecuritiesCategory;
    private EditText mEtSecuritiesCode;
    private TextView mTvContractCategory;
    private EditText mEtContractCode;
    private TextView mTvActionCategory;
    private TextView mTvPolicyCategory;
    private LinearLayout mLlPolicyValue;
    private EditText mEtPolicyValue;
    private TextView mTvPercent;
    private LinearLayout mLlAgreementsNumber;
    private EditText mEtAgreementsNumber;

    // 值的map
    private final SparseArray<KeyValue> clSclbMap = new SparseArray<>();
    private final SparseArray<KeyValue> clSzfsMap = new SparseArray<>();
    private final SparseArray<KeyValue> clZqlbMap = new SparseArray<>();
    private final SparseArray<KeyValue1> clHylbMap = new SparseArray<>();
    private final SparseArray<KeyValue> clCzlbMap = new SparseArray<>();
    private final SparseArray<KeyValue> clCllxMap = new SparseArray<>();

    /**
     * Dropdowns built in initView; each stays null if createPopup fails, and showPop ignores a
     * null popup.
     */
    private PopupWindow mScPop;
    private PopupWindow mSfPop;
    private PopupWindow mZqPop;
    private PopupWindow mHyPop;
    private PopupWindow mCzPop;
    private PopupWindow mClPop;

    /**
     * Working copy of the selected order; the popup listeners and the request builder read and
     * write it, and fillFromJson and setOrderInfo replace it.
     */
    private OrderQueryInfo mCurSelectInfo = new OrderQueryInfo();// 当前选中信息
    /**
     * curSfPos, curCzPos and curClPos are row indexes into clSzfsMap, clCzlbMap and clCllxMap,
     * read by submit, the confirm dialog and the request; they start at 0, the first config row.
     */
    private int curSfPos = 0;// 设置方式锁定
    private int curCzPos = 0;// 操作类别锁定
    private int curClPos = 0;// 策略类型锁定
    /**
     * Holds the JSON of the last order given to fillFromJson or setOrderInfo.
     */
    private String order = null;//传递过来的json代码转存变量
    /**
     * Creates the fragment with an empty argument bundle; the order is supplied later through
     * fillFromJson or setOrderInfo.
     */
    public static AutoExerciseMSFragment newInstance() {
        Bundle args = new Bundle();
        AutoExerciseMSFragment fragment = new AutoExerciseMSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the risk-disclosure panel; its agree button goes through onClick to openAgreement.
     */
    private void findAgreementViews() {
        mLayoutAgree = (LinearLayout) rootView.findViewById(R.id.ll_agree);
        mTvContent = (TextView) rootView.findViewById(R.id.tv_content);
        rootView.findViewById(R.id.btn_agree).setOnClickListener(this);
    }

    /**
     * Builds the two child tabs in the same order as mTabMs, so a tab index is also a fragment
     * index; both children receive this fragment.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        autoExercisePositionFragment = AutoExercisePositionFragment.newInstance(this);
        AutoExerciseModifyMSFragment autoExerciseModifyMSFragment = AutoExerciseModifyMSFragment.newInstance(this);
        fragments.add(autoExercisePositionFragment);
        fragments.add(autoExerciseModifyMSFragment);
    }

    private void initCursor() {
        mIvCursor = (ImageView) rootView.findViewById(R.id.iv_cursor);
        // Centres a 60dp cursor within one tab: with screenWidth 1080 and 3x density, (1080/2 -
        // 180)/2 = 180 px on each side.
        cursorOffset = (int) ((screenWidth / mTabMs.length - DensityUtils.dp2px(context, 60)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        mIvCursor.setImageMatrix(matrix);
    }

    /**
     * Binds the settings form and routes every dropdown label, the all button and submit through
     * onClick.
     */
    private void initMainViews() {
        mLayoutMain = (LinearLayout) rootView.findViewById(R.id.ll_main);

        mTvMarketCategory = (TextView) rootView.findViewById(R.id.tv_market_category);
        mTvMarketCategory.setOnClickListener(this);
        mTvSettingStyle = (TextView) rootView.findViewById(R.id.tv_setting_style);
        mTvSettingStyle.setOnClickListener(this);
        mTvSecuritiesCategory = (TextView) rootView.findViewById(R.id.tv_securities_category);
        mTvSecuritiesCategory.setOnClickListener(this);
        mEtSecuritiesCode = (EditText) rootView.findViewById(R.id.et_securities_code);
        mEtSecuritiesCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text is copied, so clearing the code box leaves the previous zqdm
                // in mCurSelectInfo.
                if (!TextUtils.isEmpty(s)) {
                    mCurSelectInfo.zqdm = s.toString();
                }
            }
        });
        mTvContractCategory = (TextView) rootView.findViewById(R.id.tv_contract_category);
        mTvContractCategory.setOnClickListener(this);
        mEtContractCode = (EditText) rootView.findViewById(R.id.et_contract_code);
        mTvActionCategory = (TextView) rootView.findViewById(R.id.tv_action_category);
        mTvActionCategory.setOnClickListener(this);
        mTvPolicyCategory = (TextView) rootView.findViewById(R.id.tv_policy_category);
        mTvPolicyCategory.setOnClickListener(this);
        mLlPolicyValue = (LinearLayout) rootView.findViewById(R.id.ll_policy_value);
        mEtPolicyValue = (EditText) rootView.findViewById(R.id.et_policy_value);
        mTvPercent = (TextView) rootView.findViewById(R.id.tv_percent);
        mLlAgreementsNumber = (LinearLayout) rootView.findViewById(R.id.ll_agreements_number);
        mEtAgreementsNumber = (EditText) rootView.findViewById(R.id.et_agreements_number);
        rootView.findViewById(R.id.tv_all).setOnClickListener(this);
        rootView.findViewById(R.id.btn_submit).setOnClickListener(this);

    }

    /**
     * Adds one RadioButton per title, each with its id set to its index and a 1/size share of
     * screen width, so checkedId equals the fragment index in CheckedChangeListener.
     */
    private void initTabs() {
        mRgTab = (RadioGroup) rootView.findViewById(R.id.rg_tab);

        ColorStateList colorStateList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int size = mTabMs.length;
        for (int i = 0; i < size; i++) {
            RadioButton radioButton = new RadioButton(context);
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(mTabMs[i]);
            radioButton.setTextColor(colorStateList);
            radioButton.setTextSize(18f);
            mRgTab.addView(radioButton, screenWidth / size, RadioGroup.LayoutParams.MATCH_PARENT);
        }

        // initCursor must run before the listener is created, because the listener computes its
        // step from cursorOffset at construction; initFragments must also run first so the
        // listener has fragments to show.
        initCursor();
        initFragments();
        mRgTab.setOnCheckedChangeListener(new CheckedChangeListener());
    }

    /**
     * 页面自动刷新
     */
    private void refreshCurrentTab() {
        // The positions tab reloads its list and the modify tab drops its selection; any
        // exception, including mCurrIndex still being -1, is logged and ignored.
        try {
            BaseFragment fragment = fragments.get(mCurrIndex);
            if (fragment instanceof AutoExercisePositionFragment) {
                ((AutoExercisePositionFragment) fragment).requestPositions();
            } else if (fragment instanceof AutoExerciseModifyMSFragment) {
                ((AutoExerciseModifyMSFragment) fragment).clearSelection();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
    /**
     * 功能: 申请协议授权
     */
    private void openAgreement() {
        // Registers mainHandler before each request so the reply reaches handleResponse; the
        // shareholder account is picked by the market of the current order.
        app.mTradeqqNet.setHandler(mainHandler);
        PermissionOpenBean openBean = new PermissionOpenBean();
        AccountInfo accountInfo = app.qqAccountInfo;
        openBean.zjzh = accountInfo.mBasicInfo.ZJZH;
        openBean.tradePwd = accountInfo.mBasicInfo.PassWord;
        openBean.market = mCurSelectInfo.market;
        openBean.gdzh = accountInfo.getAccount(openBean.market);
        app.mTradeqqNet.openPermission(openBean);
    }

    private void submitAgreement() {
        // With no operation-category rows there is no curCzPos row to read, so nothing is
        // submitted.
        if (clCzlbMap.size() == 0) return;
        String czlb = clCzlbMap.valueAt(curCzPos).name;

        // Delete or cancel operations need no strategy input, so the dialog gets a policy value of
        // 0 and an empty quantity.
        if (czlb.contains("删除") || czlb.contains("取消")) {
            showOrderConfirmDialog("0", "");
        } else {
            String policyValue = mEtPolicyValue.getText().toString().trim();
            String agreementsNumber = mEtAgreementsNumber.getText().toString().trim();
            if (TextUtils.isEmpty(policyValue)) {
                showToastMsg("请输入策略值");
                return;
            }
            iniFile = app.getMIniFile();
            // When the login section's qsdm reads 31, the policy value must be at least 5: for
            // example 4.5 is rejected and 5 passes.
            if (iniFile.ReadInt("login", "qsdm",0) == 31) {
                if (Float.parseFloat(policyValue) < 5) {
                    showToastMsg("请输入大于等于5的策略值");
                    return;
                }
            }
            // The quantity is required only while its field is on screen; a hidden field lets an
            // empty quantity through.
            if (TextUtils.isEmpty(agreementsNumber) && mEtAgreementsNumber.isShown()) {
                showToastMsg("请输入协议数量");
                return;
            }
            showOrderConfirmDialog(policyValue, agreementsNumber);
        }
    }

    /**
     * Queries the account's agreement permission status with the basic account and password. The
     * MDBF reply returns to handleResponse, which also calls this method again on arg1 22.
     */
    public void initFields() {
        app.mTradeqqNet.setHandler(mainHandler);
        PermissionQueryBean queryBean = new PermissionQueryBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        queryBean.zjzh = basicInfo.ZJZH;
        queryBean.tradePwd = basicInfo.PassWord;
        app.mTradeqqNet.queryPermission(queryBean);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id. Agree opens the permission and submit validates the form. Each
        // category label toggles its popup. The all button writes 全部, which toQueryValue later
        // sends as 0.
        int i = v.getId();
        if (i == R.id.btn_agree) {
            openAgreement();
        } else if (i == R.id.btn_submit) {
            submitAgreement();
        } else if (i == R.id.tv_market_category) {
            showPop(mTvMarketCategory, mScPop);
        } else if (i == R.id.tv_setting_style) {
            showPop(mTvSettingStyle, mSfPop);
        } else if (i == R.id.tv_securities_category) {
            showPop(mTvSecuritiesCategory, mZqPop);
        } else if (i == R.id.tv_contract_category) {
            showPop(mTvContractCategory, mHyPop);
        } else if (i == R.id.tv_action_category) {
            showPop(mTvActionCategory, mCzPop);
        } else if (i == R.id.tv_policy_category) {
            showPop(mTvPolicyCategory, mClPop);
        } else if (i == R.id.tv_all) {
            mEtAgreementsNumber.setText("全部");
        }
    }

    //tab间切换时填充值
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment becomes visible again, the active child tab is refreshed.
        if (!hidden) {
            refreshCurrentTab();
        }
    }

    /**
     * Only the exact name 认购 gives C; any other contract-category name, empty included, gives P.
     */
    private String toOptionType(String n) {
        if (TextUtils.equals("认购", n)) {
            return "C";
        } else {
            return "P";
        }
    }

    /**
     * Turns the 全部 marker written by the all button into 0 for the request; any other text, null
     * included, passes through unchanged.
     */
    private String toQueryValue(String v) {
        if ("全部".equals(v)) {
            return "0";
        }

        return v;
    }

    /**
     * Builds one dropdown from the trade ini section named act. num gives the row count, and each
     * filedN is split on commas into a name (field 1) and a code (field 2). Each row is stored in
     * the matching map at key i, and row 0 also sets the label's initial text. Returns null on a
     * missing filedN or on any exception, such as a non-numeric code; rows stored before the
     * failure stay in the map.
     */
    private PopupWindow createPopup(String act) {
        try {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.color.ql_btn_bg);
            //获取配置文件
            MIniFile iniFile = app.getTradMIniFile();

            int num = iniFile.ReadInt(act, "num", 0);
            if (num > 0) {
                for (int i = 0; i < num; i++) {
                    String filed = iniFile.ReadString(act, "filed" + (i + 1), "");
                    if (TextUtils.isEmpty(filed) || filed.length() <= 0) {
                        return null;
                    }

                    KeyValue clSclbInfo = new KeyValue();
                    KeyValue1 hylbInfo = new KeyValue1();
                    // Contract-category rows keep only a name; every other section also needs an
                    // integer code, which is later compared with order fields and sent in
                    // requests.
                    if (!TextUtils.equals(act, "hylb")) {
                        clSclbInfo.name = STD.getValue(filed, 1, ',');//具体字段值
                        clSclbInfo.code = Integer.parseInt(STD.getValue(filed, 2, ','));//具体字段代码值
                    } else {//获取合约类别
                        hylbInfo.name = STD.getValue(filed, 1, ',');
                        STD.getValue(filed, 2, ',');
                    }

                    if (TextUtils.equals(act, "sclb")) {
                        clSclbMap.put(i, clSclbInfo);//市场类别存储
                    } else if (TextUtils.equals(act, "szfs")) {
                        clSzfsMap.put(i, clSclbInfo);//设置方式存储
                    } else if (TextUtils.equals(act, "zqlb")) {
                        clZqlbMap.put(i, clSclbInfo);//证券类别存储
                    } else if (TextUtils.equals(act, "hylb")) {
                        clHylbMap.put(i, hylbInfo);//合约类别存储
                    } else if (TextUtils.equals(act, "czlb")) {
                        clCzlbMap.put(i, clSclbInfo);//操作类别存储
                    } else if (TextUtils.equals(act, "cllx")) {
                        clCllxMap.put(i, clSclbInfo);//策略类型存储
                    }
                    // Row 0 is the default choice. For cllx, a row-0 name containing % also shows
                    // the percent sign beside the value box.
                    if (i == 0 && TextUtils.equals(act, "sclb")) {//市场类别
                        mTvMarketCategory.setText(clSclbInfo.name);
                    }
                    if (i == 0 && TextUtils.equals(act, "szfs")) {//设置方式
                        mTvSettingStyle.setText(clSclbInfo.name);
                    }

                    if (i == 0 && TextUtils.equals(act, "zqlb")) {//证券类别
                        mTvSecuritiesCategory.setText(clSclbInfo.name);
                    }
                    if (i == 0 && TextUtils.equals(act, "hylb")) {//合约类别
                        mTvContractCategory.setText(hylbInfo.name);
                    } else if (i == 0 && TextUtils.equals(act, "czlb")) {//操作类别
                        mTvActionCategory.setText(clSclbInfo.name);
                    } else if (i == 0 && TextUtils.equals(act, "cllx")) {//策略类型
                        mTvPolicyCategory.setText(clSclbInfo.name);
                        if (clSclbInfo.name.contains("%")) {
                            mTvPercent.setVisibility(View.VISIBLE);
                        } else {
                            mTvPercent.setVisibility(View.GONE);
                        }
                    }
                    TextView view = new TextView(context);
                    view.setPadding(0, 15, 0, 15);
                    view.setGravity(Gravity.CENTER);

                    if (!TextUtils.equals(act, "hylb")) {
                        view.setText(clSclbInfo.name);//具体值覆盖
                    } else {
                        view.setText(hylbInfo.name);
                    }

                    view.setTextSize(16);
                    view.setTextColor(getResources().getColor(android.R.color.white));
                    // The listener keeps the row index and the section, which TvClickListener uses
                    // with valueAt to find the chosen entry.
                    TvClickListener listener = new TvClickListener(i, act);
                    view.setOnClickListener(listener);
                    layout.addView(view);
                    // 根据值的数量进行add
                    if (i < num - 1) {
                        LinearLayout divider = new LinearLayout(context);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtils.dp2px(context, 1));
                        params.setMargins(10, 0, 10, 0);
                        divider.setLayoutParams(params);
                        divider.setBackgroundColor(Color.WHITE);
                        layout.addView(divider);
                    }
                }
            }

            ScrollView scrollView = new ScrollView(context);
            // The list is 40% of the screen width, for example 432 px at 1080; the ScrollView
            // keeps long lists reachable.
            scrollView.addView(layout, screenWidth * 4 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
            PopupWindow pop = new PopupWindow(scrollView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // Focusable and outside-touchable with a transparent background, so a tap outside the
            // popup dismisses it.
            pop.setOutsideTouchable(true);
            pop.setFocusable(true);
            pop.setBackgroundDrawable(new ColorDrawable(0x00000000));
            return pop;

        } catch (Exception e) {
            L.e("AutoExerciseMSFragment", e.toString());
        }
        return null;
    }

    /**
     * Loads an order from JSON and refreshes every form field from it, then applies the field
     * rules in updateFieldStates.
     */
    public void fillFromJson(String json) {
        this.order = json;
        mCurSelectInfo = new Gson().fromJson(json, OrderQueryInfo.class);
        // Gson returns null for null or empty input; mCurSelectInfo is then left null and the
        // method stops before touching any view.
        if (mCurSelectInfo == null) return;
        if (TextUtils.isEmpty(mCurSelectInfo.zqdm)) {
            requestContractInfo(mCurSelectInfo.market, mCurSelectInfo.hydm);
        }
        //是否开启界面风险提示
        MIniFile iniFile = app.getTradMIniFile();
        // With protocolSwitch 1, panel visibility is left to the permission-query path; any other
        // value hides the disclosure panel and shows the form at once.
        int protocolSwitch = iniFile.ReadInt("AutoExercise", "protocolSwitch", 0);
        if (protocolSwitch == 1) {
            initFields();
        } else {
            mLayoutAgree.setVisibility(View.GONE);
            mLayoutMain.setVisibility(View.VISIBLE);
        }
        //赋值
        mTvMarketCategory.setText(getExchangeName(mCurSelectInfo.market));
        // The first load maps the order's setWay code to a setting-way row: for example, setWay 2
        // found at row 1 sets curSfPos to 1. Later loads keep the label the user chose and copy
        // its text into szfs.
        if (!settingWayInit) {//修改后不再自动匹配默认
            for (int i = 0; i < clSzfsMap.size(); i++) {//设置方式遍历
                KeyValue info = clSzfsMap.valueAt(i);
                if (info.code == mCurSelectInfo.setWay) {
                    mCurSelectInfo.szfs = info.name;
                    mTvSettingStyle.setText(mCurSelectInfo.szfs);//默认锁定设置方式
                    curSfPos = i;//设置方式位置
                    settingWayInit = true;
                    break;
                }
            }
        } else {//修改加载访问
            mCurSelectInfo.szfs = mTvSettingStyle.getText().toString();
        }
        // An hyName containing ETF sets the ETF fund category with zqlb 28; anything else, empty
        // included, sets the stock category with zqlb 2.
        if (!StringUtils.isEmpty(mCurSelectInfo.hyName) && mCurSelectInfo.hyName.contains("ETF")) {
            mTvSecuritiesCategory.setText("ETF基金");
            mCurSelectInfo.zqlb = 28;
        } else {
            mTvSecuritiesCategory.setText("股票");
            mCurSelectInfo.zqlb = 2;
        }
        mEtSecuritiesCode.setText(mCurSelectInfo.zqdm);
        mTvContractCategory.setText(mCurSelectInfo.hyTypeName);
        // The operation category resets to the first row whose code is 1, whatever the order held;
        // if no row has code 1, curCzPos and the label keep their old values.
        for (int i = 0; i < clCzlbMap.size(); i++) {//操作类别遍历
            KeyValue info = clCzlbMap.valueAt(i);
            if (info.code == 1) {
                mCurSelectInfo.czlbName = info.name;
                mTvActionCategory.setText(mCurSelectInfo.czlbName);//默认锁定操作类别
                curCzPos = i;//操作类别位置
                break;
            }
        }
        // The strategy type follows the order's clType; with no match, curClPos and the label keep
        // their previous values.
        for (int i = 0; i < clCllxMap.size(); i++) {//策略类型遍历
            KeyValue info = clCllxMap.valueAt(i);
            if (info.code == mCurSelectInfo.clType) {
                mCurSelectInfo.clTypeName = info.name;
                mTvPolicyCategory.setText(mCurSelectInfo.clTypeName);//默认锁定策略类型
                curClPos = i;//策略类型位置
                break;
            }
        }

        // The policy value starts empty and the quantity starts as the order's kysl;
        // updateFieldStates may then overwrite both according to the operation category.
        mEtPolicyValue.setText("");
        mEtAgreementsNumber.setText(mCurSelectInfo.kysl);
        updateFieldStates(mCurSelectInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_auto_exercise_ms;
    }

    @Override
    public void initView() {
        // Needs mRgTab from initTabs, so initData must already have run; checking tab 0 fires
        // CheckedChangeListener and shows the positions fragment.
        View view = mRgTab.getChildAt(0);
        if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
        }
        // Popups are built after the form views exist, because createPopup writes default labels
        // into them; each build also fills its SparseArray.
        mScPop = createPopup("sclb");
        mSfPop = createPopup("szfs");
        mZqPop = createPopup("zqlb");
        mHyPop = createPopup("hylb");
        mCzPop = createPopup("czlb");
        mClPop = createPopup("cllx");
    }

    @Override
    public void initData() {
        // Views are bound before initTabs, and all of this runs before initView reads mRgTab and
        // the labels.
        findAgreementViews();
        initMainViews();
        initTabs();
    }
    /**
     * Enables and fills the form fields for the chosen setting way, then the value fields for the
     * operation category. An empty szfs returns before either step, and a setting-way or operation
     * name outside the listed cases leaves those fields as they are.
     */
    private void updateFieldStates(OrderQueryInfo info) {
        if (info == null || TextUtils.isEmpty(info.szfs)) return;

        String sz = info.szfs.trim();
        switch (sz) {
            // By contract category, only the contract-category label stays enabled and shows
            // hyTypeName; the securities and contract-code inputs are disabled and cleared.
            case "按合约类别":
                mTvSecuritiesCategory.setEnabled(false);
                mTvSecuritiesCategory.setText("");
                mEtSecuritiesCode.setEnabled(false);
                mEtSecuritiesCode.setText("");
                mTvContractCategory.setEnabled(true);
                mTvContractCategory.setText(info.hyTypeName);
                mEtContractCode.setEnabled(false);
                mEtContractCode.setText("");
                break;
            // By securities category, the category label shows ETF fund for zqlb 28 and stock
            // otherwise; the code and contract-code boxes are disabled and cleared.
            case "按证券类别":
                mTvSecuritiesCategory.setEnabled(true);
                if (info.zqlb == 28) {
                    mTvSecuritiesCategory.setText("ETF基金");
                } else {
                    mTvSecuritiesCategory.setText("股票");
                }
                mEtSecuritiesCode.setEnabled(false);
                mEtSecuritiesCode.setText("");
                mTvContractCategory.setEnabled(true);

                mTvContractCategory.setText(info.hyTypeName);
                mEtContractCode.setEnabled(false);
                mEtContractCode.setText("");
                break;
            // By contract code, only the contract-code box is enabled, and it holds hydm.
            case "按合约编码":
                mTvSecuritiesCategory.setEnabled(false);
                mTvSecuritiesCategory.setText("");
                mEtSecuritiesCode.setEnabled(false);
                mEtSecuritiesCode.setText("");
                mTvContractCategory.setEnabled(false);
                mTvContractCategory.setText("");
                mEtContractCode.setEnabled(true);
                mEtContractCode.setText(info.hydm);
                break;
            // By securities code, the category, the code and the contract-category inputs are
            // enabled; the code box is filled from mCurSelectInfo.zqdm.
            case "按证券代码":
                mTvSecuritiesCategory.setEnabled(true);
                if (info.zqlb == 28) {
                    mTvSecuritiesCategory.setText("ETF基金");
                } else {
                    mTvSecuritiesCategory.setText("股票");
                }
                mEtSecuritiesCode.setEnabled(true);
                mEtSecuritiesCode.setText(mCurSelectInfo.zqdm);
                mTvContractCategory.setEnabled(true);
                mTvContractCategory.setText(info.hyTypeName);
                mEtContractCode.setEnabled(false);
                mEtContractCode.setText("");
                break;
        }

        // 操作类别控制 - 处理空值和前后空格
        if (TextUtils.isEmpty(info.czlbName)) return;

        String czlb = info.czlbName.trim();
        switch (czlb) {
            case "新增设置":
                mLlPolicyValue.setEnabled(true);
                mLlAgreementsNumber.setEnabled(true);

                // When an available quantity kysl exists, the value is cleared and kysl is
                // proposed; otherwise the order's existing clValue and wtNum are restored.
                if (!TextUtils.isEmpty(info.kysl)) {
                    mEtPolicyValue.setText("");
                    mEtAgreementsNumber.setText(info.kysl);
                } else {
                    mEtPolicyValue.setText(info.clValue);
                    mEtAgreementsNumber.setText(info.wtNum);
                }
                break;
            case "修改设置":
                mLlPolicyValue.setEnabled(true);
                mLlAgreementsNumber.setEnabled(true);
                if (!TextUtils.isEmpty(info.kysl)) {
                    mEtPolicyValue.setText("");
                    mEtAgreementsNumber.setText(info.kysl);
                } else {
                    mEtPolicyValue.setText(info.clValue);
                    mEtAgreementsNumber.setText(info.wtNum);
                }
                break;
            // Delete empties both inputs; the percent sign still follows the current strategy type
            // name.
            case "删除设置":
                mLlPolicyValue.setEnabled(false);
                mEtPolicyValue.setText("");
                mLlAgreementsNumber.setEnabled(false);
                mEtAgreementsNumber.setText("");
                if (mCurSelectInfo.clTypeName.contains("%")) {
                    mTvPercent.setVisibility(View.VISIBLE);
                } else {
                    mTvPercent.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Builds the confirmation lines in display order and shows the dialog; nothing is sent until
     * OcListener.onConfirm. For delete or cancel operations the strategy, value and quantity lines
     * are left out, matching the branch in submitAgreement.
     */
    private void showOrderConfirmDialog(String policyValue, String agreementsNumber) {
        ArrayList<String> contents = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "协议行权");
        AccountInfo accountInfo = app.qqAccountInfo;
        contents.add("资金账号：" + accountInfo.mBasicInfo.ZJZH);
        if (mCurSelectInfo == null) {
            contents.add("股东账号：");
            contents.add("市场类别：" + "");
            contents.add("设置方式：" + clSzfsMap.valueAt(curSfPos).name);
            contents.add("合约类别：" + "");
            contents.add("合约代码：" + "");
        } else {
            contents.add("股东账号：" + mCurSelectInfo.gdzh);
            contents.add("市场类别：" + mTvMarketCategory.getText().toString());
            contents.add("设置方式：" + clSzfsMap.valueAt(curSfPos).name);
            contents.add("合约类别：" + mCurSelectInfo.hyTypeName);
            // Setting ways whose name contains 标的证券 show the securities code. 按合约类别 shows the
            // contract as hydm(hyName), for example 10000001(X), or just 全部 when hyName is 全部.
            if (clSzfsMap.valueAt(curSfPos).name.contains("标的证券")) {
                if (!StringUtils.isEmpty(mCurSelectInfo.zqdm)) {
                    contents.add("证券代码：" + mCurSelectInfo.zqdm);
                }
            } else if ("按合约类别".equals(clSzfsMap.valueAt(curSfPos).name)) {
                if (!StringUtils.isEmpty(mCurSelectInfo.hyName)) {
                    contents.add("合约代码：" + (TextUtils.equals(mCurSelectInfo.hyName, "全部") ? "全部" : (mCurSelectInfo.hydm + "(" + mCurSelectInfo.hyName + ")")));
                } else {
                    // With no hyName, only the contract code is shown.
                    contents.add("合约代码：" + (TextUtils.equals(mCurSelectInfo.hyName, "全部") ? "全部" : mCurSelectInfo.hydm));
                }
            }
        }
        L.d("AutoExerciseMSFragment", "showOrderConfirmDialog: mCzlbPosition: " + curCzPos);
        String czlb = clCzlbMap.valueAt(curCzPos).name;
        contents.add("操作类别：" + czlb);
        if (!czlb.contains("删除") && !czlb.contains("取消")) {
            contents.add("策略类别：" + clCllxMap.valueAt(curClPos).name);
            contents.add("策略值：" + policyValue);
            contents.add("协议数量：" + agreementsNumber);
        }
        bundle.putStringArrayList("order_content", contents);
        OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
        dialog.setOrderConfirmListener(new OcListener(policyValue, agreementsNumber));
        dialog.show(requireFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Reads the permission reply: each row's status in column 26 is stored under its market in
     * column 7, and later rows overwrite earlier ones for the same market. Once positions have
     * loaded, status 1 for the current market shows the form. Any other status, or a market
     * missing from the reply (read as 0), shows the disclosure text for market 1 or 2.
     */
    public void showAutoRightRisk(MDBF reader) {
        // The reply may arrive after the fragment has left its activity; without an activity the
        // asset text cannot be read.
        if (getActivity() == null) {
            return;
        }
        int count = reader.getRecordCount();
        SparseIntArray intArray = new SparseIntArray();
        for (int i = 0; i < count; i++) {
            reader.moveToRow(i);
            int status = reader.getInt(26);
            int market = reader.getInt(7);
            intArray.put(market, status);
        }
        // If the positions list is empty or not yet loaded, both panels keep their current
        // visibility.
        if (autoExercisePositionFragment.positionList != null && autoExercisePositionFragment.positionList.size() > 0) {
            int market = mCurSelectInfo.market;
            L.d("AutoExerciseMSFragment", "当前点击的自动行权市场:" + market);
            if (intArray.get(market) == 1) {//签署了风险提示书
                mLayoutAgree.setVisibility(View.GONE);
                mLayoutMain.setVisibility(View.VISIBLE);
            } else {
                mLayoutAgree.setVisibility(View.VISIBLE);
                mLayoutMain.setVisibility(View.GONE);
                if (market == 1) {// 上海风险提示
                    mTvContent.setText(FileUtils.getFromAssets(getActivity(), "SHAutoRightRisk.txt"));
                } else if (market == 2) {// 深圳风险提示
                    mTvContent.setText(FileUtils.getFromAssets(getActivity(), "SZAutoRightRisk.txt"));
                }
            }
        }
    }

    @Override
    public void handleResponse(Message msg) {
        L.i("AutoExerciseMSFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 with an MDBF payload is handled; arg1 selects the reply type, and other
        // codes are ignored.
        switch (msg.what) {
            case 100:
                if (msg.obj instanceof MDBF) {
                    switch (msg.arg1) {
                        case 21://检测自动行权风险提示
                            showAutoRightRisk((MDBF) msg.obj);
                            break;
                        case 252://获取标的证券信息
                            applyTargetSecurity((MDBF) msg.obj);
                            break;
                        case 231://最终申报信息返回
                            // Shows the text in column 19 of row 0, then refreshes the active tab
                            // after 2000 ms.
                            MDBF mdbf = (MDBF) msg.obj;
                            mdbf.moveToRow(0);
                            String resultText = mdbf.getString(19);
                            showToastMsg(resultText);
                            mainHandler.postDelayed(() -> refreshCurrentTab(), 2000);
                            break;
                        case 22:
                            initFields();
                            break;
                    }
                }
                break;
        }
    }

    //处理标的证券信息
    private void applyTargetSecurity(MDBF reader) {
        String bdzqdm = "";
        String bdzqmc = "";
        // Takes the underlying code from column 28, its name from column 29 and its securities
        // type from column 55, all from row 0.
        reader.moveToRow(0);
        bdzqdm = reader.getString(28);
        bdzqmc = reader.getString(29);
        int zqlb = reader.getInt(55);
        // With no code in the reply, falls back to the menu JSON saved under txbj_menu. The first
        // entry whose name appears in hyName supplies the code, and also the name if the reply
        // gave none.
        if (StringUtils.isEmpty(bdzqdm)) {
            String txbjStr = app.spUtils.getString("txbj_menu");
            TMenu tMenu = new Gson().fromJson(txbjStr, TMenu.class);
            if (tMenu != null && tMenu.menuList.size() > 0) {
                for (TypeTmenu menu : tMenu.menuList) {
                    if (menu != null) {
                        if (mCurSelectInfo.hyName.contains(menu.name)) {
                            bdzqdm = menu.code;
                            if (StringUtils.isEmpty(bdzqmc)) {
                                bdzqmc = menu.name;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // The code is always stored, but it is written into the box only while the box is enabled,
        // so a disabled field stays blank as updateFieldStates left it.
        mCurSelectInfo.zqdm = bdzqdm;
        if (mEtSecuritiesCode.isEnabled()) {
            mEtSecuritiesCode.setText(mCurSelectInfo.zqdm);
        }

        mCurSelectInfo.bdmc = bdzqmc;
        // Only types 2 and 28 replace zqlb; any other value keeps the type derived from hyName.
        if (zqlb == 2 || zqlb == 28) {
            mCurSelectInfo.zqlb = zqlb;
            if (mTvSecuritiesCategory.isEnabled()) {
                if (mCurSelectInfo.zqlb == 28) {
                    mTvSecuritiesCategory.setText("ETF基金");
                } else {
                    mTvSecuritiesCategory.setText("股票");
                }
            }

        }
        L.i("AutoExerciseMSFragment", "标的代码：" + bdzqdm);
    }

    /**
     * Assembles the AutoRightBean from account data, mCurSelectInfo and the currently chosen popup
     * rows, then sends it with mainHandler registered so the reply comes back through
     * handleResponse.
     */
    private void sendAgreementRequest(String policyValue, String agreementsNumber) {
        String hydm = mEtContractCode.getText().toString();
        AutoRightBean request = new AutoRightBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        request.zjzh = basicInfo.ZJZH;
        request.tradePwd = basicInfo.PassWord;
        if (mCurSelectInfo != null) {
            request.gdzh = mCurSelectInfo.gdzh;
            request.hydm = mCurSelectInfo.hydm;
            // A non-empty contract code typed in the form overrides the order's hydm.
            if (!TextUtils.isEmpty(hydm)) {
                request.hydm = hydm;
            }
            request.zqdm = mCurSelectInfo.zqdm;
            request.market = mCurSelectInfo.market;
            request.zqType = mCurSelectInfo.zqlb;
            request.hyType = mCurSelectInfo.hyType;
            request.bdzqName = mCurSelectInfo.bdmc;
            request.controlSwitch = clCzlbMap.valueAt(curCzPos).code;
        }
        request.settingWay = clSzfsMap.valueAt(curSfPos).code;
        request.clType = clCllxMap.valueAt(curClPos).code;
        request.clValue = policyValue;
        // 全部 becomes 0; any other quantity, for example 10, is sent as typed.
        request.xqNum = toQueryValue(agreementsNumber);
        request.hyName = mCurSelectInfo != null ? mCurSelectInfo.hyName : null;
        L.d("AutoExerciseMSFragment", "协议行权设置参数--->: hydm=" + request.hydm + " market=" + request.market
                + " settingWay=" + request.settingWay + " clType=" + request.clType);
        L.d("AutoExerciseMSFragment", "协议行权设置参数--->clValue=" + request.clValue + " xqNum=" + request.xqNum
                + " controlSwitch=" + request.controlSwitch);
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendAutoRight(request);
    }

    // delegate popups
    private void showPop(View target, PopupWindow pop) {
        if (pop == null || target == null) return;
        // Acts as a toggle: a second tap on the same label closes the popup.
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            pop.showAsDropDown(target);
        }
    }


    /**
     * Loads an order given as an object. The Gson round trip gives mCurSelectInfo its own copy, so
     * later edits leave the caller's object unchanged. Unlike fillFromJson, it always matches
     * setWay again, fills the contract code and restores clValue and wtNum, and it leaves panel
     * visibility and settingWayInit untouched.
     */
    public void setOrderInfo(OrderQueryInfo orderInfo) {
        if (orderInfo == null) return;
        order=new Gson().toJson(orderInfo);
        this.mCurSelectInfo= new Gson().fromJson(order,OrderQueryInfo.class);
        if (TextUtils.isEmpty(this.mCurSelectInfo.zqdm)) {
            requestContractInfo(this.mCurSelectInfo.market, this.mCurSelectInfo.hydm);
        }
        //赋值
        mTvMarketCategory.setText(getExchangeName(this.mCurSelectInfo.market));
        for (int i = 0; i < clSzfsMap.size(); i++) {//设置方式遍历
            KeyValue info = clSzfsMap.valueAt(i);
            if (info.code == orderInfo.setWay) {
                this.mCurSelectInfo.szfs = info.name;
                mTvSettingStyle.setText(this.mCurSelectInfo.szfs);//默认锁定设置方式
                curSfPos = i;//设置方式位置
                break;
            }
        }
       if (!StringUtils.isEmpty(this.mCurSelectInfo.hyName) && this.mCurSelectInfo.hyName.contains("ETF")) {
            mTvSecuritiesCategory.setText("ETF基金");
            this.mCurSelectInfo.zqlb = 28;
        } else {
            mTvSecuritiesCategory.setText("股票");
           this.mCurSelectInfo.zqlb = 2;
        }
        mEtSecuritiesCode.setText(this.mCurSelectInfo.zqdm);
        mTvContractCategory.setText(this.mCurSelectInfo.hyTypeName);
        mEtContractCode.setText(this.mCurSelectInfo.hydm);

        for (int i = 0; i < clCzlbMap.size(); i++) {//操作类别遍历
            KeyValue info = clCzlbMap.valueAt(i);
            if (info.code == 1) {
                this.mCurSelectInfo.czlbName = info.name;
                mTvActionCategory.setText(this.mCurSelectInfo.czlbName);//默认锁定操作类别
                curCzPos = i;//操作类别位置
                break;
            }
        }
        for (int i = 0; i < clCllxMap.size(); i++) {//策略类型遍历
            KeyValue info = clCllxMap.valueAt(i);
            if (info.code == this.mCurSelectInfo.clType) {
                this.mCurSelectInfo.clTypeName = info.name;
                mTvPolicyCategory.setText(this.mCurSelectInfo.clTypeName);//默认锁定策略类型
                curClPos = i;//策略类型位置
                break;
            }
        }
        mEtPolicyValue.setText(this.mCurSelectInfo.clValue);
        mEtAgreementsNumber.setText(this.mCurSelectInfo.wtNum);
        updateFieldStates(this.mCurSelectInfo);
    }
    /**
     * Sends a request for the given market and contract with mainHandler registered, so its reply
     * is delivered to handleResponse.
     */
    private void requestContractInfo(int market, String hydm) {
        L.e("AutoExerciseMSFragment", market + " hydm:" + hydm);
        String clearAcc = app.qqAccountInfo.mBasicInfo.ZJZH;
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendSignedRequest(clearAcc, market, hydm, null);
    }

    /**
     * Market 1 maps to Shanghai and 2 to Shenzhen options; any other code shows 未知.
     */
    private String getExchangeName(int market) {
        if (market == 1) return "上海期权";
        if (market == 2) return "深圳期权";
        return "未知";
    }

    /**
     * One config row: the display name and the integer code that is sent in requests or matched
     * against order fields.
     */
    private static class KeyValue {
        public String name = "";
        public int code;
    }

    /**
     * Contract-category row, which keeps only the name; hyType is derived from that name by
     * toOptionType.
     */
    private static class KeyValue1 {
        public String name = "";
    }

    /**
     * Handles a tap on a popup row. It always updates the label; for setting way, operation
     * category and strategy type it also stores the row index. Setting way and operation category
     * then rerun updateFieldStates, while market and securities-category picks change only the
     * label text.
     */
    private class TvClickListener implements View.OnClickListener {
        private final int position;
        private final String type;

        public TvClickListener(int position, String type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            if (TextUtils.equals(type, "sclb")) {//市场类别
                //赋值
                KeyValue info = clSclbMap.valueAt(position);
                String selectedText = info.name;
                mTvMarketCategory.setText(selectedText);
                if (mScPop != null) {
                    if (mScPop != null && mScPop.isShowing()) mScPop.dismiss();
                }
            } else if (TextUtils.equals(type, "szfs")) {//设置方式
                // curSfPos is stored before updateFieldStates, so the dialog and the request use
                // the new row.
                curSfPos = position;//当前位置存储是设置方式
                mTvSettingStyle.setText(clSzfsMap.valueAt(position).name);
                if (mCurSelectInfo != null) {
                    KeyValue info = clSzfsMap.valueAt(position);
                    mCurSelectInfo.setWay = info.code;
                    mCurSelectInfo.szfs = info.name;
                }
                updateFieldStates(mCurSelectInfo);//更新页面
                if (mSfPop != null && mSfPop.isShowing()) {
                    mSfPop.dismiss();
                }
            } else if (TextUtils.equals(type, "zqlb")) {//证券类别
                String selectedText = clZqlbMap.valueAt(position).name;
                mTvSecuritiesCategory.setText(selectedText);
                if (mZqPop != null && mZqPop.isShowing()) mZqPop.dismiss();
            } else if (TextUtils.equals(type, "hylb")) {//合约
                String selectedText = clHylbMap.valueAt(position).name;
                mTvContractCategory.setText(selectedText);
                if (mCurSelectInfo != null) {
                    KeyValue1 hylbInfo = clHylbMap.valueAt(position);
                    mCurSelectInfo.hyTypeName = hylbInfo.name;
                    // A contract-category choice also sets hyType: C for 认购 and P for anything
                    // else.
                    mCurSelectInfo.hyType = toOptionType(mCurSelectInfo.hyTypeName);
                }
                if (mHyPop != null && mHyPop.isShowing()) {
                    mHyPop.dismiss();
                }
            } else if (TextUtils.equals(type, "czlb")) {//操作类别
                curCzPos = position;//当前位置存储是操作类别
                mTvActionCategory.setText(clCzlbMap.valueAt(position).name);
                if (mCurSelectInfo != null) {
                    KeyValue info = clCzlbMap.valueAt(position);
                    mCurSelectInfo.czlb = info.code;
                    mCurSelectInfo.czlbName = info.name;
                }
                updateFieldStates(mCurSelectInfo);//更新页面

                if (mCzPop != null && mCzPop.isShowing()) {
                    mCzPop.dismiss();
                }
            } else if (TextUtils.equals(type, "cllx")) {//策略类型
                curClPos = position;//当前位置存储是策略类型
                // 存储策略类型
                String selectedText = clCllxMap.valueAt(position).name;
                mTvPolicyCategory.setText(selectedText);
                if (selectedText.contains("%")) {
                    mTvPercent.setVisibility(View.VISIBLE);
                } else {
                    mTvPercent.setVisibility(View.GONE);
                }
                if (mClPop != null && mClPop.isShowing()) {
                    mClPop.dismiss();
                }
            }
        }
    }

    /**
     * Holds the values shown in the dialog, so the request sends exactly what was confirmed.
     */
    private class OcListener implements OrderConfirmDialog.OrderConfirmListerner {
        private final String policyValue;
        private final String agreementsNumber;

        private OcListener(String policyValue, String agreementsNumber) {
            this.policyValue = policyValue;
            this.agreementsNumber = agreementsNumber;
        }

        @Override
        public void onConfirm() {
            sendAgreementRequest(policyValue, agreementsNumber);
        }
    }

    private class CheckedChangeListener implements RadioGroup.OnCheckedChangeListener {//当变换tab页的时候
        /**
         * Step between tab positions: two margins plus the 60dp cursor, which is one tab width.
         * With a 1080 px screen and 3x density it is 2*180 + 180 = 540, computed once when the
         * listener is created.
         */
        private final int one = (int) (cursorOffset * 2 + DensityUtils.dp2px(context, 60));

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Slides the cursor from the old tab to the new one. On the first check mCurrIndex is
            // -1, so the cursor starts one step to the left of tab 0; setFillAfter keeps it at the
            // end position.
            Animation animation = new TranslateAnimation(one * mCurrIndex, one * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            mIvCursor.startAnimation(animation);
            if (mCurrIndex != checkedId) {
                // Hides the old child, adds the new one to fl_query only the first time, then
                // shows it, so each child is created once and keeps its state across tab switches.
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (mCurrIndex != -1) {
                    transaction.hide(fragments.get(mCurrIndex));
                }
                if (!fragments.get(checkedId).isAdded()) {
                    transaction.add(R.id.fl_query, fragments.get(checkedId));
                }
                transaction.show(fragments.get(checkedId));
                transaction.commit();
                mCurrIndex = checkedId;
            }
        }
    }
}
