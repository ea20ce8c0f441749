/*
 * Renders filtered contracts as rows made of a fixed name column and a horizontally scrolling
 * strip with one cell per field id. Every column is a fifth of the screen wide. Each newly
 * inflated row's scroll container is handed to HybjActivity so it scrolls together with the
 * others. Cell values come from HqFiledToObject in field order. updateData replaces the rows and
 * fills in a missing market, and tapping a row opens that contract's detail page.
 */
package com.sellalia.hq.adapter;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.views.HScrollViewContract;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.PageSwitchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 合约筛选列表：左侧合约名称，右侧按字段顺序的横向滚动各列（与表头同宽、同步滚动）。
 * 点击一行打开该合约的详情
 */
public class HybjAdapter extends BaseAdapter {

    private final HybjActivity activity;
    private final int columnWidth;
    /**
     * Kept as given, not copied. The number of cells in a row is fixed when the row is inflated.
     */
    private final List<Integer> fieldIds;
    private final List<StockInfo> stockInfos = new ArrayList<>();

    public HybjAdapter(HybjActivity activity, int screenWidth, List<Integer> fieldIds) {
        this.activity = activity;
        // Five columns fill the screen, as in the header.
        this.columnWidth = screenWidth / 5;
        this.fieldIds = fieldIds == null ? new ArrayList<>() : fieldIds;
    }

    /**
     * Rows without a market take the market of the request.
     */
    public void updateData(List<StockInfo> list, int market) {
        stockInfos.clear();
        if (list != null) {
            for (StockInfo info : list) {
                // A market of 0 counts as missing. The passed objects themselves are changed, so
                // the caller's list sees the new market too.
                if (info.market == 0) {
                    info.market = (byte) market;
                }
                stockInfos.add(info);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stockInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return stockInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.ql_item_hybj, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nameView.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            // Cells are created only once, when the row is inflated. Later binds only set their
            // text and colour.
            for (int i = 0; i < fieldIds.size(); i++) {
                TextView cell = new TextView(activity);
                cell.setGravity(Gravity.CENTER);
                cell.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.groupLayout.addView(cell);
            }
            // Registered once per inflated row; it takes the current offset of the others.
            activity.addScrollView((HScrollViewContract) convertView.findViewById(R.id.hsvc));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StockInfo info = stockInfos.get(position);
        // The option short name is used when it is non-empty; otherwise the security name is
        // shown.
        holder.nameView.setText(info.zqmc_qq != null && !info.zqmc_qq.isEmpty() ? info.zqmc_qq : info.zqmc);
        SparseArray<StockItemData> values = HqFiledToObject.byKeyGetValue(activity, info, fieldIds);
        // Bounded by both counts, so only as many cells are filled as both the field list and this
        // row hold.
        for (int i = 0; i < fieldIds.size() && i < holder.groupLayout.getChildCount(); i++) {
            TextView cell = (TextView) holder.groupLayout.getChildAt(i);
            StockItemData data = values.get(fieldIds.get(i));
            // A field with no value is shown blank, and its colour is set only when a value
            // exists.
            cell.setText(data == null ? "" : data.stockItem);
            if (data != null) {
                cell.setTextColor(data.colorId);
            }
        }
        // Replaced on every bind so the tap opens this row's contract, passing the name just
        // shown.
        convertView.setOnClickListener(v -> PageSwitchUtils.jumpToStockDetail(activity, holder.nameView.getText().toString(), info.zqdm, info.market, info.zqlb));
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        LinearLayout groupLayout;
    }
}
