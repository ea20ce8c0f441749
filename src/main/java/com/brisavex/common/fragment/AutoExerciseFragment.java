/*
 * Shows and submits the settings for automatic option exercise, with a "positions" tab and a
 * "modify" tab hosted as child fragments above one shared form. Each dropdown on the form (setting
 * way, security type, contract type, operation type, strategy type) is built by createPopup from
 * the trade ini file, which also fills the matching SparseArray; the selected position is kept in
 * an index field. The order being edited lives in orderInfo, which setOrderInfo,
 * applyOrderInfoJson, TxbjEvent, popup clicks and network replies all overwrite. A submit click
 * validates the form, shows an OrderConfirmDialog, and on confirm submitOrder sends the request
 * through app.mTradeqqNet. Replies come back on mainHandler and handleResponse routes them by
 * arg1. initView reads tabGroup, which initData assigns, so initData has to run first.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.base.TxbjEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FileUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the form and the two child tabs. It listens for its own form clicks and receives TxbjEvent
 * and ResponseEvent on the main thread.
 */
public class AutoExerciseFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Child fragments indexed by tab. The RadioButton ids are set to these indexes, so a checkedId
     * can be used directly as a list index.
     */
    private List<BaseFragment> fragments;
    private TextView settingWayText, hylbText, operTypeText,
            contentText, clTypeText, percentText, hyNameText, zqlbText, zqdmText;
    private EditText clValueEdit, xqNumEdit;
    private ImageView cursorView;
    private LinearLayout settingWayLayout, zqlbLayout, zqdmLayout,
            hylbLayout, clValueLayout, agreeLayout, operTypeLayout, clTypeLayout, policyNumLayout;
    private LinearLayout mainLayout;
    private Button agreeButton, submitButton;
    private RadioGroup tabGroup;
    /**
     * Left inset in pixels that centres the cursor image inside one tab. initCursor computes it.
     */
    private int cursorOffset = 0;//动画图片偏移量
    private int cursorWidthDp = 60;//图片宽度
    /**
     * Stays -1 until the first tab is checked. The tab listener reads -1 as "nothing to hide yet".
     */
    private int currentTab = -1;//当前选中的tab
    private int tabWidth = 0;//每个tab的宽度
    /**
     * Only the length of this array sets the tab count and width.
     */
    private final String[] tabTitles = {"持仓", "修改"};
    /**
     * Any of these can be null when createPopup fails or hits an empty entry, so every use checks
     * for null first.
     */
    private PopupWindow settingWayPopup, zqlbPopup, hylbPopup, operTypePopup, clTypePopup;
    private AutoExercisePositionFragment positionFragment;

    /**
     * These index fields hold positions for valueAt on the SparseArrays. createPopup puts keys
     * 0..num-1 in order, so a position and its key are the same number.
     */
    private int settingWayIndex = 0;//设置方式记录标识
    private int zqlbIndex = 0;//证券类别 股票、ETF记录标识
    private int hylbIndex = 0;//子合约类别 认购、认沽记录标识
    private int controlSwitchIndex = 0;//操作类别记录标识
    private int clTypeIndex = 0;//策略类别记录标识
    /**
     * The order being edited. submitOrder and showConfirmDialog read it; applySetWayState,
     * handleStockCodeResult and the popup clicks change it in place.
     */
    private OrderQueryInfo orderInfo = new OrderQueryInfo();//下单传递的数据
    /**
     * JSON snapshot taken before applySetWayState runs. A setting-way click rebuilds orderInfo
     * from it, so contract fields cleared for setWay 4 or 2 come back when another way is chosen.
     */
    private String orderInfoJson = null;

    /**
     * Filled by createPopup for both "kzkg" and "kzkg1", so this array holds whichever of the two
     * popups was built last.
     */
    private SparseArray<KeyValue> controlSwitchItems = new SparseArray<>();
    private SparseArray<KeyValue> clTypeItems = new SparseArray<>();
    private SparseArray<KeyValue> settingWayItems = new SparseArray<>();
    private SparseArray<KeyValue> zqlbItems = new SparseArray<>();
    /**
     * The only list whose codes are strings, such as "C" or "P". It uses KeyValue1 for that
     * reason.
     */
    private SparseArray<KeyValue1> hylbItems = new SparseArray<>();//子合约类型

    @Override
    public int getLayoutId() {
        // The isNewAutoExerciseBrokers check picks the layout. The same check turns on several
        // behaviours further down.
        return BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers() ? R.layout.ql_fragment_auto_exercise1 : R.layout.ql_fragment_auto_exercise;
    }

    /**
     * Finds a menu entry whose name is contained in the current contract name. For example, hyName
     * "ABC购..." matches an entry named "ABC". Returns null when there is no menu or no match.
     * handleStockCodeResult uses it as a fallback for the underlying code.
     */
    private TypeTmenu findHyMenu() {
        String menuStr = app.spUtils.getString("txbj_menu");
        // If nothing is stored under "txbj_menu", Gson returns null for a null string. The check
        // below catches that case.
        TMenu mMenu = new Gson().fromJson(menuStr, TMenu.class);
        if (mMenu != null && !mMenu.menuList.isEmpty()) {
            for (TypeTmenu menu : mMenu.menuList) {
                if (menu != null && orderInfo.hyName.contains(menu.name)) {
                    return menu;
                }
            }
        }
        return null;
    }

    @Override
    public void initView() {
        // Checking the first button fires the checked-change listener that initData installs, and
        // that listener shows tab 0. It also needs the RadioButtons that initData adds.
        View  firstChild = tabGroup.getChildAt(0);
        if (firstChild instanceof RadioButton){
            RadioButton firstRadioButton = (RadioButton) firstChild;
            firstRadioButton.setChecked(true);
        }
        // Each call also fills its item array and sets the default label from the first entry. The
        // submit path indexes these arrays, so they must exist before it runs.
        settingWayPopup = createPopup("szfs");
        zqlbPopup = createPopup("zqlb");
        hylbPopup = createPopup("hylb");
        operTypePopup = createPopup("kzkg");
        clTypePopup = createPopup("cllx");
    }

    /**
     * The positions fragment is added first so it sits at index 0 and matches the first tab.
     */
    private void initFragments() {
        fragments = new ArrayList<>();
        positionFragment = AutoExercisePositionFragment.newInstance(this);
        AutoExerciseModifyFragment fragment2 = AutoExerciseModifyFragment.newInstance(this);
        fragments.add(positionFragment);
        fragments.add(fragment2);
    }

    /**
     * Reloads the tab that is showing. Any exception is logged and dropped, including a failed
     * lookup while currentTab is still -1.
     */
    private void refreshCurrentFragment() {
        try {
            BaseFragment currentFragment = fragments.get(currentTab);
            if (currentFragment instanceof AutoExercisePositionFragment) {
                AutoExercisePositionFragment mAutoExercisePositionFragment = (AutoExercisePositionFragment) currentFragment;
                mAutoExercisePositionFragment.requestPositions();
            } else if (currentFragment instanceof AutoExerciseModifyFragment) {
                AutoExerciseModifyFragment mAutoExerciseModifyFragment = (AutoExerciseModifyFragment) currentFragment;
                mAutoExerciseModifyFragment.refreshData();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Resets only the index. Callers update operTypeText themselves or rebuild the popup.
     */
    private void resetControlSwitch() {
        controlSwitchIndex = 0;
    }

    /**
     * Sends the permission-open request for the current market with its shareholder account. When
     * a response with arg1 22 arrives, handleResponse runs initFields again to re-query.
     */
    private void requestOpenPermission() {
        PermissionOpenBean openBean = new PermissionOpenBean();
        AccountInfo qqAccountInfo = app.qqAccountInfo;
        openBean.zjzh = qqAccountInfo.mBasicInfo.ZJZH;
        openBean.tradePwd = qqAccountInfo.mBasicInfo.PassWord;
        openBean.market = orderInfo.market;
        openBean.gdzh = qqAccountInfo.getAccount(openBean.market);
        if (app != null) {
            TradeQqNet mTradeqqNet = app.mTradeqqNet;
            if (mTradeqqNet != null) {
                // The handler is set before each request so the reply reaches this fragment's
                // handleResponse.
                mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.openPermission(openBean);
            }
        }
    }

    /**
     * 显示选择标的弹窗
     */
    private void showStockPicker() {
        TMenu mTMenu = app.mTMenu;
        // Without a loaded menu the picker does not open and nothing is shown.
        if (mTMenu == null || mTMenu.menuList == null || mTMenu.menuList.isEmpty()) {
            return;
        }
        StockPickerWindow.reset();
        StockPickerWindow mStockPickerWindow = StockPickerWindow.getInstance(getContext(), app.mTMenu.menuList, "请选择标的");
        // The underlying in the code field is preselected as "name(code)", else the first entry.
        TypeTmenu currentMenu = app.mTMenu.menuList.get(0);
        for (TypeTmenu menu : app.mTMenu.menuList) {
            if (menu != null && TextUtils.equals(menu.code, orderInfo.zqdm)) {
                currentMenu = menu;
                break;
            }
        }
        mStockPickerWindow.setSelectedName(currentMenu.name + "(" + currentMenu.code + ")");
        // A pick writes the code to both the field and orderInfo. It then sets the security type
        // from the picked name, for example "ETF" for a name containing ETF.
        mStockPickerWindow.setOnSelectStockListener(callback -> {
            zqdmText.setText(callback.code);
            orderInfo.zqdm = callback.code;
            updateZqlbLabel(callback.name);//改变证券类别
            StockPickerWindow.reset();

        });
        mStockPickerWindow.show(zqdmLayout);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: the agree button, submit, and the five dropdown toggles.
        int id = v.getId();
        if (id == R.id.btn_agree) {//同意协议
            requestOpenPermission();
        } else if (id == R.id.btn_submit) {//提交
            // With no operation types loaded, submit does nothing, because valueAt below would
            // have no entry.
            if (controlSwitchItems.size() == 0) {
                return;
            }
            String cmdName = controlSwitchItems.valueAt(controlSwitchIndex).label;
            // Delete or cancel operations skip every input check. They confirm with strategy value
            // "0" and an empty quantity.
            if (cmdName.contains("删除") || cmdName.contains("取消")) {
                showConfirmDialog("0", "");
                return;
            }
            //证券代码
            if (TextUtils.isEmpty(zqdmText.getText().toString()) && (zqdmText.isEnabled())) {
                showToastMsg("请选择证券代码");
                return;
            }
            //策略值
            String clValue = clValueEdit.getText().toString().trim();
            //协议数量
            String xqNum = xqNumEdit.getText().toString().trim();
            if (TextUtils.isEmpty(clValue)) {
                showToastMsg("请输入策略值");
                return;
            }
            iniFile = app.getMIniFile();
            // When the login section's qsdm reads 31, strategy values below 5 are refused. For
            // example "4.5" fails and "5" passes.
            if(iniFile.ReadInt("login","qsdm",0)==31){
                if(Float.parseFloat(clValue)<5){
                    showToastMsg("请输入大于等于5的策略值");
                    return;
                }
            }
            // Quantity is checked only while its row is visible. initData hides that row for the
            // new-broker layout.
            if (TextUtils.isEmpty(xqNum) && policyNumLayout.isShown()) {
                showToastMsg("请输入协议数量");
                return;
            }
            // On the new-broker layout, the quantity is passed on only for setWay 3. Otherwise it
            // is sent as empty.
            if (BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers()) {
                if (orderInfo != null && orderInfo.setWay == 3) {
                    showConfirmDialog(clValue, xqNum);
                } else {
                    showConfirmDialog(clValue, "");
                }
            } else {
                showConfirmDialog(clValue, xqNum);
            }
        } else if (id == R.id.ll_settingWay) {//设置方式
            // Each dropdown row toggles its popup: a click while it is open closes it, otherwise
            // it drops down under the row.
            if (settingWayPopup != null) {
                if (settingWayPopup.isShowing()) {
                    settingWayPopup.dismiss();
                } else {
                    settingWayPopup.showAsDropDown(settingWayLayout);
                }
            }
        } else if (id == R.id.ll_zqlb) {//证券类别
            if (zqlbPopup != null) {
                if (zqlbPopup.isShowing()) {
                    zqlbPopup.dismiss();
                } else {
                    zqlbPopup.showAsDropDown(zqlbLayout);
                }
            }
        } else if (id == R.id.ll_hylb) {//子合约类别
            if (hylbPopup != null) {
                if (hylbPopup.isShowing()) {
                    hylbPopup.dismiss();
                } else {
                    hylbPopup.showAsDropDown(hylbLayout);
                }
            }
        } else if (id == R.id.ll_operType) {//操作类别
            if (operTypePopup != null) {
                if (operTypePopup.isShowing()) {
                    operTypePopup.dismiss();
                } else {
                    operTypePopup.showAsDropDown(operTypeLayout);
                }
            }
        } else if (id == R.id.ll_clType) {//策略类别
            if (clTypePopup != null) {
                if (clTypePopup.isShowing()) {
                    clTypePopup.dismiss();
                } else {
                    clTypePopup.showAsDropDown(clTypeLayout);
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TxbjEvent event) {
        // Loads the contract currently chosen in the quote module into orderInfo. It then asks for
        // that contract's underlying code and clears any position selection.
        if (event != null) {
            ZxStockInfo mStockInfo = HqUtil.getCurHyInfo();
            String hyName = mStockInfo.name;
            orderInfo.hyName = hyName;
            orderInfo.hydm = mStockInfo.zqdm;
            // The raw market is shifted by 17. For example 18 becomes 1, which showConfirmDialog
            // labels 上海期权.
            orderInfo.market = mStockInfo.market - 17;
            orderInfo.hyType = mStockInfo.hytype;
            // The snapshot is taken before applySetWayState, so it keeps the contract fields that
            // setWay 4 or 2 clears.
            orderInfoJson = new Gson().toJson(orderInfo);
            hyNameText.setText(hyName);
            applySetWayState(orderInfo);
            requestAutoRightInfo(orderInfo.market, mStockInfo.zqdm);
            if (positionFragment != null) {
                List<OrderQueryInfo> positionInfoList = positionFragment.positionList;
                if (positionInfoList != null && positionInfoList.size() > 0) {
                    positionFragment.clearSelection();
                }
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible again, the current tab reloads its data.
        if (!hidden) {
            refreshCurrentFragment();
        }
    }

    /**
     * Centres the cursor image under the first tab. For example, with screenWidth 1080 and two
     * tabs, tabWidth is 540; a 60dp cursor at density 3 is 180px, so the offset is (540-180)/2 =
     * 180.
     */
    private void initCursor() {
        cursorView = (ImageView) rootView.findViewById(R.id.cursor);
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2.0f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * 创建PopupWindow
     *
     * @param kind popupwindow的类别标记    zqlb 证券类别 hylb 合约类别 kzkg 控制开关 cllx 策略类型 szfs 设置方式
     * @return PopupWindow
     */
    private PopupWindow createPopup(String kind) {
        // Builds one dropdown from ini section kind. "num" gives the entry count, and each
        // "filedN" (N from 1) holds a comma-separated label then code. It fills the matching
        // SparseArray at keys 0..num-1 and sets default labels from entry 0. It returns null on a
        // parse error or an empty entry.
        KeyValue setWay;
        KeyValue1 setWay1;
        try {
            MIniFile ml = app.getTradMIniFile();
            LinearLayout popuLayout = new LinearLayout(context);
            popuLayout.setOrientation(LinearLayout.VERTICAL);
            popuLayout.setBackgroundResource(R.color.ql_btn_bg);

            // With num 0 or a missing section, an empty popup is still returned.
            int num = ml.ReadInt(kind, "num", 0);

            for (int i = 0; i < num; i++) {
                String temp = ml.ReadString(kind, "filed" + (i + 1), "");
                // One empty entry abandons the whole popup and returns null. Entries stored before
                // it stay in the array.
                if (TextUtils.isEmpty(temp) || temp.length() <= 0) return null;
                setWay = new KeyValue();
                setWay1 = new KeyValue1();
                if (!TextUtils.equals(kind, "hylb")) {
                    setWay.label = STD.getValue(temp, 1, ',');
                    // Every kind except "hylb" parses its code as an int. A non-numeric code
                    // throws, the catch below logs it, and the popup is null.
                    setWay.code = Integer.parseInt(STD.getValue(temp, 2, ','));

                } else {
                    setWay1.label = STD.getValue(temp, 1, ',');
                    setWay1.code = STD.getValue(temp, 2, ',');

                }

                if (TextUtils.equals(kind, "szfs")) {
                    settingWayItems.put(i, setWay);//设置方式
                } else if (TextUtils.equals(kind, "zqlb")) {
                    zqlbItems.put(i, setWay);//证券类别
                } else if (TextUtils.equals(kind, "hylb")) {
                    hylbItems.put(i, setWay1);//合约类别
                } else if (TextUtils.equals(kind, "kzkg")) {
                    controlSwitchItems.put(i, setWay);//控制开关
                } else if (TextUtils.equals(kind, "kzkg1")) {
                    controlSwitchItems.put(i, setWay);//控制开关
                } else if (TextUtils.equals(kind, "cllx")) {
                    clTypeItems.put(i, setWay);//策略类型
                }

                // Entry 0 supplies the initial label, which matches index fields that start at 0
                // or are reset to 0.
                if (i == 0 && TextUtils.equals(kind, "szfs")) {
                    settingWayText.setText(setWay.label);
                } else if (i == 0 && (TextUtils.equals(kind, "kzkg") || TextUtils.equals(kind, "kzkg1"))) {
                    operTypeText.setText(setWay.label);
                } else if (i == 0 && TextUtils.equals(kind, "cllx")) {
                    clTypeText.setText(setWay.label);
                    // The percent unit appears only when the strategy label itself contains "%".
                    if(setWay.label.contains("%")){
                        percentText.setVisibility(View.VISIBLE);
                    }else{
                        percentText.setVisibility(View.GONE);
                    }
                }
                TextView txtView = new TextView(context);
                txtView.setPadding(0, 15, 0, 15);
                txtView.setGravity(Gravity.CENTER);
                if (!TextUtils.equals(kind, "hylb")) {
                    txtView.setText(setWay.label);
                } else {
                    txtView.setText(setWay1.label);
                }
                txtView.setTextSize(16);
                txtView.setTextColor(getResources().getColor(android.R.color.white));
                // Each row remembers its position and kind, so one listener class serves every
                // popup.
                txtView.setOnClickListener(new TvClickListener(i,kind));
                popuLayout.addView(txtView);
                // A white 1dp divider goes between rows but not after the last one.
                if (i < num - 1) {
                    LinearLayout line = new LinearLayout(context);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                            (int) DensityUtils.dp2px(context, 1));
                    param.setMargins(10, 0, 10, 0);
                    line.setLayoutParams(param);
                    line.setBackgroundColor(Color.WHITE);
                    popuLayout.addView(line);
                }
            }
            ScrollView scrollView = new ScrollView(context);
            // The list is 40% of the screen wide. For example, 1080px gives 432px.
            scrollView.addView(popuLayout, screenWidth*4 / 10, LinearLayout.LayoutParams.WRAP_CONTENT);
            PopupWindow popupWindow = new PopupWindow(scrollView,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            // Outside-touchable, focusable and a background drawable together let a tap outside
            // the popup dismiss it.
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            return popupWindow;
        } catch (Exception e) {
            L.e("AutoExerciseFragment", e.toString());
        }
        return null;
    }



    /**
     * 动态设置证券类别
     *
     * @param name 合约名称
     */
    private void updateZqlbLabel(String name) {
        // A name containing "ETF" gives type 28 and the label ETF. Anything else, including an
        // empty name, gives 2 and 股票.
        if(!StringUtils.isEmpty(name)&& name.contains("ETF")){
            zqlbText.setText("ETF");
            orderInfo.zqlb=28;
        }else{
            zqlbText.setText("股票");
            orderInfo.zqlb=2;
        }
    }

    /**
     * 设置协议数量
     */
    private void setXqNumText(String num) {
        // Shows the quantity as an integer string through StringUtils.toIntString.
        xqNumEdit.setText(StringUtils.toIntString(num));
    }

    /**
     * Queries which markets have the exercise permission. handleResponse handles the reply, and
     * handleQueryResult decides whether the agreement or the form is shown.
     */
    public void initFields() {
        PermissionQueryBean queryBean = new PermissionQueryBean();
        AccountInfo qqAccountInfo = app.qqAccountInfo;
        queryBean.zjzh = qqAccountInfo.mBasicInfo.ZJZH;
        queryBean.tradePwd = qqAccountInfo.mBasicInfo.PassWord;
        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        if (mTradeqqNet != null) {
            mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.queryPermission(queryBean);
        }
    }

    /**
     * Loads an order from JSON and refreshes the form from it. The stored JSON becomes the
     * snapshot that setting-way clicks restore from.
     */
    public void applyOrderInfoJson(String orderInfoJson) {
        OrderQueryInfo orderInfo = new Gson().fromJson(orderInfoJson, OrderQueryInfo.class);
        this.orderInfoJson = orderInfoJson;
        this.orderInfo = orderInfo;
        // 证券代码为空时根据合约去请求对应的证券代码信息
        if (TextUtils.isEmpty(this.orderInfo.zqdm)) {
            // Without an underlying code, one is requested for this contract.
            // handleStockCodeResult fills it in later.
            requestAutoRightInfo(orderInfo.market, orderInfo.hydm);
        }
        MIniFile ml = app.getTradMIniFile();
        // With protocolSwitch 1, the permission query decides between the agreement and the form.
        // Otherwise the form is shown straight away.
        boolean protocolSwitch = ml.ReadInt("AutoExercise", "protocolSwitch", 0) == 1;
        if (protocolSwitch) {
            initFields();
        } else {
            agreeLayout.setVisibility(View.GONE);
            mainLayout.setVisibility(View.VISIBLE);
        }

        if (this.orderInfo != null) {
            hyNameText.setText(orderInfo.hyName);//合约名称
            //设置方式
            for (int i = 0; i < settingWayItems.size(); i++) {
                KeyValue setWayItem = settingWayItems.valueAt(i);
                if (setWayItem.code == orderInfo.setWay) {
                    settingWayText.setText(setWayItem.label);
                    settingWayIndex = i;
                    break;
                }
            }
            // This can still override setWay, for example forcing the "按合约" entry on the positions
            // tab.
            applySetWayState(orderInfo);
            if (BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers()) {
                updateZqlbLabel(orderInfo.hyName);
            }
            zqdmText.setText(orderInfo.zqdm);//证券代码
            hylbText.setText(orderInfo.hyTypeName);// 合约类别
            for (int i = 0; i < clTypeItems.size(); i++){
                KeyValue clTypeItem = clTypeItems.valueAt(i);
                if (clTypeItem.code == orderInfo.clType) {
                    clTypeText.setText(clTypeItem.label);
                    clTypeIndex = i;
                    break;
                }
            }//策略类别

            // The strategy value is cleared. The quantity comes from kysl, unlike setOrderInfo,
            // which uses wtNum.
            clValueEdit.setText("");//策略值
            setXqNumText(orderInfo.kysl);
        }

    }

    @Override
    public void initData() {
        // Binds every form view and wires the clicks. It builds the tab buttons, fragments and
        // cursor before installing the tab listener, because the listener's offset and the first
        // check in initView need them.
        agreeLayout = (LinearLayout) rootView.findViewById(R.id.ll_agree);
        mainLayout = (LinearLayout) rootView.findViewById(R.id.ll_main);
        contentText = (TextView) rootView.findViewById(R.id.tv_content);
        agreeButton = (Button) rootView.findViewById(R.id.btn_agree);
        agreeButton.setOnClickListener(this);

        hyNameText = (TextView) rootView.findViewById(R.id.tv_hyName);//合约名称

        settingWayLayout = (LinearLayout) rootView.findViewById(R.id.ll_settingWay);//设置方式
        settingWayLayout.setOnClickListener(this);
        settingWayText = (TextView) rootView.findViewById(R.id.tv_settingWay);//设置方式

        zqlbLayout = (LinearLayout) rootView.findViewById(R.id.ll_zqlb);//证券类别
        zqlbLayout.setOnClickListener(this);
        zqlbText = (TextView) rootView.findViewById(R.id.tv_zqlb);//证券类别

        zqdmLayout = (LinearLayout) rootView.findViewById(R.id.ll_zqdm);//证券代码
        zqdmText = (TextView) rootView.findViewById(R.id.et_zqdm);//证券代码

        hylbLayout = (LinearLayout) rootView.findViewById(R.id.ll_hylb);//合约类别
        hylbLayout.setOnClickListener(this);
        hylbText = (TextView) rootView.findViewById(R.id.tv_hylb);//合约类别

        operTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_operType);//控制开关（操作类型）
        operTypeLayout.setOnClickListener(this);
        operTypeText = (TextView) rootView.findViewById(R.id.tv_operType);

        LinearLayout parmLayout = (LinearLayout) rootView.findViewById(R.id.ll_parm);
        clTypeLayout = (LinearLayout) rootView.findViewById(R.id.ll_clType);//策略类别
        clTypeLayout.setOnClickListener(this);
        clTypeText = (TextView) rootView.findViewById(R.id.tv_clType);//策略类别
        clValueLayout = (LinearLayout) rootView.findViewById(R.id.ll_clValue);//策略值
        clValueEdit = (EditText) rootView.findViewById(R.id.et_clValue);
        // The new-broker layout limits the strategy value to a decimal with at most three decimal
        // places.
        if (BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers()) {
            clValueEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String input = s.toString();
                    if (input.isEmpty()) {
                        return;
                    }
                    // 正则表达式，用于验证输入的数值格式（最多三位小数）
                    String regex = "^(\\d+\\.?\\d{0,3})$";
                    // 检查输入是否符合正则表达式
                    if (!input.matches(regex)) {
                        // 不符合格式，删除最后一个字符
                        s.delete(s.length() - 1, s.length());
                    }
                }
            });
        }
        percentText=(TextView)rootView.findViewById(R.id.tv_percent);//策略单位%
        policyNumLayout = (LinearLayout) rootView.findViewById(R.id.line_policy_num);//协议数量布局
        xqNumEdit = (EditText) rootView.findViewById(R.id.et_num);//协议数量

        submitButton = (Button) rootView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rl_tab);

        // Hiding this row makes isShown false, so onClick skips the quantity check and the confirm
        // dialog omits its line.
        if (BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers()) {
            policyNumLayout.setVisibility(View.GONE);
        }

        ColorStateList colorList = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);

        for (int i = 0; i < tabTitles.length; i++) {
            RadioButton radioButton = new RadioButton(context);
            // The id equals the loop index, so checkedId in the tab listener indexes fragments
            // directly.
            radioButton.setId(i);
            radioButton.setButtonDrawable(android.R.color.transparent);
            radioButton.setGravity(Gravity.CENTER);
            radioButton.setText(tabTitles[i]);
            radioButton.setTextColor(colorList);
            radioButton.setTextSize(18);
            // Each tab gets an equal share of the screen width, matching tabWidth in initCursor.
            tabGroup.addView(radioButton, screenWidth / tabTitles.length, RadioGroup.LayoutParams.MATCH_PARENT);
        }

        initFragments();

        initCursor();

        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        // Keeps the contract-name field clickable only when it has text. The arrow shows only on
        // the positions tab.
        hyNameText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    hyNameText.setEnabled(false);
                    updateHyNameArrow(false);
                } else {
                    hyNameText.setEnabled(true);
                    updateHyNameArrow(currentTab == 0);
                }
            }
        });
        hyNameText.setOnClickListener(view -> {
            // Only the positions tab opens the contract picker; on the modify tab the click does
            // nothing.
            if (currentTab == 0) {
                Intent intent = new Intent();
                intent.putExtra("isFromAutoExercise", true);
                ARouterUtils.navigate("/hq/activity/TxbjActivity", intent);
            }
        });
        // Both the row and the code text open the underlying picker. applySetWayState turns them
        // on and off by enabling or disabling them.
        zqdmLayout.setOnClickListener(view -> {
            showStockPicker();
        });
        zqdmText.setOnClickListener(view -> {
            showStockPicker();
        });
    }

    /**
     * 显示下单确认对话框
     */
    private void showConfirmDialog(String clValue, String xqNum) {
        // Builds the confirmation text from the account, orderInfo and the current selections. On
        // confirm, OcListerner calls submitOrder with the same clValue and xqNum.
        int market;
        ArrayList<String> contentList = new ArrayList<>();
        Bundle bundle = new Bundle();
        bundle.putString("order_name", "协议行权");
        contentList.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        if (orderInfo == null) {
            contentList.add("股东账号：");
            contentList.add("市场类别：");
            contentList.add("设置方式：" + settingWayItems.valueAt(settingWayIndex).label);
            contentList.add("合约代码：");
        } else {
            contentList.add("股东账号：" + orderInfo.gdzh);
            market = orderInfo.market;
            String marketName = "未知";
            // Market 1 and 2 get names. Any other value shows 未知.
            if (market == 1) {
                marketName = "上海期权";
            } else if (market == 2) {
                marketName = "深圳期权";
            }
            contentList.add("市场类别：" + marketName);
            contentList.add("设置方式：" + settingWayItems.valueAt(settingWayIndex).label);

            // A setting way whose label contains "标的证券" lists the underlying code. Otherwise it
            // shows the contract as "hydm(hyName)", or 全部 when the name is 全部.
            if (settingWayItems.valueAt(settingWayIndex).label.contains("标的证券")) {
                if (!StringUtils.isEmpty(orderInfo.zqdm)) {
                    contentList.add("证券代码：" + orderInfo.zqdm);
                }
            } else {
                if (!StringUtils.isEmpty(orderInfo.hyName)) {
                    contentList.add("合约代码：" + (!TextUtils.equals(orderInfo.hyName, "全部") ? (orderInfo.hydm + "(" + orderInfo.hyName + ")") : "全部"));
                } else {
                    contentList.add("合约代码：" + (!TextUtils.equals(orderInfo.hyName, "全部") ? orderInfo.hydm : "全部"));
                }
            }
        }
        String kzStr = controlSwitchItems.valueAt(controlSwitchIndex).label;
        contentList.add("操作类别：" + kzStr);
        // Delete and cancel operations leave out the strategy and quantity lines.
        if (!kzStr.contains("删除") && !kzStr.contains("取消")) {
            contentList.add("策略类别：" + clTypeItems.valueAt(clTypeIndex).label);
            contentList.add("策略值：" + clValue);
            if (policyNumLayout.isShown()) {
                contentList.add("协议数量：" + xqNum);
            }
        }
        bundle.putStringArrayList("order_content", contentList);

        OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
        orderConfirmDialog.setOrderConfirmListener(new OcListerner(clValue, xqNum));
        orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
    }

    /**
     * Builds a map from market (column 7) to an approval flag (column 26). It applies the result
     * only while positions are loaded. A flag of 1 shows the form; any other value, including a
     * market missing from the map (read as 0), shows the agreement and that market's risk text.
     */
    public void handleQueryResult(MDBF mdbf) {
        if (getActivity() == null) {
            return;
        }
        int num = mdbf.getRecordCount();
        SparseIntArray sparseIntArray = new SparseIntArray();
        for (int i = 0; i < num; i++) {
            mdbf.moveToRow(i);
            int approve = mdbf.getInt(26);
            int market = mdbf.getInt(7);
            sparseIntArray.put(market, approve);
        }
        List<OrderQueryInfo> positionInfoList = positionFragment.positionList;
        if (positionInfoList != null && positionInfoList.size() > 0) {
            int index = orderInfo.market;
            L.d("AutoExerciseFragment", "当前点击的自动行权市场:" + index);
            if (sparseIntArray.get(index) == 1) {
                agreeLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
            } else {
                agreeLayout.setVisibility(View.VISIBLE);
                mainLayout.setVisibility(View.GONE);
                // Only markets 1 and 2 load risk text. For other markets contentText keeps its
                // previous content.
                if (index == 1) {
                    contentText.setText(FileUtils.getFromAssets(getActivity(), "SHAutoRightRisk.txt"));
                } else if (index == 2) {
                    contentText.setText(FileUtils.getFromAssets(getActivity(), "SZAutoRightRisk.txt"));
                }
            }
        }
    }

    /**
     * 更新证券类型、证券代码、合约类别是否可点击
     *
     * @param orderInfo 下单信息
     */
    private void applySetWayState(OrderQueryInfo orderInfo) {
        // On the new-broker layout and the positions tab, it locks or unlocks the security inputs
        // to match setWay. Any setWay other than 2, 3 or 4 is first replaced by the entry whose
        // label contains "按合约".
        if (orderInfo == null) {
            return;
        }
        if (BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers() && fragments.get(currentTab) instanceof AutoExercisePositionFragment) {
            int setWay = orderInfo.setWay;
            if (setWay != 3 && setWay != 4 && setWay != 2) {
                for (int i = 0; i < settingWayItems.size(); i++) {
                    KeyValue setWayItem = settingWayItems.valueAt(i);
                    if (setWayItem.label.contains("按合约")) {
                        settingWayText.setText(setWayItem.label);
                        // Writes both the argument and the field, so the stored order follows even
                        // when a different object is passed in.
                        orderInfo.setWay = this.orderInfo.setWay = setWayItem.code;
                        settingWayIndex = i;
                        break;
                    }
                }
            }

            setWay = orderInfo.setWay;
            // setWay 3 fixes everything to the chosen contract. Type, code and contract type are
            // shown but locked, and only the contract name stays highlighted.
            if (setWay == 3) {
                hyNameText.setText(orderInfo.hyName);
                updateZqlbLabel(orderInfo.hyName);
                zqlbLayout.setEnabled(false);
                zqdmText.setText(orderInfo.zqdm);
                zqdmText.setEnabled(false);
                zqdmLayout.setEnabled(false);
                hylbText.setText(orderInfo.hyTypeName);
                hylbLayout.setEnabled(false);
                resetViewsBackground(zqlbLayout, zqdmLayout, hylbLayout);
                highlightViews(hyNameText);
            } else if (setWay == 4) {
                hyNameText.setText("");
                zqlbText.setText("");
                zqlbLayout.setEnabled(false);
                zqdmText.setText("");
                zqdmText.setEnabled(false);
                zqdmLayout.setEnabled(false);
                hylbText.setText("");
                hylbLayout.setEnabled(false);
                resetViewsBackground(zqlbLayout, zqdmLayout, hylbLayout);
                this.orderInfo.hyName = "";
                this.orderInfo.hydm = "";
                this.orderInfo.zqlb = 0;
                this.orderInfo.zqdm = "";
                this.orderInfo.hyType = "";
                this.orderInfo.hyTypeName = "";
                this.orderInfo.bdmc = "";
                resetViewsBackground(hyNameText);
                positionFragment.clearSelection();
            } else if (setWay == 2) {
                hyNameText.setText("");
                zqlbText.setText("");
                zqlbLayout.setEnabled(false);
                zqdmText.setText("");
                zqdmText.setEnabled(true);
                zqdmLayout.setEnabled(true);
                // The label is read before hylbText is cleared, otherwise the call or put choice
                // would be lost.
                String hylbLabel = hylbText.getText().toString();
                hylbText.setText("");
                hylbLayout.setEnabled(false);
                resetViewsBackground(zqlbLayout, hylbLayout);
                highlightViews(zqdmLayout);
                this.orderInfo.hyName = "";
                this.orderInfo.hydm = "00000000";
                this.orderInfo.zqlb = 28;
                this.orderInfo.zqdm = "";
                this.orderInfo.hyType = "";
                this.orderInfo.hyTypeName = "";
                if ("认购".equals(hylbLabel)) {
                    this.orderInfo.hyType = "C";
                    this.orderInfo.hyTypeName = "认购";
                } else if ("认沽".equals(hylbLabel)) {
                    this.orderInfo.hyType = "P";
                    this.orderInfo.hyTypeName = "认沽";
                }
                this.orderInfo.bdmc = "";
                resetViewsBackground(hyNameText);
                positionFragment.clearSelection();
            }
        }


    }

    @Override
    public void handleResponse(Message msg) {
        L.i("AutoExerciseFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        // Only what 100 is handled; the arg1 value picks the reply type.
        if (msg.what == 100) {
            if (msg.arg1 == 21 && msg.obj instanceof MDBF) {
                MDBF itemMdbf = (MDBF) msg.obj;
                handleQueryResult(itemMdbf);
            } else if (msg.arg1 == 22 && msg.obj instanceof MDBF) {
                initFields();
            } else if (msg.arg1 == 231 && msg.obj instanceof MDBF) {
                MDBF resultMdbf = (MDBF) msg.obj;
                // Row 0, column 19 carries the message that is toasted. The operation type then
                // goes back to its first entry, and the tab refreshes after one second.
                resultMdbf.moveToRow(0);
                String resultMsg = resultMdbf.getString(19);
                showToastMsg(resultMsg);
                //操作类别设置为第一个
                resetControlSwitch();
                if (controlSwitchItems.size() > 0) {
                    operTypeText.setText(controlSwitchItems.valueAt(0).label);
                }
                mainHandler.postDelayed(() -> refreshCurrentFragment(), 1000);
            } else if (msg.arg1 == 252 && msg.obj instanceof MDBF) {
                int pageId = msg.getData().getInt("pageId");
                // Only replies for page 52, the page requestAutoRightInfo asks for, are used.
                if (pageId != 52) {
                    return;
                }
                MDBF mdbf = (MDBF) msg.obj;
                handleStockCodeResult(mdbf);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        super.onEvent(event);
        int responseId = event.getArg1();
        // Replies with id 252 that arrive as events go to the same handler without the page check.
        if (responseId == 252) {
            MDBF mdbf = (MDBF) event.getObj();
            handleStockCodeResult(mdbf);
        }
    }

    /**
     * Builds the request from orderInfo and the selected popup codes. The contract name comes from
     * hyNameText, so it is empty after setWay 4 or 2 has cleared the field.
     */
    private void submitOrder(String clValue, String xqNum) {
        String hydm, gdzh;
        int market;
        String hyName, zqdm;
        AutoRightBean autoRightBean = new AutoRightBean();
        AccountInfo qqAccountInfo = app.qqAccountInfo;
        autoRightBean.zjzh = qqAccountInfo.mBasicInfo.ZJZH;
        autoRightBean.tradePwd = qqAccountInfo.mBasicInfo.PassWord;
        if (orderInfo != null) {
            autoRightBean.zqType=orderInfo.zqlb;
            gdzh = orderInfo.gdzh;
            autoRightBean.gdzh = gdzh;
            hydm = orderInfo.hydm;
            autoRightBean.hydm = hydm;
            market = orderInfo.market;
            autoRightBean.market = market;
            zqdm = orderInfo.zqdm;
            autoRightBean.zqdm = zqdm;
            autoRightBean.hyType = orderInfo.hyType;
            autoRightBean.bdzqName = orderInfo.bdmc;//标的证券名称
        }
        //设置方式
        autoRightBean.settingWay = settingWayItems.valueAt(settingWayIndex).code;
        //操作类别
        autoRightBean.controlSwitch = controlSwitchItems.valueAt(controlSwitchIndex).code;
        //策略类型
        autoRightBean.clType = clTypeItems.valueAt(clTypeIndex).code;
        //策略值
        autoRightBean.clValue = clValue;
        //协议数量
        autoRightBean.xqNum = xqNum;
        hyName = hyNameText.getText().toString();
        autoRightBean.hyName = hyName;

        L.d("AutoExerciseFragment","协议行权设置参数--->"+autoRightBean);
        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        if (mTradeqqNet != null) {
            mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAutoRight(autoRightBean);
        }
    }

    /**
     * 当tab切换的时候禁用并设置背景颜色
     */
    private void onFragmentChanged(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        //使操作类别重新回到第一位
        operTypePopup = createPopup("kzkg");

        resetControlSwitch();
        if (fragment instanceof AutoExercisePositionFragment) {
            settingWayLayout.setEnabled(true);
            zqlbLayout.setEnabled(true);
            hylbLayout.setEnabled(true);
            operTypeLayout.setEnabled(true);
            clTypeLayout.setEnabled(true);
            clValueLayout.setEnabled(true);
            clValueEdit.setEnabled(true);

            highlightViews(settingWayLayout, zqlbLayout, hylbLayout, operTypeLayout, clTypeLayout, clValueLayout);
        } else if (fragment instanceof AutoExerciseModifyFragment) {
            if (BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers()) {
                settingWayLayout.setEnabled(false);
                zqlbLayout.setEnabled(false);
                hylbLayout.setEnabled(false);
                operTypeLayout.setEnabled(true);
                zqdmText.setEnabled(false);
                zqdmLayout.setEnabled(false);
                clTypeLayout.setEnabled(false);
                clValueLayout.setEnabled(true);
                clValueEdit.setEnabled(true);

                operTypePopup = createPopup("kzkg1");

                resetViewsBackground(settingWayLayout, zqlbLayout,
                        hylbLayout, zqdmLayout, clTypeLayout);
                highlightViews(operTypeLayout, clValueLayout);
            }
        }
    }

    /**
     * Takes the underlying code and name from row 0, columns 28 and 29. When the code is empty it
     * falls back to the menu entry matched by contract name, and uses that entry's name only if
     * the name was also empty.
     */
    private void handleStockCodeResult(MDBF mdbf) {
        mdbf.moveToRow(0);
        String zqdm = mdbf.getString(28);
        String bdmc = mdbf.getString(29);
        if (StringUtils.isEmpty(zqdm)) {
            TypeTmenu menu = findHyMenu();
            if (menu != null) {
                zqdm = menu.code;
                if (StringUtils.isEmpty(bdmc)) {
                    bdmc = menu.name;
                }
            }
        }
        orderInfo.zqdm = zqdm;
        zqdmText.setText(zqdm);
        orderInfo.bdmc = bdmc;
        L.i("AutoExerciseFragment", "标的代码：" + zqdm);
    }

    /**
     * Loads a position or record chosen in a child tab into the form. The shareholder account is
     * filled from the market when missing, before the JSON snapshot is taken.
     */
    public void setOrderInfo(OrderQueryInfo info) {
        orderInfo = info;
        if (TextUtils.isEmpty(orderInfo.gdzh)) {
            orderInfo.gdzh = app.qqAccountInfo.getAccount(orderInfo.market);
        }
        String info_json = new Gson().toJson(info);
        orderInfoJson = info_json;
        // 证券代码为空时根据合约去请求对应的证券代码信息
        if (TextUtils.isEmpty(orderInfo.zqdm)) {
            requestAutoRightInfo(info.market, info.hydm);
        }
        hyNameText.setText(info.hyName);//合约名称

        //设置方式 证券类型 证券代码   合约类别 策略类型
        for (int i = 0; i < settingWayItems.size(); i++) {
            KeyValue setWayItem = settingWayItems.valueAt(i);
            if (setWayItem.code == info.setWay) {
                settingWayText.setText(setWayItem.label);
                settingWayIndex = i;
                break;
            }
        }
        if (BrokersInfo.BrokersUtil.isNewAutoExerciseBrokers()) {
            // The security type comes from the underlying name bdmc here, while applyOrderInfoJson
            // uses hyName.
            updateZqlbLabel(info.bdmc);
        }
        zqdmText.setText(info.zqdm);//证券代码
        hylbText.setText(info.hyTypeName);// 合约类别
        // Without a stored type name, the type is guessed from the contract name: "购" gives 认购 and
        // "沽" gives 认沽.
        if (TextUtils.isEmpty(info.hyTypeName)) {
            if (info.hyName.contains("购")) {
                hylbText.setText("认购");
            } else if (info.hyName.contains("沽")) {
                hylbText.setText("认沽");
            }
        }
        for (int i = 0; i < clTypeItems.size(); i++){
            KeyValue clTypeItem = clTypeItems.valueAt(i);
            if (clTypeItem.code == info.clType) {
                clTypeText.setText(clTypeItem.label);
                clTypeIndex = i;
                break;
            }
        }//策略类别
        clValueEdit.setText(info.clValue);//策略值
        setXqNumText(info.wtNum);//协议数量
    }

    /**
     * 更新合约名称框的箭头
     */
    private void updateHyNameArrow(boolean show) {
        // setCompoundDrawables uses the drawable's own bounds, so they are set to 20x30 px before
        // it is attached.
        Drawable arrow = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.arrow_black_right, null);
        if (show) {
            Objects.requireNonNull(arrow).setBounds(0, 0, 20, 30);
            hyNameText.setCompoundDrawables(null, null, arrow, null);
        } else {
            hyNameText.setCompoundDrawables(null, null, null, null);
        }
    }

     /**
      * Marks views as editable dropdowns. Null entries are skipped.
      */
     private void highlightViews(View ... views) {
        for (View view : views) {
            if(view!=null){
                view.setBackgroundResource(R.drawable.drop_down_bg);
            }
        }
    }

     /**
      * Marks views as inactive. Null entries are skipped.
      */
     private void resetViewsBackground(View ... views) {
        for (View view : views) {
            if(view!=null){
                view.setBackgroundResource(R.drawable.drop_back_bg);
            }

        }
    }
    /**
     * 请求证券代码信息，根据市场和合约代码查询对应的证券代码信息
     */
    private void requestAutoRightInfo(int market, String hydm) {
        L.i("AutoExerciseFragment", market + " hydm:" + hydm);
        String jyzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        if (mTradeqqNet != null) {
            mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSignedRequestPage(jyzh, market, hydm, null, 52);
        }
    }
    /**
     * 下单确认对话框监听器
     */
    private class OcListerner implements OrderConfirmDialog.OrderConfirmListerner {
        private String clValue, xqNum;

        private OcListerner(String clValue, String xqNum) {
            this.clValue = clValue;
            this.xqNum = xqNum;
        }

        @Override
        public void onConfirm() {
            submitOrder(clValue, xqNum);
        }
    }

    /**
     * Popup entry with a numeric code, used by every kind except "hylb".
     */
    private class KeyValue {
        public String label = "";
        public int code;
    }
    /**
     * Popup entry with a string code, used only for contract types.
     */
    private class KeyValue1{
        public String label = "";
        public String code="";

    }
    /**
     * tab切换监听器
     */
    private  class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {
        /**
         * Equals one tab width. For example 2*180 + 180 = 540. It is computed once when the
         * listener is created, which is why initCursor runs first.
         */
        private int offset = (int) (2 * cursorOffset
                + DensityUtils.dp2px(context, cursorWidthDp));//图片滚动每个tab的偏移量

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            L.d("AutoExerciseFragment", "位移距离:" + offset);
            // Slides the cursor from the old tab to the new one. On the first check currentTab is
            // -1, so it starts one tab to the left of tab 0.
            Animation animation = new TranslateAnimation(offset * currentTab, offset
                    * checkedId, 0, 0);
            animation.setFillAfter(true);// 设置true View停在动画结束时的状态
            animation.setDuration(300);
            cursorView.startAnimation(animation);//开始动画
            // Hides the old fragment, adds the new one the first time only, and shows it.
            // Re-checking the current tab only replays the cursor animation.
            if (currentTab != checkedId) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                if (currentTab != -1) {
                    BaseFragment preFragment = fragments.get(currentTab);
                    transaction.hide(preFragment);
                }

                BaseFragment fragment1 = fragments.get(checkedId);
                if (!fragment1.isAdded()) {//先判断是否被add过
                    transaction.add(R.id.fl_query, fragment1); //直接将fragment1添加
                }
                transaction.show(fragment1).commit();
                onFragmentChanged(fragments.get(checkedId));
                currentTab = checkedId;
            }
        }
    }
    /**
     * PopupWindow列表点击监听器
     */
    private class  TvClickListener implements View.OnClickListener {
        /**
         * Row position within its popup, used as the index into that popup's SparseArray.
         */
        private int index;//点击位置
        private String kind;
        public TvClickListener(int i,String kind){
            this.index=i;
            this.kind=kind;
        }

        @Override
        public void onClick(View v) {
            // Restores orderInfo from the snapshot before applying the new way, so fields cleared
            // by an earlier way come back. For setWay 3 it also requests the underlying code and
            // reloads positions.
            if(TextUtils.equals(kind, "szfs")) {
                settingWayIndex = index;
                settingWayText.setText(settingWayItems.valueAt(index).label);
                if (orderInfoJson != null && !StringUtils.isEmpty(orderInfoJson)) {
                    orderInfo = new Gson().fromJson(orderInfoJson, OrderQueryInfo.class);
                }
                if (orderInfo != null) {
                    KeyValue setWayItem = settingWayItems.valueAt(index);
                    orderInfo.setWay = setWayItem.code;
                    applySetWayState(orderInfo);
                    if (orderInfo.setWay == 3) {
                        requestAutoRightInfo(orderInfo.market, orderInfo.hydm);
                        positionFragment.requestPositions();
                    }
                }
                if (settingWayPopup != null) {
                    if (settingWayPopup.isShowing()) {
                        settingWayPopup.dismiss();
                    }
                }
            }else if(TextUtils.equals(kind,"zqlb")){
                // Changes only the label and index. orderInfo.zqlb is set elsewhere, by
                // updateZqlbLabel or applySetWayState.
                zqlbIndex=index;
                String text= zqlbItems.valueAt(index).label;
                zqlbText.setText(text);
                if (zqlbPopup != null) {
                    if (zqlbPopup.isShowing()) {
                        zqlbPopup.dismiss();
                    }
                }
            }else if(TextUtils.equals(kind,"hylb")){
                hylbIndex=index;
                String text= hylbItems.valueAt(index).label;
                hylbText.setText(text);
                // The chosen contract type goes straight into the order, for example code "C" with
                // label 认购.
                if (orderInfo != null) {
                    KeyValue1 setWay1= hylbItems.valueAt(index);
                    orderInfo.hyType = setWay1.code;
                    orderInfo.hyTypeName = setWay1.label;
                }
                if (hylbPopup != null) {
                    if (hylbPopup.isShowing()) {
                        hylbPopup.dismiss();
                    }
                }
            }else if(TextUtils.equals(kind,"kzkg")||TextUtils.equals(kind,"kzkg1")){
                controlSwitchIndex=index;
                String text= controlSwitchItems.valueAt(index).label;
                operTypeText.setText(text);
                if(operTypePopup!=null){
                    if(operTypePopup.isShowing()){
                        operTypePopup.dismiss();
                    }
                }
                // On the positions tab a cancel operation locks both strategy inputs, and any
                // other operation unlocks them. On the modify tab the strategy type stays locked
                // and only the value follows the operation.
                if (currentTab == 0) {
                    if (text.contains("取消")) {
                        resetViewsBackground(clValueLayout,clTypeLayout);
                        clTypeLayout.setEnabled(false);
                        clValueEdit.setEnabled(false);
                    } else {
                        highlightViews(clValueLayout,clTypeLayout);
                        clTypeLayout.setEnabled(true);
                        clValueEdit.setEnabled(true);
                    }
                } else if (currentTab == 1) {
                    if (text.contains("取消")) {
                        resetViewsBackground(clValueLayout,clTypeLayout);
                        clTypeLayout.setEnabled(false);
                        clValueEdit.setEnabled(false);
                    } else {
                        highlightViews(clValueLayout);
                        resetViewsBackground(clTypeLayout);
                        clTypeLayout.setEnabled(false);
                        clValueEdit.setEnabled(true);
                    }
                }
            }else if(TextUtils.equals(kind,"cllx")){
                clTypeIndex=index;
                String text= clTypeItems.valueAt(index).label;
                clTypeText.setText(text);
                // The percent unit follows the chosen strategy label, as when createPopup sets the
                // default.
                if(text.contains("%")){
                    percentText.setVisibility(View.VISIBLE);
                }else{
                    percentText.setVisibility(View.GONE);
                }
                if(clTypePopup!=null){
                    if(clTypePopup.isShowing()){
                        clTypePopup.dismiss();
                    }
                }
            }
        }
    }
}
