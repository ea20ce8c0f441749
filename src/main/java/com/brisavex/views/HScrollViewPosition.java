/*
 * Horizontal scroll view for the position rows. Inside OptionsOpenActivityNew it makes itself the
 * activity's source view when touched and, while it stays the source, reports each scroll change
 * to syncScrollPositions so that the other views follow. In any other context it behaves as a
 * plain HorizontalScrollView.
 */
package com.brisavex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brisavex.common.activity.OptionsOpenActivityNew;

/**
 * 持仓列表的横向滚动视图：手指拖动的一个带动持仓页登记的其它视图滚到同一位置
 */
public class HScrollViewPosition extends HorizontalScrollView {

    public HScrollViewPosition(Context context) {
        super(context);
    }

    public HScrollViewPosition(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewPosition(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The view under the finger becomes the page's source view, which the others follow.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // This is set on every touch event, so the view stays the source after the finger lifts
        // and its fling keeps driving the others. A wrapped context fails the instanceof test, and
        // then nothing syncs.
        if (getContext() instanceof OptionsOpenActivityNew) {
            ((OptionsOpenActivityNew) getContext()).mSourceScrollView = this;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (getContext() instanceof OptionsOpenActivityNew) {
            OptionsOpenActivityNew activity = (OptionsOpenActivityNew) getContext();
            // Views moved by syncScrollPositions are not the source, so they do not echo back.
            if (activity.mSourceScrollView == this) {
                activity.syncScrollPositions(l, t, oldl, oldt);
            }
        }
    }
}
