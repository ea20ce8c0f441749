/*
 * Draws the empty frame of an intraday chart. computeChart turns the view size into the bounds of
 * the price area and the volume area, held in the public fields. onDraw recomputes those bounds,
 * strokes both bordered areas with their inner row and column lines, then writes the time labels
 * into the strip between them. Subclasses read the fields to place their own drawing, and may
 * change upperChartTop, verticalLineCount, showPhfs or longTradingTime before a draw.
 * upperChartBottom and lowerChartBottom are static, so every instance writes the same two values.
 */
package com.sellalia.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellalia.R;

/**
 * 分时图底图：上方价格区4行、中间时间轴、下方成交量区2行，画出边框、网格线和时间标签。
 * 子类在此坐标上画价格线和成交量
 */
public class TrendGridChart extends View {
    /** 价格区和成交量区的底边，供外层布局摆放按钮；最后一次绘制的值 */
    public static float upperChartBottom;
    public static float lowerChartBottom;

    /**
     * Insets in pixels, dp(1) each, between the view edges and the grid borders.
     */
    public float leftMargin;
    public float rightMargin;
    /** 价格区顶边，子类可在绘制前调大，给顶部文字留出位置 */
    public float upperChartTop;
    public float upperChartHeight;
    public float lowerChartTop;
    public float lowerChartHeight;
    /** 网格一行的高度 */
    public float rowHeight;
    public float viewWidth;
    /** 一小时的宽度，按4小时240分钟铺满 */
    public float hourWidth;
    /**
     * Always equal to leftMargin after computeChart.
     */
    public float chartLeft;
    /** 价格区和成交量区合起来的范围 */
    public Rect chartRect = new Rect();
    /**
     * 10sp converted to pixels, which is also the size of the time labels.
     */
    public float textSize;

    /** 科创板、创业板显示盘后固定价格时段，共266个点 */
    protected boolean showPhfs;
    /** 交易时间延长到15:30，共271个点 */
    protected boolean longTradingTime;
    /** 竖线条数，不含左右边框 */
    protected int verticalLineCount = 3;

