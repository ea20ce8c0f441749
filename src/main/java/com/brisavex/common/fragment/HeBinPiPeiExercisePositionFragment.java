/*
 * Lists the held option contracts that can be paired with a chosen exercise contract for combined
 * exercise, and hands the row the user picks to the exercise screen. queryPosition sends a trade
 * query whose reply reaches handleResponse and then handleQueryResult, which keeps rows with a
 * positive kysl in positionList and requests quotes for them. The quote handler fills price, unit,
 * expiry and profit into those same objects, then filterMatchedPairs compares them with
 * selectedInfo to build matchedList and restores the highlight from pendingInfo. notifyListChanged
 * pushes matchedList to the adapter, and onItemClick moves the highlight and forwards the row.
 * Queries start on resume, on becoming visible, on multi-event type 8 and on the disconnect event.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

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
 * 组合行权-持仓合约
 */
public class HeBinPiPeiExercisePositionFragment extends BaseQueryFragment1 {
    /**
     * Set by newInstance for this instance only.
     */
    private BaseFragment exerciseFragment;
    private static final String TAG = HeBinPiPeiExercisePositionFragment.class.getSimpleName();
    /**
     * Rows currently shown; selectedIndex indexes into it. It is replaced wholesale by
     * filterMatchedPairs, or emptied when no position has a positive kysl.
     */
    public List<OrderQueryInfo> matchedList;
    /**
     * Rows with a positive kysl from the latest query; the quote handler enriches these objects in
     * place before filtering reads them.
     */
    public List<OrderQueryInfo> positionList;
    /**
     * 选中的行权合约
     */
    private OrderQueryInfo selectedInfo;
    /**
     * 组合行权的选中合约
     */
    private OrderQueryInfo pendingInfo;
    /**
     * 选中合约在列表中的位置
     */
    private int selectedIndex = -1;
    /**
     * 界面Intent传递过来的选中项
     */
    private OrderQueryInfo initialSelectItem = null;

    @Override
    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {

    }

    /**
     * Tapping the row that is already highlighted returns at once, so the exercise screen is not
     * sent the same pair again. Otherwise the new row is flagged, the old one is unflagged, and
     * the adapter is refilled. Example: selectedIndex 2, tap 0, so row 0 becomes true, row 2
     * false, and selectedIndex becomes 0.
     */
    @Override
    protected void onItemClick(int index) {
        super.onItemClick(index);
        if (selectedIndex == index) {
            return;
        }
        // The index is read against matchedList, which is what both this method and
        // notifyListChanged hand to the adapter.
        OrderQueryInfo info = matchedList.get(index);
        if (exerciseFragment instanceof HeBinExerciseFragment) {
            //赋值到行权界面
            ((HeBinExerciseFragment) exerciseFragment).setCombinationInfo(info);
        }
        //设置高亮显示
        info.isSelected = true;
        //设置原高亮的状态
        if (selectedIndex != -1) {
            OrderQueryInfo prevInfo = matchedList.get(selectedIndex);
            prevInfo.isSelected = false;
        }
        //刷新列表
        listAdapter.replaceAll(matchedList);
        selectedIndex = index;
    }

