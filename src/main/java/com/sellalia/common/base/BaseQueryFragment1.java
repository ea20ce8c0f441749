package com.sellalia.common.base;

import android.graphics.Color;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Base of the position lists for exercise (exercise, merged exercise and its pairing, agreement
 * exercise). The subclass fills the name title into headerView, the column titles into
 * columnLayout and their field keys into filedKeys, and gives the rows to listAdapter. A row
 * shows the name and one cell per field key; profit cells are coloured by sign and a selected
 * row is highlighted. Tapping a row calls onItemClick.
 */
public abstract class BaseQueryFragment1 extends BaseFragment {
    protected TextView headerView;
    protected LinearLayout columnLayout;
    protected final List<Integer> filedKeys = new ArrayList<>();
    /**
     * Field keys of the name column and of the columns found by their title; 0 when not
     * configured.
     */
    protected int firstFieldKey;
    protected int availableKey;
    protected int floatProfitKey;
    protected int exerciseProfitKey;
    protected int costPriceKey;
    protected QuickAdapter<OrderQueryInfo> listAdapter;
    protected ListView listView;
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();

    private final LinkageHScrollView.OnScrollViewListener scrollListener = (scrollView, x, y, oldx, oldy) -> {
        for (LinkageHScrollView view : scrollViews) {
            if (view != scrollView) {
                view.scrollTo(x, 0);
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_base_position_query;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
        headerView = rootView.findViewById(R.id.tv_name_title);
        columnLayout = rootView.findViewById(R.id.ll_columns);
        bindScrollView(rootView.findViewById(R.id.lhsv_header));
        listView = rootView.findViewById(R.id.lv_positions);
        listAdapter = new QuickAdapter<OrderQueryInfo>(context, R.layout.ql_item_base_position_query) {
            @Override
            protected void convert(BaseAdapterHelper helper, OrderQueryInfo item) {
                bindRow(helper, item);
                BaseQueryFragment1.this.convert(helper, item);
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(position));
    }

    @Override
    public void handleResponse(Message msg) {
    }

    /**
     * Binds what the subclass adds to a row after the base has filled it.
     */
    public abstract void convert(BaseAdapterHelper helper, OrderQueryInfo item);

    protected void onItemClick(int position) {
    }

    /**
     * Exercise profit at the underlying's price: (underlying - strike) for a call, (strike -
     * underlying) for a put, times contract unit and quantity, with two decimals.
     */
    protected String calcExerciseProfit(OrderQueryInfo info, float strikePrice, float underlyingPrice, short unit) {
        double perUnit = "P".equalsIgnoreCase(info.hyType) ? strikePrice - underlyingPrice : underlyingPrice - strikePrice;
        return String.format(Locale.US, "%.2f", perUnit * unit * info.hynum);
    }

    private void bindRow(BaseAdapterHelper helper, OrderQueryInfo item) {
        helper.setText(R.id.tv_name, item.hyName);
        helper.getView(R.id.ll_row).setBackgroundColor(item.isSelected
                ? getResources().getColor(R.color.ql_position_selected_plumbing) : Color.TRANSPARENT);
        bindScrollView(helper.getView(R.id.lhsv));
        LinearLayout group = helper.getView(R.id.ll_group);
        group.removeAllViews();
        for (int key : filedKeys) {
            TextView cell = new TextView(context);
            cell.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 4, ViewGroup.LayoutParams.WRAP_CONTENT));
            cell.setGravity(Gravity.CENTER);
            String value = item.FiledList.get(key);
            cell.setText(value);
            cell.setTextColor(getResources().getColor(cellColor(key, value)));
            group.addView(cell);
        }
    }

    private int cellColor(int key, String value) {
        if ((key == floatProfitKey || key == exerciseProfitKey) && key != 0 && !TextUtils.isEmpty(value)) {
            double number = NumberUtil.parseDouble(value);
            if (number > 0) {
                return R.color.qlColorUp;
            } else if (number < 0) {
                return R.color.qlColorDown;
            }
        }
        return R.color.ql_text_main;
    }

    private void bindScrollView(LinkageHScrollView scrollView) {
        if (!scrollViews.contains(scrollView)) {
            if (!scrollViews.isEmpty()) {
                final int x = scrollViews.get(0).lastScrollX;
                scrollView.post(() -> scrollView.scrollTo(x, 0));
            }
            scrollViews.add(scrollView);
        }
        scrollView.setOnScrollViewListener(scrollListener);
    }
}
