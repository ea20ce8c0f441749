/*
 * Builds the rows of the options position list from the columns named in the trade configuration.
 * The constructor measures the screen and reads the column labels and field keys once. getView
 * inflates a row only when none is recycled, builds its cells with buildCells and hands its scroll
 * view to the listener; every call then fills the cells from the row's PositionInfo with
 * bindCells. setData replaces the rows and refreshes the list.
 */
package com.brisavex.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavex.views.HScrollViewPosition;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权持仓列表：列取自配置 opt_期权持仓列表，与持仓页表头一致（第0列占屏宽1/3，1+2、3+4两列合成上下两行，
 * 其余各占2/9），整行在一个横向滚动视图里，由持仓页统一联动
 */
public class PositionsAdapter extends BaseAdapter {

    private final Context context;
    private final Activity activity;
    private final AdapterItemClickListener listener;
    private final List<PositionInfo> dataList = new ArrayList<>();
    /**
     * columnKeys and columnLabels are filled together, so index i in both refers to the same
     * configured column.
     */
    private final List<Integer> columnKeys = new ArrayList<>();
    private final List<String> columnLabels = new ArrayList<>();
    /**
     * Measured once in the constructor and used for every cell width.
     */
    private final int screenWidth;

    /**
     * Told about every row scroll view when it is created, so the page can keep all rows and the
     * header at the same horizontal offset.
     */
    public interface AdapterItemClickListener {
        void registerScrollView(HScrollViewPosition scrollView);
    }

    /**
     * Rows are inflated with the activity, so their scroll views see it as their context.
     */
    public PositionsAdapter(Context context, AdapterItemClickListener listener, Activity activity) {
        this.context = context;
        this.listener = listener;
        this.activity = activity;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        loadColumns();
    }

    private void loadColumns() {
        MIniFile tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        // With no cn entry the count is 0 and rows get no cells.
        int count = tradeCfg.ReadInt("opt_期权持仓列表", "cn", 0);
        for (int i = 0; i < count; i++) {
            // Entries are numbered from c1, so loop index i reads c(i+1).
            String value = tradeCfg.ReadString("opt_期权持仓列表", "c" + (i + 1), "");
            columnLabels.add(STD.getValue(value, 1, ','));
            // The key taken from the entry is what bindCells looks up in reponseValues for this
            // column.
            columnKeys.add(STD.getValueInt(STD.getValue(value, 3, ','), 1, ':'));
        }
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ql_item_listview_position, parent, false);
            holder = new ViewHolder();
            holder.scrollView = (HScrollViewPosition) convertView.findViewById(R.id.hsvc);
            holder.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            // Cells are built only for a new row and a recycled row keeps them, so the column
            // lists must not change after construction.
            buildCells(holder);
            if (listener != null) {
                // Each new row's scroll view is registered once, and recycled rows keep that
                // registration.
                listener.registerScrollView(holder.scrollView);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        bindCells(holder, dataList.get(position));
        return convertView;
    }

    /**
     * One cell per header: columns 1+2 and 3+4 share a cell with two lines, like the header.
     */
    private void buildCells(ViewHolder holder) {
        int i = 0;
        while (i < columnKeys.size()) {
            LinearLayout cell = new LinearLayout(activity);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            // On a 1080-pixel screen, column 0 gets 360 pixels and each other cell gets 240.
            int cellWidth = i == 0 ? screenWidth / 3 : (screenWidth * 2) / 9;
            cell.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            // A cell gets two lines only when a following column exists. With 6 columns the cells
            // hold 0, 1+2, 3+4 and 5; with 4 columns, index 3 gets one line. textViews therefore
            // stays in column order, with one view per column.
            int lines = (i == 1 || i == 3) && i + 1 < columnKeys.size() ? 2 : 1;
            for (int line = 0; line < lines; line++) {
                TextView textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
                cell.addView(textView);
                holder.textViews.add(textView);
            }
            holder.groupLayout.addView(cell);
            i += lines;
        }
    }

    private void bindCells(ViewHolder holder, PositionInfo info) {
        for (int i = 0; i < holder.textViews.size() && i < columnKeys.size(); i++) {
            TextView textView = holder.textViews.get(i);
            // Column 0 shows the contract name when it is set; every other cell looks up its field
            // key in reponseValues.
            String value = i == 0 && !TextUtils.isEmpty(info.hyName) ? info.hyName : info.reponseValues.get(columnKeys.get(i));
            textView.setText(TextUtils.isEmpty(value) ? "--" : value);
            // Profit columns: red for gains, blue for losses.
            if (columnLabels.get(i).contains("盈亏") && !TextUtils.isEmpty(value)) {
                textView.setTextColor(context.getResources().getColor(value.contains("-") ? R.color.text_blue : R.color.text_red));
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.ql_text_main));
            }
        }
    }

    /**
     * The adapter keeps its own copy of the list.
     */
    public void setData(List<PositionInfo> list) {
        dataList.clear();
        // A null list leaves the adapter empty.
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        HScrollViewPosition scrollView;
        LinearLayout groupLayout;
        final List<TextView> textViews = new ArrayList<>();
    }
}
