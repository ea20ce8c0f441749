/*
 * Expands a ListView to the full height of all its rows, so an enclosing ScrollView does the
 * scrolling.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的列表：按全部行的高度测量，由外层ScrollView滚动
 */
public class CustomListView extends ListView {

    public CustomListView(Context context) {
        super(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST size makes ListView measure every row.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec passes on unchanged. The shift keeps the size within the bits a
        // MeasureSpec leaves for size, since its top two bits hold the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
