/*
 * Shows the watchlist rows in a ListView. setData copies the given stocks, dropping rows whose
 * market HqUtil.isgp accepts when haveStock is set, and getView binds each row's name, code and
 * one cell per field id. Each newly inflated row hands its horizontal scroller to the fragment,
 * which keeps it aligned with the header. Every bound row opens the stock detail page on tap.
 * setHaveStock must come before setData, since the filter runs only while copying.
 */
package com.sellalia.hq.adapter;

import android.app.Activity;
import android.text.TextUtils;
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
import com.sellalia.common.view.HScrollViewZx;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.PageSwitchUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自选列表：左侧名称和代码，右侧按字段顺序的横向滚动各列（与表头同宽、由页面同步滚动）。
 * 点击一行打开详情
 */
public class ZxAdapter extends BaseAdapter {

    private final Activity activity;
    private final int columnWidth;
    /**
     * Kept by reference, not copied. Cells are created per inflated row from its size, so if the
     * list later grows, recycled rows have fewer cells and the extra fields go unshown.
     */
    private final List<Integer> fieldIds;
    private final ZxFragment fragment;
    private final List<StockInfo> stockInfos = new ArrayList<>();
    /**
     * Set when the config's [HaveStock] isHave is 1, the build without stock business; stock
     * rows are then left out.
     */
    private boolean haveStock = false;

    public ZxAdapter(Activity activity, int screenWidth, List<Integer> fieldIds, ZxFragment fragment) {
        this.activity = activity;
        // Five columns fill the screen, as in the header.
        this.columnWidth = screenWidth / 5;
        // A null list becomes empty, so rows then show only name and code.
        this.fieldIds = fieldIds == null ? new ArrayList<>() : fieldIds;
        this.fragment = fragment;
    }

    public void setHaveStock(boolean haveStock) {
        this.haveStock = haveStock;
    }

    public void setData(List<StockInfo> list) {
        stockInfos.clear();
        if (list != null) {
            for (StockInfo info : list) {
                // Filtering happens only here, so calling setHaveStock later leaves the held rows
                // unchanged until the next setData.
                if (haveStock && HqUtil.isgp(info.market)) {
                    continue;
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
            convertView = LayoutInflater.from(activity).inflate(R.layout.ql_item_zx, parent, false);
            holder = new ViewHolder();
            // The name block is as wide as each field cell; a 1080 px screen gives 216 px for it
            // and for every cell.
            convertView.findViewById(R.id.ll_name).setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.codeView = (TextView) convertView.findViewById(R.id.tv_code);
            holder.groupLayout = (LinearLayout) convertView.findViewById(R.id.ll_group);
            for (int i = 0; i < fieldIds.size(); i++) {
                TextView cell = new TextView(activity);
                cell.setGravity(Gravity.CENTER);
                cell.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                holder.groupLayout.addView(cell);
            }
            // Registered once per inflated row; the page moves it to the header's offset.
            if (fragment != null) {
                fragment.addScrollView((HScrollViewZx) convertView.findViewById(R.id.hsvc));
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Binding below runs on every call, recycled rows included, so each value is rewritten for
        // the current position.
        StockInfo info = stockInfos.get(position);
        // zqmc_qq is preferred when non-empty, otherwise zqmc is shown.
        String name = TextUtils.isEmpty(info.zqmc_qq) ? info.zqmc : info.zqmc_qq;
        holder.nameView.setText(name);
        holder.codeView.setText(info.zqdm);
        // values is keyed by field id, so a field with no entry yields null and its cell is
        // emptied.
        SparseArray<StockItemData> values = HqFiledToObject.byKeyGetValue(activity, info, fieldIds);
        // The loop stops at the shorter of the field list and the cells built for this row.
        for (int i = 0; i < fieldIds.size() && i < holder.groupLayout.getChildCount(); i++) {
            TextView cell = (TextView) holder.groupLayout.getChildAt(i);
            StockItemData data = values.get(fieldIds.get(i));
            cell.setText(data == null ? "" : data.stockItem);
            if (data != null) {
                cell.setTextColor(data.colorId);
            }
        }
        // The listener is set again on every bind, so a recycled row opens its current stock with
        // the name chosen above.
        convertView.setOnClickListener(v -> PageSwitchUtils.jumpToStockDetail(activity, name, info.zqdm, info.market, info.zqlb));
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView codeView;
        LinearLayout groupLayout;
    }
}
