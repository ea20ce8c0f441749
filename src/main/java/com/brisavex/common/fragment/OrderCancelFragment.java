/*
 * Shows an options account's open orders as rows, and lets the user cancel one order, a checked
 * batch or every order, optionally opening an order screen after a single cancel. initColumns
 * reads the column layout and the query function from a config section. queryOrders sends the list
 * request; onEvent filters replies into handleResponse, which parses records with parseOrders or
 * parseOrdersNew and hands orderList to the adapter. When pageType is 31 and directCancel is
 * false, rows sharing contract, price and open/close text are merged. Each cancel is sent with
 * code 214, and pendingCount counts down the 214 replies while resultMessages gathers their error
 * texts.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.options.qqtrade.bean.PositionEvent;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.dialog.QlDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 期权撤单页面
 */
public class OrderCancelFragment extends BaseOrderQueryFragment {

    private static final String TAG = "OrderCancelFragment";

    /**
     * Index in orderList of the row whose action buttons ItemClickListener last showed; -1 means
     * none, and both parsers reset it because old positions no longer match the new list.
     */
    private int selectedPosition = -1;
    /**
     * Row chosen in the ClickOrderCancel confirm dialog; confirmListener reads it when the user
     * confirms.
     */
    private OrderQueryInfo pendingOrder;
    /**
     * Rows ticked in check mode, kept in step by ClickOrderCancel and by convert; the
     * confirm-cancel branch of onClick cancels these and then empties the list.
     */
    private List<OrderQueryInfo> checkedOrders;
    /**
     * Contract code, then order price, then open/close text, mapping to the orders in that group;
     * LinkedHashMap keeps first-seen order so merged rows keep the server's sequence.
     */
    private Map<String, Map<String, Map<String, List<OrderQueryInfo>>>> groupedOrders = new LinkedHashMap<>();

    /**
     * When true on page 31, rows are not merged and a confirm cancels only the one row shown.
     */
    public boolean directCancel = false;
    private TMenu tradeMenu = null;
    /**
     * First value of func1 in the config; 146 and 16 pick the request queryOrders sends, and 16
     * also picks the quantity key that merging writes.
     */
    private int tradeType = 0;
    /**
     * Second value of func1, passed unchanged with the list request.
     */
    private int queryType = 0;
    public boolean fromOrderPage = false;   // 撤单后是否打开下单页面
    /**
     * Each 214 reply lowers it by one, and only at zero is the progress closed and one summary
     * shown, so it must be set to the number of requests before they are sent.
     */
    private int pendingCount = 1;  // 撤单数
    /**
     * Set from the first configured column; both parsers read the contract name from this field.
     */
    private int nameFieldIndex;    // 名称所对应的 key
    /**
     * One line per failed cancel reply, shown in the summary and then cleared so the next batch
     * starts empty.
     */
    private final StringBuilder resultMessages = new StringBuilder();

