/*
 * Shows one trading sub-list inside an order screen: stock positions when childType is 100,
 * cancellable orders when it is 7, orders when it is 5, and deals when it is 3. onResume and
 * onHiddenChanged send a trade query. The reply arrives through onEvent, and handleResponse parses
 * the MDBF table into positionList or orderList. For positions, a follow-up quote request tagged
 * with quotePageId returns prices that updateNowPrices merges into the same list. Tapping a
 * position pushes it into the owning OrderStockFragment. In the cancel view, orders are cancelled
 * one by one through placeCancelOrder, either all at once or by checkbox selection.
 */
package com.sellalia.stock.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.WaterMarkUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubPositionFragmentNew extends BaseFragment {
    private final static String TAG = SubPositionFragmentNew.class.getSimpleName();

    /**
     * Backing list of the position adapter. showPositions, updateNowPrices, selectPosition and the
     * row click listener all mutate these same objects in place, then call replaceAll.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();

    /**
     * Orders from the latest order, cancel or deal query. showOrderList clears and refills it, and
     * the cancel-all dialog iterates it.
     */
    private final List<OrderQueryInfo> orderList = new ArrayList<>();

    //股票持仓
    private QuickAdapter<PositionInfo> positionAdapter;

    private ListView listView;
    /**
     * Chooses the layout, which view group is visible, which query onResume sends and which
     * adapter showOrderList builds. It is assigned only in getLayoutId, from the "sub_child_type"
     * argument.
     */
    private int childType;
    /**
     * Owning order screen, set by newInstance. Row clicks and selectPosition call it without a
     * null check.
     */
    private OrderStockFragment orderStockFragment;
    private LinearLayout groupLayout;
    private LinearLayout gdGroupLayout;
    private LinearLayout dlGroupLayout;

    private MIniFile tradeCfg;

    /**
     * Column numbers read from trade configuration. handleResponse uses indexes 0 to 7 of this
     * array when reading position rows.
     */
    private int[] columnIndexes;

    private QuickAdapter<OrderQueryInfo> orderAdapter;

    private Button confirmButton;

    private final AtomicReference atomicReference = new AtomicReference();

    /**
     * Index into positionList of the highlighted row, or -1 when nothing is selected.
     */
    private int selectedPosition = -1;
    private String selectedName;
    /**
     * Code of the stock to keep highlighted. showPositions passes it to selectPosition after every
     * reload, so the selection survives a refresh.
     */
    private String selectedCode = "";
    /**
     * Tag sent with every quote request. Quote replies whose first item carries a different pageId
     * are ignored in handleResponse.
     */
    private int quotePageId = 54;
    /**
     * Time in milliseconds of the last position query that was actually sent. It is used only for
     * throttling in local profit mode.
     */
    private long lastQueryTime = 0;

    /**
     * Orders ticked in batch-cancel mode. It is created on the first checkbox click and cleared
     * after the cancels are sent.
     */
    private List<OrderQueryInfo> selectedOrders;

    /**
     * Builds one column number per configured column from the "tra_股票持仓列表" section. The "cn" entry
     * gives the count (8 if absent), and entries "c1" to "cn" are read in turn. From each entry,
     * STD picks a comma-separated field and then a colon-separated value as an int. If the count
     * is set below 8, the position parsing in handleResponse reads past the end of the array.
     */
    private int[] loadColumnIndexes() {
        // The configuration is fetched lazily so the method also works before any other code has
        // set tradeCfg.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        int colCount = tradeCfg.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] indexes = new int[colCount];
        for (int i = 0; i < colCount; i++) {
            String key = "c" + (i + 1);
            String value = tradeCfg.ReadString("tra_股票持仓列表", key, "");
            indexes[i] = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');
        }
        return indexes;
    }

    /**
     * Cancel-all handler for the cancel view. With an empty orderList it shows an error and stops.
     * Otherwise it asks for confirmation, and on OK sends one cancel request per order, then
     * reports that all were sent.
     */
    public void initFields() {
        if (orderList.size() == 0) {
            showErrorDialog("无单可撤!");
            return;
        }

        showDialogWithCancel("提示", "您确定撤销所有?", false);
        dialogUtils.setonClick(new IClickCallBack() {
            @Override
            public void onClickOk() {
                // Each order gets its own request; no reply is awaited between them, so the final
                // message means the requests were sent, not that they succeeded.
                for (int i = 0; i < orderList.size(); i++) {
                    OrderQueryInfo info = orderList.get(i);
                    placeCancelOrder(info);
                }

                showErrorDialog("全部撤单已发送!");
            }

            @Override
            public void onClickCancel() {
                dialogUtils.dismiss();
            }
        });
    }

    /**
     * 股票持仓
     */
    public void queryPositions() {
        try {
            // In local profit mode, calls less than 2000 ms apart are dropped. For example, a call
            // at 11500 after one at 10000 returns early, and lastQueryTime stays 10000.
            if (app.mConfigInfo.isLocalProfitCalc()) {
                long currentTime = System.currentTimeMillis();
                if (currentTime - lastQueryTime < 2000) {
                    return;
                }
                lastQueryTime = currentTime;
            }
            L.i(TAG, "[146,10] 查询股票持仓");
            StockPos posData = new StockPos();
            posData.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            posData.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            // Start offset 0, so the query begins from the first record.
            posData.start = 0;
            // The reply handler is set before the query, so the response is routed back to this
            // fragment's mainHandler.
            if (app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.queryPosition(posData);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 接收网络响应事件
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event == null)
            return;
        int tag = event.getType();
        int what = event.getWhat();
        int page = event.getArg1();
        Object obj = event.getObj();

        // The event is repacked as a Message so that event replies and handler replies share one
        // path through handleResponse.
        Message msg = new Message();
        msg.arg1 = page;
        msg.arg2 = event.getArg2();
        msg.obj = obj;
        msg.what = what;

        L.i(TAG, "onEvent--->" + ("type:" + tag + "" + "--->[" + what + "," + page + "]"));
        // Only three kinds of event are forwarded: arg2 equal to 16, arg1 equal to 36 (quotes) or
        // arg1 equal to 10 (positions). Order, cancel and deal replies (arg1 7, 5, 3 or 28) are
        // forwarded only when arg2 is 16.
        if (event.getArg2() == 16 || event.getArg1() == 36
                || event.getArg1() == 10) {
            handleResponse(msg);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Positions are queried only while visible as a position list. Events are received
        // whenever visible, and hiding unregisters.
        if (!isHidden() && childType == 100) {
            queryPositions();
            registerEventBus();
        } else if (!isHidden()) {
            registerEventBus();
        } else {
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && childType == 100) {
            queryPositions();
        } else if (!isHidden()) {
            requestPositionList(childType);
        }
        registerEventBus();
    }

    @Override
    public int getLayoutId() {
        Bundle arg = getArguments();
        if (arg != null) {
            childType = arg.getInt("sub_child_type");
        }

        L.i(TAG, "queryChildType: " + childType);

        if (childType == 7) {
            return R.layout.ql_fragment_sub_chedan;
        }

        return R.layout.ql_fragment_sub_position;
    }

    @SuppressLint("NewApi")
    @Override
    public void initView() {
        Bundle arg = getArguments();
        String hyName = "";
        String gdzt = "";
        String mmlb = "";
        if (arg != null) {
            hyName = arg.getString("hyname", "");
            gdzt = arg.getString("HYDM", "");
            mmlb = arg.getString("MMLB", "");
        }
    }


    @Override
    public void initData() {

        listView = (ListView) rootView.findViewById(R.id.lv_sub_grid);
        groupLayout = (LinearLayout) rootView.findViewById(R.id.ll_group);
        gdGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_gd_group);
        dlGroupLayout = (LinearLayout) rootView.findViewById(R.id.ll_sub_dl_group);
        // Exactly one of the three header groups is shown for types 100, 7/5 and 3. For any other
        // type the layout defaults are left unchanged.
        if (childType == 100) {
            groupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);
        } else if (childType == 7 || childType == 5) {
            gdGroupLayout.setVisibility(View.VISIBLE);
            groupLayout.setVisibility(View.GONE);
            dlGroupLayout.setVisibility(View.GONE);

            // The cancel-all and batch-cancel buttons exist only in the cancel layout, so they are
            // looked up only for type 7.
            if (childType == 7) {
                Button allButton = (Button) rootView.findViewById(R.id.btn_all_chedan);
                confirmButton = (Button) rootView.findViewById(R.id.btn_confirm_chedan);
                allButton.setOnClickListener(clickListener);
                confirmButton.setOnClickListener(clickListener);
            }
        } else if (childType == 3) {
            dlGroupLayout.setVisibility(View.VISIBLE);
            gdGroupLayout.setVisibility(View.GONE);
            groupLayout.setVisibility(View.GONE);
        }

        // Loaded once and then kept; a configuration change takes effect only for a new fragment
        // instance.
        if (columnIndexes == null) {
            columnIndexes = loadColumnIndexes();
        }

        positionAdapter = new QuickAdapter<PositionInfo>(getActivity(), R.layout.ql_item_listview_sub_position, positionList) {
            @Override
            public void convert(BaseAdapterHelper helper, final PositionInfo item) {
                if (helper == null || item == null) {
                    return;
                }
                PositionInfo info = item;
                // The row color follows the sign of the server profit/loss, or of the locally
                // computed fdyk in local profit mode, because that is also the value shown in
                // tv_type then.
                int color = getPriceColor(item.totalloss);
                if (app.mConfigInfo.isLocalProfitCalc()) {
                    color = getPriceColor(item.fdyk);
                }

                helper.setText(R.id.tv_name, info.hyName);
                helper.setText(R.id.tv_name1, item.cjsz);
                helper.setText(R.id.tv_type, item.totalloss);
                helper.setText(R.id.tv_type1, item.totallbl);
                helper.setText(R.id.tv_use, item.HaveNum + "");
                helper.setText(R.id.tv_use1, item.Balance + "");
                helper.setText(R.id.tv_fdyk, item.CBJ);
                helper.setText(R.id.tv_fdyk1, item.nowPrice);

                if (app.mConfigInfo.isLocalProfitCalc()) {
                    helper.setText(R.id.tv_type, item.fdyk);
                }
                // A selected row gets white text on the theme color, overriding the profit color.
                // Otherwise the profit color is used on the page background.
                setItemTextColor(helper, item.isSelected ? Color.WHITE : color);
                View layout = helper.getView(R.id.ll_group);
                layout.setBackgroundColor(item.isSelected ?
                        getResources().getColor(R.color.ql_page_theme_color) :
                        getResources().getColor(R.color.ql_page_bg));

                // The listener captures the adapter position, and ItemPotionClickListener later
                // uses it as an index into positionList.
                layout.setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
            }
        };
        listView.setAdapter(positionAdapter);
        // The watermark is added when the config asks for it or pageType is 85, only when
        // environmentName is 1, and never when pageType is 220.
        if ((app.mConfigInfo.isShowWaterMark() || pageType == 85)
                && app.environmentName == 1
                && pageType != 220) {
            WaterMarkUtil.setWaterMarkView(requireActivity(), R.mipmap.bg_water_mark,
                    (ViewGroup) rootView.findViewById(R.id.fl_main));
        }
    }

    /**
     * Sends the order, cancel or deal query with posType as the query type. Replies for types 7, 5
     * and 3 are parsed by showOrderList through handleResponse.
     */
    private void requestPositionList(int posType) {
        StockPosition posData = new StockPosition();
        posData.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        posData.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.queryStockPosition(posData, posType);
        }
    }

    /**
     * Merges a quote reply into positionList by matching each position's hydm with the quote's
     * zqdm. Positions with no matching quote keep their old price. Every match overwrites, so with
     * duplicate codes the last matching quote wins.
     */
    private void updateNowPrices(List<StockInfo> stocks) {
        if (stocks == null || stocks.isEmpty()) {
            return;
        }
        for (PositionInfo pos : positionList) {
            for (StockInfo stock : stocks) {
                if (!TextUtils.equals(pos.hydm, stock.zqdm)) {
                    continue;
                }
                // A latest price sent with the position (xj) takes priority; the quote price is
                // used only when xj is empty.
                if (TextUtils.isEmpty(pos.xj)) {
                    pos.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(stock);
                } else {
                    pos.nowPrice = pos.xj;
                }
                try {
                    if (app.mConfigInfo.isLocalProfitCalc()) {
                        // Zero holdings yield "0" for profit and market value and skip the ratio,
                        // which would otherwise divide by a zero position cost.
                        if (pos.HaveNum == 0) {
                            pos.fdyk = "0";
                            pos.cjsz = "0";
                            continue;
                        }
                        double nowPrice = Double.parseDouble(pos.nowPrice);
                        double cbj = Double.parseDouble(pos.CBJ);
                        // Example: now 10.50, cost 10.00, 200 shares gives fdyk 100, cjsz 2100 and
                        // ratio 100 / (10.00 × 200) × 100 = 5. NumConverter is called with 2 as
                        // its precision argument, and a "%" is appended to the ratio.
                        double fdyk = (nowPrice - cbj) * pos.HaveNum;
                        double cjsz = nowPrice * pos.HaveNum;
                        double fdykbl = fdyk / (cbj * pos.HaveNum) * 100;
                        pos.fdyk = NumConverter.getDoubleValue2String(fdyk, 2);
                        pos.cjsz = NumConverter.getDoubleValue2String(cjsz, 2);
                        pos.totallbl = NumConverter.getDoubleValue2String(fdykbl, 2) + "%";
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
        positionAdapter.replaceAll(positionList);
    }

    /**
     * Rebuilds orderList from the reply table, one OrderQueryInfo per row, using fixed column
     * numbers. Column 35 feeds both wtrq and wtDate. A new adapter for the current childType is
     * then created and set on the list.
     */
    public void showOrderList(MDBF mMdbfReader) {
        if (getActivity() == null || mMdbfReader == null) {
            return;
        }
        // The list is cleared before the row loop, so a table with zero rows empties the displayed
        // orders.
        orderList.clear();
        int iRows = mMdbfReader.getRecordCount();
        for (int i = 0; i < iRows; i++) {
            mMdbfReader.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = mMdbfReader.getString(26);
            info.kp = mMdbfReader.getString(33);
            info.wtPrice = mMdbfReader.getString(39);
            info.wtNum = mMdbfReader.getString(38);
            info.wtTime = mMdbfReader.getString(36);
            info.ycd = mMdbfReader.getString(46);
            info.ycj = mMdbfReader.getString(43);
            info.status = mMdbfReader.getString(42);
            info.cjDate = mMdbfReader.getString(69);
            info.cjTime = mMdbfReader.getString(25);
            info.cjPrice = mMdbfReader.getString(23);
            info.cjje = mMdbfReader.getString(24);
            info.wtrq = mMdbfReader.getString(35);
            info.wtztname = mMdbfReader.getString(41);
            info.cjNum = mMdbfReader.getString(22);
            info.mmmc = mMdbfReader.getString(21);
            info.gdzh = mMdbfReader.getString(5);
            info.market = mMdbfReader.getInt(7);
            info.wtbh = mMdbfReader.getString(10);
            info.zqdm = mMdbfReader.getString(8);
            info.zqlbName = mMdbfReader.getString(9);
            info.wtDate = mMdbfReader.getString(35);
            orderList.add(info);
        }
        if (childType == 7) {
            //撤单
            orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_chedan, orderList) {
                @Override
                public void convert(final BaseAdapterHelper helper, final OrderQueryInfo item) {
                    helper.setText(R.id.tv_gd_name, item.zqlbName);
                    helper.setText(R.id.tv_gd_name1, item.wtTime);
                    helper.setText(R.id.tv_gd_type, item.wtPrice);
                    helper.setText(R.id.tv_gd_type1, "");
                    helper.setText(R.id.tv_gd_use, item.wtNum);
                    helper.setText(R.id.tv_gd_use1, item.cjNum);
                    helper.setText(R.id.tv_gd_fdyk, item.mmmc);
                    helper.setText(R.id.tv_gd_fdyk1, item.wtztname);
                    CheckBox checkBox = (CheckBox) helper.getView(R.id.checkbox);
                    checkBox.setChecked(item.isCheckBox);
                    // The checkbox is shown only in batch mode (isShowBtn) and reflects
                    // isCheckBox. Both flags are set by the confirm-button handler and the
                    // checkbox listener.
                    checkBox.setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                    checkBox.setOnClickListener(new ItemClickListener(helper.getPosition(),
                            item));
                }
            };
            listView.setAdapter(orderAdapter);
        } else if (childType == 5) {
            //委托
            orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_wutuo, orderList) {
                @Override
                public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                    helper.setText(R.id.tv_gd_name, item.zqlbName);
                    helper.setText(R.id.tv_gd_name1, item.wtTime);
                    helper.setText(R.id.tv_gd_type, item.wtPrice);
                    helper.setText(R.id.tv_gd_type1, "");
                    helper.setText(R.id.tv_gd_use, item.wtNum);
                    helper.setText(R.id.tv_gd_use1, item.cjNum);
                    helper.setText(R.id.tv_gd_fdyk, item.mmmc);
                    helper.setText(R.id.tv_gd_fdyk1, item.wtztname);
                }
            };
            listView.setAdapter(orderAdapter);
        } else if (childType == 3) {
            //成交
            orderAdapter = new QuickAdapter<OrderQueryInfo>(getActivity(), R.layout.ql_item_listview_sub_position_deal_cc, orderList) {
                @Override
                public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                    helper.setText(R.id.tv_dl_name, item.zqlbName);

                    helper.setText(R.id.tv_dl_name1, item.cjTime);
                    helper.setText(R.id.tv_dl_type, item.cjPrice);
                    helper.setText(R.id.tv_dl_type1, "");
                    helper.setText(R.id.tv_dl_use, item.cjNum);
                    helper.setText(R.id.tv_dl_use1, "");
                    helper.setText(R.id.tv_dl_fdyk, item.mmmc);
                    helper.setText(R.id.tv_dl_fdyk1, item.cjje);
                }
            };
            listView.setAdapter(orderAdapter);
        }
    }

    /**
     * Converts parsed positions into display rows and queues a quote request for each stock. An
     * empty or null list returns early, so the previous rows stay on screen.
     */
    public void showPositions(List<StockPosition> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        List<StockInfo> stockList = new ArrayList<>();
        positionList.clear();
        for (StockPosition position : list) {
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.cjsz = position.cjsz;
            positionInfo.hyName = position.Name;
            positionInfo.totalloss = position.totalloss;
            positionInfo.totallbl = position.totallbl;
            positionInfo.HaveNum = position.HaveNum;
            positionInfo.Balance = position.Kyye;
            positionInfo.xj = position.Zxj;
            positionInfo.CBJ = position.Cbj;
            positionInfo.hydm = position.Zqdm;
            positionInfo.tradeMarket = position.Scdm;
            positionList.add(positionInfo);

            StockInfo stock = new StockInfo();
            stock.zqdm = positionInfo.hydm;
            // The market code is cast to byte for the quote request; values above 127 wrap to
            // negative.
            stock.market = (byte) positionInfo.tradeMarket;
            stockList.add(stock);
        }
        // The previous selection is re-applied by code rather than by index, because row order may
        // change between replies. The refresh is skipped here since replaceAll follows.
        selectPosition(selectedCode, false);
        positionAdapter.replaceAll(positionList);

        // Prices are requested after the rows are shown. The reply with this page id later fills
        // nowPrice through updateNowPrices.
        requestQuotes(stockList, quotePageId);
    }

    private class ItemClickListener implements View.OnClickListener {
        /**
         * The index argument is not stored; only the order object is kept.
         */
        public ItemClickListener(int i, OrderQueryInfo info) {
            this.order = info;
        }

        private final OrderQueryInfo order;

        @Override
        public void onClick(View view) {
            // Checking adds the order and unchecking removes it. The flag is copied back to the
            // order so the next redraw of the recycled row shows the same state.
            if (selectedOrders == null) {
                selectedOrders = new ArrayList<>();
            }
            CheckBox cb = (CheckBox) view;
            if (cb.isChecked()) {
                //选中
                selectedOrders.add(order);
            } else {
                //删除
                selectedOrders.remove(order);
            }
            order.isCheckBox = cb.isChecked();
            // 更新数据
            orderAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Click handler for the two cancel-view buttons. The batch button's own text is the mode
     * state: "批量撤单" enters selection mode, and "确定撤单" sends the selected cancels and leaves the
     * mode. Any other text does nothing.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_all_chedan) {
                //全撤
                initFields();
            } else if (id == R.id.btn_confirm_chedan) {
                //撤单
                String content = confirmButton.getText().toString();
                // No adapter exists until the first order reply arrives, so clicks before that are
                // ignored.
                if (orderAdapter == null) {
                    return;
                }
                List<OrderQueryInfo> data = orderAdapter.getData();
                if ("批量撤单".equals(content)) {
                    //所有按钮展示
                    if (data.size() > 0) {
                        for (OrderQueryInfo info : data) {
                            info.isShowBtn = true;
                            // Entering selection mode clears every tick, so earlier choices are
                            // not shown as selected again.
                            info.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmButton.setText("确定撤单");


                } else if ("确定撤单".equals(content)) {
                    //设置不显示按钮
                    if (data.size() > 0) {
                        for (OrderQueryInfo info : data) {
                            info.isShowBtn = false;
                            info.isCheckBox = false;
                        }
                    }
                    orderAdapter.notifyDataSetChanged();
                    confirmButton.setText("批量撤单");
                    //遍历撤单列表
                    if (selectedOrders != null) {
                        for (OrderQueryInfo info : selectedOrders) {
                            placeCancelOrder(info);
                        }
                        selectedOrders.clear();
                    }

                }
            }
        }
    };

    /**
     * The pageType argument is not used. The control is stored directly on the instance rather
     * than in the arguments bundle.
     */
    public static SubPositionFragmentNew newInstance(OrderStockFragment control, Bundle arg, int pageType) {
        SubPositionFragmentNew subFragment = new SubPositionFragmentNew();
        subFragment.setArguments(arg);
        subFragment.orderStockFragment = control;
        return subFragment;
    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        if (event == null) {
            return;
        }
        int eventType = event.getType();
        // Type 9 refreshes the visible view by re-running onResume, which also re-registers the
        // EventBus.
        if (!isHidden() && eventType == 9) {
            // 刷新数据
            onResume();
        }
    }

    @Override
    public void handleResponse(final Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100: {
                switch (msg.arg1) {
                    // Position reply: each row is read into a StockPosition. Columns 1, 7, 8 and
                    // 23 are fixed, and the rest come from columnIndexes in the order name, value,
                    // profit, ratio, quantity, sellable, cost, latest.
                    case 10: {
                        if (msg.obj instanceof MDBF) {
                            final MDBF mMdbfReader = (MDBF) msg.obj;
                            // Stops when the fragment is detached, because showPositions would
                            // touch views and resources.
                            if (getActivity() == null) {
                                return;
                            }
                            List<StockPosition> mlistPosition = new ArrayList<>();
                            int iRows = mMdbfReader.getRecordCount();
                            for (int i = 0; i < iRows; i++) {
                                StockPosition position = new StockPosition();
                                mMdbfReader.moveToRow(i);
                                position.Account = mMdbfReader.getString(1);
                                position.Name = mMdbfReader.getString(columnIndexes[0]);// 证券名称
                                position.HaveNum = mMdbfReader.getInt(columnIndexes[4]);// 持股数量
                                position.Zxj = mMdbfReader.getString(columnIndexes[7]);
                                position.Ccjj = mMdbfReader.getString(23);
                                position.Scdm = mMdbfReader.getInt(7);

                                position.Zqdm = mMdbfReader.getString(8);
                                position.cjsz = mMdbfReader.getString(columnIndexes[1]);// 市值
                                position.totalloss = mMdbfReader.getString(columnIndexes[2]);// 盈亏
                                position.totallbl = mMdbfReader.getString(columnIndexes[3]);// 盈亏比例
                                position.Cbj = mMdbfReader.getString(columnIndexes[6]);// 成本价
                                position.Kyye = mMdbfReader.getInt(columnIndexes[5]);// 可卖数量
                                mlistPosition.add(position);
                            }
                            // The parsed list is also published on app.lstStock before it is
                            // displayed.
                            app.lstStock = mlistPosition;
                            if (!app.lstStock.isEmpty()) {
                                showPositions(app.lstStock);
                            }
                        }

                        break;
                    }
                    case 7:
                    case 5:
                    case 3: {
                        if (msg.obj instanceof MDBF) {
                            MDBF mMdbfReader = (MDBF) msg.obj;
                            showOrderList(mMdbfReader);
                        }
                        break;
                    }
                    // Cancel acknowledgement: a toast is shown, then a pool thread waits one
                    // second before re-querying cancellable orders with type 7, so the list
                    // reflects the cancel.
                    case 28: {
                        if (msg.obj instanceof MDBF) {
                            MDBF mMdbfReader = (MDBF) msg.obj;
                        }
                        Toast.makeText(context, "撤单委托请求已提交", Toast.LENGTH_LONG).show();
                        ThreadPoolManager.getInstance().execute(() -> {
                            SystemClock.sleep(1000);
                            // 重新查询可撤委托
                            requestPositionList(7);
                        });
                        break;
                    }
                    case 36: {
                        if (msg.obj instanceof List) {
                            List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                            if (stocks.isEmpty()) {
                                return;
                            }
                            // Only replies tagged with quotePageId are merged; quote replies sent
                            // for other pages are ignored.
                            if (stocks.get(0) != null && stocks.get(0).pageId == quotePageId) {
                                updateNowPrices(stocks);
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns blue for an empty value or any value containing "-", and red otherwise. For example,
     * "-12.30" is blue, and both "0.00" and "12.30" are red.
     */
    private int getPriceColor(String value) {
        int color;
        if (TextUtils.isEmpty(value) || value.contains("-")) {
            color = getResources().getColor(R.color.text_blue);
        } else {
            color = getResources().getColor(R.color.text_red);
        }
        return color;
    }

    private void setItemTextColor(BaseAdapterHelper helper, int color) {
        if (helper == null) {
            return;
        }
        helper.setTextColor(R.id.tv_name, color);
        helper.setTextColor(R.id.tv_name1, color);
        helper.setTextColor(R.id.tv_use, color);
        helper.setTextColor(R.id.tv_use1, color);
        helper.setTextColor(R.id.tv_fdyk, color);
        helper.setTextColor(R.id.tv_fdyk1, color);
        helper.setTextColor(R.id.tv_type, color);
        helper.setTextColor(R.id.tv_type1, color);
    }

    /**
     * Builds a cancel request from the order's account, market, order number and date, and sends
     * it through TradeGpNet.queryOrder with this fragment's handler. A null order is ignored.
     */
    private void placeCancelOrder(OrderQueryInfo orderQueryInfo) {
        if (orderQueryInfo == null) {
            return;
        }
        L.i(TAG, "[146,10] 查询股票持仓");
        OrderBean orderBean = new OrderBean();
        orderBean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        orderBean.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
        orderBean.gdzh = orderQueryInfo.gdzh;
        orderBean.market = orderQueryInfo.market;
        orderBean.wtbh = orderQueryInfo.wtbh;
        orderBean.wtrq = orderQueryInfo.wtrq;
        L.i(TAG, "下单bean：" + orderBean.gdzh + "," + orderBean.market + "," + orderBean.wtbh + "," + orderBean.wtrq);
        if (app != null) {
            TradeGpNet tradeGpNet = app.mTradegpNet;
            if (tradeGpNet != null) {
                tradeGpNet.setHandler(mainHandler);
                app.mTradegpNet.queryOrder(orderBean);
            }
        }
    }

    /**
     * Row click on a position. It makes the row the single selected one and loads it into the
     * owning order screen.
     */
    private class ItemPotionClickListener implements View.OnClickListener {
        private final int positionIndex;

        public ItemPotionClickListener(int position) {
            positionIndex = position;
        }

        @Override
        public void onClick(View v) {
            // Clicking the row that is already selected does nothing, so the order screen is not
            // reset.
            if (selectedPosition == positionIndex) {
                return;
            }

            PositionInfo info = positionList.get(positionIndex);
            if (info == null) {
                return;
            }
            boolean isCollected = false;
            // Checks whether the stock is in app.mZxStockInfos so the side menu can show its
            // watchlist state.
            for (ZxStockInfo stock: app.mZxStockInfos) {
                if (TextUtils.equals(stock.zqdm, info.hydm)) {
                    isCollected = true;
                    break;
                }
            }
            SubMainActivity activity = (getActivity() instanceof SubMainActivity) ? (SubMainActivity) getActivity() : null;
            if (activity != null && activity.menuRightFragment != null) {
                activity.menuRightFragment.setSelfSelected(isCollected);
            }
            L.e("curinfo:", info.hydm + "," + info.tradeMarket);
            // The order screen's own refresh is paused. It is then reset and loaded with this
            // stock's quote, position and an empty quantity.
            orderStockFragment.needRefresh = false;
            byte market = (byte) info.tradeMarket;
            orderStockFragment.initFields();
            orderStockFragment.requestStockQuote(info.hydm, market);
            orderStockFragment.setPositionInfo(info);
            orderStockFragment.clearQuantity();

            info.isSelected = true;
            selectedName = info.hyName;
            selectedCode = info.hydm;
            // The old row is unselected by its stored index. This relies on selectPosition
            // resetting selectedPosition whenever positionList is reloaded.
            if (selectedPosition != -1) {
                PositionInfo lastInfo = positionList.get(selectedPosition);
                lastInfo.isSelected = false;
            }
            selectedPosition = positionIndex;

            positionAdapter.notifyDataSetInvalidated();
            positionAdapter.replaceAll(positionList);

            orderStockFragment.autoRefresh = false;
        }
    }

    /**
     * Highlights the row whose code matches stockCode, and passes that position to the order
     * screen, or null if there is no match. selectedCode is stored even when no row matches, so a
     * later reload can select it.
     */
    public void selectPosition(String stockCode, boolean refresh) {
        boolean selected = false;
        selectedCode = stockCode;
        // With an empty code or list the per-row flags are left untouched; only selectedPosition
        // and the order screen's position are cleared below.
        if (TextUtils.isEmpty(stockCode) || positionList.isEmpty()) {
        } else {
            int index = 0;
            for (PositionInfo info: positionList) {
                // If several rows share the code, all of them are flagged, and selectedPosition
                // ends on the last one. For example, with codes [A, B] and stockCode B, the index
                // is 1.
                if (TextUtils.equals(info.hydm, stockCode)) {
                    selectedPosition = index;
                }
                boolean curSelected = TextUtils.equals(info.hydm, stockCode);
                info.isSelected = curSelected;
                if (info.isSelected) {
                    selected  = true;
                    orderStockFragment.setPositionInfo(info);
                }
                index++;
            }
        }
        if (!selected) {
            selectedPosition = -1;
            orderStockFragment.setPositionInfo(null);
        }
        if (refresh) {
            positionAdapter.replaceAll(positionList);
        }
    }

    /**
     * Requests the fixed set of quote fields below for the given stocks. pageIndex tags the
     * request so the reply can be matched to quotePageId in handleResponse.
     */
    private void requestQuotes(List<StockInfo> stocks, int pageIndex) {
        List<Integer> pidList = new ArrayList<>();
        pidList.add(10);
        pidList.add(30);
        pidList.add(19);
        pidList.add(11);
        pidList.add(5);
        pidList.add(3);
        pidList.add(4);
        pidList.add(32);
        pidList.add(9);
        pidList.add(2);
        pidList.add(170);
        pidList.add(188);
        pidList.add(72);
        pidList.add(73);
        pidList.add(163);
        pidList.add(189);
        pidList.add(160);
        // Nothing is sent when the quote connection is missing, and then nowPrice keeps its
        // earlier value.
        if (app != null) {
            IOptHqNetty hqNet = app.mHqNet;
            if (hqNet != null) {
                hqNet.setHandler(mainHandler);
                HqNetProcess.requestStockQuotes(app.mHqNet, stocks, pidList, pageIndex);
            }
        }
    }
}
