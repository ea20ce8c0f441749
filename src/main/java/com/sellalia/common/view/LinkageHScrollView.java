package com.sellalia.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import java.lang.ref.WeakReference;

/**
 * 联动横向滚动视图：每次滚动都记下位置并通知监听者，由监听者带动其它视图
 */
public class LinkageHScrollView extends HorizontalScrollView {
    /**
     * Offset of the last scroll, whether the user dragged this view or another view moved it.
     * Rows added later are moved to it so they line up with the rest.
     */
    public int lastScrollX;
    public int lastScrollY;
    private OnScrollViewListener scrollViewListener;
    /**
     * The view the user last put a finger on. Only it reports scrolls, so views that follow it
     * (also with smoothScrollTo) do not pull it back. Before any touch every view reports.
     */
    private static WeakReference<LinkageHScrollView> touchedView = new WeakReference<>(null);

    public interface OnScrollViewListener {
        void onScrollChanged(LinkageHScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    public LinkageHScrollView(Context context) {
        super(context);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkageHScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollViewListener(OnScrollViewListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchedView = new WeakReference<>(this);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Records every change of offset; the listener hears those of the touched view, including
     * its fling after the finger is lifted.
     */
    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        lastScrollX = x;
        lastScrollY = y;
        LinkageHScrollView touched = touchedView.get();
        if (scrollViewListener != null && (touched == null || touched == this)) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
