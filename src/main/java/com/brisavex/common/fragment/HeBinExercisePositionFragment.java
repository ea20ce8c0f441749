/*
 * Shows the option positions that can take part in a combined exercise, each with its latest
 * price, exercise profit and floating profit. initView calls loadColumnConfig first, which reads
 * the column layout from the trade config. That fills filedKeys, firstFieldKey and the profit and
 * price keys that later parsing relies on. queryPositions sends the trade query, and
 * handleResponse passes the reply to parsePositionData. That method rebuilds positionList from
 * rows with available quantity and asks the quote server for their contracts. The quote reply in
 * messageHandler fills prices and profits and restores the highlighted row. Row clicks are passed
 * to a parent HeBinExerciseFragment.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtilQQ;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合行权持仓列表
 */
public class HeBinExercisePositionFragment extends BaseQueryFragment1 {
    private final static String logTag = HeBinExercisePositionFragment.class.getSimpleName();

    /**
     * Replaced with a new list on every parse. It holds only rows whose available quantity is
     * above zero, so list positions match adapter positions.
     */
    public List<OrderQueryInfo> positionList;
    /**
     * Row to keep highlighted across quote refreshes. A row counts as the same position only if
     * contract code, market and combination flag all match.
     */
    private OrderQueryInfo selectedInfo;
    /**
     * Set by newInstance for this instance only. The query triggers below run only when it is a
     * HeBinExerciseFragment.
     */
    private BaseFragment parentFragment;
    /**
     * Adapter position of the highlighted row, or -1 for none. It is reset on every parse and on
     * every quote reply before being worked out again.
     */
    private int selectedIndex = -1;

    /**
     * Reads the count "cn" and entries c1..cn from the "opt_组合行权持仓" section. Each entry yields a
     * column name and a numeric field key from fixed positions in its comma-separated value. With
     * a count of 0, no columns are built and filedKeys stays empty.
     */
    private void loadColumnConfig() {
        iniFile = app.getTradeCfg();
        int cnCount = iniFile.ReadInt("opt_组合行权持仓", "cn", 0);
        for (int i = 0; i < cnCount; i++) {
            String value = iniFile.ReadString("opt_组合行权持仓", "c" + (i + 1), "");
            String colName = STD.getValue(value, 1, ',');//列名
            int filedKey = STD.getValueInt(STD.getValue(value, 3, ','), 1, ':');//字段key
            L.i(logTag, "filedKey:" + filedKey);
            // The first entry is the contract-name column. It goes to headerView and
            // firstFieldKey, not filedKeys, so row cells hold only the other columns, each a
            // quarter of the screen wide.
            if (i != 0) {
                TextView control = new TextView(context);
                control.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                control.setGravity(Gravity.CENTER);
                control.setText(colName);
                control.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(control, getContext(), R.dimen.page_center_list_control_size);
                columnLayout.addView(control);

                // Any name containing "可用" matches, while the three keys below need an exact name.
                // If several names contain it, the last one wins.
                if (colName.contains("可用")) {
                    availableKey = filedKey;//可用数量
                }

                if (TextUtils.equals(colName, "浮动盈亏")) {
                    floatProfitKey = filedKey;//浮动盈亏
                }

                if (TextUtils.equals(colName, "行权盈亏")) {
                    exerciseProfitKey = filedKey;//行权盈亏
                }

                if(TextUtils.equals(colName, "成本价")) {
                    costPriceKey = filedKey;//成本价
                }

                // Order of filedKeys follows config order, which is the order values are copied
                // into each row's FiledList.
                filedKeys.add(filedKey);
            } else {
                //合约名称列名
                firstFieldKey = filedKey;
                headerView.setText(colName);
            }
        }
    }

    private void refreshList() {
        // Skips the adapter update once the fragment is detached from its activity.
        if (getActivity() == null) {
            return;
        }
        listAdapter.replaceAll(positionList);
    }

