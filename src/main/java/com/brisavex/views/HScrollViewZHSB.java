/*
 * Horizontal scroll view for the combination list. The fragment gives every header and row view
 * one shared list through setViews, and the view last touched smooth-scrolls every other view in
 * that list to its own offset. touchedView is static, so a single touched view drives the rest.
 * The followers' own scroll changes stop at the touchedView check and are not echoed.
 */
package com.brisavex.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import com.brisavex.common.fragment.CombinationFragment;

import java.util.List;

/**
 * 组合申报列表的横向滚动视图：表头和各行共用一个视图列表，被拖动的一个带动其它视图
 */
public class HScrollViewZHSB extends HorizontalScrollView {
    /**
     * The view the finger last touched on the page; only it drives the others.
     */
    private static HScrollViewZHSB touchedView;
    private List<HScrollViewZHSB> views;
    private CombinationFragment fragment;

    public HScrollViewZHSB(Context context) {
        super(context);
    }

    public HScrollViewZHSB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewZHSB(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list is kept by reference, so rows the fragment registers later are followed too.
     */
    public void setViews(List<HScrollViewZHSB> views, CombinationFragment fragment) {
        this.views = views;
        this.fragment = fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The view is recorded from the first touch event and stays the driver after the finger
        // lifts, so a fling keeps moving the others.
        touchedView = this;
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // A view that has not been given a list and a fragment never drives, even when touched.
        if (views == null || fragment == null || touchedView != this) {
            return;
        }
        for (HScrollViewZHSB view : views) {
            if (view != this) {
                // smoothScrollTo animates, so the followers reach the offset shortly after the
                // dragged view; their own scroll callbacks return early because they are not
                // touchedView.
                view.smoothScrollTo(l, t);
            }
        }
    }
}
