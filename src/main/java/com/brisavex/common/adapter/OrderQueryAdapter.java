/*
 * Shows order-query rows as a name cell with a market icon and a scrolling strip of one text cell
 * per column id. The cells are created once per inflated row, one fifth of the width each, and are
 * refilled from the row's FiledList on every bind. Each new row's scroll view is bound to the
 * fragment when one is given. Taps on the row or its columns go to the listener passed in the
 * constructor.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.OrderQueryFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 委托查询
 */
public class OrderQueryAdapter extends BaseAdapter {

    private Context context;
    private OrderQueryFragment fragment;
    private int width = 0;
    private List<OrderQueryInfo> dataList = new ArrayList<>(); // 每一行的值列表
    /**
     * Each id is a FiledList key; the order of the ids is the order of the cells in groupLayout.
     */
    private List<Integer> columnIds; // 列号列表
    private OnItemClickListener itemClickListener;

    public OrderQueryAdapter(Context context, int width, List<Integer> columnIds, OrderQueryFragment fragment, OnItemClickListener itemClickListener) {
        this.context = context;
        this.width = width;
        this.columnIds = columnIds;
        this.fragment = fragment;
        this.itemClickListener = itemClickListener;
    }

    public void setData(List<OrderQueryInfo> dataList) {
        // The list reference is stored without copying, and getData returns that same list.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public OrderQueryInfo getItem(int position) {
        return dataList.get(position);
    }

    public List<OrderQueryInfo> getData() {
        return dataList;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // 绑定缓存
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_orderquery, parent, false);
            holder = new ViewHolder();

            // item 容器
            holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_root);

            // 水平滚动view
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);  // 不支持过度滚动
            if (fragment != null) {
                fragment.bindScrollView(holder.scrollView);
            }

            // 容器
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);

            // 合约名称
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);

            // 初始化container布局列
            for (int i = 0; i < columnIds.size(); i++) {
                TextView itemText = new TextView(context);
                // Five cells fit across width, so 1000 px gives 200 px cells; their height grows
                // with the text from a minimum of 40 dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width / 5, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemText.setLayoutParams(layoutParams);
                itemText.setMinHeight((int) DensityUtils.dp2px(context,40));
                itemText.setGravity(Gravity.CENTER);
                TextSizeUtils.setTextSize(itemText,context, R.dimen.dimen_11);

                holder.groupLayout.addView(itemText);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final OrderQueryInfo info = dataList.get(position);
        // 产品名称
        holder.nameView.setText(info.hyName);
        TextSizeUtils.setTextSize(holder.nameView,context, R.dimen.dimen_11);
        holder.nameView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        HqUtil.showBDMarketDrawableLeft(context, holder.nameView, info.market);

        // Both click handlers go through this consumer, so the root and the scrolling group report
        // the same row and position.
        MyConsumer<String> consumer = value -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(info, position);
            }
        };

        holder.groupLayout.setOnClickListener(v -> consumer.accept(""));
        holder.rootLayout.setOnClickListener(v -> consumer.accept(""));

        // i tracks the cell index alongside the column id, so cell i shows the value for
        // columnIds.get(i).
        int i = 0;
        // 设置每一竖行的值、颜色
        for (Integer columnId : columnIds) {
            View view = holder.groupLayout.getChildAt(i);

            if (view instanceof TextView) {
                TextView itemText = (TextView) view;
                itemText.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                String itemValue = info.FiledList.get(columnId);

                // Column id 242 values longer than 12 characters get a 70 dp minimum height. Other
                // cells are reset to 40 dp because a recycled cell keeps whatever minimum it was
                // last given.
                if (columnId == 242 && itemValue.length() > 12) {
                    itemText.setMinHeight((int)DensityUtils.dp2px(context,70));
                } else {
                    itemText.setMinHeight((int) DensityUtils.dp2px(context,40));
                }
                itemText.setText(itemValue);
            }
            i++;
        }

        return convertView;
    }

    public final class ViewHolder {
        public LinearLayout rootLayout;
        public LinearLayout groupLayout;
        public TextView nameView;
        public LinkageHScrollView scrollView;
    }

    public interface OnItemClickListener {
        void onItemClick(OrderQueryInfo orderQueryInfo, int position);
    }

}
