/*
 * Shows the trading account's exercise orders as a horizontally scrolling table and lets the user
 * cancel one after confirming it in a dialog. initView reads the column layout and the two
 * function ids from the "opt_行权委托" config section, builds the header, and asks for the list.
 * Network replies reach handleResponse: the list reply is loaded into orderList by showOrders, and
 * convert draws each row from the columnKeys that initView filled. Tapping a row's cancel icon
 * stores selectedOrder and opens the dialog, whose confirmListener calls cancelOrder; the cancel
 * reply then shows an order number and triggers a fresh query.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseOrderQueryFragment;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;

/**
 * 行权委托、撤单界面
 */
public class ExerciseCancelFragment extends BaseOrderQueryFragment {
    /**
     * Index of the row whose button is shown, or -1 when no row has been tapped; ItemClickListener
     * uses it to hide the previous row's button.
     */
    private int selectedPosition = -1;
    /**
     * Set when a cancel icon is tapped and read by confirmListener, so the dialog cancels the
     * order it described.
     */
    private OrderQueryInfo selectedOrder;
    /**
     * Field id of the first configured column; showOrders reads each order's hyName from it.
     */
    private int nameFieldId;
    /**
     * Maps field id to column title; if a field id repeats, put keeps only the last title.
     */
    private SparseArray<String> columnTitles;
    /**
     * Both ids stay 0 until initView parses items 1 and 2 of func1; cancelFuncId is later matched
     * against msg.arg1 to recognise the list reply.
     */
    private int orderFuncId = 0;
    private int cancelFuncId = 0;

