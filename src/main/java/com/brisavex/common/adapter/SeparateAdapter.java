/*
 * Builds the rows of the combination position list used for splitting combinations. Each new row
 * creates one TextView per entry of columnKeys inside a linked horizontal scroll view, which is
 * registered with the fragment. Every bind shows the row's xuhao, looks up each column's key in
 * FiledList and wires the split button to the listener with that row's GroupPositionInfo.
 */
package com.brisavex.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavex.common.fragment.SeparateFragment;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.view.LinkageHScrollView;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 组合持仓列表（拆分页）：左列为序号，右侧按列字段号横向滚动显示，每行带一个拆分按钮
 */
public class SeparateAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Base width for the column cells; each cell gets a quarter of it.
     */
    private final int width;
    private final List<Integer> columnKeys; // 列字段号，与表头顺序一致
    private final SeparateFragment fragment;
    private final List<GroupPositionInfo> dataList = new ArrayList<>();
    /**
     * May stay null, in which case taps on the split button do nothing.
     */
    private OnSeparateListener separateListener;

    public interface OnSeparateListener {
        void onSeparate(GroupPositionInfo groupInfo);
    }

    public SeparateAdapter(Context context, int width, List<Integer> columnKeys, SeparateFragment fragment) {
        this.context = context;
        this.width = width;
        // The list is kept as passed in, and cells are created from its size only when a row is
        // first inflated.
        this.columnKeys = columnKeys;
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_listview_separate, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.scrollView = (LinkageHScrollView) convertView.findViewById(R.id.lhsv);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            holder.separateView = (TextView) convertView.findViewById(R.id.btn_separate);
            // Rows are registered once when inflated; a recycled row keeps its registration.
            if (fragment != null) {
                fragment.registerLinkageView(holder.scrollView);
            }
            for (int i = 0; i < columnKeys.size(); i++) {
                TextView textView = new TextView(context);
                // For a width of 1080, each cell is 270 pixels wide.
                textView.setLayoutParams(new LinearLayout.LayoutParams(width / 4, LinearLayout.LayoutParams.MATCH_PARENT));
                textView.setGravity(android.view.Gravity.CENTER);
                textView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                holder.groupLayout.addView(textView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final GroupPositionInfo info = dataList.get(position);
        holder.nameView.setText(String.valueOf(info.xuhao));
        // Binding stops at the shorter of the key list and the row's cells.
        for (int i = 0; i < columnKeys.size() && i < holder.groupLayout.getChildCount(); i++) {
            // A key missing from FiledList shows as empty text.
            String value = info.FiledList.get(columnKeys.get(i));
            ((TextView) holder.groupLayout.getChildAt(i)).setText(value == null ? "" : value);
        }
        // The click listener is replaced on every bind, so a recycled row's button acts on its
        // current item. separateListener is read at click time, so it may be set after rows exist.
        holder.separateView.setOnClickListener(v -> {
            if (separateListener != null) {
                separateListener.onSeparate(info);
            }
        });
        return convertView;
    }

    /**
     * Entries are copied, so later changes to the caller's list are not seen until the next call.
     */
    public void setData(List<GroupPositionInfo> list) {
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list, for example before a new combination query.
     */
    public void reset() {
        // Same result as setData(null).
        dataList.clear();
        notifyDataSetChanged();
    }

    public void setOnSeparateListener(OnSeparateListener listener) {
        this.separateListener = listener;
    }

    private static final class ViewHolder {
        TextView nameView;
        LinkageHScrollView scrollView;
        LinearLayout groupLayout;
        TextView separateView;
    }
}
