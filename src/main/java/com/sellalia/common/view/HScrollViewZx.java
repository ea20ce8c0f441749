/*
 * A horizontal scroll view that moves every other view in a shared list to its own offset whenever
 * it scrolls. The following flag stops the moved views from passing the scroll on again.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

/**
 * 自选列表横向滚动视图：表头和各行共用一个视图列表，任一视图滚动时其它视图跟随
 */
public class HScrollViewZx extends HorizontalScrollView {
    /** 当前横向滚动位置 */
    public int scrollPosX;
    public int scrollPosY;
    /** 同步滚动的视图，由页面共享 */
    private List<HScrollViewZx> views;
    /** 正在被其它视图带动，此时不再向外同步 */
    private boolean following;

    public HScrollViewZx(Context context) {
        super(context);
    }

    public HScrollViewZx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HScrollViewZx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The list is kept by reference, so views the page adds to it later are followed too.
     */
    public void setViews(List<HScrollViewZx> views) {
        this.views = views;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Offsets are stored before the early return, so a view moved by another still knows its
        // own position.
        scrollPosX = l;
        scrollPosY = t;
        if (following || views == null) {
            return;
        }
        for (HScrollViewZx view : views) {
            if (view != this) {
                // The flag is set around scrollTo so that the moved view's own onScrollChanged
                // returns early instead of moving the whole list again.
                view.following = true;
                view.scrollTo(l, t);
                view.following = false;
            }
        }
    }
}
