/*
 * Single-stock chart view that reruns its PolicyBdmcPresenter, which is bound to this view,
 * whenever the stock, hand count, price or cbj is set. setResult copies the returned labels,
 * ranges and summary figures into the PolicyView base fields, notifies the listener and
 * invalidates. onDraw then fills the main and left curves and right-aligns a break-even label on
 * the base-value line.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyBdmcPresenter;
import com.brisavex.policy.Presenter.PolicyResult;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyBdmcView extends PolicyView implements IPolicyQxView{
    private final PolicyBdmcPresenter presenter;
    private StockInfo stock = null;
    /**
     * Starts at 1, so a calculation run before setHandNum sees one hand.
     */
    private int handNum = 1;
    private int price;
    /**
     * Stays null until setCbj, and getCbj returns it unchanged.
     */
    private String cbj = null;
    private PolicyResult result;

    public PolicyBdmcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyBdmcPresenter(this);
    }

    @Override
    public void setResult(PolicyResult result) {
        this.result = result;

        // Clearing before addAll makes each result replace the previous axis labels instead of
        // appending to them.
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

        L.e("PolicyBdmcView mShowResult bigLoss: " + mShowResult.bigLoss);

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
        // Until the first setResult only the base frame and grid appear.
        if (result == null) {
            return;
        }
        Paint paint = getFillPaint();
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, result.mainPoints);

        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, result.leftPoints);

        if (!TextUtils.isEmpty(result.breakEvenText)) {
            // The break-even price maps linearly onto the plot width: width 800, min 90, max 110
            // and break-even 100 give 400 px past the left margin plus 2.
            float tx = mMarginLeft + 2
                    + mPlotWidth / (this.maxPrice - this.minPrice)
                    * (result.breakEvenPrice - this.minPrice);
            // baseValue is measured down from the top margin in value units: plot height 500, span
            // 100 and base 40 give 200 px.
            float ty = mMarginTop + mPlotHeight / valueSpan * baseValue ;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.breakEvenText;
            canvas.drawText(text,
                    tx - measureTextWidth(paint, text),
                    ty - 8, paint);
        }
    }

    public void setCbj(String cbj) {
        this.cbj = cbj;
        // Each setter recalculates at once, so setting several inputs runs the presenter once per
        // call.
        presenter.calculate();
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        presenter.calculate();
    }

    public void setPrice(int price) {
        this.price = price;
        presenter.calculate();
    }

    public void setStock(StockInfo stock) {
        this.stock = stock;
        // Overwrites any earlier price with one derived from the new stock, using the false flag.
        this.price = PriceUtils.getPrice(stock, false);
        presenter.calculate();
    }
}
