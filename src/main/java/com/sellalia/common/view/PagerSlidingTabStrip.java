/*
 * A tab strip for a ViewPager, with one text tab per page title in a horizontal row inside this
 * scroll view. setViewPager installs a page listener that stores the current page and swipe
 * offset, scrolls the strip to keep the tab in view and restyles the selected tab.
 * notifyDataSetChanged rebuilds the row and needs the pager, so setViewPager must come first.
 * onDraw paints a full-width underline and an indicator that slides between the current and next
 * tab, and clicking a tab moves the pager there.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sellalia.R;

/**
 * 页面标签栏：按ViewPager的页标题生成标签，下划线随页面滑动，点击标签切换页面
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private ViewPager pager;
    /**
     * The number of tabs built by the last rebuild. The styling, scrolling and drawing code loops
     * and bounds-checks on it rather than on the child count.
     */
    private int tabCount;
    /** 当前页及滑动偏移，用于绘制下划线 */
    private int currentPosition;
    private float currentPositionOffset;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int underlineHeight;
    private final int tabPadding;
    private final int textColor;
    private final int selectedTextColor;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Filling the viewport stretches the row to the strip's width so the weighted tabs can
        // split it.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the indicator is painted there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);

        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);

        indicatorHeight = dp(2);
        underlineHeight = dp(1);
        tabPadding = dp(16);
        textColor = ContextCompat.getColor(context, R.color.tab_strip_text);
        selectedTextColor = ContextCompat.getColor(context, R.color.tab_strip_text_selected);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_strip_indicator));
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.tab_strip_underline));
    }

    /**
     * The pager must already have its adapter; one tab is made per page from getPageTitle.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // While swiping, position is the page on the left, and positionOffset runs from 0
                // toward 1 as the next page comes in.
                currentPosition = position;
                currentPositionOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // The pixel offset is that fraction of the tab's width, e.g. 0.5 of a 200 px
                    // tab is 100.
                    scrollToChild(position, (int) (positionOffset * tab.getWidth()));
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                // Only the text styles change here. The indicator follows onPageScrolled.
                updateTabStyles(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When the pager settles, the strip snaps to the current tab with no swipe
                    // offset.
                    scrollToChild(PagerSlidingTabStrip.this.pager.getCurrentItem(), 0);
                }
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the adapter, keeping the pager's current page selected.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        tabCount = adapter.getCount();
        for (int i = 0; i < tabCount; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        // The pager's page stays selected across a rebuild, and the indicator is reset to sit
        // squarely on it.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0f;
        updateTabStyles(currentPosition);
        invalidate();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setFocusable(true);
        // Each tab keeps the position it was built with. notifyDataSetChanged rebuilds all tabs
        // together, so the positions stay in step with the pages.
        tab.setOnClickListener(v -> pager.setCurrentItem(position));
        // Tabs share the strip's width equally.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        tabsContainer.addView(tab, position, params);
    }

    private void updateTabStyles(int selected) {
        for (int i = 0; i < tabCount; i++) {
            // The cast holds because addTab is the only code that adds children to the row.
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selected ? selectedTextColor : textColor);
            tab.setSelected(i == selected);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (tabCount == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab == null) {
            return;
        }
        // Keeps the selected tab about one tab width from the left edge.
        int newScrollX = tab.getLeft() + offset;
        // The first tab at rest keeps its own left edge, and any other case subtracts one tab
        // width. For example, tab 2 at left 400 with width 200 and no offset scrolls to 200.
        if (position > 0 || offset > 0) {
            newScrollX -= tab.getWidth();
        }
        scrollTo(newScrollX, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount == 0) {
            return;
        }
        final int height = getHeight();
        // Underline across the whole strip.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, dividerPaint);

        // The indicator slides between the current tab and the next one while paging.
        View currentTab = tabsContainer.getChildAt(currentPosition);
        if (currentTab == null) {
            return;
        }
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        // The indicator edges are a linear blend by the swipe offset. With the current tab at 0 to
        // 200, the next at 200 to 400 and an offset of 0.25, the indicator spans 50 to 250. The
        // last tab has no next tab, so the blend is skipped there.
        if (currentPositionOffset > 0f && currentPosition < tabCount - 1) {
            View nextTab = tabsContainer.getChildAt(currentPosition + 1);
            lineLeft = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * lineLeft;
            lineRight = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * lineRight;
        }
        canvas.drawRect(lineLeft, height - indicatorHeight, lineRight, height, indicatorPaint);
    }

    private int dp(int value) {
        // The pixel result is truncated, so 1 dp at density 1.5 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
