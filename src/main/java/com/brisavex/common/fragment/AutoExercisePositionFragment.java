/*
 * Shows the option positions used for automatic exercise, pushes the selected one to the host
 * fragment, and fills in profit columns from live quotes. initView reads the column layout from
 * the trade config, then requestPositions sends a position query over the options trade
 * connection. handleResponse passes the reply to parsePositionData, which rebuilds positionList,
 * selects the first row and asks for quotes on any rows whose exercise profit came back empty. The
 * quote replies arrive in quoteHandler, which writes the computed values into each row's FiledList
 * and refreshes the list.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.BaseQueryFragment1;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.ToolUtil;
import com.sellalia.utils.TradeUtilQQ;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 自动行权持仓明细fragment
 * 注册行情监听
 * 请求持仓数据
 */
public class AutoExercisePositionFragment extends BaseQueryFragment1 {

    private static final String logTag = AutoExercisePositionFragment.class.getSimpleName();

    /**
     * Replaced with a new list on every position reply and shared by the quote handler, row clicks
     * and clearSelection.
     */
    public List<OrderQueryInfo> positionList;

    /**
     * The host is static, so every instance uses whichever host the most recent newInstance call
     * stored. Only hosts of type AutoExerciseFragment or AutoExerciseMSFragment receive callbacks.
     */
    private static BaseFragment hostFragment;

    /**
     * Index into positionList of the highlighted row, or -1 when no row is selected.
     */
    private int selectedIndex = -1;
    private final OrderQueryInfo lastSelectedInfo = null;

