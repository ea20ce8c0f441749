/*
 * Lists exercise-assigned records from the trade connection in a horizontally scrolling table.
 * initColumns reads the column layout from the trade config section, using the first column as the
 * title and name field and the others as header cells and columnKeys. queryExerciseAssigned sends
 * the request on initView, whenever the fragment is shown again and on a type-8 event while
 * visible; handleResponse passes a matching MDBFNew to showResult, which rebuilds orderList, and
 * convert draws each row in columnKeys order.
 */
package com.brisavex.common.fragment;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

/**
 * 简介：行权被指派
 */
public class ExerciseAssignedFragment extends BaseOrderQueryFragment {
    private static final String TAG = ExerciseAssignedFragment.class.getSimpleName();

    /**
     * Field id of the first configured column, used for each row's hyName; stays 0 when the config
     * lists no columns.
     */
    private int nameFieldId;    // 名称

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            queryExerciseAssigned();
        }
    }

    @Override
    public void initView() {
        super.initView();
        initColumns();
        queryExerciseAssigned();
    }

    /**
     * 收到类型为 8 的事件且页面可见时重新查询。
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (isHidden()) {
            return;
        }
        if (event.getType() == 8) {
            queryExerciseAssigned();
        }
    }

    /**
     * Initializes columns.
     */
    private void initColumns() {
        iniFile = app.getTradeCfg();
        // Column count comes from "cn"; each column then sits under key c1 through cN, so a count
        // of 3 reads c1, c2 and c3.
        int columnCount = iniFile.ReadInt("opt_行权被指派", "cn", 0);
        for (int i = 0; i < columnCount; i++) {
            String columnKey = "c" + (i + 1);
            String columnValue = iniFile.ReadString("opt_行权被指派", columnKey, "");
            String columnName = STD.getValue(columnValue, 1, ',');   // 列名
            // The field id is taken from the third comma-separated part of the entry, itself split
            // on ':'; a missing entry reads as the empty string.
            int position = STD.getValueInt(STD.getValue(columnValue, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + position);
            // Only the first column goes into the title and nameFieldId; it adds no header cell
            // and no columnKeys entry, so rows show it only through hyName.
            if (i == 0) {
                nameFieldId = position;
                titleView.setText(columnName);
            } else {
                TextView showTextView = new TextView(context);
                // Same screenWidth / 5 width as the row cells in convert, keeping headers and
                // values aligned.
                showTextView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                showTextView.setGravity(Gravity.CENTER);
                showTextView.setText(columnName);
                showTextView.setTextColor(getResources().getColor(R.color.text_gray));
                showTextView.setTextSize(14.0F);
                columnLayout.addView(showTextView);
                columnKeys.add(position);
            }
        }
    }

    /**
     * Query exercise assigned.
     */
    public void queryExerciseAssigned() {
        TradeBaseBean baseBean = new TradeBaseBean();
        baseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        baseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        // Nothing is sent when no trade connection exists, and the loading state is left as it
        // was.
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeRequest16_50(baseBean);
        }
    }

    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        loadingView.setVisibility(View.VISIBLE);
        switch (msg.what) {
            case 100:
                // Only the reply with arg1 50 and arg2 16 is shown; any other reply under what 100
                // is ignored.
                if (msg.arg1 == 50
                        && msg.arg2 == 16) {      // 行权被指派
                    if (msg.obj instanceof MDBFNew) {
                        showResult((MDBFNew) msg.obj);
                    }
                }
                break;
            default:
                // 请求异常
                setLoadingState(false, orderList.isEmpty());
                break;
        }
    }

    @Override
    public void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
        LinearLayout groupLayout = (LinearLayout) helper.getView(R.id.ll_group);
        // Row views are reused, so old cells are cleared before this item's cells are added.
        groupLayout.removeAllViews();
        LinkageHScrollView scrollView = (LinkageHScrollView) helper.getView(R.id.lhsv);
        bindScrollView(scrollView);
        for (int i = 0, size = columnKeys.size(); i < size; i++) {
            TextView showTextView = new TextView(context);
            showTextView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT));
            showTextView.setGravity(Gravity.CENTER);
            int color = context.getResources().getColor(R.color.ql_text_main);
            int key = columnKeys.get(i);
            showTextView.setTextColor(color);
            // Values are looked up by field id from FiledList, which showResult fills for every
            // key in columnKeys.
            showTextView.setText(item.FiledList.get(key));
            groupLayout.addView(showTextView);
        }
    }

    /**
     * Show result.
     *
     * @param response The MDBFNew.
     */
    private void showResult(MDBFNew response) {
        final Activity activity = getActivity();
        // A detached fragment skips the update, leaving orderList and the adapter unchanged.
        if (activity == null) {
            return;
        }
        orderList.clear();
        for (int i = 0, size = response.getRecordCount(); i < size; i++) {
            // Each row must be selected with moveToRow before its fields are read.
            response.moveToRow(i);
            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            orderQueryInfo.hyName = response.getString(nameFieldId).trim();
            orderQueryInfo.hydm = response.getString(736).trim();
            orderQueryInfo.market = response.getInt(22);
            orderQueryInfo.FiledList.clear();
            for (int lvShow : columnKeys) {
                // Stores each displayed column's trimmed value under its field id, keeping the key
                // order that convert uses.
                orderQueryInfo.FiledList.put(lvShow, response.getString(lvShow).trim());
            }
            orderList.add(orderQueryInfo);
        }
        orderAdapter.replaceAll(orderList);
        setLoadingState(false, orderList == null || orderList.size() == 0);
    }

}
