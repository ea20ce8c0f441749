/*
 * Draws a chart frame for statistics: a grey border, three dashed horizontal grid lines, five
 * y-axis labels and, along the bottom, a tick and optional text for each x value. onMeasure fixes
 * the plot bounds and grid line heights. setData then turns the given lists into label values and
 * pixel positions using those bounds, and onDraw only paints what those two steps stored.
 * Subclasses implement bindData and can read the public range, step and position fields, such as
 * valueToX, to place their own content.
 */
package com.sellalia.statistics.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseStatisticsView extends View {

    public Context context;
    /**
     * Set by setData; the value 5 makes onDraw append a percent sign to the y labels.
     */
    public int valueType;
    private Paint paint;
    private TextPaint textPaint;

    /**
     * Label text size in dp, converted to pixels each time it is applied.
     */
    private float textSizeDp = 10;
    /**
     * plotTop, plotLeft, marginRight and marginBottom start in dp and are turned into pixels once
     * in init; plotRight and plotBottom are pixels set by onMeasure.
     */
    public float plotTop = 10;
    public float plotLeft = 20;
    public float plotRight, marginRight = 10;
    public float plotBottom, marginBottom = 30;
    /**
     * xStep is the pixel width of one x column; gridSpacing is a quarter of the plot height.
     */
    public float xStep, gridSpacing;
    /**
     * y-axis range computed in setData from the values list.
     */
    public double minValue, maxValue;
    public float gridLineY1, gridLineY2, gridLineY3;

    /**
     * labelValues and labelPositions are parallel five-entry lists, bottom label first, filled
     * together by setData.
     */
    private final List<Double> labelValues = new ArrayList<>();
    /**
     * dataValues holds the sorted x values and pointPositions their pixel positions, one entry
     * each, in the same order.
     */
    public List<Double> dataValues = new ArrayList<>();
    private final List<float[]> gridLines = new ArrayList<>();
    public List<float[]> pointPositions = new ArrayList<>();
    private final List<float[]> labelPositions = new ArrayList<>();

    /**
     * Maps each x value to its column's left pixel x; duplicate values keep only the last column.
     */
    public Map<Double, Float> valueToX = new HashMap<>();

    public abstract void bindData(List<Double> callXValues, List<Double> values, List<Double> xLabels);

    public BaseStatisticsView(Context context) {
        super(context);
        init(context);
    }

    public BaseStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private float getxYTextZb() {
        return (plotBottom + marginBottom / 2f);
    }

    public void init(Context context) {
        this.context = context;
        ScreenUtils.getScreenWidth(context);
        // Converted in place, so calling init a second time on the same view would scale these
        // margins again.
        plotLeft = DensityUtils.dp2px(context, plotLeft);
        plotTop = DensityUtils.dp2px(context, plotTop);
        marginRight = DensityUtils.dp2px(context, marginRight);
        marginBottom = DensityUtils.dp2px(context, marginBottom);

        paint = new Paint();
        paint.setDither(true);
        textPaint = new TextPaint(Paint.DEV_KERN_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), textSizeDp));
        textPaint.setTypeface(Typeface.DEFAULT);
        textPaint.setTextScaleX(1);

        textPaint.setSubpixelText(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(@SuppressLint("DrawAllocation") Canvas canvas) {
        super.onDraw(canvas);

        paint.setStrokeWidth(2.5f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
        // plotRight and plotBottom come from onMeasure, so the frame has no size until the view
        // has been measured.
        canvas.drawRect(plotLeft, plotTop, plotRight, plotBottom, paint);


        paint.setStrokeWidth(1f);
        Path path = new Path();
        {
            DashPathEffect dashPathEffect1 = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);
            Paint paint1 = paint;
            paint1.setPathEffect(dashPathEffect1);
            for (float[] grid : gridLines) {
                path.moveTo(grid[0], grid[1]);
                path.lineTo(grid[2], grid[3]);
                canvas.drawPath(path, paint1);
            }
            // Cleared so the tick lines drawn later with the same paint are solid.
            paint.setPathEffect(null);
        }
        if (!labelPositions.isEmpty()) {
            int index = 0;
            for (float[] pos : labelPositions) {
                // Both lists are filled together in setData, so index picks the value that belongs
                // to this position.
                String values = StringUtils.formatAmount(labelValues.get(index));
                // type 5 values are shown as percentages
                if (valueType == 5) {
                    values += "%";
                }
                canvas.drawText(values, pos[0], pos[1], textPaint);
                index++;
            }
        }
        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);

        // Picks which x values get text: index 1, then i + 1 for each multiple of 3, giving 4, 7,
        // 10 and so on. With 8 points this yields 1, 4 and 7; with 7 points the entry 7 matches no
        // index.
        List<Integer> ppValues = ArrayListUtil.createArrayList(new Integer[0]);
        for (int i = 1; i < pointPositions.size(); i++) {
            if (i == 1) {
                ppValues.add(i);
            } else {
                if (i % 3 == 0) {
                    ppValues.add(i + 1);
                }
            }
        }

        for (int i = 0; i < dataValues.size(); i++) {
            Double value = dataValues.get(i);
            float[] pos = pointPositions.get(i);

            // A 5-pixel tick rising from the bottom edge at each column.
            canvas.drawLine(pos[0], plotBottom, pos[0], plotBottom - 5f, paint);

            // Three decimals in the default locale, e.g. 2.5 becomes "2.500"; pos[1] puts the text
            // below the plot, in the bottom margin.
            String valueStr = String.format("%.3f", value);
            if (ppValues.contains(i)) {
                float textX = pos[0];
                // Shifts the text a quarter column to the right only when the column is wider than
                // the text, e.g. xStep 80 px and text 40 px gives +20 px.
                if (xStep > measureTextWidth(valueStr)) {
                    textX += xStep / 4f;
                }
                canvas.drawText(valueStr, textX, pos[1], textPaint);
            }
        }
        textPaint.setTextSize(DensityUtils.dp2px(getContext(), textSizeDp));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        int measuredWidth = getMeasuredWidth();

        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);


        // The plot ends marginRight short of the right edge and marginBottom above the bottom
        // edge, leaving room for the x value text.
        plotRight = (int) (MeasureSpec.getSize(widthMeasureSpec) - marginRight);
        plotBottom = (int) (MeasureSpec.getSize(heightMeasureSpec) - marginBottom);

        gridLines.clear();
        // The plot height is split into four bands, with lines at 1/4, 1/2 and 3/4 from the top;
        // e.g. plotTop 30 and plotBottom 430 give lines at 130, 230 and 330.
        gridSpacing = (plotBottom - plotTop) / 4f;
        gridLineY2 = plotTop + (gridSpacing * 2f);
        gridLineY1 = plotTop + (gridSpacing * 1.f);
        gridLineY3 = plotTop + (gridSpacing * 3.0f);
        // 网格线（水平）
        gridLines.add(new float[]{plotLeft, gridLineY1, plotRight, gridLineY1});
        gridLines.add(new float[]{plotLeft, gridLineY2, plotRight, gridLineY2});
        gridLines.add(new float[]{plotLeft, gridLineY3, plotRight, gridLineY3});
        L.e("YView", "---minimumWidth = " + plotRight);
        L.e("YView", "---minimumHeight = " + plotBottom);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns true for every event, so this view takes all touches and only logs where they
        // land.
        float y = event.getY();
        float x = event.getX();
        L.e("YView", "---y = " + y);
        L.e("YView", "---x = " + x);
        return true;
    }

    /**
     * Must run after onMeasure, since label and point positions are fixed here from plotRight,
     * plotBottom and the grid line heights, which are all 0 before the first measure. Both lists
     * must be non-empty, and both are sorted in place, so the caller's lists change order.
     */
    public void setData(final List<Double> callXValues, List<Double> values, int valueType) {
        this.valueType = valueType;
        labelValues.clear();
        dataValues.clear();
        pointPositions.clear();
        labelPositions.clear();
        valueToX.clear();

        Collections.sort(values);
        Collections.sort(callXValues);

        dataValues.addAll(callXValues);

        double minDataValue = dataValues.get(0);
        double maxDataValue = dataValues.get(dataValues.size() - 1);

        minValue = values.get(0);
        maxValue = values.get(values.size() - 1);
        // A range with negatives becomes symmetric about zero, e.g. values -3..5 give -5..5;
        // otherwise the range starts at 0, e.g. 2..8 give 0..8.
        if (minValue < 0) {
            minValue = -Math.max(Math.abs(maxValue), Math.abs(minValue));
            maxValue = -minValue;
        } else {
            minValue = 0;
        }

        // Splits the range into quarters: for 0..8 the labels are 0, 2, 4, 6 and 8.
        double middleValue = (maxValue + minValue) / 2D;
        double yValue1 = (middleValue + minValue) / 2D;
        double yValue2 = (maxValue + middleValue) / 2D;

        labelValues.add(minValue);
        labelValues.add(yValue1);
        labelValues.add(middleValue);
        labelValues.add(yValue2);
        labelValues.add(maxValue);

        labelPositions.add(new float[]{getDigitSpan(minValue), getLabelY(plotBottom)});
        labelPositions.add(new float[]{getDigitSpan(yValue1), getLabelY(gridLineY3)});
        labelPositions.add(new float[]{getDigitSpan(middleValue), getLabelY(gridLineY2)});
        labelPositions.add(new float[]{getDigitSpan(yValue2), getLabelY(gridLineY1)});
        labelPositions.add(new float[]{getDigitSpan(maxValue), getLabelY(plotTop)});

        // A float width shared equally, e.g. 5 values over 400 px give 80 px columns; columns
        // start at plotLeft, so the last one begins one step short of plotRight.
        xStep = (plotRight - plotLeft) / dataValues.size();

        for (int i = 0; i < dataValues.size(); i++) {
            // Each point's y lies halfway into the bottom margin, where onDraw puts the x value
            // text.
            pointPositions.add(new float[]{getColumnX(i), getxYTextZb()});
            valueToX.put(dataValues.get(i), getColumnX(i));
        }
        invalidate();
    }

    /**
     * Sets a y label's x left of the plot by dividing plotLeft by the length of the integer part,
     * minus sign included, with a length of 1 raised to 2 and 2 raised to 3. For example, 7 gives
     * plotLeft/2, 42 and -5 give plotLeft/3, and 1500 gives plotLeft/4.
     */
    private float getDigitSpan(double value) {
        String string = String.valueOf((int) value);
        int length = string.length();
        if (length < 2) {
            length = 2;
        } else if (length == 2) {
            length = 3;
        }
        return plotLeft / length;
    }

    /**
     * Drops the label a ninth of marginBottom below its line, since the y given to drawText is the
     * text baseline.
     */
    private float getLabelY(float gridLineY) {
        return gridLineY + marginBottom / 9f;
    }

    /**
     * Left pixel x of column i; column 0 starts at plotLeft.
     */
    private float getColumnX(int i) {
        return plotLeft + xStep * i;
    }

    /**
     * The bounds come from the label paint, and the pixel width is compared with xStep as is.
     */
    private float measureTextWidth(String text) {
        Rect boundsRect = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), boundsRect);
        return boundsRect.width();
    }
}