    /**
     * 对相同合约合并
     */
    private void mergeSameContractOrders() {
        try {
            // Cleared first so groups from an earlier result do not mix with this one.
            groupedOrders.clear();
            if (!orderList.isEmpty()) {
                // Rows are nested by hydm, then wtPrice, then kp; two rows for contract X at price
                // 0.1 with the same kp end up in one list, and a third at 0.2 opens a new price
                // group.
                for (OrderQueryInfo i : orderList) {
                    String hydm = i.hydm;             // 合约代码
                    Map<String, Map<String, List<OrderQueryInfo>>> orderQueryGroupByKpInfo;
                    if (groupedOrders.containsKey(hydm)) {  // 存在合约
                        // 查询相同合约下的数据
                        orderQueryGroupByKpInfo = groupedOrders.get(hydm);
                        String wtPrice = i.wtPrice;   // 委托价格
                        String kp = i.kp;             // 开平
                        if (orderQueryGroupByKpInfo.containsKey(wtPrice)) {
                            // 存在相同合约下的相同委托价格
                            Map<String, List<OrderQueryInfo>> KpGroup = orderQueryGroupByKpInfo.get(wtPrice);
                            if (KpGroup.containsKey(kp)) {
                                List<OrderQueryInfo> orderQueryInfos = KpGroup.get(kp);
                                orderQueryInfos.add(i);
                            } else {
                                // 相同合约下的相同委托价格，不存在相同开平
                                List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                                orderQueryInfos.add(i);
                                KpGroup.put(kp, orderQueryInfos);
                            }
                        } else {
                            // 相同合约下不存在相同委托价格
                            Map<String, List<OrderQueryInfo>> KpGroup = new LinkedHashMap<>();
                            List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                            orderQueryInfos.add(i);
                            KpGroup.put(kp, orderQueryInfos);
                            orderQueryGroupByKpInfo.put(wtPrice, KpGroup);
                        }
                    } else {
                        // 不存在合约
                        orderQueryGroupByKpInfo = new LinkedHashMap<>();
                        Map<String, List<OrderQueryInfo>> KpGroup = new LinkedHashMap<>();
                        List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                        orderQueryInfos.add(i);
                        KpGroup.put(i.kp, orderQueryInfos);
                        orderQueryGroupByKpInfo.put(i.wtPrice, KpGroup);
                        groupedOrders.put(hydm, orderQueryGroupByKpInfo);
                    }
                }

                // 清空集合，重新赋值
                orderList.clear();
                for (Map.Entry<String, Map<String, Map<String, List<OrderQueryInfo>>>> entry1 : groupedOrders.entrySet()) {
                    Map<String, Map<String, List<OrderQueryInfo>>> KpGroup = entry1.getValue();
                    for (Map<String, List<OrderQueryInfo>> entry2 : KpGroup.values()) {
                        for (Map.Entry<String, List<OrderQueryInfo>> entry3 : entry2.entrySet()) {
                            List<OrderQueryInfo> orderQueryInfos = entry3.getValue();
                            // Example: a group with quantities "10.00" and "5" totals 15.
                            int totalWtNum = 0;
                            for (OrderQueryInfo info : orderQueryInfos) {
                                // A quantity may carry a decimal part such as "10.00" or be blank;
                                // parseWtNum reads both.
                                totalWtNum += parseWtNum(info.wtNum);
                            }
                            // The group's first row is changed in place, so its wtNum and quantity
                            // column show the group total while its wtbh still names only that one
                            // order.
                            OrderQueryInfo first = orderQueryInfos.get(0);
                            // 调整总委托数量
                            if (tradeType == 16) {
                                first.FiledList.put(360, String.valueOf(totalWtNum));
                            } else {
                                first.FiledList.put(38, String.valueOf(totalWtNum));
                            }
                            first.wtNum = String.valueOf(totalWtNum);
                            orderList.add(first);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in grouping or parsing is only logged; no message is shown to the
            // user.
            L.d(TAG, "filterSameHydmItem: " + "过滤相同和约和相同的价格失败" + e.getLocalizedMessage());
        }
    }

    /**
     * Blank or empty text counts as 0; "10.00" becomes 10 and "2.9" becomes 2, since the cast
     * drops the fraction. Text that is not a number throws, and the caller's catch takes it.
     */
    private int parseWtNum(String wtNum) {
        if (TextUtils.isEmpty(wtNum) || TextUtils.isEmpty(wtNum.trim())) return 0;
        return (int) Double.parseDouble(wtNum.trim());
    }

    /**
     * 初始化列的数据
     */
    private void initColumns() {
        iniFile = app.getTradeCfg();
        // cn is the number of columns to read, and func1 is a comma list whose positions 1 and 2
        // give tradeType and queryType.
        int cn = iniFile.ReadInt("opt_期权撤单信息", "cn", 0);
        String func = iniFile.ReadString("opt_期权撤单信息", "func1", "");
        tradeType = STD.getValueInt(func, 1, ',');
        queryType = STD.getValueInt(func, 2, ',');

        // Each cN entry is a comma list: position 1 is the title, and the part of position 3
        // before ':' is the record field key for that column.
        for (int i = 0; i < cn; i++) {
            String key = "c" + (i + 1);
            String ct = iniFile.ReadString("opt_期权撤单信息", key, "");
            String title = STD.getValue(ct, 1, ',');
            int Key = STD.getValueInt(STD.getValue(ct, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + Key);
            // Column c1 is the fixed name column, so its key goes to nameFieldIndex and not to
            // columnKeys. The others become header cells one fifth of the screen wide, matching
            // the cells convert builds.
            if (i != 0) {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(title);
                textView.setTextColor(useLargeStyle ? getResources().getColor(R.color.horizontal_scroll_title) : getResources().getColor(R.color.text_gray));
                textView.setTextSize(useLargeStyle ? 15 : 14);
                columnLayout.addView(textView);
                columnKeys.add(Key);
            } else {
                nameFieldIndex = Key;
                titleView.setText(title);
            }
        }
    }

    /**
     * 取消所有订单
     */
    public void cancelAllOrders() {
        // With no rows, only an error dialog is shown and nothing is sent.
        if (orderList == null || orderList.isEmpty()) {
            showErrorDialog("无单可撤!");
        } else {
            showDialogWithCancel("提示", "您确定撤销所有?", false);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    List<OrderQueryInfo> targets = new ArrayList<>();
                    // On the merged page each visible row stands for a whole group, so targets are
                    // gathered from groupedOrders to cancel every underlying order; otherwise the
                    // visible rows are sent as they are.
                    if (pageType == 31 && !directCancel) {
                        for (Map<String, Map<String, List<OrderQueryInfo>>> priceGroup : groupedOrders.values()) {
                            for (Map<String, List<OrderQueryInfo>> kpGroup : priceGroup.values()) {
                                for (List<OrderQueryInfo> group : kpGroup.values()) {
                                    targets.addAll(group);
                                }
                            }
                        }
                    } else {
                        targets.addAll(orderList);
                    }
                    // Set before any request goes out so the 214 countdown in handleResponse
                    // matches the number of cancels sent.
                    pendingCount = targets.size();
                    showProgress("撤单中,请稍后...");
                    for (OrderQueryInfo i : targets) {
                        cancelOrder(i);
                    }
                    // The list is queried again 500 ms after sending, whether or not replies have
                    // arrived; the summary at count zero schedules one more refresh.
                    scheduleRefresh();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        }
    }

    private void scheduleRefresh() {
        // Runs queryOrders after a 500 ms delay through RxTimer.
        RxTimer.timer2(500, this::queryOrders);
    }

    /**
     * 查询订单信息
     */
    public void queryOrders() {
        // Puts the list in loading state before the request; the reply parser later clears it.
        // With a tradeType other than 146 or 16, no request is sent.
        setLoadingState(true, true);
        loadingView.setVisibility(View.GONE);
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(null);
            if (tradeType == 146) {
                app.mTradeqqNet.sendPositionRequestPage(tradePosition, queryType);
            } else if (tradeType == 16) {
                TradeBaseBean tradeBase = new TradeBaseBean();
                tradeBase.zjzh = tradePosition.zjzh;
                tradeBase.tradePwd = tradePosition.tradePwd;
                TradeNetProcess.queryHistory(app.mTradeqqNet, tradeBase, tradeType, queryType);
            }
        }
    }

    @Override
    protected boolean interceptItemClick(View view, OrderQueryInfo info) {
        // Answers true for every item; taps in this list are handled by the ItemClickListener and
        // ClickOrderCancel listeners set in convert.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_all_chedan) {
            cancelAllOrders();
        } else if (id == R.id.btn_confirm_chedan) {
            // The button's label is its mode: "批量撤单" (batch cancel) marks checked rows to show
            // buttons and relabels to "确定撤单" (confirm cancel), and pressing it again sends the
            // cancels.
            String buttonText = confirmButton.getText().toString();
            // This local list from the adapter only drives the row flags; the cancels use the
            // field this.checkedOrders, built by checkbox clicks and convert.
            List<OrderQueryInfo> checkedOrders = orderAdapter.getCheckedItems();
            if ("批量撤单".equals(buttonText)) {
                if (!checkedOrders.isEmpty()) {
                    clickedPosition = -1;
                    for (OrderQueryInfo i : checkedOrders) {
                        i.isShowBtn = true;
                        i.isCheckBox = false;
                    }
                }
                orderAdapter.notifyDataSetChanged();
                confirmButton.setText("确定撤单");
            } else if ("确定撤单".equals(buttonText)) {
                if (!checkedOrders.isEmpty()) {
                    clickedPosition = -1;
                    for (OrderQueryInfo i : checkedOrders) {
                        i.isShowBtn = false;
                        i.isCheckBox = false;
                    }
                }
                orderAdapter.notifyDataSetChanged();
                confirmButton.setText("批量撤单");
                // Nothing is sent when no row is checked, and the label still returns to batch
                // mode.
                if (this.checkedOrders != null && !this.checkedOrders.isEmpty()) {
                    pendingCount = this.checkedOrders.size();
                    showProgress("撤单中,请稍后...");
                    for (OrderQueryInfo i : this.checkedOrders) {
                        cancelOrder(i);
                    }
                    scheduleRefresh();
                    // Emptied after sending so a later batch does not resend these rows.
                    this.checkedOrders.clear();
                }
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int type = event.getType();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        Object obj = event.getObj();
        // The event is copied into a Message so EventBus replies go through the same
        // handleResponse path.
        Message msg = new Message();
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        msg.what = what;
        L.i(TAG, "onEvent--->type:" + type + "--->[" + what + "," + arg1 + "]");
        // Only type 1 events pass. For family 146 only replies 221, 222 and 214 are handled, for
        // family 16 only reply 11, and every other family is dropped.
        if (type != 1) return;
        if (arg2 == 146) {
            if (arg1 != 221 && 222 != arg1 && 214 != arg1) return;
        } else if (arg2 == 16) {
            if (arg1 != 11) return;
        } else {
            return;
        }
        handleResponse(msg);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // When shown while logged in, the row expansion is reset, the list is queried again, the
        // header scroll view is linked again and batch mode returns to its start label. When
        // hidden, or not logged in, the linked scroll views are dropped.
        super.onHiddenChanged(hidden);
        if (app.isTradeLogin && !isHidden()) {
            clickedPosition = -1;
            queryOrders();
            bindScrollView(headerScrollView);
            if (checkMode != -1) {
                if (checkedOrders != null) checkedOrders.clear();
                confirmButton.setText("批量撤单");
            }
        } else {
            scrollViews.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is refreshed on each resume, but only while logged in and visible.
        if (app.isTradeLogin && !isHidden()) {
            queryOrders();
        }
    }

    @Override
    public void initView() {
        super.initView();
        // Uses the menu already loaded in app, or else parses the JSON saved under "txbj_menu";
        // parsing uses tradeMenu to fill blank names by code.
        if (!app.mTMenu.menuList.isEmpty()) {
            tradeMenu = app.mTMenu;
        } else {
            // 解析菜单
            tradeMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        }
        // Must run before any reply is parsed, since both parsers depend on columnKeys and
        // nameFieldIndex.
        initColumns(); // 初始化列
    }

    /**
     * 解析返回的信息
     */
    private void parseOrders(MDBF result) {
        // Parses the MDBF record layout, where fields are read by fixed numeric keys; the
        // selections are reset because old row positions refer to the previous list.
        orderList.clear();
        selectedPosition = -1;
        clickedPosition = -1;
        int nCount = result.getRecordCount(); // 获取记录条数
        L.i(TAG, "期权撤单 num:" + nCount);
        for (int i = 0; i < nCount; i++) {
            result.moveToRow(i);
            OrderQueryInfo itemData = new OrderQueryInfo();
            itemData.hyName = result.getString(nameFieldIndex);
            // A blank name is looked up by the record's field 27 in the menu; the loop does not
            // stop at a match, so the last matching entry wins.
            if (TextUtils.isEmpty(itemData.hyName) || TextUtils.isEmpty(itemData.hyName.trim())) {
                if (tradeMenu != null && !tradeMenu.menuList.isEmpty()) {
                    for (TypeTmenu menu : tradeMenu.menuList) {
                        if (result.getString(27).equals(menu.code)) {
                            itemData.hyName = menu.name;
                            // 填充进去
                            itemData.FiledList.put(nameFieldIndex, itemData.hyName);
                        }
                    }
                }
            }
            for (Integer key : columnKeys) {
                String value = result.getString(key).trim();
                // Builds the open/close text for the field 30 column. Example: value "买入", field
                // 33 empty and field 32 "2" gives "买入平仓". Text already holding 开仓 or 平仓 gets
                // nothing added, and "G" clears the value and gives "合约持仓调整".
                if (key == 30) {
                    String append = "开仓";
                    if (value.contains("开仓") || value.contains("平仓")) {
                        append = "";
                    } else {
                        String kpb = result.getString(33);
                        if (StringUtils.isEmpty(kpb)) {
                            String kpb2 = result.getString(32);
                            if ("1".equals(kpb2)) {
                                append = "开仓";
                            } else if ("2".equals(kpb2)) {
                                append = "平仓";
                            } else if ("G".equals(kpb2)) {
                                append = "合约持仓调整";
                                value = "";
                            } else {
                                append = kpb;
                            }
                        } else {
                            append = kpb;
                        }
                    }
                    value += append;
                    // kp is the third grouping key, and convert uses it for the re-trade button's
                    // label and visibility.
                    itemData.kp = value;
                }
                // A blank field 26 column is filled with the menu name for the field 27 code, and
                // hyName is updated with it.
                if (key == 26) {
                    if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
                        if (tradeMenu != null && !tradeMenu.menuList.isEmpty()) {
                            for (TypeTmenu menu : tradeMenu.menuList) {
                                if (menu.code.equals(result.getString(27))) {
                                    value = menu.name;
                                    itemData.hyName = value;
                                }
                            }
                        }
                    }
                }
                itemData.FiledList.put(key, value);
            }
            // These fixed keys are read for every row whatever the configured columns are, because
            // the cancel request and the dialogs need them.
            itemData.wtPrice = result.getString(39);
            itemData.wtNum = result.getString(38);
            itemData.market = result.getInt(7);
            itemData.wtbh = result.getString(20);
            itemData.wtDate = result.getString(21);
            itemData.wtTime = result.getString(23);
            itemData.ycd = result.getString(46);
            itemData.bdname = result.getString(35);
            itemData.xwh = result.getString(62);
            itemData.OrderXwh = result.getString(63);
            itemData.gdzh = result.getString(5);
            itemData.zqdm = result.getString(27);
            itemData.wtztname = result.getString(42);
            itemData.hydm = result.getString(24);
            itemData.hyType = result.getString(36);
            // Without a type field, a name containing "购" gives "C" and one containing "沽" gives
            // "P"; any other name leaves the type empty.
            if (TextUtils.isEmpty(itemData.hyType)) {
                if (itemData.hyName.contains("购")) {
                    itemData.hyType = "C";
                } else if (itemData.hyName.contains("沽")) {
                    itemData.hyType = "P";
                }
            }
            orderList.add(itemData);
        }
        // 撤单的时候，对相同的和约和相同的规则合并
        if (pageType == 31 && !directCancel) {
            mergeSameContractOrders();
        }
        // The second argument marks the empty state when parsing produced no rows.
        setLoadingState(false, orderList == null || orderList.isEmpty());
        orderAdapter.setData(orderList);
    }

    /**
     * 撤单完成后保存合约信息，并打开下单页面或通知切换
     */
    private void showCancelSuccess(String sl) {
        // Uses orderQueryInfo, the row showCancelConfirm stored for cancel-then-trade. It saves
        // that contract for the next screen, then opens an order screen or posts a refresh.
        L.i(TAG, "成功撤单数量:" + sl);
        // Reset so later 214 and 221 replies do not run the cancel-then-trade steps again.
        isCancelOrder = false;
        ZxStockInfo stockInfo = new ZxStockInfo();
        stockInfo.name = orderQueryInfo.hyName;
        // Market 1 maps to 18 and any other value to 19.
        stockInfo.market = (byte) (orderQueryInfo.market == 1 ? 18 : 19);
        stockInfo.zqdm = orderQueryInfo.hydm;
        stockInfo.hytype = orderQueryInfo.hyType;
        // Any decimal part is dropped: "12.00" becomes "12", and an empty quantity stays empty.
        stockInfo.kysl = sl.contains(".") ? sl.split("\\.")[0] : sl;
        stockInfo.kyslShowStyle = 1;
        // Field 30 holds the open/close text in the parseOrders layout and field 220 in the
        // parseOrdersNew layout, so whichever is set is used.
        String kp = orderQueryInfo.FiledList.get(30);
        if (TextUtils.isEmpty(kp)) {
            kp = orderQueryInfo.FiledList.get(220);
        }
        // 买入开仓 and 卖出平仓 give openType 0, and 卖出开仓 and 买入平仓 give 1; a 备兑 row sets bdFlag 1 and
        // overrides openType to 2.
        if (TextUtils.equals(kp, "买入开仓") || TextUtils.equals(kp, "卖出平仓")) {
            stockInfo.openType = 0;
        } else if (TextUtils.equals(kp, "卖出开仓") || TextUtils.equals(kp, "买入平仓")) {
            stockInfo.openType = 1;
        }
        if (TextUtils.equals(orderQueryInfo.bdname, "备兑")) {
            stockInfo.bdFlag = 1;
            stockInfo.openType = 2;
        } else {
            stockInfo.bdFlag = 0;
        }
        // Saved as JSON under "hyinfo" so the screen opened next can read the contract.
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
        if (fromOrderPage) {
            Intent intent = new Intent();
            // The config picks the target: OrderActivity with HqUtil's extras, or SubMainActivity
            // at sub_index 4.
            if (app.mConfigInfo.isUseOrderActivity()) {
                intent.setClass(requireActivity(), OrderActivity.class);
                HqUtil.getIntent(intent);
            } else {
                intent.setClass(requireActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            startActivity(intent);
        } else {
            EventBus.getDefault().post(new PositionEvent(PositionEvent.EventType.TYPE_REFRESH, null));
        }
    }

    /**
     * Same flow as parseOrders for the MDBFNew layout, which uses other keys, such as 183 for the
     * code, 220 for the open/close column and 360 for the quantity. No hyType is derived here.
     */
    private void parseOrdersNew(MDBFNew result) {
        orderList.clear();
        selectedPosition = -1;
        clickedPosition = -1;
        int nCount = result.getRecordCount(); // 获取记录条数
        L.i(TAG, "期权撤单 num:" + nCount);
        for (int i = 0; i < nCount; i++) {
            result.moveToRow(i);
            OrderQueryInfo itemData = new OrderQueryInfo();
            itemData.hyName = result.getString(nameFieldIndex);
            if (TextUtils.isEmpty(itemData.hyName) || TextUtils.isEmpty(itemData.hyName.trim())) {
                if (tradeMenu != null && !tradeMenu.menuList.isEmpty()) {
                    for (TypeTmenu menu : tradeMenu.menuList) {
                        if (result.getString(183).equals(menu.code)) {
                            itemData.hyName = menu.name;
                            // 填充进去
                            itemData.FiledList.put(nameFieldIndex, itemData.hyName);
                        }
                    }
                }
            }
            // Stays null unless open/close text is built, and then kp falls back to the raw field
            // 220.
            String value1 = null;
            for (Integer key : columnKeys) {
                String value = result.getString(key).trim();
                // The raw value is stored first and replaced only when combined open/close text is
                // built below.
                itemData.FiledList.put(key, value);
                if (key == 220) {
                    String append = "开仓";
                    // Same rule as parseOrders with fields 1998 and 1750: text already holding 开仓
                    // or 平仓 is left raw.
                    if (!value.contains("开仓") && !value.contains("平仓")) {
                        String kpb = result.getString(1998);
                        if (StringUtils.isEmpty(kpb)) {
                            String kpb2 = result.getString(1750);
                            switch (kpb2) {
                                case "1":
                                    append = "开仓";
                                    break;
                                case "2":
                                    append = "平仓";
                                    break;
                                case "G":
                                    append = "合约持仓调整";
                                    value = "";
                                    break;
                                default:
                                    append = kpb;
                                    break;
                            }
                        } else {
                            append = kpb;
                        }
                        value1 = value + append;
                        itemData.FiledList.put(key, value1);
                    }
                }
            }
            if (TextUtils.isEmpty(value1)) {
                itemData.kp = result.getString(220);
            } else {
                itemData.kp = value1;
            }
            itemData.wtPrice = result.getString(185);
            itemData.wtNum = result.getString(360);
            itemData.market = result.getInt(22);
            itemData.wtbh = result.getString(193);
            itemData.wtDate = result.getString(237);
            itemData.wtTime = result.getString(1336);
            itemData.ycd = result.getString(757);
            itemData.xwh = result.getString(296);
            itemData.OrderXwh = result.getString(1766);
            itemData.gdzh = result.getString(190);
            itemData.zqdm = result.getString(183);
            itemData.wtztname = result.getString(242);
            itemData.hydm = result.getString(736);
            orderList.add(itemData);
        }
        // Merging here runs under the same condition as in parseOrders, and the grouping is keyed
        // by this layout's hydm, wtPrice and kp.
        if (pageType == 31 && !directCancel) {
            mergeSameContractOrders();
        }
        setLoadingState(false, orderList == null || orderList.isEmpty());
        orderAdapter.setData(orderList);
    }

    @Override
    public void handleResponse(Message msg) {
        // msg.what 100 is a successful reply whose arg2 picks the request family and arg1 the
        // reply kind; -100, 102 and 106 carry an error text.
        super.handleResponse(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg2) {
                    case 146:
                        // Family 146 reply 222 is the order list.
                        if (msg.arg1 == 222 && msg.obj instanceof MDBF) {
                            loadingView.setVisibility(View.VISIBLE);
                            parseOrders((MDBF) msg.obj);
                        } else if (msg.arg1 == 214 && msg.obj instanceof MDBF) {
                            // Successful cancel reply. Example: with three cancels and one
                            // failure, the count goes 3 to 2 to 1 to 0, and the last reply shows
                            // the one collected error; with no errors, "委托已发送成功" (order sent) is
                            // shown.
                            pendingCount--;
                            if (pendingCount == 0) {
                                dismissProgress();
                                showErrorDialog(resultMessages.length() > 0 ? resultMessages.toString() : "委托已发送成功");
                                scheduleRefresh();
                                resultMessages.setLength(0);
                            }
                            // For cancel-then-trade, positions are queried 500 ms later with 221,
                            // and that reply leads to showCancelSuccess.
                            if (isCancelOrder) {
                                RxTimer.timer2(500, this::requestPositionQuery);
                            }
                        } else if (msg.arg1 == 213 && msg.obj instanceof String) {
                            String code = (String) msg.obj;
                            showDialogWithCancel("委托已发送", String.format("委托编号:%s", code), true);
                            scheduleRefresh();
                        } else if (msg.arg1 == 221 && isCancelOrder && msg.obj instanceof MDBF) {
                            MDBF result = (MDBF) msg.obj;
                            int num = result.getRecordCount(); // 获取记录条数
                            String sl = "";
                            if (num > 0) {
                                for (int i = 0; i < num; i++) {
                                    result.moveToRow(i);
                                    String wtbh = result.getString(20);
                                    if (TextUtils.equals(orderQueryInfo.wtbh, wtbh)) {
                                        sl = result.getString(46);
                                        break;
                                    }
                                }
                            }
                            showCancelSuccess(sl);
                        }
                        break;
                    case 16:
                        // Family 16 reply 11 is the list in the MDBFNew layout.
                        if (msg.arg1 == 11 && msg.obj instanceof MDBFNew) {
                            loadingView.setVisibility(View.VISIBLE);
                            parseOrdersNew((MDBFNew) msg.obj);
                        }
                        break;
                }
                break;
            case -100:
            case 102:
            case 106:
                loadingView.setVisibility(View.VISIBLE);
                if (msg.obj instanceof String) {
                    String errormsg = (String) msg.obj;
                    // A failed cancel counts toward pendingCount like a success, but its text is
                    // kept for the summary.
                    if (msg.arg1 == 214) {
                        pendingCount--;
                        resultMessages.append(errormsg).append("\n");
                        if (pendingCount == 0) {
                            dismissProgress();
                            showErrorDialog(resultMessages.toString());
                            scheduleRefresh();
                            resultMessages.setLength(0);
                        }
                    } else if (errormsg.contains("结果集没有记录")) {
                        if (orderAdapter != null) {
                            setLoadingState(false, true);
                            orderList.clear();
                            orderAdapter.setData(orderList);
                        }
                    }
                }
                // A failed position query during cancel-then-trade still continues with an empty
                // quantity, so the next step runs.
                if (msg.arg1 == 221 && isCancelOrder) {
                    showCancelSuccess("");
                }
                break;
            default:
                // Any other reply just ends loading, showing the empty state if there are no rows.
                setLoadingState(false, orderList.isEmpty());
                break;
        }
    }

    @Override
    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
        // Each row is rebuilt with one cell per columnKeys entry, one fifth of the screen wide to
        // line up with the header, and its scroll view is linked to the header's.
        LinearLayout localLinearLayout = (LinearLayout) helper.getView(R.id.ll_group);
        localLinearLayout.removeAllViews();
        bindScrollView((LinkageHScrollView) helper.getView(R.id.lhsv));
        for (int i : columnKeys) {
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView.setGravity(Gravity.CENTER);
            int resId = useLargeStyle ? SkinManager.getInstance().getColor(R.color.horizontal_scroll_content) : SkinManager.getInstance().getColor(R.color.ql_text_main);
            textView.setTextColor(resId);
            String content = item.FiledList.get(i);
            textView.setText(content);
            int textSize = useLargeStyle ? 14 : 11;
            textView.setTextSize(textSize);
            localLinearLayout.addView(textView);
        }

        // 隐藏按钮，显示checkbox
        if (checkMode != -1) {
            // Rows are rebound on scroll and refresh, so a visible checkbox's state is copied back
            // into checkedOrders; the contains check keeps duplicates out.
            if (checkedOrders == null) checkedOrders = new ArrayList<>();
            CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
            if (checkBox.getVisibility() == View.VISIBLE) {
                if (checkBox.isChecked()) {
                    if (!checkedOrders.contains(item)) checkedOrders.add(item);
                } else {
                    checkedOrders.remove(item);
                }
            }
            helper.getView(R.id.checkbox).setOnClickListener(new ClickOrderCancel(item));
        } else {
            // 第一列名称
            helper.getView(R.id.tv_name).setOnClickListener(new ItemClickListener(helper.getPosition()));
            localLinearLayout.setOnClickListener(new ItemClickListener(helper.getPosition()));

            // 右边撤单图片
            helper.getView(R.id.iv_right).setOnClickListener(new ClickOrderCancel(item));
        }

        // 第一个撤单按钮
        helper.getView(R.id.action_revoke).setOnClickListener(v -> showCancelConfirm(item, 0));

        // 第二个修改撤单后再交易按钮
        Button altBt = (Button) helper.getView(R.id.action_alter);
        // The re-trade label follows kp: 买入开仓 gives re-buy, 卖出开仓 and 备兑开仓 give re-sell, and any
        // other text gives re-close.
        if (TextUtils.equals(item.kp, "买入开仓")) {
            altBt.setText("撤单后再买入");
        } else if (TextUtils.equals(item.kp, "卖出开仓") || TextUtils.equals(item.kp, "备兑开仓")) {
            altBt.setText("撤单后再卖出");
        } else {
            altBt.setText("撤单后再平仓");
        }
        // kp containing 行权, 锁定, 解锁 or 组合 hides the re-trade button.
        if (item.kp.contains("行权") || item.kp.contains("锁定") || item.kp.contains("解锁") || item.kp.contains("组合")) {
            altBt.setVisibility(View.GONE);
        } else {
            altBt.setVisibility(View.VISIBLE);
            altBt.setOnClickListener(v -> showCancelConfirm(item, 1));
        }
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Type 8 events refresh the list only while this page is visible.
        if (!isHidden() && event.getType() == 8) {
            queryOrders();
        }
    }

    /**
     * Type 0 is a plain cancel followed by a refresh. Type 1 stores the row in orderQueryInfo and
     * cancels with isCancelOrder set, so the 214 and 221 replies lead to showCancelSuccess.
     */
    private void showCancelConfirm(OrderQueryInfo item, final int type) {
        QlDialog.Builder builder = new QlDialog.Builder(requireActivity(), "撤单");
        builder.setTitleColor(getResources().getColor(R.color.bg_red));
        builder.addContent("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
        builder.addContent("股东账号：" + item.gdzh);
        builder.addContent("委托编号：" + item.wtbh);
        builder.addContent("委托状态：" + item.wtztname);
        builder.addContent("合约代码：" + item.hydm);
        builder.addContent("合约名称：" + item.hyName);
        builder.addContent("标的代码：" + item.zqdm);
        builder.addContent("委托价格：" + item.wtPrice);
        builder.addContent("委托数量：" + item.wtNum);
        builder.setCancelText(R.string.ql_cancel);
        builder.setCancelTextColor(getResources().getColor(R.color.alter_price_dialog_btn));
        builder.setConfirmText(R.string.cancel_price);
        builder.setConfirmTextColor(getResources().getColor(R.color.alter_price_dialog_btn));
        builder.setOnConfirmListener(() -> {
            if (type == 0) { // 普通撤单
                pendingCount = 1;
                showProgress("撤单中,请稍后...");
                cancelOrder(item);
                scheduleRefresh();
            } else {  // 撤单之后再交易
                pendingCount = 1;
                orderQueryInfo = item;
                cancelOrderAndWait(orderQueryInfo);
            }
        });
        builder.setTip("您确认委托吗？");
        builder.show();
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 3 && event.getData() instanceof String) {
            String msg = (String) event.getData();
            // After "DisconnectQQSucceed", the list is queried again only if logged in, visible
            // and resumed.
            if (TextUtils.equals("DisconnectQQSucceed", msg)) {
                if (app.isTradeLogin && !isHidden() && resumed) {
                    queryOrders();
                }
            }
        }
    }

    private void cancelOrder(OrderQueryInfo item) {
        // Cleared before sending so this cancel's 214 reply does not start the position query of
        // cancel-then-trade.
        isCancelOrder = false;
        sendCancelRequest(item);
    }

    private void cancelOrderAndWait(OrderQueryInfo item) {
        // Set before the request so the 214 reply handler sees it and schedules the position
        // query.
        isCancelOrder = true;
        showProgress("撤单中,请稍后...");
        sendCancelRequest(item);
    }

    private void sendCancelRequest(OrderQueryInfo item) {
        // Identifiers come from the row and credentials from the account info; code 214 is the
        // arg1 that handleResponse and onEvent match for cancel replies.
        DisEntrustBean bean = new DisEntrustBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.tradeMarket = item.market;
        bean.wtbh = item.wtbh;
        bean.wtDate = item.wtDate;
        bean.xwh = item.xwh;
        bean.OrderXwh = item.OrderXwh;
        bean.gdzh = item.gdzh;
        L.e("bean.gdzh" + bean.gdzh);
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(null);
            app.mTradeqqNet.sendEntrustRequest(bean, 214);
        }
    }

    private void requestPositionQuery() {
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(null);
            TradePosition request = new TradePosition();
            request.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            request.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            // 221 is the arg1 that handleResponse matches for the position reply of
            // cancel-then-trade.
            app.mTradeqqNet.sendPositionRequestPage(request, 221);
        }
    }

    /**
     * 撤单回调监听
     */
    private OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {

        @Override
        public void onConfirm() {
            // On page 31 with merging, the chosen row is the first of its group, so its hydm,
            // price and kp keys find the whole group in groupedOrders and every order in it is
            // cancelled. Any exception there is logged and shown as a toast.
            if (pendingOrder == null) return;
            // 撤单
            if (pageType == 31) {
                if (directCancel) {
                    pendingCount = 1;
                    showProgress("撤单中,请稍后...");
                    cancelOrder(pendingOrder);
                } else {
                    try {
                        String hydm = pendingOrder.hydm;
                        String wtPrice = pendingOrder.wtPrice;
                        String kp = pendingOrder.kp;
                        if (!TextUtils.isEmpty(hydm)) {
                            Map<String, Map<String, List<OrderQueryInfo>>> PriceGroup = groupedOrders.get(hydm);
                            if (!TextUtils.isEmpty(wtPrice) && PriceGroup.containsKey(wtPrice)) {
                                Map<String, List<OrderQueryInfo>> KpGroup = PriceGroup.get(wtPrice);
                                if (!TextUtils.isEmpty(kp) && KpGroup.containsKey(kp)) {
                                    List<OrderQueryInfo> orderQueryInfos = KpGroup.get(kp);
                                    pendingCount = orderQueryInfos.size();
                                    showProgress("撤单中,请稍后...");
                                    for (OrderQueryInfo i : orderQueryInfos) {
                                        cancelOrder(i);
                                    }
                                    scheduleRefresh();
                                }
                            }
                        }
                    } catch (Exception e) {
                        L.i(TAG, "orderConfirm: " + "撤单出现空指针异常" + e.getLocalizedMessage());
                        Toast.makeText(getActivity(), "撤单出现问题", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                pendingCount = 1;
                showProgress("撤单中,请稍后...");
                cancelOrder(pendingOrder);
            }
        }
    };

    /**
     * 撤单选择框，发送撤单
     */
    private class ClickOrderCancel implements View.OnClickListener {

        /**
         * In check mode a tap adds or removes the row from checkedOrders and stores the box state
         * in isCheckBox. Otherwise it stores the row in pendingOrder and opens a confirm dialog
         * whose answer goes to confirmListener.
         */
        private OrderQueryInfo info;

        public ClickOrderCancel(OrderQueryInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View view) {
            if (checkMode != -1) {
                if (checkedOrders == null) checkedOrders = new ArrayList<>();
                CheckBox cb = (CheckBox) view;
                if (cb.isChecked()) {
                    checkedOrders.add(info);
                } else {
                    checkedOrders.remove(info);
                }
                info.isCheckBox = cb.isChecked();
                orderAdapter.notifyDataSetChanged();
            } else {
                pendingOrder = info;
                final List<String> contents = new ArrayList<>();
                Bundle bundle = new Bundle();
                bundle.putString("order_name", "撤单");
                contents.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
                contents.add("股东账号：" + info.gdzh);
                contents.add("委托编号：" + info.wtbh);
                contents.add("委托状态：" + info.wtztname);
                contents.add("合约代码：" + info.hydm);
                contents.add("合约名称：" + info.hyName);
                contents.add("标的代码：" + info.zqdm);
                contents.add("委托价格：" + info.wtPrice);
                contents.add("委托数量：" + info.wtNum);
                bundle.putStringArrayList("order_content", (ArrayList<String>) contents);
                OrderConfirmDialog orderConfirmDialog = OrderConfirmDialog.newInstance(bundle);
                orderConfirmDialog.setOrderConfirmListener(confirmListener);
                orderConfirmDialog.show(getFragmentManager(), "orderConfirmDialog");
            }
        }
    }

    /**
     * 点击item时候，只显示一个item的按钮
     */
    private class ItemClickListener implements View.OnClickListener {

        /**
         * Tapping the shown row again toggles its buttons; tapping another row shows its buttons
         * and hides the previous row's. Example: tap 2 shows row 2, tap 4 shows row 4 and hides
         * row 2, and tap 4 again hides row 4.
         */
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            OrderQueryInfo clickData = orderList.get(position); // 获取item数据
            if (selectedPosition == position) {
                clickData.isShowBtn = !clickData.isShowBtn;
            } else {
                clickData.isShowBtn = true;
                if (selectedPosition != -1) {
                    orderList.get(selectedPosition).isShowBtn = false;
                }
            }
            selectedPosition = position;
            orderAdapter.setData(orderList);
        }
    }

}