    /**
     * Solid 1px stroke for the borders and the middle price line; dashPaint uses the same colour
     * with dp(3) dashes and dp(3) gaps.
     */
    private final Paint gridPaint = new Paint();
    private final Paint dashPaint = new Paint();
    private final Paint timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TrendGridChart(Context context) {
        super(context);
        init(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrendGridChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics());
        leftMargin = dp(1);
        rightMargin = dp(1);
        upperChartTop = dp(8);

        int gridColor = ContextCompat.getColor(context, R.color.ql_trend_grid);
        gridPaint.setColor(gridColor);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);
        dashPaint.setColor(gridColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(1);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{dp(3), dp(3)}, 0));
        timePaint.setColor(ContextCompat.getColor(context, R.color.ql_trend_time_text));
        timePaint.setTextSize(textSize);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeChart(w, h);
    }

    /**
     * Splits the height into 4 price rows, a time strip one text line high, and 2 volume rows.
     */
    private void computeChart(int width, int height) {
        viewWidth = width;
        // One font line, rounded up, plus dp(4).
        float timeStrip = getFontHeight(timePaint) + dp(4);
        // Six equal rows share what is left after the top inset, the strip and a dp(1) bottom gap,
        // clamped to 0 on a view that is too short. At density 2, height 400 and a 22px font, the
        // strip is 30 and rowHeight is (400-16-30-2)/6 ≈ 58.67, so the price area spans 16..250.67
        // and the volume area spans 280.67..398.
        rowHeight = Math.max(0, (height - upperChartTop - timeStrip - dp(1)) / 6f);
        upperChartHeight = rowHeight * 4;
        upperChartBottom = upperChartTop + upperChartHeight;
        lowerChartTop = upperChartBottom + timeStrip;
        lowerChartHeight = rowHeight * 2;
        lowerChartBottom = lowerChartTop + lowerChartHeight;
        // Four hours across the plot width: a 400px view with 2px margins gets 99px per hour.
        hourWidth = (viewWidth - leftMargin - rightMargin) / 4f;
        chartLeft = leftMargin;
        // Truncated to int; it spans both areas and the time strip between them.
        chartRect.set((int) leftMargin, (int) upperChartTop, (int) (viewWidth - rightMargin), (int) lowerChartBottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed here because a subclass may have moved upperChartTop just before.
        computeChart(getWidth(), getHeight());
        float right = viewWidth - rightMargin;

        canvas.drawRect(leftMargin, upperChartTop, right, upperChartBottom, gridPaint);
        // Three inner price lines at 1, 2 and 3 rows down; only the middle one is solid.
        for (int i = 1; i < 4; i++) {
            float y = upperChartTop + rowHeight * i;
            canvas.drawLine(leftMargin, y, right, y, i == 2 ? gridPaint : dashPaint);
        }
        canvas.drawRect(leftMargin, lowerChartTop, right, lowerChartBottom, gridPaint);
        // One dashed line splits the volume area into its two rows.
        canvas.drawLine(leftMargin, lowerChartTop + rowHeight, right, lowerChartTop + rowHeight, dashPaint);

        float plotWidth = right - leftMargin;
        for (int i = 1; i <= verticalLineCount; i++) {
            // Splits the width into verticalLineCount + 1 equal parts. With 3 lines they sit at
            // 1/4, 2/4 and 3/4, the same x as the 10:30, 11:30/13:00 and 14:00 labels.
            float x = leftMargin + plotWidth * i / (verticalLineCount + 1);
            canvas.drawLine(x, upperChartTop, x, upperChartBottom, dashPaint);
            canvas.drawLine(x, lowerChartTop, x, lowerChartBottom, dashPaint);
        }
        drawTimeLabels(canvas, plotWidth);
    }

    /**
     * Normal days mark each hour. Longer days mark the open, the midday break and 15:30.
     */
    private void drawTimeLabels(Canvas canvas, float plotWidth) {
        // The baseline is one font line below the price area's bottom, inside the time strip.
        float y = upperChartBottom + getFontHeight(timePaint);
        if (showPhfs || longTradingTime) {
            // showPhfs wins when both flags are set. The midday label sits 120 points in: 120/266
            // ≈ 45% of the width, or 120/271 ≈ 44%.
            int slots = showPhfs ? 266 : 271;
            drawTime(canvas, "9:30", leftMargin, y, Paint.Align.LEFT);
            drawTime(canvas, "11:30/13:00", leftMargin + plotWidth * 120 / slots, y, Paint.Align.CENTER);
            drawTime(canvas, "15:30", leftMargin + plotWidth, y, Paint.Align.RIGHT);
        } else {
            String[] times = {"9:30", "10:30", "11:30/13:00", "14:00", "15:00"};
            for (int i = 0; i < times.length; i++) {
                // The first label is aligned left and the last one right, so neither runs past a
                // border; the rest are centred on their hour.
                Paint.Align align = i == 0 ? Paint.Align.LEFT : (i == times.length - 1 ? Paint.Align.RIGHT : Paint.Align.CENTER);
                drawTime(canvas, times[i], leftMargin + hourWidth * i, y, align);
            }
        }
    }

    private void drawTime(Canvas canvas, String text, float x, float y, Paint.Align align) {
        // The alignment is kept on the shared paint, so it has to be set again for every label.
        timePaint.setTextAlign(align);
        canvas.drawText(text, x, y, timePaint);
    }

    /**
     * Line height of the paint's font.
     */
    public float getFontHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full height; ceil rounds up, so -9.3
        // and 2.4 give 12.
        return (float) Math.ceil(fm.descent - fm.ascent);
    }

    public float getTextWidth(Paint paint, String text) {
        // Null text measures 0.
        return text == null ? 0 : paint.measureText(text);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
