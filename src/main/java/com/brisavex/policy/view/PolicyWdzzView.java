/*
 * Profit-and-loss chart for a call/put pair whose inputs are the two stocks, their prices and a
 * hand count. Each setter stores its value and reruns PolicyWdzzPresenter, which holds this view
 * and can read the inputs back through the IPolicyDoubleView getters. The finished
 * PolicyDoubleResult arrives in setResult: axis data goes into the base fields, the summary goes
 * to the listener, and invalidate schedules a redraw. onDraw fills the areas and places up to two
 * break-even texts, whose positions depend on which break-even prices are zero.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyWdzzPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyWdzzView extends PolicyView implements IPolicyDoubleView {

    private PolicyDoubleResult mResult = null;
    private StockInfo mCallStock = null;
    private StockInfo mPutStock = null;

    // 默认手数定义为1
    private int handNum = 1;
    private int mCallPrice;
    private int mPutPrice;

    // 算法实例
    private final PolicyWdzzPresenter mPresenter = new PolicyWdzzPresenter(this);
    private boolean firstRefresh = true;

    public PolicyWdzzView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The result and both of its label lists must be non-null, because addAll copies the lists.
     * The result is kept by reference and read again in onDraw.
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
        L.e("PolicyWdzzView mShowResult bigLoss: " + mShowResult.bigLoss);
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
        // Axis labels come from the superclass. The private drawFrame here does not override
        // PolicyView's private one; both run, labels first. Before any result is applied, there is
        // nothing more to draw.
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
     * Sets both prices from PriceUtils, overriding earlier setLeftPrice or setRightPrice values,
     * then recalculates once for both stocks.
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
        // The flag is cleared only when a listener receives the call, so refreshes made before a
        // listener is attached do not use up the notification.
        if (mResultListener != null && firstRefresh) {    //仅首次通知结果就绪
            firstRefresh = false;
            mResultListener.onResultReady();
        }
    }

    private void drawFrame(Canvas canvas) {
        Paint paint = getFillPaint();

        // 亏损区域
        paint.setColor(resources.getColor(R.color.ql_price_down));
        // Draw order is loss, profit, second loss; a later fill covers an earlier one where they
        // overlap.
        drawCurve(canvas, paint, mResult.lossValues);

        // 盈利区域
        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, mResult.profitValues);

        // 亏损区域
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, mResult.lossValues2);

        // 绘制盈亏平衡点1文本
        if (!TextUtils.isEmpty(mResult.breakEven1)) {
            String text = "盈亏平衡点:" + mResult.breakEven1;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            float x;
            float y;
            // A zero breakEvenPrice2 is taken to mean there is only one break-even point, so the
            // text starts at its price. Otherwise it moves to the plot's left edge. Either way it
            // sits on the zero-profit line, e.g. mMarginTop + 200 for plot height 400, valueSpan
            // 200 and baseValue 100.
            if (mResult.breakEvenPrice2 == 0) {
                L.i("---------只有盈亏平衡点1---------");
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice1 - minPrice);
                y = mMarginTop + mPlotHeight / valueSpan * baseValue;
            } else {
                x = mMarginLeft + 2;
                y = mMarginTop + mPlotHeight / valueSpan * baseValue;
            }
            canvas.drawText(text, x, y, paint);
        }

        // 绘制盈亏平衡点2文本
        if (!TextUtils.isEmpty(mResult.breakEven2)) {
            String text = "盈亏平衡点:" + mResult.breakEven2;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            float x;
            float y;
            // This mirrors the first case: with breakEvenPrice1 zero, the text starts at the
            // second price on the zero line. Otherwise it is right-aligned to the plot's right
            // edge and dropped one text height below the line, so the two texts sit at opposite
            // ends.
            if (mResult.breakEvenPrice1 == 0) {
                L.i("---------只有盈亏平衡点2---------");
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice2 - minPrice);
                y = mMarginTop + mPlotHeight / valueSpan * baseValue;
            } else {
                x = mMarginLeft + 2 + mPlotWidth;
                x -= measureTextWidth(paint, text);
                y = mMarginTop + mPlotHeight / valueSpan * baseValue;
                y += measureTextHeight(paint);
            }
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public int getType() {
        return 0;
    }
}
