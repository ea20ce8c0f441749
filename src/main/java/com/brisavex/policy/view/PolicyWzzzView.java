/*
 * Chart view for a call/put pair: it holds both stocks, their prices and a hand count, and reruns
 * PolicyWzzzPresenter on each change. The presenter gets this view at construction, and calculate
 * takes no arguments, so the stored inputs are exposed through the IPolicyDoubleView getters.
 * setResult applies a PolicyDoubleResult by copying labels and scale into the base fields,
 * forwarding the summary and invalidating. onDraw fills the loss and profit areas, then places the
 * break-even texts. Where each text goes depends on whether the other break-even price is zero.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyWzzzPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyWzzzView extends PolicyView implements IPolicyDoubleView {

    private PolicyDoubleResult mResult = null;
    private StockInfo mCallStock = null;
    private StockInfo mPutStock = null;

    // 默认手数定义为1
    private int handNum = 1;
    private int mCallPrice;
    private int mPutPrice;

    // 算法实例
    private PolicyWzzzPresenter presenter = new PolicyWzzzPresenter(this);
    private boolean firstRefresh = true;

    public PolicyWzzzView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * result, result.xLabels and result.yLabels must be non-null for the addAll copies. The object
     * is retained by reference and drawn from later.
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
        L.e("PolicyWzzzView mShowResult bigLoss: " + mShowResult.bigLoss);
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
        // Labels are drawn by the superclass first. The private drawFrame below is separate from
        // PolicyView's private method, not an override. Nothing is filled until a result exists.
        super.onDraw(canvas);
        if (mResult == null) return;
        drawFrame(canvas);
    }

    public void setHandNum(int num) {
        handNum = num;
        presenter.calculate();
    }

    public void setLeftPrice(int price) {
        mCallPrice = price;
        presenter.calculate();
    }

    public void setRightPrice(int price) {
        mPutPrice = price;
        presenter.calculate();
    }

    /**
     * Both prices are derived from PriceUtils, overwriting any manual left or right price,
     * followed by a single recalculation.
     */
    public void setStock(StockInfo callStock, StockInfo putStock) {
        mCallStock = callStock;
        mPutStock = putStock;
        mCallPrice = PriceUtils.getPrice(callStock, true);
        mPutPrice = PriceUtils.getPrice(putStock, false);
        presenter.calculate();
    }

    @Override
    public void refresh() {
        // The flag changes only when a listener is present, so the notification is not lost to
        // refreshes that happen before setOnResultListener.
        if (mResultListener != null && firstRefresh) {    //仅首次通知结果就绪
            firstRefresh = false;
            mResultListener.onResultReady();
        }
    }

    private void drawFrame(Canvas canvas) {
        Paint paint = getFillPaint();

        // 亏损区域
        paint.setColor(resources.getColor(R.color.ql_price_down));
        // Fills go loss, profit, second loss; where areas overlap, the later one shows.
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
            // A breakEvenPrice2 of zero means only the first break-even point exists. The text
            // then ends at its price, 8 px above the zero-profit line (mMarginTop + 200 for plot
            // height 400, valueSpan 200, baseValue 100). Otherwise the text ends at the plot's
            // right edge, one text height below that line.
            if (mResult.breakEvenPrice2 == 0) {
                L.i("---------只有盈亏平衡点1---------");
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice1 - minPrice);
                x -= measureTextWidth(paint, text);
                y = mMarginTop + mPlotHeight / valueSpan * (baseValue + 0) - 8;
            } else {
                x = mMarginLeft + 2 + mPlotWidth;
                x -= measureTextWidth(paint, text);
                y = mMarginTop + mPlotHeight / valueSpan * (baseValue + 0);
                y += measureTextHeight(paint);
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
            // With breakEvenPrice1 zero, the text is right-aligned to end at the second price.
            // Otherwise it starts at that price. Neither branch adds a vertical offset to the zero
            // line.
            if (mResult.breakEvenPrice1 == 0) {
                L.i("---------只有盈亏平衡点2---------");
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice2 - minPrice);
                x -= measureTextWidth(paint, text);
                y = mMarginTop + mPlotHeight / valueSpan * (baseValue + 0);
            } else {
                x = mMarginLeft + 2 + mPlotWidth / (maxPrice - minPrice) * (mResult.breakEvenPrice2 - minPrice);
                y = mMarginTop + mPlotHeight / valueSpan * (baseValue + 0);
            }
            canvas.drawText(text, x, y, paint);
        }
    }

    @Override
    public int getType() {
        return 0;
    }
}
