/*
 * Single-stock chart view driven by a PolicyBhmrPresenter that is bound to this view and
 * recalculates on every input setter. setResult copies labels, price and value ranges and the
 * break-even, profit and loss figures into PolicyView, informs any listener and invalidates.
 * onDraw draws the main curve in the price-down colour and the left curve in the price-up colour,
 * then a break-even label whose right end sits at the break-even price.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyBhmrPresenter;
import com.brisavex.policy.Presenter.PolicyResult;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyBhmrView extends PolicyView implements IPolicyQxView{
    private final PolicyBhmrPresenter presenter;
    private StockInfo stock = null;
    /**
     * Defaults to one hand until setHandNum changes it.
     */
    private int handNum = 1;
    private int price;
    /**
     * Null until setCbj is called.
     */
    private String cbj = null;
    private PolicyResult result;

    public PolicyBhmrView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyBhmrPresenter(this);
    }

    @Override
    public void setResult(PolicyResult result) {
        this.result = result;

        // Each result fully replaces the axis labels, since both lists are cleared first.
        xLabels.clear();
        xLabels.addAll(result.hLabels);
        yLabels.clear();
        yLabels.addAll(result.vLabels);
        maxPrice = this.result.maxPrice;
        minPrice = this.result.minPrice;
        baseValue = this.result.baseValue;
        valueSpan = this.result.valueSpan;
        mShowResult.breakEvenText = result.breakEvenText;
        mShowResult.bigProfit = result.bigProfit;
        mShowResult.bigLoss = result.bigLoss;

        L.e("PolicyBhmrView mShowResult bigLoss: " + mShowResult.bigLoss);

        // The listener is optional, and the view still redraws when none is set.
        if (mResultListener != null) {
            mResultListener.onShowResult(mShowResult);
        }
        invalidate();
    }

    @Override
    public String getCbj() {
        return cbj;
    }

    @Override
    public int getHandNum() {
        return handNum;
    }

    @Override
    public int getPrice() {
        return price;
    }

    @Override
    public StockInfo getStock() {
        return stock;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until a result arrives, drawing stops after the base chart.
        if (result == null) {
            return;
        }
        Paint paint = getFillPaint();
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, result.mainPoints);

        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, result.leftPoints);

        if (!TextUtils.isEmpty(result.breakEvenText)) {
            // x grows linearly with price across the plot: with min 10, max 20 and break-even 15,
            // the label point lands mid-plot.
            float tx = mMarginLeft + 2
                    + mPlotWidth / (this.maxPrice - this.minPrice)
                    * (result.breakEvenPrice - this.minPrice);
            float ty = mMarginTop + mPlotHeight / valueSpan * baseValue ;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.breakEvenText;
            // Drawing at tx minus the text width makes the label end at the break-even point; the
            // baseline is 8 px above the base line.
            canvas.drawText(text,
                    tx - measureTextWidth(paint, text),
                    ty - 8, paint);
        }
    }

    public void setCbj(String cbj) {
        this.cbj = cbj;
        presenter.calculate();
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        // Every input change triggers a fresh presenter calculation.
        presenter.calculate();
    }

    public void setPrice(int price) {
        this.price = price;
        presenter.calculate();
    }

    public void setStock(StockInfo stock) {
        this.stock = stock;
        // Takes the price derived from the new stock with the true flag, replacing any manual
        // price.
        this.price = PriceUtils.getPrice(stock, true);
        presenter.calculate();
    }
}
