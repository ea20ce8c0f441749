/*
 * Chart view for a call/put pair that stores both stocks, their prices and a hand count, and
 * reruns PolicyWdPresenter whenever one of them is set. calculate() takes no arguments; the
 * presenter is built with this view, whose IPolicyDoubleView getters expose the stored inputs. A
 * finished PolicyDoubleResult comes in through setResult, which copies its axis data into the base
 * fields, forwards the summary to the listener and schedules a redraw. onDraw then fills the loss,
 * profit and second loss areas and places the break-even texts.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyWdPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyWdView extends PolicyView implements IPolicyDoubleView {

    private PolicyDoubleResult mResult = null;
    private StockInfo mCallStock = null;
    private StockInfo mPutStock = null;

    // 默认手数定义为1
    private int handNum = 1;
    private int mCallPrice;
    private int mPutPrice;

    // 算法实例
    private final PolicyWdPresenter mPresenter = new PolicyWdPresenter(this);
    private boolean firstRefresh = true;

    public PolicyWdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Needs a non-null result with non-null label lists, since both are copied with addAll. The
     * result object itself is kept by reference for drawing.
     */
    @Override
    public void setResult(PolicyDoubleResult result) {
        mResult = result;
        xLabels.clear();
        xLabels.addAll(result.xLabels);
        yLabels.clear();
        yLabels.addAll(result.yLabels);
        maxPrice = mResult.maxPrice;
        minPrice = mResult.minPrice;
        baseValue = mResult.baseValue;
        valueSpan = mResult.valueSpan;

        // 传递到PolicyView.showResult
        mShowResult.breakEvenText = result.breakEven1;
        mShowResult.secondBreakEvenText = result.breakEven2;
        mShowResult.bigProfit = result.bigProfit;
        mShowResult.bigLoss = result.bigLoss;
        L.e("PolicyWdView mShowResult bigLoss: " + mShowResult.bigLoss);

        if (mResultListener != null) {
            mResultListener.onShowResult(mShowResult);
        }
        invalidate();
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getLeftPrice() {
        return mCallPrice;
    }

    @Override
    public StockInfo getLeftStock() {
        return mCallStock;
    }

    @Override
    public int getRightPrice() {
        return mPutPrice;
    }

    @Override
    public StockInfo getRightStock() {
        return mPutStock;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw draws the axis labels. The private drawFrame below is a separate method
        // from PolicyView's private one, not an override. Until the first setResult there is
        // nothing to fill.
        super.onDraw(canvas);
        if (mResult == null) return;

        drawFrame(canvas);
    }

    public void setHandNum(int num) {
        handNum = num;
        mPresenter.calculate();
    }

    public void setLeftPrice(int price) {
        mCallPrice = price;
        mPresenter.calculate();
    }

    public void setRightPrice(int price) {
        mPutPrice = price;
        mPresenter.calculate();
    }

    /**
     * Both prices come from PriceUtils, replacing any value given to setLeftPrice or
     * setRightPrice, and only one recalculation runs.
     */
    public void setStock(StockInfo callStock, StockInfo putStock) {
        mCallStock = callStock;
        mPutStock = putStock;
        mCallPrice = PriceUtils.getPrice(callStock, true);
        mPutPrice = PriceUtils.getPrice(putStock, false);
        mPresenter.calculate();
    }

    @Override
    public void refresh() {
        // 仅首次通知结果就绪
        if (mResultListener != null && firstRefresh) {
            firstRefresh = false;
            mResultListener.onResultReady();
        }
    }

    private void drawFrame(Canvas canvas) {
        Paint paint = getFillPaint();

        // 亏损区域
        paint.setColor(resources.getColor(R.color.ql_price_down));
        // Areas are drawn loss, profit, then second loss, so later ones cover earlier ones where
        // they overlap.
        drawCurve(canvas, paint, mResult.lossValues);

        // 盈利区域
        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, mResult.profitValues);

        // 亏损区域
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, mResult.lossValues2);

        // 绘制盈亏平衡点1文本
        if (!TextUtils.isEmpty(mResult.breakEven1)) {
            float x;
            float y;
            String text = "盈亏平衡点:" + mResult.breakEven1;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            // drawCurve puts profit 0 at mMarginTop + mPlotHeight / valueSpan * baseValue. With no
            // second loss area, the text starts at the break-even price on that line. Otherwise it
            // ends at that price, one text height below the line. Both cases are lifted 8 px at
            // drawText.
            if (mResult.lossValues2.isEmpty()) {
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice1 - minPrice);
                y = mMarginTop + mPlotHeight / valueSpan * baseValue;
            } else {
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice1 - minPrice) -
                        measureTextWidth(paint, text);
                y = mMarginTop + mPlotHeight / valueSpan * baseValue + measureTextHeight(paint);
            }

            canvas.drawText(text, x, y - 8, paint);
        }

        // 绘制盈亏平衡点2文本
        if (!TextUtils.isEmpty(mResult.breakEven2)) {
            String text = "盈亏平衡点:" + mResult.breakEven2;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            // The second break-even text always starts at the plot's left edge, 10 px above the
            // zero-profit line.
            float x = mMarginLeft + 2;
            float y = mMarginTop + mPlotHeight / valueSpan * baseValue;
            canvas.drawText(text, x, y - 10, paint);
        }
    }

    @Override
    public int getType() {
        return 0;
    }
}