    /**
     * Only type 8 re-queries, and only while this fragment is visible; unlike the other triggers
     * it does not check the exercise fragment's type.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        //刷新合约
        if (!isHidden()) {
            switch (event.getType()) {
                //组合行权查询持仓
                case 8:
                    queryPosition();
                    break;
            }
        }
    }

    /**
     * Reads the column count "cn" and each "c1".."cN" entry from the trade config section. In each
     * comma-separated entry, position 1 is the header text and position 3 is a colon-separated
     * spec whose position-1 part is the numeric field key.
     */
    private void initColumns() {
        iniFile = app.getTradeCfg();
        String cfgName = "opt_组合行权持仓";
        int columnCount = iniFile.ReadInt(cfgName, "cn", 0);
        //动态添加列
        for (int i = 0; i < columnCount; i++) {
            String columnSet = iniFile.ReadString(cfgName, "c" + (i + 1), "");
            String columnName = STD.getValue(columnSet, 1, ',');
            String columnFieldKey = STD.getValue(columnSet, 3, ',');
            int filedKey = STD.getValueInt(columnFieldKey, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            //第一列只设置表头名字
            if (i != 0) {
                TextView tvColumn = new TextView(context);
                tvColumn.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                tvColumn.setGravity(Gravity.CENTER);
                tvColumn.setText(columnName);
                tvColumn.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(tvColumn, context, com.sellalia.R.dimen.page_center_list_control_size);
                columnLayout.addView(tvColumn);
                if (columnName.contains("可用")) {
                    availableKey = filedKey;
                }
                if (TextUtils.equals(columnName, "浮动盈亏")) {
                    floatProfitKey = filedKey;
                }
                if (TextUtils.equals(columnName, "行权盈亏")) {
                    exerciseProfitKey = filedKey;
                }
                filedKeys.add(filedKey);
            } else {
                firstFieldKey = filedKey;
                headerView.setText(columnName);
            }
        }
    }

    /**
     * Columns are built here, before any query, because handleQueryResult needs filedKeys,
     * firstFieldKey and exerciseProfitKey. The "select_item" extra is kept and re-sent by
     * notifyListChanged.
     */
    @Override
    public void initView() {
        super.initView();
        initColumns();
        //获取界面Intent
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            initialSelectItem = (OrderQueryInfo) intent.getSerializableExtra("select_item");
        }
    }

    /**
     * Re-queries on becoming visible, but only when the linked fragment is a
     * HeBinExerciseFragment.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.i(TAG, "hidden:" + hidden);
        //刷新合约
        if (!hidden) {
            if (exerciseFragment instanceof HeBinExerciseFragment) {
                //查询持仓
                queryPosition();
            }
        }
    }

    /**
     * The linked fragment receives the chosen pair. The resume, un-hide and disconnect paths query
     * only when it is a HeBinExerciseFragment.
     */
    public static HeBinPiPeiExercisePositionFragment newInstance(BaseFragment fragment) {
        HeBinPiPeiExercisePositionFragment matchFragment = new HeBinPiPeiExercisePositionFragment();
        matchFragment.exerciseFragment = fragment;
        return matchFragment;
    }


    /**
     * Only stored; it takes effect the next time quotes arrive and filterMatchedPairs runs.
     */
    public void setSelectedInfo(OrderQueryInfo selectedInfo) {
        this.selectedInfo = selectedInfo;
    }

    /**
     * Read only by filterMatchedPairs, to decide which matched row starts highlighted.
     */
    public void setPendingInfo(OrderQueryInfo optCombInfo) {
        this.pendingInfo = optCombInfo;
    }

