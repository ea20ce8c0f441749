/*
 * Lists the plates a security belongs to. The constructor builds a fixed title and an empty rows
 * container. setPlates refills that container with one row per plate: the name on the left, and on
 * the right the text and colour of field 23, looked up through HqFiledToObject.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.utils.HqFiledToObject;

import java.util.List;

/**
 * 盘口页的“所属板块”：标题下每行一个板块，显示名称和涨幅
 */
public class BelongPlateView extends LinearLayout {

    private final LinearLayout rowsLayout;

    public BelongPlateView(Context context) {
        this(context, null);
    }

    public BelongPlateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int padding = (int) dp(10);
        // This gives 10 dp on the sides and 5 dp at the top and bottom.
        setPadding(padding, padding / 2, padding, padding / 2);

        TextView titleView = newText(context, Gravity.START | Gravity.CENTER_VERTICAL);
        titleView.setText(R.string.hqviews_belong_plate);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.ql_text_second_views));
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dp(30)));

        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(VERTICAL);
        addView(rowsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the rows with these plates, in the given order.
     */
    public void setPlates(List<StockInfo> plates) {
        // Removing first means repeated calls replace rows rather than add to them; a null list
        // leaves no rows.
        rowsLayout.removeAllViews();
        if (plates == null) return;
        Context context = getContext();
        for (StockInfo plate : plates) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            TextView nameView = newText(context, Gravity.START | Gravity.CENTER_VERTICAL);
            nameView.setText(plate.zqmc);
            nameView.setTextColor(ContextCompat.getColor(context, R.color.ql_text_main));
            // Name and value each get weight 1, so each takes half the row.
            row.addView(nameView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

            TextView zfView = newText(context, Gravity.END | Gravity.CENTER_VERTICAL);
            // The looked-up item supplies both the text and its colour.
            StockItemData zf = HqFiledToObject.byKeyGetValue(context, plate, 23);
            zfView.setText(zf.stockItem);
            zfView.setTextColor(zf.colorId);
            row.addView(zfView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // Each row is a fixed 30 dp tall, the same height as the title.
            rowsLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int) dp(30)));
        }
    }

    private TextView newText(Context context, int gravity) {
        TextView textView = new TextView(context);
        textView.setGravity(gravity);
        // Title, names and values all use 13 sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        return textView;
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
