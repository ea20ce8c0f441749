package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.sellalia.hq.activity.HybjActivity;

/**
 * 合约筛选列表的横向滚动视图：被手指拖动的一个带动页面上登记的其它视图滚到同一位置
 */
public class HScrollViewContract extends HorizontalScrollView {

    public HScrollViewContract(Context context) {
        super(context);
    }

    public HScrollViewContract(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewContract(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view under the finger becomes the page's current one, which the others follow.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getContext() instanceof HybjActivity) {
            ((HybjActivity) getContext()).currentTouchView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getContext() instanceof HybjActivity) {
            HybjActivity activity = (HybjActivity) getContext();
            // Views moved by scrollAllTo are not the current one, so they do not echo back.
            if (activity.currentTouchView == this) {
                activity.scrollAllTo(l, t, oldl, oldt);
            }
        }
    }
}
