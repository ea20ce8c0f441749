/*
 * Draws an overlay chart from two value lists in one of three modes picked by valueType, on top of
 * the plot laid out by the base view. bindData clears all stored shapes, turns the lists into
 * float[4] arrays and invalidates: connected lines for mode 5, stacked bars for mode 6, and
 * side-by-side bars otherwise. onDraw then paints the first list in red and the second in the put
 * background colour. In mode 6 it first shades the column with the smallest stacked total. Both
 * steps read valueType, so if it changes without a new bindData, the stored arrays are drawn under
 * the other mode's rules.
 */
package com.sellalia.statistics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.sellalia.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StatisticsView extends BaseStatisticsView {
    /**
     * Left, top, right and bottom of the full-height column to shade in mode 6; null until
     * buildStackedBars sets it.
     */
    private float[] displayRect;
    private Paint redPaint;
    private Paint putBgPaint;
    private Paint maskPaint;
    private Paint blackPaint;
    /**
     * One float[4] per item for the first value list: x1, y1, x2, y2 of a line, or left, top,
     * right, bottom of a rect.
     */
    private List<float[]> topSegmentCoords = new ArrayList<>();
    private List<float[]> bottomSegmentCoords = new ArrayList<>();
    /**
     * Mode 6 only: column index to the sum of its bottom and top values; a TreeMap, so entries
     * come out in index order.
     */
    private Map<Integer,Double> addValuePerIndex = new TreeMap<>();
    /**
     * Entries of addValuePerIndex sorted by sum, ascending; element 0 names the column to shade.
     */
    List<Map.Entry<Integer, Double>> sortI = new ArrayList<>();

    public StatisticsView(Context context) {
        super(context);
    }

    public StatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void init(Context mContext) {
        super.init(mContext);
        redPaint = new Paint();
        putBgPaint = new Paint();
        maskPaint = new Paint();
        blackPaint = new Paint();

        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setColor(Color.RED);
        redPaint.setStrokeWidth(2f);
        redPaint.setDither(true);

        putBgPaint.setStyle(Paint.Style.FILL);
        putBgPaint.setColor(ContextCompat.getColor(mContext, R.color.ql_txbj_put_bg));
        putBgPaint.setStrokeWidth(2f);
        putBgPaint.setDither(true);

        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setStrokeWidth(2f);
        maskPaint.setDither(true);
        maskPaint.setColor(ContextCompat.getColor(mContext, R.color.translucent_black));

        blackPaint.setStyle(Paint.Style.FILL);
        blackPaint.setStrokeWidth(2f);
        blackPaint.setDither(true);
        blackPaint.setColor(Color.BLACK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mask is drawn first so that the bars and the base view's content paint over it.
        if (displayRect != null && valueType == 6){
            canvas.drawRect(displayRect[0],displayRect[1],displayRect[2],displayRect[3],maskPaint);
        }
        drawSegments(canvas, topSegmentCoords, redPaint);
        drawSegments(canvas, bottomSegmentCoords, putBgPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void bindData(List<Double> closePrices, List<Double> volumes, List<Double> amounts) {
        topSegmentCoords.clear();
        bottomSegmentCoords.clear();
        addValuePerIndex.clear();
        sortI.clear();
        displayRect = null;
        // Everything was reset above, so a mode switch leaves no stale shapes; addLineSegment also
        // relies on the lists starting empty.
        if (valueType == 5 ) {
            buildLineSegments(closePrices, volumes);
        } else if (valueType == 6) {
            buildStackedBars(closePrices, volumes);
        } else {
            buildBars(closePrices, volumes);
        }
        invalidate();
    }

    /**
     * Maps a value to a y pixel, with maxValue at plotTop and zero at the baseline (gridLineY2
     * when minValue is negative, plotBottom otherwise), plus one pixel. Example: plotTop 0,
     * plotBottom 200, maxValue 100, value 50 gives 200 - 200*50/100 + 1 = 101. Negative values
     * land below the baseline.
     */
    private float getDigitSpan(double digit) {
        double space;
        if (minValue < 0.0D) {
            space = (double)(gridLineY2 - (gridLineY2 - plotTop) * digit / maxValue);
        } else {
            space = (double)(plotBottom - (plotBottom - plotTop) * digit / maxValue);
        }

        return (float)(space + 1.0D);
    }

    /**
     * Builds connected polylines for mode 5; n values give n-1 segments in each list.
     */
    private void buildLineSegments(List<Double> topValues, List<Double> bottomValues) {
        for (int i1 = 0; i1<topValues.size(); i1++){
            addLineSegment(topValues, topSegmentCoords, i1);
        }
        for (int i2 = 0; i2<bottomValues.size(); i2++){
            addLineSegment(bottomValues, bottomSegmentCoords, i2);
        }
    }

    /**
     * 根据下一个点的位置生成线段坐标并保存到指定的segments中，最后一个点不再生成
     *
     * @param values   值列表
     * @param segments 保存线段的列表
     * @param index    当前的角标
     */
    private void addLineSegment(List<Double> values, List<float[]> segments, int index) {
        // The first segment joins points 0 and 1, so each list needs at least two values and
        // matching pointPositions; every x is shifted right by xStep from the stored position.
        if (index == 0) {
            float[] coords = new float[]{
                    pointPositions.get(index)[0] + xStep,
                    getDigitSpan(values.get(index)),
                    pointPositions.get(index + 1)[0] + xStep,
                    getDigitSpan(values.get(index + 1))};
            segments.add(coords);
        } else if (index != values.size() - 1) {
            float[] coords = new float[]{
                    segments.get(index - 1)[2],
                    segments.get(index - 1)[3],
                    pointPositions.get(index + 1)[0] + xStep,
                    getDigitSpan(values.get(index + 1))};
            segments.add(coords);
        }
    }

    private void drawSegments(Canvas canvas, List<float[]> topSegmentCoords, Paint paint) {
        for (float[] floats : topSegmentCoords) {
            // Modes 2 and 4 go through drawBar to handle bars below the baseline; every other mode
            // except 5 draws the stored rect as is.
            if (valueType == 2 || valueType == 4) {
                drawBar(canvas, floats, paint);
            } else if (valueType == 5) {
                drawLines(canvas,floats, paint);
            }else {
                canvas.drawRect(floats[0], floats[1], floats[2], floats[3], paint);
            }
        }
    }

    private void drawLines(Canvas canvas, float[] floats, Paint paint) {
        canvas.drawLines(floats, paint);
    }

    private void drawBar(Canvas canvas, float[] floats, Paint paint) {
        // A top y at or below gridLineY2 means the value lies under the baseline, so the two y
        // values are swapped to keep the smaller one as the rect's top.
        if (floats[1] >= gridLineY2){
            canvas.drawRect(floats[0], floats[3], floats[2], floats[1], paint);
        }else {
            canvas.drawRect(floats[0], floats[1], floats[2], floats[3], paint);
        }
    }

    /**
     * Each slot of width xStep from pointPositions holds two bars rising from getbottom(): the
     * first list in the left half, the second in the right half. Example: left 100, xStep 20 gives
     * x 102..110 and 110..118, leaving 2 px at each slot edge.
     */
    private void buildBars(List<Double> topValues, List<Double> bottomValues) {
        float bottom = this.getbottom();

        float left;
        float center;
        float top;
        // The for update clause appends the rect after the body has computed left, center and top;
        // the list size before that append is the slot index.
        for(Iterator iterator = topValues.iterator(); iterator.hasNext(); topSegmentCoords.add(new float[]{left + 2.0F, top, center, bottom})) {
            double value = ((Double)iterator.next()).doubleValue();
            left = pointPositions.get(topSegmentCoords.size())[0];
            center = xStep/2f+left;
            top = this.getDigitSpan(value);
        }

        float barLeft;
        float barCenter;
        float barTop;
        float barRight;
        for(Iterator iterator = bottomValues.iterator(); iterator.hasNext();bottomSegmentCoords.add(new float[]{barCenter, barTop, barRight , bottom })) {
            double value = ((Double)iterator.next()).doubleValue();
            barLeft = pointPositions.get(bottomSegmentCoords.size())[0];
            barCenter = barLeft+xStep/2f;
            barTop = this.getDigitSpan(value);
            barRight = barLeft+xStep - 2.0F;
        }
    }

    /**
     * Bottom bars span the middle half of each slot, and each top value is stacked on the bar with
     * the same index. The column with the smallest combined value is recorded for the mask.
     */
    private void buildStackedBars(List<Double> topValues, List<Double> bottomValues) {
        float bottom = this.getbottom();

        float left,top,right;
        // Example: left 100 and xStep 20 give x from 106 to 115.
        for (Iterator iterator = bottomValues.iterator(); iterator.hasNext(); bottomSegmentCoords.add(new float[]{
                left +xStep/4f + 1.0f, top, right - xStep/4f, bottom })){
            double value = (double)iterator.next();
            left = pointPositions.get(bottomSegmentCoords.size())[0];
            top = this.getDigitSpan(value);
            right = (left+xStep);
            addValuePerIndex.put(bottomSegmentCoords.size(),value);
        }

        float stackLeft,stackTop,stackRight,stackBottom;
        for (Iterator iterator = topValues.iterator(); iterator.hasNext();topSegmentCoords.add(new float[]{
                    stackLeft, stackTop,
                    stackRight,stackBottom
        })){
            double value = (double)iterator.next();
            // Needs a bottom bar at every top index, so topValues must be no longer than
            // bottomValues.
            stackLeft = bottomSegmentCoords.get(topSegmentCoords.size())[0];
            // getDigitSpan(value) - plotBottom is the bar's negative height, which lifts it above
            // the bottom bar's top. Example with minValue not negative, plotTop 0, plotBottom 200
            // and maxValue 100: a bottom value of 40 has top 121, and a top value of 25 gives 121
            // + 151 - 200 = 72, so the stack spans 72 to 121.
            stackTop = bottomSegmentCoords.get(topSegmentCoords.size())[1] + getDigitSpan(value) - plotBottom;
            stackRight = bottomSegmentCoords.get(topSegmentCoords.size())[2];
            stackBottom = bottomSegmentCoords.get(topSegmentCoords.size())[1];
            addValuePerIndex.put(topSegmentCoords.size(),addValuePerIndex.get(topSegmentCoords.size())+value);
        }

        sortI.addAll(addValuePerIndex.entrySet());
        // Sorts by sum only; Collections.sort is stable and the TreeMap gave index order, so on
        // equal sums the lowest index comes first.
        Collections.sort(sortI, new Comparator<Map.Entry<Integer, Double>>() {
            @Override
            public int compare(Map.Entry<Integer, Double> o1, Map.Entry<Integer, Double> o2) {
                return o1.getValue().compareTo(o2.getValue());
            }
        });
        // Requires at least one bottom value, since otherwise the list is empty.
        int index = sortI.get(0).getKey();
        float keyX = pointPositions.get(index)[0];
        // Covers the whole plot height of that slot; onDraw paints it only while valueType is 6.
        displayRect = new float[]{keyX,plotTop,keyX+xStep,plotBottom};
    }

    /**
     * Baseline shared by every bar: one pixel above gridLineY2 when values can be negative,
     * otherwise one pixel above plotBottom.
     */
    private float getbottom() {
        float bottom;
        if (this.minValue < 0.0D) {
            bottom = this.gridLineY2 - 1.0F;
        } else {
            bottom = this.plotBottom - 1.0F;
        }

        return bottom;
    }
}
