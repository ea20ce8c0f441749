/*
 * Scrolls the whole layout upward by up to the top view's height, so the tab bar ends up pinned at
 * the top while the pager fills the rest. onFinishInflate finds the three parts. onMeasure sizes
 * the pager to the layout height minus the tab bar and records topViewHeight, which scrollTo uses
 * as the upper clamp. onInterceptTouchEvent claims a vertical drag depending on isStuck and on
 * whether the shown page can still scroll up; onTouchEvent then moves the layout with scrollBy,
 * and computeScroll continues a fling from the OverScroller. The owner must keep setCurrentTab and
 * setTabCount up to date, because findInnerScrollView uses them to find the page's scrollable
 * view.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.ScrollView;

import androidx.viewpager.widget.ViewPager;

import com.sellalia.hq.R;

/**
 * 详情页的吸顶布局：第一个子视图为顶部内容，其下为标签栏（subIndicator）和分页
 * （id_stickynavlayout_viewpager）。上滑先把顶部内容滚走，标签栏吸顶后再由当前页自己滚动；
 * 当前页滚到顶后下拉再把顶部内容拉回
 */
public class StickyNavLayoutViewpager extends LinearLayout {

    /**
     * Every callback is made from scrollTo, so drags, flings and measureTopView all report through
     * it.
     */
    public interface onStickStateChangeListener {
        /** 布局的纵向滚动位置 */
        void onScrollChanged(int scrollY);

        /** 顶部内容滚走的比例，0到1 */
        void onScrollPercent(float alpha);

        /** 标签栏是否吸顶 */
        void onStickChanged(boolean isStuck);
    }

    /** 标签页的内容类型，见StockSubIndicator.getTabType */
    public static final int TAB_TYPE_NATIVE = 0;
    public static final int TAB_TYPE_WEB = 1;

    private View topView;
    private View navView;
    private ViewPager viewPager;
    /**
     * This is the largest allowed scrollY. It is zero before the first measure; then scrollTo pins
     * the layout at 0 and never reports it as stuck.
     */
    private int topViewHeight;
    /**
     * Set only in scrollTo, once scrollY has reached topViewHeight; onInterceptTouchEvent reads it
     * to decide who gets a drag.
     */
    private boolean isStuck;
    /**
     * When this is zero, findInnerScrollView returns null, so a stuck layout treats the page as
     * already at its top and takes every downward pull.
     */
    private int tabCount;
    private int currentTab;
    private int currentTabType = TAB_TYPE_NATIVE;
    private onStickStateChangeListener stickStateChangeListener;

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * Obtained on the first touch event and recycled on up or cancel, so each gesture starts with
     * a fresh tracker.
     */
    private VelocityTracker velocityTracker;
    /**
     * Both touch methods update it, so scrolling starts from the point where interception happened
     * and not from the original down point.
     */
    private float lastY;
    private boolean dragging;

    public StickyNavLayoutViewpager(Context context) {
        this(context, null);
    }

    public StickyNavLayoutViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The top view is taken by position, not by id. The tab bar and pager are looked up by id
        // among all descendants, and a null tab bar is allowed.
        topView = getChildAt(0);
        navView = findViewById(R.id.subIndicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
    }

    /**
     * The top view takes its natural height and the pager fills the layout below the tab bar, so
     * once the top view is scrolled away the tab bar and the page fill the screen.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (topView == null || viewPager == null) return;
        // An UNSPECIFIED height lets the top view report its full content height instead of being
        // squeezed into the layout's bounds.
        topView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int navHeight = navView != null && navView.getVisibility() != GONE ? navView.getMeasuredHeight() : 0;
        // Example: a 1800px layout with a 120px tab bar gives a 1680px pager, so once the header
        // is scrolled away the bar and pager exactly fill the 1800px.
        int pagerHeight = Math.max(0, getMeasuredHeight() - navHeight);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // The layout params are changed too, so the next super.onMeasure pass measures the pager
        // at this same height.
        params.height = pagerHeight;
        viewPager.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(pagerHeight, MeasureSpec.EXACTLY));
        topViewHeight = topView.getMeasuredHeight();
        // The measured height exceeds the visible height by topViewHeight, and that surplus is
        // exactly the scroll range.
        setMeasuredDimension(getMeasuredWidth(), topViewHeight + navHeight + pagerHeight);
    }

    /**
     * Takes the top view's height again after its content changed, e.g. a header added or shown.
     */
    public void measureTopView() {
        if (topView == null) return;
        requestLayout();
        topView.post(() -> {
            topViewHeight = topView.getMeasuredHeight();
            // If the header shrank below the current scroll position, the layout is pulled back
            // into the new range.
            if (getScrollY() > topViewHeight) {
                scrollTo(0, topViewHeight);
            }
        });
    }

