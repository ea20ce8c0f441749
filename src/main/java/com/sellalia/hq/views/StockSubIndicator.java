/*
 * Horizontal bar of equal-width text tabs, with an underline drawn in dispatchDraw. setTitles
 * rebuilds the tabs and resets the selection and underline. setSelected recolours the tab texts,
 * and onScroll moves the underline. Taps are only reported through OnItemClickListener; the bar
 * never changes its own selection, so the owner must call setSelected. getTabType maps a tab's
 * title to the content type that StickyNavLayoutViewpager uses to find the page's scrolling view.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.hq.R;
import com.sellalia.hq.util.FragmentUtils;
import com.sellalia.utils.HqUtil;

/**
 * 详情页下方的标签栏：标签等分宽度，选中标签变色，其下的指示线随分页滑动
 */
public class StockSubIndicator extends LinearLayout {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * The underline is a 2dp stroke in the selected colour.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int selectedColor;
    private String[] titles = new String[0];
    private int selectedPosition;
    /**
     * Together with scrollOffset, this gives the underline's position in tab widths.
     */
    private int scrollPosition;
    private float scrollOffset;
    private OnItemClickListener onItemClickListener;

    public StockSubIndicator(Context context) {
        this(context, null);
    }

    public StockSubIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        normalColor = ContextCompat.getColor(context, R.color.ql_text_main);
        selectedColor = ContextCompat.getColor(context, R.color.ql_sub_indicator_selected_hqviews);
        linePaint.setColor(selectedColor);
        linePaint.setStrokeWidth(dp(2));
    }

    /**
     * Rebuilds the tabs; the first one is selected.
     */
    public void setTitles(String[] titles) {
        // A null array is treated as no tabs.
        this.titles = titles == null ? new String[0] : titles;
        removeAllViews();
        for (int i = 0; i < this.titles.length; i++) {
            // Each click listener captures its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(this.titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(position);
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the bar.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        scrollPosition = 0;
        scrollOffset = 0;
        setSelected(0);
    }

    public void setSelected(int position) {
        selectedPosition = position;
        // A position outside the tabs leaves every tab in the normal colour.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? selectedColor : normalColor);
        }
        invalidate();
    }

    /**
     * Follows the pager while it is dragged: offset is the part of the way from position to the
     * next page.
     */
    public void onScroll(int position, float offset) {
        scrollPosition = position;
        scrollOffset = offset;
        invalidate();
    }

    /**
     * Web tabs (news, notices, F10, finance) scroll a web page, the others a native list. Option
     * markets have native tabs only.
     */
    public int getTabType(int position, int market) {
        // Out-of-range positions fall back to native instead of indexing past the titles.
        if (HqUtil.isQq(market) || position < 0 || position >= titles.length) {
            return StickyNavLayoutViewpager.TAB_TYPE_NATIVE;
        }
        return FragmentUtils.isWebTab(titles[position]) ? StickyNavLayoutViewpager.TAB_TYPE_WEB : StickyNavLayoutViewpager.TAB_TYPE_NATIVE;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (titles.length == 0) return;
        // Example: 1080px with 3 tabs gives tabWidth 360 and lineWidth 120. Position 1 with offset
        // 0.5 gives left 360 × 1.5 + 120 = 660.
        float tabWidth = getWidth() / (float) titles.length;
        // The line is a third of a tab wide, centred under the tab being scrolled from.
        float lineWidth = tabWidth / 3;
        float left = tabWidth * (scrollPosition + scrollOffset) + (tabWidth - lineWidth) / 2;
        // The line is raised by half its stroke so the whole stroke lies inside the bottom edge.
        float y = getHeight() - linePaint.getStrokeWidth() / 2;
        canvas.drawLine(left, y, left + lineWidth, y, linePaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
