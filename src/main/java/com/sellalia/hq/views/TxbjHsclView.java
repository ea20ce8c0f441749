/*
 * Horizontal scroll view that keeps the other views of a two-sided quote table in step. Each view
 * shares the same left and right lists and the same offset through setSyncScrollViews, which must
 * be called before any syncing happens. On each scroll, it pushes its own position to views on its
 * own side and the mirrored position to the other side. The following flag stops those pushed
 * scrolls from broadcasting back.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

/**
 * T型报价左右两侧的横向滚动视图。同侧视图滚到同一位置；两侧互为镜像，
 * 左侧在scrollOffset、右侧在0时两侧都显示靠近行权价的列
 */
public class TxbjHsclView extends HorizontalScrollView {

    private List<TxbjHsclView> leftViews;
    private List<TxbjHsclView> rightViews;
    private int scrollOffset;
    private boolean isLeft;
    /** 正在被其它视图带动，此时不再向外同步 */
    private boolean following;

    public TxbjHsclView(Context context) {
        super(context);
    }

    public TxbjHsclView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TxbjHsclView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The lists are kept by reference. scrollOffset is the left side's position that matches the
     * right side at 0.
     */
    public void setSyncScrollViews(List<TxbjHsclView> leftViews, List<TxbjHsclView> rightViews, int scrollOffset, boolean isLeft) {
        this.leftViews = leftViews;
        this.rightViews = rightViews;
        this.scrollOffset = scrollOffset;
        this.isLeft = isLeft;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Lists that were never set mean no syncing. A view that is being moved by another view
        // does not re-broadcast, which would otherwise echo back and forth.
        if (following || leftViews == null || rightViews == null) {
            return;
        }
        // Example with scrollOffset 780: the left side at 700 puts the right side at 80.
        int mirrored = Math.max(0, scrollOffset - l);
        for (TxbjHsclView view : leftViews) {
            follow(view, isLeft ? l : mirrored);
        }
        for (TxbjHsclView view : rightViews) {
            follow(view, isLeft ? mirrored : l);
        }
    }

    private void follow(TxbjHsclView view, int x) {
        // Null entries and the view itself are skipped.
        if (view == null || view == this) return;
        // The flag is set around scrollTo so the onScrollChanged it triggers returns early instead
        // of syncing again.
        view.following = true;
        view.scrollTo(x, 0);
        view.following = false;
    }
}
