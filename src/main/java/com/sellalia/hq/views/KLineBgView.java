/*
 * Draws the K-line chart's frame and dashed grid, and computes the layout that the chart and its
 * surroundings read from its fields. computeChart divides the height into an MA legend band of 2.5
 * text lines, four K-line rows, a 2.5-line strip for dates and the indicator legend, and two
 * indicator rows. It runs on every resize and every draw. The static fields are shared by all
 * instances, so they hold whichever view computed last. Touch handling keeps parent views from
 * taking gestures that start inside the K-line area.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellalia.R;

/**
 * K线底图：上方K线区4行、中间日期和指标名称一栏、下方指标区2行，画出边框和网格线。
 * 子类KLineView在这些坐标上画K线、均线和指标
 */
public class KLineBgView extends View {
    /** K线区和指标区的纵向位置，为最后一次布局的值；KLineFrameLayout按bottomMargin摆放按钮 */
    public static float kLineHeight;
    /**
     * Static, so with several charts on screen these describe the chart that most recently ran
     * computeChart.
     */
    public static float kLineBottom;
    public static float indicatorTop;
    public static float indicatorHeight;
    public static float indicatorBottom;
    /** 十字线悬浮框的下边，与K线区底边相同 */
    public static float floatBoxBottom;
    /** K线区底边，其上放缩放按钮，其下放指标选择 */
    public static float bottomMargin;
    /** 十字线和网格用的虚线 */
    public static DashPathEffect dashEffect = new DashPathEffect(new float[]{8, 6}, 0);

    public float leftMargin;
    public float rightMargin;
    public int viewWidth;
    public float viewHeight;
    /** K线区左边和顶边，顶边以上画均线名称 */
    public float chartLeft;
    public float chartTop;
    /** K线区宽度，蜡烛宽度由它和一屏根数算出 */
    public float gridWidth;
    /** 网格一行的高度 */
    public float rowHeight;
    /** K线区和指标区之间一栏的高度，画日期和指标数值 */
    public float dividerHeight;
    public float textSize;
    /** 周期标签的宽度，由KLineFrameLayout设置；均线名称右移legendOffset给它让位 */
    public int labelWidth;
    /**
     * Copied from labelWidth inside computeChart, so a new labelWidth takes effect only at the
     * next draw or resize.
     */
    public float legendOffset;
    /** 十字线悬浮框的上边 */
    public float floatBoxTop;
    /** K线区范围，长按和滑动只在其中生效 */
    public Rect kLineRect = new Rect();

    private final Paint gridPaint = new Paint();
    private final Paint dashPaint = new Paint();

    public KLineBgView(Context context) {
        super(context);
        init(context);
    }

    public KLineBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineBgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        leftMargin = dp(2);
        rightMargin = dp(2);

        int gridColor = ContextCompat.getColor(context, R.color.ql_trend_grid);
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 1 raw pixel, not density-scaled, so grid lines stay hairline on every
        // screen.
        gridPaint.setStrokeWidth(1);
        dashPaint.setColor(gridColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(1);
        dashPaint.setPathEffect(dashEffect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeChart(w, h);
    }

    /**
     * Two text lines above the chart hold the MA legend; the strip between the chart and the
     * indicator panel holds the dates and the indicator legend. The rest is 4 K-line rows and 2
     * indicator rows.
     */
    private void computeChart(int width, int height) {
        // A throwaway paint at textSize is used only to measure the line height that sets the
        // legend band and strip heights.
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        float textHeight = getTextHeight(paint);

        viewWidth = width;
        viewHeight = height;
        chartLeft = leftMargin;
        chartTop = textHeight * 2.5f;
        dividerHeight = textHeight * 2.5f;
        gridWidth = Math.max(0, viewWidth - leftMargin - rightMargin);
        // The 2dp left at the bottom keeps the indicator frame off the edge. Example: height 400,
        // text height 14, dp(2)=4 gives chartTop 35, divider 35, rowHeight (400-35-35-4)/6 ≈
        // 54.33. That puts kLineBottom ≈ 252.33 and indicatorBottom ≈ 396. The max clamps tiny
        // views to 0 instead of negative rows.
        rowHeight = Math.max(0, (height - chartTop - dividerHeight - dp(2)) / 6f);
        legendOffset = labelWidth;

        kLineHeight = rowHeight * 4;
        kLineBottom = chartTop + kLineHeight;
        indicatorTop = kLineBottom + dividerHeight;
        indicatorHeight = rowHeight * 2;
        indicatorBottom = indicatorTop + indicatorHeight;
        floatBoxTop = chartTop;
        floatBoxBottom = kLineBottom;
        bottomMargin = kLineBottom;
        // Bounds are cast to int, truncating the fractional positions; touch tests use this
        // rectangle.
        kLineRect.set((int) chartLeft, (int) chartTop, (int) (viewWidth - rightMargin), (int) kLineBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed here because several charts share the static positions.
        computeChart(getWidth(), getHeight());
        float right = viewWidth - rightMargin;

        canvas.drawRect(chartLeft, chartTop, right, kLineBottom, gridPaint);
        // i runs 1 to 3, so three dashed lines split the K-line frame into four rows of rowHeight.
        for (int i = 1; i < 4; i++) {
            float y = chartTop + rowHeight * i;
            canvas.drawLine(chartLeft, y, right, y, dashPaint);
        }
        canvas.drawRect(chartLeft, indicatorTop, right, indicatorBottom, gridPaint);
        // A single dashed line at one rowHeight below indicatorTop splits the indicator frame into
        // its two rows.
        canvas.drawLine(chartLeft, indicatorTop + rowHeight, right, indicatorTop + rowHeight, dashPaint);

        for (int i = 1; i < 4; i++) {
            // Vertical lines fall at one, two and three quarters of gridWidth; e.g. chartLeft 4
            // and gridWidth 400 give x = 104, 204 and 304, in both panels.
            float x = chartLeft + gridWidth * i / 4;
            canvas.drawLine(x, chartTop, x, kLineBottom, dashPaint);
            canvas.drawLine(x, indicatorTop, x, indicatorBottom, dashPaint);
        }
    }

    /**
     * A press inside the K-line area keeps the parents from taking the gesture, so dragging the
     * bars is not read as paging or scrolling the screen.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a press that lands inside kLineRect blocks interception; a press outside
                // leaves parents free to scroll or page.
                if (kLineRect.contains((int) event.getX(), (int) event.getY()) && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Released on every up or cancel, wherever the press began, so parents never stay
                // blocked after the gesture ends.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 重绘
     */
    public void redraw() {
        // postInvalidate may be called from any thread, and the actual drawing happens later on
        // the UI thread.
        postInvalidate();
    }

    public float getTextWidth(Paint paint, String text) {
        // A null string measures as 0 width instead of reaching measureText.
        return text == null ? 0 : paint.measureText(text);
    }

    /**
     * Line height of the paint's font.
     */
    public float getTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full glyph height; rounding up keeps
        // the bands whole pixels tall.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
