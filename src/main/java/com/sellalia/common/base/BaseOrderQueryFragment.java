package com.sellalia.common.base;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the order lists with a fixed name column and scrolling columns (order cancel, exercise
 * cancel, exercise assignment). The subclass fills the column titles into titleView and
 * columnLayout, the field keys into columnKeys and the rows into orderList, and binds the cells
 * of a row in convert; rows are shown through orderAdapter.setData. Tapping a row shows its
 * action buttons (one row at a time) unless interceptItemClick takes the tap. With a cancel mode
 * set, the batch buttons show and rows carry check boxes instead of action buttons.
 */
public abstract class BaseOrderQueryFragment extends BaseFragment implements View.OnClickListener {
    protected final List<OrderQueryInfo> orderList = new ArrayList<>();
    /**
     * Field keys of the scrolling columns, in column order.
     */
    protected final List<Integer> columnKeys = new ArrayList<>();
    /**
     * The header and every bound row, scrolled together.
     */
    protected final List<LinkageHScrollView> scrollViews = new ArrayList<>();
    protected OrderListAdapter orderAdapter;
    protected TextView titleView;
    protected LinearLayout columnLayout;
    protected LinkageHScrollView headerScrollView;
    /**
     * The list content; hidden while a query runs.
     */
    protected View loadingView;
    protected Button confirmButton;
    protected ListView listView;
    /**
     * Larger column text; no host of this app asks for it.
     */
    protected boolean useLargeStyle = false;
    /**
     * The cancel mode; -1 when rows are cancelled one by one.
     */
    protected int checkMode = -1;
    /**
     * Row whose action buttons show; -1 for none.
     */
    protected int clickedPosition = -1;
    private View progressView;
    private View emptyView;

    private final LinkageHScrollView.OnScrollViewListener scrollListener = (scrollView, x, y, oldx, oldy) -> {
        for (LinkageHScrollView view : scrollViews) {
            if (view != scrollView) {
                view.scrollTo(x, 0);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_order_query;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        titleView = rootView.findViewById(R.id.tv_name_title);
        columnLayout = rootView.findViewById(R.id.ll_columns);
        headerScrollView = rootView.findViewById(R.id.lhsv_header);
        loadingView = rootView.findViewById(R.id.ll_list_content);
        progressView = rootView.findViewById(R.id.pb_loading);
        emptyView = rootView.findViewById(R.id.tv_empty);
        listView = rootView.findViewById(R.id.lv_orders);
        confirmButton = rootView.findViewById(R.id.btn_confirm_chedan);
        rootView.findViewById(R.id.btn_all_chedan).setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        rootView.findViewById(R.id.ll_batch).setVisibility(checkMode != -1 ? View.VISIBLE : View.GONE);
        bindScrollView(headerScrollView);
        orderAdapter = new OrderListAdapter();
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            OrderQueryInfo info = orderAdapter.getItem(position);
            if (interceptItemClick(view, info)) {
                return;
            }
            if (clickedPosition == position) {
                info.isShowBtn = !info.isShowBtn;
            } else {
                info.isShowBtn = true;
                if (clickedPosition != -1 && clickedPosition < orderAdapter.getCount()) {
                    orderAdapter.getItem(clickedPosition).isShowBtn = false;
                }
            }
            clickedPosition = position;
            orderAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void handleResponse(Message msg) {
    }

    /**
     * Binds the cells of one row.
     */
    public abstract void convert(BaseAdapterHelper helper, OrderQueryInfo item);

    /**
     * Return true to handle the row tap in the subclass.
     */
    protected boolean interceptItemClick(View view, OrderQueryInfo info) {
        return false;
    }

    /**
     * The batch buttons (btn_all_chedan, btn_confirm_chedan) come here.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Sets the cancel mode before the fragment is shown; any mode but -1 shows the batch buttons
     * and check boxes.
     */
    public void setCancelMode(int mode) {
        checkMode = mode;
    }

    /**
     * Scrolls the view with the header and the other rows, starting at their current offset.
     */
    protected void bindScrollView(LinkageHScrollView scrollView) {
        if (scrollView == null) {
            return;
        }
        if (!scrollViews.contains(scrollView)) {
            if (!scrollViews.isEmpty()) {
                final int x = scrollViews.get(0).lastScrollX;
                scrollView.post(() -> scrollView.scrollTo(x, 0));
            }
            scrollViews.add(scrollView);
        }
        scrollView.setOnScrollViewListener(scrollListener);
    }

    /**
     * While loading the progress shows and the list hides; afterwards the empty text shows when
     * there is nothing to list.
     */
    protected void setLoadingState(boolean loading, boolean empty) {
        progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(loading ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(!loading && empty ? View.VISIBLE : View.GONE);
    }

    /**
     * The row list. Outside cancel mode a row shows its action buttons while isShowBtn is set; in
     * cancel mode it shows a check box instead, ticked by isCheckBox.
     */
    public class OrderListAdapter extends QuickAdapter<OrderQueryInfo> {

        OrderListAdapter() {
            super(BaseOrderQueryFragment.this.context, R.layout.ql_item_base_order_query);
        }

        public void setData(List<OrderQueryInfo> orders) {
            replaceAll(orders);
        }

        /**
         * The rows that take part in a batch cancel: all listed rows.
         */
        public List<OrderQueryInfo> getCheckedItems() {
            return getData();
        }

        @Override
        protected void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
            helper.setText(R.id.tv_name, item.hyName);
            CheckBox checkBox = helper.getView(R.id.checkbox);
            if (checkMode != -1) {
                checkBox.setVisibility(item.isShowBtn ? View.VISIBLE : View.GONE);
                checkBox.setChecked(item.isCheckBox);
                helper.setVisible(R.id.ll_action, false);
                helper.setVisible(R.id.iv_right, false);
            } else {
                checkBox.setVisibility(View.GONE);
                helper.setVisible(R.id.ll_action, item.isShowBtn);
                helper.setVisible(R.id.iv_right, true);
            }
            BaseOrderQueryFragment.this.convert(helper, item);
        }
    }
}