    /**
     * Only what 100 with arg2 16 and arg1 15 carrying an MDBFNew is parsed; every other message
     * stops after the base handling.
     */
    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        //持仓查询
        if (msg.what == 100) {
            switch (msg.arg2) {
                case 16:
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew mBfn = (MDBFNew) msg.obj;
                        switch (msg.arg1) {
                            case 15:
                                handleQueryResult(mBfn);
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 解析持仓查询结果，并请求可用持仓的行情
     *
     * @param mBfn 持仓查询结果
     */
    private void handleQueryResult(MDBFNew mBfn) {
        // A reply arriving after the fragment has detached is dropped.
        if (getActivity() == null) {
            return;
        }
        // Replaced on each reply, so positions from earlier queries do not carry over.
        positionList = new ArrayList<>();
        List<StockInfo> contrList = new ArrayList<>();
        int count = mBfn.getRecordCount();
        for (int i = 0; i < count; i++) {
            mBfn.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            // The display map is refilled from the configured column keys, with each value
            // trimmed.
            info.FiledList.clear();
            for (Integer key : filedKeys) {
                int fieldKey = key;
                info.FiledList.put(fieldKey, mBfn.getString(fieldKey).trim());
            }
            info.kysl = mBfn.getString(212);
            info.fdyk = mBfn.getString(198);
            info.hyName = mBfn.getString(firstFieldKey).trim();
            // Read straight from the configured profit column; when it is empty, the quote handler
            // computes the value instead.
            info.xqyk = mBfn.getString(exerciseProfitKey);
            info.hydm = mBfn.getString(736);
            info.hyType = mBfn.getString(1704);
            info.hyTypeName = mBfn.getString(1705);
            info.posType = mBfn.getInt(1032);
            info.gdzh = mBfn.getString(190);
            info.market = mBfn.getInt(22);
            info.xqdate = mBfn.getString(1712);
            info.bdFlag = mBfn.getInt(1751);
            info.bdname = mBfn.getString(1754);
            info.wtPrice = mBfn.getString(1801);
            // A zero here, including from an unparsable wtPrice, makes the quote handler fall back
            // to the latest price.
            info.xqPrice = NumberUtil.parseFloat(info.wtPrice);
            // When the first cost field is empty, the second one is used.
            String costPrice = mBfn.getString(263);
            if (TextUtils.isEmpty(costPrice)) {
                costPrice = mBfn.getString(285);
            }
            info.cjjPrice = NumberUtil.parseFloat(costPrice);
            // Takes the first non-zero of three int fields in order; for example 287→0 and 212→5
            // gives 5. If getInt throws, field 287 is parsed as a float, and 0 is used when that
            // fails too.
            try {
                info.hynum = mBfn.getInt(287);
                if (info.hynum == 0f) {
                    info.hynum = mBfn.getInt(212);
                }
                if (info.hynum == 0f) {
                    info.hynum = mBfn.getInt(210);
                }
            } catch (Exception e) {
                String num = mBfn.getString(287);
                try {
                    info.hynum = Float.parseFloat(num);
                } catch (Exception e1) {
                    info.hynum = 0f;
                }
            }
            //只保留可用数量大于0的持仓
            if (NumberUtil.parseDouble(info.kysl) > 0.0) {
                positionList.add(info);
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = info.hydm;
                // Market 1 maps to quote market 18; any other value maps to 19.
                stockInfo.market = (byte) (info.market == 1 ? 18 : 19);
                contrList.add(stockInfo);
            }
        }
        // With no qualifying positions, no quotes are requested, and the list and selection are
        // cleared at once. Otherwise the list only updates after the quotes reply.
        if (!contrList.isEmpty()) {
            requestQuotes(contrList);
        } else {
            matchedList = new ArrayList<>();
            selectedIndex = -1;
            notifyListChanged();
        }
    }

    /**
     * 对持仓筛选符合条件的进行列表展示
     *
     * @param selectedInfo 选中的行权合约
     * @param positionList 持仓列表
     */
    private void filterMatchedPairs(OrderQueryInfo selectedInfo, List<OrderQueryInfo> positionList) {
        // When the selected contract or the positions are missing, it returns early and leaves
        // matchedList and the adapter as they were.
        List<OrderQueryInfo> tempList = new ArrayList<>();
        if (selectedInfo == null || positionList == null || positionList.size() == 0) {
            return;
        }
        for (OrderQueryInfo position : positionList) {
            String selectedHyname = "";
            String positionHyname = "";
            int selectedMarket = -1;
            int positionMarket = -1;
            // The text before the first "购" or "沽" is used as the underlying name, so "ABC购..."
            // gives "ABC". A name with neither leaves the prefix empty, and that position is
            // skipped.
            if (!StringUtils.isEmpty(selectedInfo.hyName) && !StringUtils.isEmpty(position.hyName)) {
                if (selectedInfo.hyName.contains("购")) {
                    int index = selectedInfo.hyName.indexOf("购");
                    selectedMarket = selectedInfo.market;
                    selectedHyname = selectedInfo.hyName.substring(0, index);
                } else if (selectedInfo.hyName.contains("沽")) {
                    int index = selectedInfo.hyName.indexOf("沽");
                    selectedMarket = selectedInfo.market;
                    selectedHyname = selectedInfo.hyName.substring(0, index);
                }
                if (position.hyName.contains("购")) {
                    int index = position.hyName.indexOf("购");
                    positionMarket = position.market;
                    positionHyname = position.hyName.substring(0, index);
                } else if (position.hyName.contains("沽")) {
                    int index = position.hyName.indexOf("沽");
                    positionMarket = position.market;
                    positionHyname = position.hyName.substring(0, index);
                }
                //标的名称
                if (StringUtils.isEmpty(selectedHyname)
                        || StringUtils.isEmpty(positionHyname)
                        || !TextUtils.equals(selectedHyname, positionHyname)) {
                    continue;
                }
                //必须是同一个交易所才做组合
                if (selectedMarket == -1 || positionMarket == -1 || selectedMarket != positionMarket) {
                    continue;
                }
                //合约类型不一致
                if (StringUtils.isEmpty(selectedInfo.hyType)
                        || StringUtils.isEmpty(position.hyType)
                        || TextUtils.equals(selectedInfo.hyType, position.hyType)) {
                    continue;
                }
                //合约单位一致
                if (selectedInfo.unit != position.unit) {
                    continue;
                }
                //到期日期
                if (StringUtils.isEmpty(selectedInfo.dqDate)
                        || StringUtils.isEmpty(position.dqDate)
                        || !TextUtils.equals(selectedInfo.dqDate, position.dqDate)) {
                    continue;
                }
                //行权价格
                if (StringUtils.isEmpty(selectedInfo.xqj) || StringUtils.isEmpty(position.xqj)) {
                    continue;
                }
                // A non-numeric xqj throws here. The only caller runs inside the quote handler's
                // try, which logs it, so matchedList stays unchanged.
                double selectedXqj = Double.parseDouble(selectedInfo.xqj);
                double positionXqj = Double.parseDouble(position.xqj);
                // Only P-versus-C and C-versus-P pairs are kept, and the call strike must be
                // strictly below the put strike. Example: selected P 3.0 with position C 2.8 is
                // kept; selected C 3.0 with position P 2.8 is dropped. Other differing hyType
                // values are skipped.
                if (TextUtils.equals(selectedInfo.hyType, "P") && TextUtils.equals(position.hyType, "C")) {
                    //<看涨行权价格>＜<看跌行权价格>
                    if (selectedXqj > positionXqj) {
                        tempList.add(position);
                    }
                }else if(TextUtils.equals(selectedInfo.hyType, "C") && TextUtils.equals(position.hyType, "P")){
                    if (selectedXqj < positionXqj) {
                        tempList.add(position);
                    }
                }
            }
        }
        // The previous highlight index is discarded because the row order may have changed.
        matchedList = tempList;
        //选中位置
        selectedIndex = -1;
        //选中的行权合约与持仓中相同的合约
        for (int i = 0; i < matchedList.size(); i++) {
            OrderQueryInfo optCombInfo = matchedList.get(i);
            if (pendingInfo != null && TextUtils.equals(pendingInfo.hydm, optCombInfo.hydm)
                    && pendingInfo.market == optCombInfo.market
                    && pendingInfo.bdFlag != -1 && optCombInfo.bdFlag != -1
                    && pendingInfo.bdFlag == optCombInfo.bdFlag) {
                optCombInfo.isSelected = true;
                selectedIndex = i;
            } else {
                optCombInfo.isSelected = false;
            }
        }
        notifyListChanged();
    }

    /**
     * 通知列表更新
     */
    private void notifyListChanged() {
        // Both callers assign matchedList before calling, so it is non-null here.
        if (getActivity() == null) {
            return;
        }
        // Whenever the list is non-empty, the intent's item is sent to the exercise screen again,
        // not the highlighted row.
        if (!matchedList.isEmpty()) {
            if (exerciseFragment instanceof HeBinExerciseFragment) {
                //赋值到行权界面
                if (initialSelectItem != null) {
                    ((HeBinExerciseFragment) exerciseFragment).setCombinationInfo(initialSelectItem);
                }
            }
        }
        listAdapter.replaceAll(matchedList);
    }

    /**
     * Handles quote replies with what 100 and arg1 36. Each position is matched to a quote by
     * code, its fields are filled, and then the whole list is filtered again.
     */
    @SuppressLint("HandlerLeak")
    private MainHandler handler = new MainHandler((BaseActivity) getActivity()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG, "行情--->what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.what == 100) {
                if (msg.arg1 == 36) {
                    try {
                        List<StockInfo> stocks = (List<StockInfo>) msg.obj;
                        for (OrderQueryInfo info : positionList) {
                            for (StockInfo stockInfo : stocks) {
                                if (TextUtils.equals(stockInfo.zqdm, info.hydm)) {
                                    float wtPrice = info.xqPrice;
                                    //价格为0时取最新价
                                    if (wtPrice == 0f) {
                                        // Scales the integer latest price zxj by priceTimes to get
                                        // decimal text; this is used only when the position's own
                                        // price is zero.
                                        String price = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                        try {
                                            wtPrice = Float.parseFloat(price);
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                    // xqj is filled from the same scaled zxj value;
                                    // filterMatchedPairs compares strikes using this value.
                                    info.xqj = NumConverter.Int2Decimal(stockInfo.zxj, stockInfo.priceTimes, stockInfo.priceTimes);
                                    info.unit = stockInfo.VOLUNIT.shortValue();
                                    info.dqDate = String.valueOf(stockInfo.dqDate);
                                    // A profit value from the query is kept; otherwise
                                    // calcExerciseProfit computes one from the chosen price,
                                    // titleNow and the volume unit.
                                    String exerciseProfit = TextUtils.isEmpty(info.xqyk) ?
                                            calcExerciseProfit(info, wtPrice, (float) stockInfo.titleNow, stockInfo.VOLUNIT.shortValue()) :
                                            info.xqyk;
                                    info.FiledList.put(exerciseProfitKey, exerciseProfit);
                                    //填充最新价
                                    info.FiledList.put(192, TradeUtilQQ.getPositionInfoNowPrice(stockInfo));
                                }
                            }
                        }
                        // Filtering runs after every quote reply. Positions without a matching
                        // quote keep whatever xqj, unit and dqDate they already had.
                        filterMatchedPairs(selectedInfo, positionList);
                    } catch (Exception e) {
                        L.e(TAG, e.toString());
                    }
                }
            }
        }
    };


    /**
     * 请求行情
     *
     * @param contrList 合约列表
     */
    private void requestQuotes(List<StockInfo> contrList) {
        ArrayList<Integer> filedList = new ArrayList<>();
        //设置合约信息请求域
        ToolUtil.setRequest36FiledList(filedList);
        //设置Handler
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(handler);
            HqNetProcess.requestStockQuotes(app.mHqNet, contrList, filedList, 0);
        }
    }

    /**
     * 查询持仓
     */
    public void queryPosition() {
        TradeBaseBean optMoneyUD = new TradeBaseBean();
        optMoneyUD.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        optMoneyUD.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeRequest16_15(optMoneyUD);
        }
    }

    /**
     * A type-3 "DisconnectQQSucceed" string re-queries only while logged in to trading, visible
     * and resumed.
     */
    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getType() == 3 && event.getData() instanceof String) {
            String message = (String) event.getData();
            //断开交易连接
            if (TextUtils.equals("DisconnectQQSucceed", message)) {
                if (app.isTradeLogin && exerciseFragment instanceof HeBinExerciseFragment) {
                    //如果隐藏则不查询
                    if (!isHidden() && resumed) {
                        //查询持仓
                        queryPosition();
                    }
                }
            }
        }
    }

    /**
     * Re-queries on every resume while logged in to trading.
     */
    @Override
    public void onResume() {
        super.onResume();
        //交易登录成功
        if (app.isTradeLogin && exerciseFragment instanceof HeBinExerciseFragment) {
            queryPosition();
        }
    }
}