    /**
     * tabType tells how the page scrolls (a web page or a native list), position which page is
     * shown.
     */
    public void setCurrentTab(int tabType, int position) {
        // This only stores the values; findInnerScrollView reads them the next time a drag needs
        // to be judged.
        this.currentTabType = tabType;
        this.currentTab = position;
    }

    public void setTabCount(int tabCount) {
        this.tabCount = tabCount;
        // A current tab beyond the new count falls back to the first tab, treated as native.
        if (currentTab >= tabCount) {
            currentTab = 0;
            currentTabType = TAB_TYPE_NATIVE;
        }
    }

    public void setOnStickStateChangeListener(onStickStateChangeListener listener) {
        this.stickStateChangeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The action is not masked, so a second finger's pointer-down or pointer-up falls into the
        // default branch.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is not intercepted, so the child still sees the start of the
                // gesture. A running fling is stopped so the finger takes over.
                lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                // Example: with a slop of 8 and lastY 500, a move to 510 gives dy 10. That is
                // intercepted while unstuck, and while stuck only if the page cannot scroll
                // further up.
                if (Math.abs(dy) > touchSlop) {
                    // Before the bar sticks every vertical drag moves the layout. Once stuck, only
                    // a pull down with the page already at its top brings the header back.
                    if (!isStuck || (dy > 0 && !innerCanScrollUp())) {
                        dragging = true;
                        lastY = ev.getY();
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                // Returning true on down keeps the rest of the gesture coming here when no child
                // consumed it.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastY;
                if (!dragging && Math.abs(dy) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    // Example: lastY 400 and y 380 give dy -20, so scrollBy(0, 20) moves the
                    // header up. scrollBy goes through scrollTo, so the clamp and the listener
                    // apply.
                    scrollBy(0, (int) -dy);
                    lastY = event.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    // The velocity is in pixels per second, capped at maxFlingVelocity.
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocityY = (int) velocityTracker.getYVelocity();
                    if (Math.abs(velocityY) > minFlingVelocity) {
                        // The velocity is negated because an upward finger (negative velocity)
                        // must raise scrollY. Bounds 0 to topViewHeight keep the fling inside the
                        // scroll range.
                        scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, topViewHeight);
                        postInvalidateOnAnimation();
                    }
                }
                recycleVelocityTracker();
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                dragging = false;
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the fling ends, which stops the repost loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidateOnAnimation();
        }
    }

    /**
     * Kept between 0 and the top view's height; the listener hears every change.
     */
    @Override
    public void scrollTo(int x, int y) {
        // Example: with topViewHeight 600, y 650 becomes 600 and the layout counts as stuck.
        if (y < 0) {
            y = 0;
        }
        if (y > topViewHeight) {
            y = topViewHeight;
        }
        // The real scroll is skipped when the position is unchanged, but the listener below is
        // still notified.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        // Requiring a positive height keeps a layout with no header from reporting stuck at 0.
        boolean stuck = topViewHeight > 0 && y >= topViewHeight;
        if (stickStateChangeListener != null) {
            stickStateChangeListener.onScrollChanged(y);
            // Example: y 300 of a 600px header reports 0.5.
            stickStateChangeListener.onScrollPercent(topViewHeight == 0 ? 0 : y * 1f / topViewHeight);
            // onStickChanged fires only on a transition, because isStuck still holds the previous
            // state until the end of this method.
            if (stuck != isStuck) {
                stickStateChangeListener.onStickChanged(stuck);
            }
        }
        isStuck = stuck;
    }

    /**
     * Whether the scrolling content of the page shown can still scroll towards its top.
     */
    private boolean innerCanScrollUp() {
        View inner = findInnerScrollView();
        return inner != null && inner.canScrollVertically(-1);
    }

    private View findInnerScrollView() {
        if (viewPager == null || tabCount == 0) return null;
        // The pager lays its pages side by side; the one at its scroll position is shown.
        View page = null;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            // Pages sit side by side, so the shown one has its left edge at the pager's scrollX
            // (1080 for page 2 on a 1080px pager). In mid-swipe no child may match, and null is
            // returned.
            if (child.getLeft() == viewPager.getScrollX()) {
                page = child;
                break;
            }
        }
        if (page == null) return null;
        // A view given this id takes precedence over the type search below.
        View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
        if (inner != null) return inner;
        return findScrollable(page, currentTabType == TAB_TYPE_WEB);
    }

    private View findScrollable(View view, boolean web) {
        // The search is depth-first and checks each view before its children. Web tabs look only
        // for a WebView; native tabs look for a list or a ScrollView.
        if (web ? view instanceof WebView : (view instanceof AbsListView || view instanceof ScrollView)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findScrollable(group.getChildAt(i), web);
                if (found != null) return found;
            }
        }
        return null;
    }
}
