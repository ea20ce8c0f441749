/*
 * One-leg chart view that picks between two presenters, both bound to this view, according to a
 * type code. setStock stores the stock and type and, only for types 2 to 5, derives a price whose
 * setter triggers the calculation. Types 2 and 3 use the true price flag and types 4 and 5 use
 * false. setResult mirrors the result into PolicyView, notifies the listener and invalidates.
 * onDraw draws the main curve in the price-up colour and the left curve in the price-down colour.
 * The break-even label is right-aligned for types 2 and 4 and left-aligned otherwise.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyBdBzPresenter;
import com.brisavex.policy.Presenter.PolicyDzDdPresenter;
import com.brisavex.policy.Presenter.PolicyResult;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyOneLegView extends PolicyView implements IPolicyView {

    /**
     * Both presenters are created in the constructor, and recalculate runs only one of them per
     * call.
     */
    private PolicyDzDdPresenter dzDdPresenter = null;
    private PolicyBdBzPresenter bdBzPresenter = null;

    private StockInfo stock = null;
    /**
     * Starts at -1, so a calculation run before setStock goes to the BdBz presenter.
     */
    private int type = -1;
    private int handNum = 1;
    private int price = 0;
    private PolicyResult result;

    public PolicyOneLegView(Context context, AttributeSet attrs) {
        super(context, attrs);

        dzDdPresenter = new PolicyDzDdPresenter(this);
        bdBzPresenter = new PolicyBdBzPresenter(this);
    }

    /**
     * Shared by setHandNum and setPrice so that the type alone decides which presenter runs.
     */
    private void recalculate() {
        // types 2 and 3 use the DzDd presenter, all others the BdBz one
        if(type == 2 || type == 3) {
            dzDdPresenter.calculate();
        } else {
            bdBzPresenter.calculate();
        }
    }

    @Override
    public void setResult(PolicyResult result) {
        this.result = result;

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

        L.e("PolicyOneLegView mShowResult bigLoss: " + mShowResult.bigLoss);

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
    public int getPrice() {
        return price;
    }

    @Override
    public StockInfo getStock() {
        return stock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Until a result arrives, nothing beyond the base chart is drawn.
        if (result == null) {
            return;
        }
        Paint paint = getFillPaint();
        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, result.mainPoints);

        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, result.leftPoints);

        if (!TextUtils.isEmpty(result.breakEvenText)) {
            // The break-even x is linear in price: min 0, max 40, break-even 30 and width 400 give
            // 300 px past the margin plus 2.
            float tx = mMarginLeft + 2
                    + mPlotWidth / (this.maxPrice - this.minPrice)
                    * (result.breakEvenPrice - this.minPrice);
            float ty = mMarginTop + mPlotHeight / valueSpan * baseValue ;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.breakEvenText;
            // Types 2 and 4 end the label at the point, so it reads leftward, while other types
            // start it there.
            if(type == 2 || type == 4) {
                canvas.drawText(text,
                        tx - measureTextWidth(paint, text),
                        ty - 8, paint);
            } else {
                canvas.drawText(text, tx , ty - 8, paint);
            }
        }
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        recalculate();
    }

    public void setPrice(int price) {
        this.price = price;
        recalculate();
    }

    /**
     * For types outside 2 to 5, the stock and type are stored but neither a price nor a
     * calculation follows. For example, type 3 takes the true-flag price, and setPrice then runs
     * the DzDd presenter.
     */
    public void setStock(StockInfo stock, int type) {
        this.stock = stock;
        this.type = type;
        if(type == 2 || type == 3) {

            setPrice(PriceUtils.getPrice(stock, true));
        } else if (type == 4 || type == 5) {
            setPrice(PriceUtils.getPrice(stock, false));
        }
    }
}
