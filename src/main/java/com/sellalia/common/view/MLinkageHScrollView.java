package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动视图，滚动时带动一个联动视图滚到同一位置
 */
public class MLinkageHScrollView extends HorizontalScrollView {
    private View linkageView;

    public MLinkageHScrollView(Context context) {
        super(context);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MLinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Views may be linked in a pair or a ring: each one moves its linked view, which moves the
     * next, until one is already at the offset.
     */
    public void setLinkageScrollView(View linkageView) {
        this.linkageView = linkageView;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (linkageView != null && linkageView != this) {
            linkageView.scrollTo(l, t);
        }
    }
}