    @SuppressLint("HandlerLeak")
    private final MainHandler messageHandler = new MainHandler((BaseActivity) getActivity()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(logTag, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100: {
                    switch (msg.arg1) {
                        case 36:
                            try {
                                List<StockInfo> quotesList = (List<StockInfo>) msg.obj;
                                // Cleared first so the selection loop below can set it again only
                                // when a matching row is found.
                                selectedIndex = -1;
                                for (int i = 0; i < positionList.size(); i++) {
                                    OrderQueryInfo info = positionList.get(i);
                                    for (StockInfo quotesInfo : quotesList) {
                                        // Quotes are matched to rows by contract code alone, so a
                                        // code listed under several rows updates each of them.
                                        if (TextUtils.equals(quotesInfo.zqdm, info.hydm)) {
                                            //行权价为0时取最新价
                                            float jhPrice = info.xqPrice;
                                            // If the row's exercise price is 0, the latest price
                                            // converted with priceTimes is used instead. A failed
                                            // parse leaves it at 0.
                                            if (jhPrice == 0) {
                                                String jhPriceS = NumConverter.Int2Decimal(quotesInfo.zxj, quotesInfo.priceTimes, quotesInfo
                                                        .priceTimes);
                                                try {
                                                    jhPrice = Float.parseFloat(jhPriceS);
                                                } catch (Exception e) {
                                                }
                                            }
                                            info.xqj = NumConverter.Int2Decimal(quotesInfo.zxj, quotesInfo.priceTimes, quotesInfo.priceTimes);
                                            info.unit = quotesInfo.VOLUNIT;
                                            info.dqDate = String.valueOf(quotesInfo.dqDate);//update data from quotes info

                                            // Runs only when an exercise-profit column was
                                            // configured. A value already sent by the trade server
                                            // is kept; it is calculated only when empty.
                                            if (exerciseProfitKey != 0) {
                                                String xqyk = info.xqyk;
                                                if (TextUtils.isEmpty(xqyk)) {
                                                    //calculate exercise profit/loss when xqyk is empty
                                                    xqyk = calcExerciseProfit(info, jhPrice, (float) quotesInfo.titleNow, quotesInfo.VOLUNIT);
                                                }
                                                info.FiledList.put(exerciseProfitKey, xqyk);
                                            }

                                            String termStr = TradeUtilQQ.getPositionInfoNowPrice(quotesInfo);
                                            // Field 192 is written even without a configured
                                            // column.
                                            info.FiledList.put(192, termStr);//现价
                                            // Floating profit is recomputed only when either
                                            // profit setting is enabled. Otherwise the server's
                                            // column values stay.
                                            if ((app.mConfigInfo.isCalcPositionProfit() || app.mConfigInfo.isCalcTotalProfit())) {
                                                try {
                                                    double fyyk = 0;
                                                    double mairyEveryPrice = info.cjjPrice;//买入均价
                                                    // A zero or negative holding gives "0" directly.
                                                    if (info.hynum > 0) {
                                                        float mairkPosition = info.hynum;//持仓数量
                                                        double chicangPrice = NumberUtil.parseDouble(termStr);//现价
                                                        short unit = quotesInfo.VOLUNIT;//合约乘数
                                                        // Only direction 0 is computed; other directions
                                                        // keep fyyk at 0. Example: price 0.25, average 0.20,
                                                        // 10 contracts, multiplier 10000 gives 0.05*10*10000
                                                        // = 5000.
                                                        if (info.posType == 0) {//浮动盈亏 = (现价 - 买入均价) * 持仓数量 * 合约乘数
                                                            fyyk = (chicangPrice - mairyEveryPrice) * mairkPosition * unit;
                                                        }

                                                        info.fdyk = NumConverter.getDoubleValue2String(fyyk, 3);
                                                    } else {
                                                        info.fdyk = "0";
                                                    }
                                                    //浮动盈亏
                                                    if (pageType == 11) {
                                                        info.FiledList.put(floatProfitKey, DecimalFormatUtil.format2(NumberUtil.parseDouble(info.fdyk)));
                                                        info.FiledList.put(costPriceKey, DecimalFormatUtil.format5(NumberUtil.parseDouble(String.valueOf(info.cjjPrice))));
                                                    } else {
                                                        info.FiledList.put(floatProfitKey, DecimalFormatUtil.format3(NumberUtil.parseDouble(info.fdyk)));
                                                    }
                                                } catch (Exception e) {
                                                    L.e(e.getMessage());
                                                }
                                            }
                                        }
                                    }

                                    // A combination flag of -1 on either side never matches, so
                                    // such rows cannot stay highlighted after a refresh.
                                    if (selectedInfo != null && TextUtils.equals(selectedInfo.hydm, info.hydm) &&
                                            selectedInfo.market == info.market &&
                                            selectedInfo.bdFlag != -1 && info.bdFlag != -1 &&
                                            selectedInfo.bdFlag == info.bdFlag) {
                                        info.isSelected = true;
                                        selectedIndex = i;
                                    } else {
                                        info.isSelected = false;
                                    }
                                }

                                // The list object is unchanged here, so a data-change notice is
                                // enough to redraw the updated fields.
                                listAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                L.e(logTag, e.toString());
                            }
                            break;
                    }
                }
                break;
            }
        }
    };

    public void setSelectedInfo(OrderQueryInfo selectedInfo) {
        this.selectedInfo = selectedInfo;
    }

    @Override
    public void convert(BaseAdapterHelper helper, OrderQueryInfo info) {

    }

    @Override
    protected void onItemClick(int position) {
        super.onItemClick(position);
        // The parent is told first, then the highlight moves. Only the previous highlighted row is
        // cleared, not every row.
        OrderQueryInfo info = positionList.get(position);

        if (parentFragment instanceof HeBinExerciseFragment) {
            ((HeBinExerciseFragment) parentFragment).onPositionSelected(info);
        }
        info.isSelected = true;
        if (selectedIndex != -1 && selectedIndex != position) {
            positionList.get(selectedIndex).isSelected = false;
        }

        listAdapter.replaceAll(positionList);
        // Stored only after the old index has been used to clear the previous highlight.
        selectedIndex = position;
    }

    public void onInfoUpdated(OrderQueryInfo info) {

    }

    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        // Event type 8 triggers a new query only while the fragment is visible.
        if (!isHidden()) {
            switch (event.getType()) {
                case 8: {
                    queryPositions();
                }
                break;
            }
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        switch (event.getType()) {
            case 3: {
                if (event.getData() instanceof String) {
                    //disconnect QQ netty succeeded
                    if (TextUtils.equals("DisconnectQQSucceed", (String) event.getData())) {
                        // Requery after the connection drop only when logged in, visible, resumed
                        // and embedded in a HeBinExerciseFragment.
                        if (app.isTradeLogin && parentFragment instanceof HeBinExerciseFragment && !isHidden() && resumed) {
                            queryPositions();
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(logTag, "hidden:" + hidden);
        // Becoming visible again inside a HeBinExerciseFragment reloads the positions.
        if (!hidden) {
            if (parentFragment instanceof HeBinExerciseFragment) {
                queryPositions();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume queries only when a trade login exists, because queryPositions reads account
        // credentials.
        if (app.isTradeLogin && parentFragment instanceof HeBinExerciseFragment) {
            queryPositions();
        }
    }

    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 15:
                        switch (msg.arg2) {
                            case 16:
                                // Only what 100, arg1 15, arg2 16 carrying an MDBFNew is parsed;
                                // other replies go only to the base class.
                                if (msg.obj instanceof MDBFNew) {
                                    MDBFNew filedInfos = (MDBFNew) msg.obj;
                                    parsePositionData(filedInfos);
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Rebuilds the list one record at a time. Each configured column is copied into FiledList, and
     * fixed field numbers fill the typed fields used for quotes, profit and selection.
     */
    private void parsePositionData(MDBFNew filedInfos) {
        if (getActivity() == null) {
            return;
        }
        positionList = new ArrayList<>();
        selectedIndex = -1;
        List<StockInfo> request36StockList = new ArrayList<>();

        int rows = filedInfos.getRecordCount();
        for (int i = 0; i < rows; i++) {
            filedInfos.moveToRow(i);
            OrderQueryInfo positionInfo = new OrderQueryInfo();

            // Keeps only configured columns in the row's field map, with values trimmed.
            positionInfo.FiledList.clear();
            for (int key : filedKeys) {
                positionInfo.FiledList.put(key, filedInfos.getString(key).trim());
            }

            positionInfo.kysl = filedInfos.getString(212);//可用数量
            positionInfo.fdyk = filedInfos.getString(198);//浮动盈亏
            positionInfo.hyName = filedInfos.getString(firstFieldKey).trim();//合约名称
            // If no exercise-profit column was configured, the key is still 0 and this reads field
            // 0.
            positionInfo.xqyk = filedInfos.getString(exerciseProfitKey);//行权盈亏
            positionInfo.hydm = filedInfos.getString(736);//合约代码
            positionInfo.hyType = filedInfos.getString(1704);//合约属性
            positionInfo.hyTypeName = filedInfos.getString(1705);//合约属性名称
            positionInfo.posType = filedInfos.getInt(1032);//买卖方向
            positionInfo.gdzh = filedInfos.getString(190);//股东账号
            positionInfo.market = filedInfos.getInt(22);//合约市场
            positionInfo.xqdate = filedInfos.getString(1712);//行权日
            positionInfo.bdFlag = filedInfos.getInt(1751);//组合标识
            positionInfo.bdname = filedInfos.getString(1754);//组合标识名称
            // The raw exercise-price text is kept in wtPrice and its parsed value in xqPrice.
            positionInfo.xqPrice = NumberUtil.parseFloat(positionInfo.wtPrice = filedInfos.getString(1801));//行权价
            String cjjPriceS = filedInfos.getString(263);//成本价
            // Cost price comes from field 263, or from 285 when 263 is empty.
            if (TextUtils.isEmpty(cjjPriceS)) {
                cjjPriceS = filedInfos.getString(285);
            }

            positionInfo.cjjPrice = NumberUtil.parseFloat(cjjPriceS);
            try {
                //持仓数量
                positionInfo.hynum = filedInfos.getInt(287);
                if (positionInfo.hynum == 0) {
                    positionInfo.hynum = filedInfos.getInt(212);
                }
                if (positionInfo.hynum == 0) {
                    positionInfo.hynum = filedInfos.getInt(210);
                }
            } catch (Exception e1) {
                String hynumStr = filedInfos.getString(287);
                try {
                    positionInfo.hynum = Float.parseFloat(hynumStr);
                } catch (Exception e) {
                    positionInfo.hynum = 0;
                }
            }
            // Rows without available quantity are dropped and not quoted. For example, kysl "0"
            // leaves the row out.
            if (NumberUtil.parseDouble(positionInfo.kysl) > 0) {
                positionList.add(positionInfo);
                StockInfo request36Item = new StockInfo();
                request36Item.zqdm = positionInfo.hydm;
                // Quote market code is 18 for contract market 1 and 19 for every other value.
                request36Item.market = (byte) ((positionInfo.market == 1) ? 18 : 19);
                request36StockList.add(request36Item);
            }
        }

        // The list is shown before quotes come back, so prices and profits show the trade values
        // until messageHandler fills them.
        refreshList();

        // No quote request is sent when no row was kept.
        if (!request36StockList.isEmpty()) {
            requestQuotes(request36StockList);
        }
    }

    private void requestQuotes(List<StockInfo> request36StockList) {
        ArrayList<Integer> filedList = new ArrayList<>();
        ToolUtil.setRequest36FiledList(filedList);

        if (app != null && app.mHqNet != null) {
            // Points the shared quote connection's handler at this fragment, so reply 36 goes to
            // messageHandler here.
            app.mHqNet.setHandler(messageHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet, request36StockList, filedList, 0);
        }
    }

    public static HeBinExercisePositionFragment newInstance(BaseFragment fragment) {
        HeBinExercisePositionFragment fragment1 = new HeBinExercisePositionFragment();
        // The parent reference is what enables the click forwarding and the query triggers.
        fragment1.parentFragment = fragment;
        return fragment1;
    }

    @Override
    public void initView() {
        super.initView();
        // Runs after the base view setup, because columns are added to columnLayout and headerView
        // there. Keys must be loaded before any reply is parsed.
        loadColumnConfig();
    }

    /**
     * Builds the request from the option account's fund account and password. Nothing is sent when
     * the trade connection is null, so the list keeps its previous contents.
     */
    public void queryPositions() {
        TradeBaseBean base = new TradeBaseBean();
        base.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        base.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            //query positions
            app.mTradeqqNet.sendTradeRequest16_15(base);
        }
    }
}
