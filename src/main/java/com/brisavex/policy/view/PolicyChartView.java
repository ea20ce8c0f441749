/*
 * Base chart view that, on every draw, recomputes its margins and plot size from the current view
 * size. It then paints a white plot area, black left and bottom axes, and a dashed gray grid of
 * eight columns by ten rows that subclasses draw on.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

public class PolicyChartView extends View {
    /**
     * Holds zero until the first onDraw, because computeLayout is the only place it is assigned.
     */
    public int viewHeight;
    protected float mMarginLeft;
    protected float mMarginTop = 20;
    protected float mMarginRight = 20;
    protected float mMarginBottom = 60;
    protected float mPlotWidth;
    protected float mPlotHeight;
    protected float mStepX;
    protected float mStepY;
    protected float mBottomY;
    public int viewWidth;
    public float baseMargin = 22;
    /**
     * Dash pattern of 8 px on and 6 px off, with phase 1.
     */
    private static final PathEffect EFFECT = new DashPathEffect(new float[] { 8, 6, 8, 6}, 1);

    public PolicyChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void drawFrame(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // The white rectangle covers the plot area before the axes and grid are drawn over it.
        canvas.drawRect(mMarginLeft, mMarginTop, viewWidth - mMarginRight,
                mBottomY, paint);

        paint.setColor(Color.BLACK);
        paint.setStrokeWidth(4);
        canvas.drawLine(mMarginLeft, mMarginTop, mMarginLeft, mBottomY, paint);
        canvas.drawLine(mMarginLeft, mBottomY, viewWidth - mMarginRight,
                mBottomY, paint);

        drawGrid(canvas);
    }

    private void computeLayout() {
        viewHeight = getHeight();
        viewWidth = getWidth();
        // The left margin scales with width: an 800 px view gets 100 px for labels.
        mMarginLeft = viewWidth / 8f;
        mBottomY = viewHeight - mMarginBottom;
        mPlotHeight = viewHeight - mMarginTop - mMarginBottom;
        mPlotWidth = viewWidth - mMarginLeft - mMarginRight;
        // Ten rows and eight columns: a 600 px tall view gives a 520 px plot and 52 px rows.
        mStepY = mPlotHeight / 10;
        mStepX = mPlotWidth / 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Resets the background to transparent on every draw, before layout is computed.
        setBackgroundResource(android.R.color.transparent);
        computeLayout();
        drawFrame(canvas);
    }

    private void drawGrid(Canvas canvas) {
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(Color.GRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setPathEffect(EFFECT);
        // Only interior lines are drawn (7 vertical, 9 horizontal), since the axes and plot edge
        // already mark the borders; the +2 offset keeps them clear of the 4 px axis.
        for (int i = 1; i <= 7; i++) {
            float sx = mMarginLeft + 2 + mStepX * i;
            canvas.drawLine(sx, mMarginTop, sx, mBottomY, paint);
        }
        for (int i = 1; i <= 9; i++) {
            float sy = mMarginTop + mStepY * i;
            canvas.drawLine(mMarginLeft + 2, sy, viewWidth - mMarginRight, sy,
                    paint);
        }
    }
}
