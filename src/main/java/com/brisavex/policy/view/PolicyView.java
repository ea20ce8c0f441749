/*
 * Base view for profit-and-loss strategy charts, drawn on the margins, steps and plot size of
 * PolicyChartView. Subclasses fill the label lists, price range and profit scale held here. onDraw
 * then writes x labels below the plot and y labels to its left. drawCurve turns price/profit
 * points into filled areas on that same scale.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.policy.Presenter.PolicyShowResult;
import com.brisavex.policy.Presenter.PolicyValue;
import com.sellalia.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 盈亏策略图View
 */
public class PolicyView extends PolicyChartView {

    protected static final String TAG = PolicyView.class.getSimpleName();

    protected Resources resources;
    protected List<String> xLabels;
    protected List<String> yLabels;
    protected int maxPrice;
    protected int minPrice;
    protected int baseValue;//绘图区顶部对应的盈亏值
    protected int valueSpan;//盈亏轴跨度


    // 盈亏平衡点 最大盈利 最大亏损
    protected PolicyShowResult mShowResult = new PolicyShowResult();//设置显示结果

    protected OnResultListener mResultListener;

    public void setOnResultListener(OnResultListener resultListener) {
        this.mResultListener = resultListener;
    }

    /**
     * Subclasses call onShowResult on each applied result, and call onResultReady only on their
     * first refresh that finds a listener set.
     */
    public interface OnResultListener {
        void onShowResult(PolicyShowResult result);//显示结果

        void onResultReady();
    }

    public PolicyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        xLabels = new ArrayList<>();
        yLabels = new ArrayList<>();
    }

    //绘制X轴坐标
    private void drawFrame(Canvas canvas) {
        if (xLabels == null || xLabels.isEmpty()) return;
        L.i(TAG, "----绘制X轴坐标----");
        Paint paint = new Paint();
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        paint.setTextSize(baseMargin);
        paint.setAntiAlias(true);

        float baseY = mBottomY + (mMarginBottom - measureTextHeight(paint)) / 2 + baseMargin;
        int count = xLabels.size();
        int i = 0;
        for (String label : xLabels) {
            // i is bumped before use, so label k (counting from 1) sits at mMarginLeft +
            // 2*k*mStepX. E.g. margin 40, step 50 and three labels give ticks at 140, 240 and 340,
            // and the last label is right-aligned to end at 340.
            i++;
            if (i == count) {
                // 最后一个X轴坐标右对齐
                canvas.drawText(label, mMarginLeft + mStepX * 2 * i - measureTextWidth(paint, label), baseY, paint);
            } else {
                canvas.drawText(label, mMarginLeft + mStepX * 2 * i - measureTextWidth(paint, label) / 2, baseY, paint);
            }
        }
    }

    //绘制Y轴坐标
    private void drawGrid(Canvas canvas) {
        if (yLabels == null || yLabels.isEmpty()) return;

        L.i(TAG, "----绘制Y轴坐标----");
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(13);
        int i = 0;
        for (String label : yLabels) {
            // Y坐标值
            float x = mMarginLeft - measureTextWidth(paint, label) - 6;
            float y = mMarginTop + mStepY * i + measureTextHeight(paint) / 2 - 6;
            // Color follows the label text: any minus sign means loss, "0" and the axis title take
            // the main text color, and the rest use the profit color.
            if (label.contains("-")) {
                paint.setColor(resources.getColor(R.color.ql_price_down));
            } else if (TextUtils.equals(label, "0") ||
                    TextUtils.equals(label, "损益值")) {
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            } else {
                paint.setColor(resources.getColor(R.color.ql_price_up));
            }
            canvas.drawText(label, x, y, paint);
            i++;
        }
    }

    protected Paint getFillPaint() {
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(2);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawFrame(canvas);
        drawGrid(canvas);
    }

    /**
     * Hook overridden by subclasses; empty here.
     */
    public void refresh() {
    }

    /**
     * Points are joined in list order (moveTo for the first, lineTo after), and close() links the
     * last point back to the first before the fill.
     */
    protected void drawCurve(Canvas canvas, Paint paint, List<PolicyValue> list) {
        if (list == null || list.isEmpty()) return;
        Path path = new Path();
        int i = 0;
        for (PolicyValue value : list) {
            // 价格轴：[minPrice, maxPrice] 映射到绘图区宽度
            float x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (value.price - minPrice);
            // 盈亏轴：以baseValue为顶部，按valueSpan映射到绘图区高度
            float y = mMarginTop + mPlotHeight / valueSpan * (baseValue - value.profit);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
            i++;
        }
        path.close();
        canvas.drawPath(path, paint);
    }

    protected float measureTextWidth(Paint paint, String text) {
        return paint.measureText(text);
    }

    protected float measureTextHeight(Paint paint) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

}
