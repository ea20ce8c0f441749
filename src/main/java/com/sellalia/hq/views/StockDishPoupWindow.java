/*
 * Drop-down grid of label and value pairs for one security. The constructor fills items from the
 * quote configuration through loadItems, falls back to DEFAULT_FIELDS when that yields no rows,
 * and DishAdapter renders the list. showBelow adds destroyObserver to the owner's lifecycle before
 * showing, and dismiss removes it, so the window closes with its page only when it was shown
 * through showBelow.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqPlateUtils;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 点击详情页头部时在其下方弹出的盘口：条目取自行情配置的“[板块名]盘口”一节（与盘口页相同），
 * 值取自当前行情。显示期间所在页面销毁时自动关闭
 */
public class StockDishPoupWindow extends PopupWindow {

    /** 配置中没有该类证券的盘口时显示的字段：开盘、最高、最低、昨收、总量、振幅 */
    private static final int[] DEFAULT_FIELDS = {2, 3, 4, 1, 6, 24};

    /**
     * Used both to inflate rows and to format values.
     */
    private final Context context;
    private final List<DishGridInfo> items = new ArrayList<>();
    private Lifecycle lifecycle;
    /**
     * Kept as a single instance so dismiss removes the same observer object that showBelow added.
     */
    private final LifecycleEventObserver destroyObserver = (source, event) -> {
        if (event == Lifecycle.Event.ON_DESTROY && isShowing()) {
            dismiss();
        }
    };

    public StockDishPoupWindow(Context context, StockInfo stockInfo, LifecycleOwner owner) {
        super(context);
        this.context = context;
        // Inflated without a parent; the layout's root is the GridView itself.
        GridView gridView = (GridView) LayoutInflater.from(context).inflate(R.layout.ql_popup_stock_dish, null);
        setContentView(gridView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Colour 0 gives a transparent background.
        setBackgroundDrawable(new ColorDrawable(0));

        // With a null stockInfo the grid stays empty, and the defaults are not used either.
        if (stockInfo != null) {
            loadItems(stockInfo);
        }
        gridView.setAdapter(new DishAdapter());

        // With no owner, the lifecycle is null and the window never closes on its own.
        lifecycle = owner == null ? null : owner.getLifecycle();
    }

    /**
     * Dismissing also stops watching the page, so windows opened one after another do not pile
     * up observers.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (lifecycle != null) {
            lifecycle.removeObserver(destroyObserver);
        }
    }

    /**
     * Section "&lt;plate title&gt;盘口": "num" rows, each cN = "label,field id".
     */
    private void loadItems(StockInfo stockInfo) {
        String title = HqPlateUtils.getHqPlateConfigTitle(stockInfo.market, stockInfo.zqlb, stockInfo.zqdm) + "盘口";
        MIniFile cfg = QlMobileApp.getInstance().getHqCfg();
        // A missing configuration gives a count of 0, which leads to the defaults. Example: num 3
        // reads keys c1, c2 and c3.
        int count = cfg == null ? 0 : cfg.ReadInt(title, "num", 0);
        for (int i = 0; i < count; i++) {
            String value = cfg.ReadString(title, "c" + (i + 1), "");
            DishGridInfo info = new DishGridInfo();
            // In each entry, the first comma-separated part is the label and the second is the
            // field id.
            info.label = STD.getValue(value, 1, ',');
            info.index = STD.getValueInt(value, 2, ',');
            info.value = HqFiledToObject.byKeyGetValue(context, stockInfo, info.index);
            items.add(info);
        }
        // The defaults are used only when the section produced no rows at all.
        if (items.isEmpty()) {
            for (int field : DEFAULT_FIELDS) {
                items.add(new DishGridInfo(FiledToName.byFiledIdGetName(field), HqFiledToObject.byKeyGetValue(context, stockInfo, field)));
            }
        }
    }

    /**
     * While shown, the window closes with its page.
     */
    public void showBelow(View anchor) {
        if (lifecycle != null) {
            lifecycle.addObserver(destroyObserver);
        }
        showAsDropDown(anchor);
    }

    private class DishAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when the grid has none to recycle.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_stock_dish, parent, false);
            }
            DishGridInfo item = items.get(position);
            ((TextView) convertView.findViewById(R.id.tv_label)).setText(item.label);
            TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
            // Text and colour come from the value computed at construction, so the grid does not
            // follow later quote updates.
            valueView.setText(item.value.stockItem);
            valueView.setTextColor(item.value.colorId);
            return convertView;
        }
    }
}
