/*
 * Two-stock chart view whose PolicyNZDPreseter, bound to this view, recalculates whenever the
 * stocks, prices or hand count change. setStock stores both legs and a type, and derives each
 * leg's price through PriceUtils, using opposite flags for the two legs. The type decides which
 * leg takes which flag. setResult copies the result into the PolicyView base fields and passes
 * only the first break-even to the listener before invalidating. onDraw fills the main and left
 * curves and places that break-even label on the base-value line.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyNZDPreseter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyNzdView extends PolicyView implements IPolicyDoubleView{

    private final PolicyNZDPreseter presenter;
    private StockInfo leftStock;
    private StockInfo rightStock;
    private int type;
    /**
     * Starts at one hand until setHandNum is called.
     */
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;
    /**
     * Stays null until the first setResult, and drawCurves returns early while it is null.
     */
    private PolicyDoubleResult result = null;

    public PolicyNzdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyNZDPreseter(this);
    }

    @Override
    public void setResult(PolicyDoubleResult result) {
        this.result = result;

        xLabels.clear();
        xLabels.addAll(result.xLabels);
        yLabels.clear();
        yLabels.addAll(result.yLabels);
        maxPrice = this.result.maxPrice;
        minPrice = this.result.minPrice;
        baseValue = this.result.baseValue;
        valueSpan = this.result.valueSpan;
        // Only the first break-even reaches the shown result; this view never sets the second one.
        mShowResult.breakEvenText = result.breakEven1;
        mShowResult.bigProfit = result.bigProfit;
        mShowResult.bigLoss = result.bigLoss;

        L.e("PolicyNzdView mShowResult bigLoss: " + mShowResult.bigLoss);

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
        return leftPrice;
    }

    @Override
    public StockInfo getLeftStock() {
        return leftStock;
    }

    @Override
    public int getRightPrice() {
        return rightPrice;
    }

    @Override
    public StockInfo getRightStock() {
        return rightStock;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Curves and label are drawn after the base frame so that they appear on top of it.
        drawCurves(canvas);
    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        presenter.calculate();
    }

    /**
     * A manual price lasts only until the next setStock, which derives both prices again.
     */
    public void setLeftPrice(int leftPrice) {
        this.leftPrice = leftPrice;
        presenter.calculate();
    }

    public void setRightPrice(int rightPrice) {
        this.rightPrice = rightPrice;
        presenter.calculate();
    }

    public void setStock(StockInfo leftStock, StockInfo rightStock, int type) {
        this.leftStock = leftStock;
        this.rightStock = rightStock;
        this.type = type;

        // Type 12 prices the left leg with the true flag and the right leg with false; every other
        // type swaps the flags.
        if(type == 12) {
            leftPrice = PriceUtils.getPrice(leftStock, true);
            rightPrice = PriceUtils.getPrice(rightStock, false);
        } else {
            leftPrice = PriceUtils.getPrice(leftStock, false);
            rightPrice = PriceUtils.getPrice(rightStock, true);
        }
        // One calculation covers both legs and the type together, since they are all set before it
        // runs.
        presenter.calculate();
    }

    private void drawCurves(Canvas canvas) {
        if (result == null) {
            return;
        }

        Paint paint = getFillPaint();
        paint.setColor(resources.getColor(R.color.ql_price_down));
        drawCurve(canvas, paint, result.mainPoints);

        paint.setColor(resources.getColor(R.color.ql_price_up));
        drawCurve(canvas, paint, result.leftPoints);

        if (!TextUtils.isEmpty(result.breakEven1)) {
            // Reads the range straight from the result, which holds the same values copied into
            // the base fields. Example: min 50, max 70, break-even 55 puts the label a quarter of
            // the way across.
            float tx = mMarginLeft + 2
                    + mPlotWidth / (result.maxPrice - result.minPrice)
                    * (result.breakEvenPrice1 - result.minPrice);
            // The base-value line sits baseValue/valueSpan of the plot height below the top
            // margin, and the label baseline is 8 px above it.
            float ty = mMarginTop + mPlotHeight / result.valueSpan * result.baseValue ;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.breakEven1;
            // type 12 puts the label to the left of the break-even point
            if(type == 12) {
                canvas.drawText(text,
                        tx - measureTextWidth(paint, text),
                        ty - 8, paint);
            } else {
                // Other types start the label at the point, so it extends to the right.
                canvas.drawText(text, tx , ty - 8, paint);
            }
        }
    }
}