    /**
     * Receives quote replies, because requestQuotes points the quote connection at this handler.
     * onEvent also feeds it. Only messages with what 100 and arg1 36 are handled.
     */
    @SuppressLint("HandlerLeak")
    private final MainHandler quoteHandler = new MainHandler(getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            L.i(logTag, "行情--->what:" + msg.what + " arg1:" + msg.arg1);

            if (msg.what == 100) {
                switch (msg.arg1) {
                    case 36:
                        try {
                            List<StockInfo> stockList = (List<StockInfo>) msg.obj;
                            StockInfo nowStockInfo;
                            // Each position is compared with every returned quote by code (zqdm
                            // against hydm), so a position with no matching quote keeps its
                            // previous values.
                            for (OrderQueryInfo info : positionList) {
                                for (StockInfo stockInfo : stockList) {
                                    if (TextUtils.equals(stockInfo.zqdm, info.hydm)) {
                                        nowStockInfo = stockInfo;
                                        float nowPrice = info.xqPrice;
                                        // When the row carries no xqPrice, zxj is scaled by
                                        // priceTimes into a decimal string and used instead. If
                                        // parsing fails, the price stays 0.
                                        if (nowPrice == 0) {
                                            String s = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                            try {
                                                nowPrice = Float.parseFloat(s);
                                            } catch (Exception ignore) {
                                            }
                                        }
                                        // The exercise profit column is only written when the
                                        // config has a "行权盈亏" column. The server value xqyk is
                                        // kept when present and is only computed when it is empty.
                                        if (exerciseProfitKey != 0) {
                                            String nowEarn = TextUtils.isEmpty(info.xqyk) ? calcExerciseProfit(info, nowPrice, (float) nowStockInfo.titleNow, nowStockInfo.VOLUNIT.shortValue()) : info.xqyk;
                                            info.FiledList.put(exerciseProfitKey, nowEarn);
                                        }
                                        // Floating profit is recomputed only when the config
                                        // enables position or total profit calculation.
                                        if (app.mConfigInfo.isCalcPositionProfit() || app.mConfigInfo.isCalcTotalProfit()) {
                                            String nowPrice1 = TradeUtilQQ.getPositionInfoNowPrice(nowStockInfo);
                                            double fdyk = 0;
                                            try {
                                                if (info.hynum > 0) {
                                                    float amount = info.hynum;
                                                    double nowPriceD = NumberUtil.parseDouble(nowPrice1);
                                                    double chengBenJia = info.cjjPrice;
                                                    short multiplier = nowStockInfo.VOLUNIT;
                                                    // Only positions with posType 0 get a computed
                                                    // value; any other posType keeps fdyk at 0. Example:
                                                    // price 0.25, cost 0.20, hynum 3, VOLUNIT 10000
                                                    // gives 0.05 × 3 × 10000 = 1500.
                                                    if (info.posType == 0) {
                                                        fdyk = (nowPriceD - chengBenJia) * amount * multiplier;
                                                    }
                                                    info.fdyk = NumConverter.getDoubleValue2String(fdyk, 3);
                                                } else {
                                                    info.fdyk = "0";
                                                }
                                                //查询类型为11时保留2位小数，否则保留3位小数
                                                if (pageType == 11) {
                                                    info.FiledList.put(floatProfitKey, DecimalFormatUtil.format2(NumberUtil.parseDouble(info.fdyk)));
                                                } else {
                                                    info.FiledList.put(floatProfitKey, DecimalFormatUtil.format3(NumberUtil.parseDouble(info.fdyk)));
                                                }
                                            } catch (Exception e) {
                                                L.e(e.getMessage());
                                            }
                                        }
                                    }
                                }
                            }
                            // Refreshes once after all positions are updated, not once per match.
                            // Any exception skips the whole refresh.
                            listAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            L.e(logTag, e.toString());
                        }
                        break;
                }
            }
        }
    };


    @Override
    public void initView() {
        super.initView();
        // Columns must be read first, because parsePositionData uses firstFieldKey, filedKeys and
        // the profit keys they set.
        initColumns();
        requestPositions();
    }

    @Override
    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {

    }

    public static AutoExercisePositionFragment newInstance(BaseFragment fragment) {
        hostFragment = fragment;
        return new AutoExercisePositionFragment();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(logTag, "hidden:" + hidden);
        // Refreshes the positions each time the page becomes visible under a supported host.
        if (!hidden && ((hostFragment instanceof AutoExerciseFragment || hostFragment instanceof AutoExerciseMSFragment)))
            requestPositions();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Calls the quote handler directly on the main thread, so event-delivered quotes follow
        // the same path as handler messages.
        if (quoteHandler != null && event.getMessage() != null) {
            quoteHandler.handleMessage(event.getMessage());
        }
    }

    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        if (msg.what == 100) {
            // With arg1 8 and arg2 0x10, the reply is a position result for this list. With arg1
            // 21, the MDBF result is handed to the host, which handles it according to its type.
            if (msg.arg1 == 8 && msg.arg2 == 0x10) {
                if (msg.obj instanceof MDBFNew)
                    parsePositionData((MDBFNew) msg.obj);
            } else if (msg.arg1 == 21 && msg.obj instanceof MDBF) {
                if (hostFragment instanceof AutoExerciseFragment)
                    ((AutoExerciseFragment) hostFragment).handleQueryResult((MDBF) msg.obj);
                if (hostFragment instanceof AutoExerciseMSFragment)
                    ((AutoExerciseMSFragment) hostFragment).showAutoRightRisk((MDBF) msg.obj);
            }

        }
    }

    private void parsePositionData(MDBFNew dbfnew) {
        if (getActivity() == null) {
            return;
        }

        // Every reply discards the old list and selection, so the previous highlight is not
        // carried over.
        selectedIndex = -1;
        positionList = new ArrayList<>();
        List<StockInfo> lstReqInfo = new ArrayList<>();

        int rows = dbfnew.getRecordCount();
        for (int i = 0; i < rows; i++) {
            dbfnew.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = dbfnew.getString(firstFieldKey).trim();
            info.FiledList.clear();
            // Stores the trimmed value for each configured column except the first, whose value
            // becomes hyName.
            for (int token : filedKeys) {
                info.FiledList.put(token, dbfnew.getString(token).trim());
            }
            info.kysl = dbfnew.getString(availableKey);
            info.fdyk = dbfnew.getString(floatProfitKey);
            info.xqyk = dbfnew.getString(exerciseProfitKey);
            info.hydm = dbfnew.getString(736);
            info.wtPrice = dbfnew.getString(1801);

            info.gdzh = dbfnew.getString(190);
            info.market = dbfnew.getInt(22);
            info.hyType = dbfnew.getString(1704);
            info.hyTypeName = dbfnew.getString(1705);
            info.posType = dbfnew.getInt(1032);
            info.wtPrice = dbfnew.getString(1801);
            // If wtPrice does not parse, xqPrice keeps its default, and the quote handler then
            // falls back to the latest quote price.
            try {
                info.xqPrice = Float.parseFloat(info.wtPrice);
            } catch (Exception e) {
                L.e(e.getMessage());
            }

            // The cost price comes from field 263, falling back to field 285 when that is empty.
            // If neither parses, cjjPrice keeps its default.
            String chengBenJia = dbfnew.getString(263);
            try {
                if (TextUtils.isEmpty(chengBenJia))
                    chengBenJia = dbfnew.getString(285);
                info.cjjPrice = Float.parseFloat(chengBenJia);
            } catch (Exception e) {
                L.e(e.getMessage());
            }

            // The quantity is read as an int first. If that throws, the string is parsed as a
            // float, and if that also fails it is set to 0.
            try {
                info.hynum = dbfnew.getInt(287);
            } catch (Exception e) {
                String number = dbfnew.getString(287);
                try {
                    info.hynum = Float.parseFloat(number);
                } catch (Exception e1) {
                    info.hynum = 0;
                }
            }
            if (lastSelectedInfo != null && TextUtils.equals(lastSelectedInfo.hydm, info.hydm) &&
                    (lastSelectedInfo.market == info.market)) {
                info.isSelected = true;
                selectedIndex = i;
            }
            positionList.add(info);
            //行权盈亏为空时，需要添加行情请求，才能算出来盈亏
            if (TextUtils.isEmpty(info.xqyk)) {
                StockInfo stcinfo = new StockInfo();
                stcinfo.zqdm = info.hydm;
                // Market 1 maps to quote market 18; every other value maps to 19.
                stcinfo.market = (byte) (info.market == 1 ? 18 : 19);
                lstReqInfo.add(stcinfo);
            }
        }

        selectFirstPosition();

        if (lstReqInfo.size() > 0)
            requestQuotes(lstReqInfo);
    }

    /**
     * Sends the first position to the host as Gson JSON and highlights it. The adapter is
     * refreshed even when the list is empty, so stale rows disappear.
     */
    private void selectFirstPosition() {
        if (getActivity() == null) {
            return;
        }
        if (positionList.size() > 0) {
            if (hostFragment instanceof AutoExerciseFragment)
                ((AutoExerciseFragment) hostFragment).applyOrderInfoJson(new Gson().toJson(positionList.get(0)));
            if (hostFragment instanceof AutoExerciseMSFragment)
                ((AutoExerciseMSFragment) hostFragment).fillFromJson(new Gson().toJson(positionList.get(0)));
            positionList.get(0).isSelected = true;
            selectedIndex = 0;
        }
        listAdapter.replaceAll(positionList);
    }

    @Override
    protected void onItemClick(int i) {
        super.onItemClick(i);

        // Tapping the already selected row does nothing. This return also keeps the flag clearing
        // below from unsetting the row that was just set.
        if (selectedIndex == i)
            return;

        OrderQueryInfo orderQueryInfo = positionList.get(i);

        if (hostFragment instanceof AutoExerciseFragment)
            ((AutoExerciseFragment) hostFragment).applyOrderInfoJson(new Gson().toJson(orderQueryInfo));
        if (hostFragment instanceof AutoExerciseMSFragment)
            ((AutoExerciseMSFragment) hostFragment).fillFromJson(new Gson().toJson(orderQueryInfo));
        orderQueryInfo.isSelected = true;
        if (selectedIndex != -1)
            positionList.get(selectedIndex).isSelected = false;
        listAdapter.replaceAll(positionList);
        selectedIndex = i;
    }

    /**
     * A multi event of type 8 reloads the positions, but only while this page is visible.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (!isHidden() && event.getType() == 8) {
            requestPositions();
        }
    }

    /**
     * Column entries c1..cn under section "opt_协议行权持仓" are read. From each entry, the name comes
     * from the first comma part and the field key from the third. The first column only supplies
     * the fixed header and firstFieldKey. Every other column gets a header a quarter of the screen
     * wide (a 1080-pixel screen gives 270) and its key is added to filedKeys.
     */
    private void initColumns() {
        iniFile = app.getTradeCfg();
        int count = iniFile.ReadInt("opt_协议行权持仓", "cn", 0);
        for (int i = 0; i < count; i++) {
            String cn = "c" + (i + 1);
            String colParams = iniFile.ReadString("opt_协议行权持仓", cn, "");
            String colName = STD.getValue(colParams, 1, ',');

            String field = STD.getValue(colParams, 3, ',');
            int filedKey = STD.getValueInt(field, 1, ':');
            L.i(logTag, "filedKey:" + filedKey);
            if (i == 0) {
                firstFieldKey = filedKey;
                headerView.setText(colName);
                continue;
            }

            TextView titleText = new TextView(context);
            titleText.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
            titleText.setGravity(Gravity.CENTER);
            titleText.setText(colName);
            titleText.setTextColor(getResources().getColor(R.color.text_gray));
            titleText.setTextSize(14);
            columnLayout.addView(titleText);

            // Special columns are recognised by their display name. If a name is absent, its key
            // keeps its existing value.
            if (TextUtils.equals(colName, "可用数量"))
                availableKey = filedKey;
            if (TextUtils.equals(colName, "浮动盈亏"))
                floatProfitKey = filedKey;
            if (TextUtils.equals(colName, "行权盈亏"))
                exerciseProfitKey = filedKey;
            filedKeys.add(filedKey);
        }
    }

    //请求行权持仓
    public void requestPositions() {
        // flag 2 and the options account credentials form the position query. Routing replies to
        // mainHandler is what leads them to handleResponse.
        TradePosition info = new TradePosition();
        info.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        info.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        info.flag = 2;

        // With no options trade connection, nothing is sent and the list stays as it was.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendPositionQuery(info);
        }
    }

    /**
     * Unhighlights the current row and resets the index, so the next tap on any row, including the
     * same one, is handled again.
     */
    public void clearSelection() {
        if (selectedIndex >= 0)
            positionList.get(selectedIndex).isSelected = false;
        listAdapter.replaceAll(positionList);
        selectedIndex = -1;
    }

    //根据持仓查询到的合约信息，请求它们的行情
    private void requestQuotes(List<StockInfo> stockInfo) {
        // The list of fields to request is filled by ToolUtil before sending. Replies go to
        // quoteHandler because the quote connection's handler is switched to it here.
        ArrayList<Integer> items = new ArrayList<>();
        ToolUtil.setRequest36FiledList(items);
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(quoteHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet, stockInfo, items, 0);
        }
    }
}
