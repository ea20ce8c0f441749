/*
 * Shows a reverse-repo product as a vertical list of name and value rows, one row per configured
 * item. setStockCode must come first: it resolves the product bean through HqPledgedUtils.init,
 * and updatePledgedInfo draws nothing without it. On each quote, updatePledgedInfo loads the item
 * list from the app's pledged config file (only once per view). It then has
 * HqPledgedUtils.calculatePledgedData fill the items from the quote and bean, and rebuilds every
 * row.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.HqPledgedItemBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.HqPledgedUtils;

import java.util.List;

/**
 * 国债逆回购盘口：条目取自回购配置“沪深质押式回购_盘口条目”，计息天数、收益和资金占用、
 * 回笼日期按产品天数和交易日推算（见HqPledgedUtils）
 */
public class HqPledgedView extends LinearLayout {

    private String stockCode;
    private HqPledgedBean pledgedBean;
    private List<HqPledgedItemBean> items;

    public HqPledgedView(Context context) {
        this(context, null);
    }

    public HqPledgedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) dp(10);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * A new code looks up its product and works out its dates again.
     */
    public void setStockCode(String code) {
        // Init is skipped only when the code is unchanged and a bean exists, so a lookup that
        // returned null is tried again on the next call with the same code.
        if (TextUtils.equals(code, stockCode) && pledgedBean != null) return;
        stockCode = code;
        pledgedBean = HqPledgedUtils.init(code);
    }

    public void updatePledgedInfo(StockInfo stockInfo) {
        // Quotes that arrive before setStockCode has produced a bean are dropped, leaving the
        // previous rows on screen.
        if (stockInfo == null || pledgedBean == null) return;
        // The config is read only while the list is null; later quotes reuse the same item objects
        // and only have their values recalculated.
        if (items == null) {
            items = HqPledgedUtils.getPledgedDishConfig(QlMobileApp.getInstance().getPledgedIniFile());
        }
        HqPledgedUtils.calculatePledgedData(items, stockInfo, pledgedBean);
        // Every row is thrown away and rebuilt, so the row count always matches the item count
        // after an update.
        removeAllViews();
        Context context = getContext();
        for (HqPledgedItemBean item : items) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            TextView nameView = newText(context, Gravity.START | Gravity.CENTER_VERTICAL, R.color.ql_text_second_views);
            nameView.setText(item.name);
            // Zero width with weight 1 on both text views splits each row into two equal halves,
            // name on the left and value on the right.
            row.addView(nameView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            TextView valueView = newText(context, Gravity.END | Gravity.CENTER_VERTICAL, R.color.ql_text_main);
            valueView.setText(item.value);
            row.addView(valueView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dp(30)));
        }
    }

    private TextView newText(Context context, int gravity, int colorId) {
        TextView textView = new TextView(context);
        textView.setGravity(gravity);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(ContextCompat.getColor(context, colorId));
        return textView;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
