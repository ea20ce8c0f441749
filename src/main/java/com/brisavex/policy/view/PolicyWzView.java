/*
 * Profit-and-loss chart for a call stock and a put stock, with a hand count defaulting to 1.
 * Changing any input stores it and reruns PolicyWzPresenter, which is constructed with this view
 * and can read the inputs back through its getters. setResult takes the presenter's
 * PolicyDoubleResult, copies label lists and axis scale into the base fields, sends the summary to
 * the listener and asks for a redraw. onDraw fills three areas and then labels the break-even
 * points around the zero-profit line.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyWzPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyWzView extends PolicyView implements IPolicyDoubleView {

    private PolicyDoubleResult mResult = null;
    private StockInfo mCallStock = null;
    private StockInfo mPutStock = null;

    // 默认手数定义为1
    private int handNum = 1;
    private int mCallPrice;
    private int mPutPrice;

    // 算法实例
    private final PolicyWzPresenter mPresenter = new PolicyWzPresenter(this);
    private boolean firstRefresh = true;

    public PolicyWzView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The result and its xLabels and yLabels lists must be non-null for the addAll copies. The
     * result object is stored as is and read on every draw.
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
        L.e("PolicyWzView mShowResult bigLoss: " + mShowResult.bigLoss);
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
        // The superclass writes the axis labels. This class's private drawFrame is unrelated to
        // PolicyView's private method of the same name. A null result skips the fill.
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
     * PriceUtils supplies both prices, replacing any set by setLeftPrice or setRightPrice, and
     * calculate runs once afterwards.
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
        // The fill order is loss, profit, second loss, so overlapping areas show the later color.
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
            // With no second loss area, the text is right-aligned to end at the first break-even
            // price. Otherwise it starts at the plot's left edge. Both cases sit 8 px above the
            // zero-profit line that drawCurve uses for profit 0.
            if (mResult.lossValues2.size() == 0) {
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice1 - minPrice);
                x -= measureTextWidth(paint, text);
            } else {
                x = mMarginLeft + 2;
            }
            y = mMarginTop + mPlotHeight / valueSpan * (baseValue + 0) - 8;
            canvas.drawText(text, x, y, paint);
        }

        // 绘制盈亏平衡点2文本
        if (!TextUtils.isEmpty(mResult.breakEven2)) {
            String text = "盈亏平衡点:" + mResult.breakEven2;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            float x = mMarginLeft + 2;
            x += mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice2 - minPrice);
            float y = mMarginTop + mPlotHeight / valueSpan * (baseValue + 0);
            y += measureTextHeight(paint);
            // The text is right-aligned to end 10 px before the second break-even price, one text
            // height below the zero line. E.g. left margin 40, 5 px per unit, minPrice 100, price
            // 150 and width 80 give x = 292 - 90 = 202.
            x -= measureTextWidth(paint, text) + 10;
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public int getType() {
        return 0;
    }
}
