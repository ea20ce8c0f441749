/*
 * A plain HorizontalScrollView subclass that only passes its constructors through and adds no
 * behaviour, so any linking of its scroll position with other rows happens outside this class.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * T型报价行的左右横向滚动容器；滚动联动由所在页面登记后统一处理
 */
public class MCHScrollView extends HorizontalScrollView {

    public MCHScrollView(Context context) {
        super(context);
    }

    public MCHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MCHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