    private final OrderConfirmDialog.OrderConfirmListerner confirmListener = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            // Guards a confirm that arrives before any cancel icon was tapped.
            if (selectedOrder == null) return;
            cancelOrder(selectedOrder);
        }
    };

    @Override
    public void initView() {
        super.initView();
        iniFile = app.getTradeCfg();
        columnTitles = new SparseArray<>();
        //显示委托列表
        int cn = iniFile.ReadInt("opt_行权委托", "cn", 0);
        String func1 = iniFile.ReadString("opt_行权委托", "func1", "");
        orderFuncId = STD.getValueInt(func1, 1, ',');
        cancelFuncId = STD.getValueInt(func1, 2, ',');
        for (int i = 0; i < cn; i++) {
            String colName = "c" + (i + 1);
            String value = iniFile.ReadString("opt_行权委托", colName, "");
            String title = STD.getValue(value, 1, ',');
            // Item 3 of the comma list is split on ':', and its item 1 becomes the field id that
            // keys both the column and each order's FiledList.
            String temp = STD.getValue(value, 3, ',');
            int filed = STD.getValueInt(temp, 1, ':');
            columnTitles.put(filed, title);
            // Column 1 becomes the fixed name title and nameFieldId; only the later columns join
            // columnKeys and the scrolling header.
            if (i != 0) {
                TextView textView = new TextView(context);
                // Each column is one fifth of the screen wide, the same width convert gives each
                // cell, so header and rows line up.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setText(title);
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setTextSize(14);
                columnLayout.addView(textView);
                columnKeys.add(filed);
            } else {
                nameFieldId = filed;
                titleView.setText(title);
            }
        }
        //发起查询
        requestOrderList();
    }

    /**
     * The handler is set before each send so that replies come back to this fragment's
     * mainHandler; if mTradeqqNet is null, nothing is sent.
     */
    private void requestOrderList() {
        TradeBaseBean orderQueryInfo = new TradeBaseBean();
        orderQueryInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        orderQueryInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if(app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeRequest(orderFuncId, cancelFuncId, orderQueryInfo);
        }
    }

    /**
     * Reloads the list each time the fragment is shown again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            requestOrderList();
        }
    }

    @Override
    public void convert(BaseAdapterHelper h, OrderQueryInfo item) {
        LinearLayout groupLinear = (LinearLayout) h.getView(R.id.ll_group);
        // Rows are recycled, so old cells are removed first; otherwise every rebind would add
        // another set.
        groupLinear.removeAllViews();
        LinkageHScrollView mhsv = (LinkageHScrollView) h.getView(R.id.lhsv);
        bindScrollView(mhsv);

        int size = columnKeys.size();
        for (int i = 0; i < size; i++) {
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(lp);
            textView.setGravity(Gravity.CENTER);
            int lineColor = context.getResources().getColor(R.color.ql_text_main);
            int key = columnKeys.get(i);
            textView.setTextColor(lineColor);
            // Reads from the FiledList that showOrders filled with the same columnKeys.
            textView.setText(item.FiledList.get(key));
            groupLinear.addView(textView);
        }

        // Tapping the name or the cells toggles the row's button, while the right icon starts the
        // cancel flow.
        h.getView(R.id.tv_name).setOnClickListener(new ItemClickListener(h.getPosition()));
        groupLinear.setOnClickListener(new ItemClickListener(h.getPosition()));
        h.getView(R.id.iv_right).setOnClickListener(new ClickOrderCancel(item));
    }

    /**
     * Holds the item bound at convert time, so the dialog always describes the row that was
     * tapped.
     */
    private class ClickOrderCancel implements View.OnClickListener {
        private OrderQueryInfo orderInfo;
        public ClickOrderCancel(OrderQueryInfo info) {
            this.orderInfo = info;
        }
        @Override
        public void onClick(View v) {
            //弹出委托确认框
            selectedOrder = orderInfo;
            ArrayList<String> content = new ArrayList<>();
            Bundle arguments = new Bundle();
            arguments.putString("order_name", "撤单");
            content.add("资金账号：" + app.qqAccountInfo.mBasicInfo.ZJZH);
            content.add("股东账号：" + orderInfo.gdzh);
            content.add("委托编号：" + orderInfo.wtbh);
            content.add("委托状态：" + orderInfo.wtztname);
            content.add("合约代码：" + orderInfo.hydm);
            content.add("合约名称：" + orderInfo.hyName);
            content.add("标的代码：" + orderInfo.zqdm);
            content.add("委托价格：" + orderInfo.wtPrice);
            content.add("委托数量：" + orderInfo.wtNum);
            arguments.putStringArrayList("order_content", content);

            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(arguments);
            dialog.setOrderConfirmListener(confirmListener);
            dialog.show(getFragmentManager(), "orderConfirmDialog");
        }
    }

    @Override
    public void handleResponse(Message msg) {
        super.handleResponse(msg);

        L.i("OrderCancelFragment", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 102:
            case 106:
                // For what 102 or 106 with arg1 4, the list is requested again after 500 ms; any
                // other arg1 ends loading.
                if (msg.arg1 == 4) {
                    mainHandler.postDelayed(() -> {
                        requestOrderList();
                    }, 500);
                } else {
                    setLoadingState(false, true);
                }
                break;
            case 100:
                // The list reply is the MDBFNew whose arg1 equals cancelFuncId.
                if (msg.arg1 == cancelFuncId && msg.obj instanceof MDBFNew) {
                    loadingView.setVisibility(View.VISIBLE);
                    showOrders((MDBFNew) msg.obj);
                } else if (msg.arg1 == 214 && msg.obj instanceof MDBF) {
                    showErrorDialog("委托编号:" + ((MDBF) msg.obj).getString(20));
                    mainHandler.postDelayed(() -> {
                        requestOrderList();

                    },1000);
                } else if (msg.arg1 == 4 && msg.obj instanceof MDBFNew) {
                    showErrorDialog("委托编号:" + ((MDBFNew) msg.obj).getString(193));
                    mainHandler.postDelayed(() -> {
                        requestOrderList();
                    }, 1000);
                }
                break;
            default:
                // Any other message ends loading and shows the empty state only when no orders are
                // held.
                setLoadingState(false,orderList.isEmpty());
        }
    }

    private void showOrders(MDBFNew reader) {
        // Returns without touching the list if the fragment is no longer attached.
        if (getActivity() == null) {
            return;
        }
        orderList.clear();
        int count = reader.getRecordCount();
        for (int i = 0; i < count; i++) {
            // Each row must be selected with moveToRow before its fields are read.
            reader.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.hyName = reader.getString(nameFieldId).trim();
            info.FiledList.clear();

            int myCount = columnKeys.size();
            for (int j = 0; j < myCount; j++) {
                int key = columnKeys.get(j);
                // Column values are trimmed; the fixed fields below are stored untrimmed.
                info.FiledList.put(key, reader.getString(key).trim());
            }

            // These fixed fields feed the confirm dialog and the cancel request, whatever columns
            // the config shows.
            info.kp = reader.getString(219);
            info.wtPrice = reader.getString(185);
            info.wtNum = reader.getString(360);
            info.market = reader.getInt(22);
            info.wtbh = reader.getString(193);
            info.wtDate = reader.getString(237);
            info.wtTime = reader.getString(1336);
            info.ycd = reader.getString(757);
            info.xwh = reader.getString(1534);
            info.OrderXwh = reader.getString(1694);
            info.gdzh = reader.getString(190);
            info.zqdm = reader.getString(183);
            info.wtztname = reader.getString(242);
            info.hydm = reader.getString(736);
            orderList.add(info);
        }
        setLoadingState(false,orderList == null || orderList.isEmpty());
        // setData redraws the rows, so each reply replaces the whole list.
        orderAdapter.setData(orderList);
    }

    /**
     * Copies the order's identifying fields into the cancel request; the reply comes back through
     * handleResponse.
     */
    private void cancelOrder(OrderQueryInfo info) {
        DisEntrustBean bean = new DisEntrustBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.tradeMarket = info.market;
        bean.wtbh = info.wtbh;
        bean.wtDate = info.wtDate;
        bean.xwh = info.xwh;
        bean.OrderXwh = info.OrderXwh;
        bean.gdzh = info.gdzh;
        bean.bsType = 0x28;

        if(app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendEntrustRequestPage(bean, 0x10, 0x04);
        }
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Event type 8 reloads the list only while the fragment is visible.
        if (!isHidden()) {
            switch (event.getType()) {
                case 8:
                    requestOrderList();
                    break;
            }
        }
    }

    /**
     * Holds the adapter position from bind time. For example, if row 0 is selected and row 2 is
     * tapped, row 2's button shows and row 0's hides; tapping row 2 again hides it.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderQueryInfo orderQueryInfo = orderList.get(position);
            if (selectedPosition == position) {
                orderQueryInfo.isShowBtn = !orderQueryInfo.isShowBtn;
            } else {
                orderQueryInfo.isShowBtn = true;
                // The size check skips a stored position that no longer exists after the list has
                // shrunk.
                if (selectedPosition != -1 && selectedPosition < orderList.size()) {
                    orderList.get(selectedPosition).isShowBtn = false;
                }
            }
            selectedPosition = position;
            orderAdapter.setData(orderList);
        }
    }
}
