/*
 * Two-leg chart view with up to two break-even points, driven by a PolicyTpPresenter that is bound
 * to this view and rerun on each input setter. setStock prices both legs through PriceUtils, with
 * the true flag for type 6 and false for any other type. setResult copies the result, including
 * the second break-even text, into PolicyView, informs the listener and invalidates. onDraw fills
 * the main, left and right curves with type-dependent colours and places up to two labels around
 * the base-value line.
 */
package com.brisavex.policy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyTpPresenter;
import com.brisavex.policy.Presenter.PriceUtils;
import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

public class PolicyTpView extends PolicyView implements IPolicyDoubleView {

    private final PolicyTpPresenter presenter;
    private StockInfo leftStock;
    private StockInfo rightStock;
    private PolicyDoubleResult result;
    private int type;
    /**
     * One hand by default, until setHandNum changes it.
     */
    private int handNum = 1;
    private int leftPrice;
    private int rightPrice;

    public PolicyTpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = new PolicyTpPresenter(this);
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
        mShowResult.breakEvenText = result.breakEven1;
        // Unlike the other views, the listener also receives the second break-even text.
        mShowResult.secondBreakEvenText = result.breakEven2;
        mShowResult.bigProfit = result.bigProfit;
        mShowResult.bigLoss = result.bigLoss;

        L.e("PolicyTpView mShowResult bigLoss: " + mShowResult.bigLoss);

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
        // The guard is needed because drawCurves reads result fields without checking for null.
        if (result == null) {
            return;
        }

        drawCurves(canvas);

    }

    public void setHandNum(int handNum) {
        this.handNum = handNum;
        presenter.calculate();
    }

    /**
     * A manual price holds until the next setStock, which derives both prices again.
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

        // Both legs share one flag: true for type 6 and false for every other type.
        if (type == 6) {
            leftPrice = PriceUtils.getPrice(leftStock, true);
            rightPrice = PriceUtils.getPrice(rightStock, true);

        } else {
            leftPrice = PriceUtils.getPrice(leftStock, false);
            rightPrice = PriceUtils.getPrice(rightStock, false);
        }
        presenter.calculate();
    }

    private void drawCurves(Canvas canvas) {
        int mainPayOffColor;
        int leftPayOffColor;
        int rightPayOffColor;

        // Type 6 uses the price-up colour for the main curve and every other type uses price-down;
        // the left curve reuses this colour below.
        if (type == 6) {
            mainPayOffColor = resources.getColor(R.color.ql_price_up);

        } else {
            mainPayOffColor = resources.getColor(R.color.ql_price_down);
        }

        // The branches are checked in order. Type 7 with a positive rightGain gets price-up, and
        // type 7 with a negative minValue gets price-down. Type 6 gets price-down, and all else
        // gets price-up. So type 7 with rightGain 0 and minValue 0 falls through to price-up.
        if (type == 7 && result.rightGain > 0) {
            rightPayOffColor = resources.getColor(R.color.ql_price_up);
        } else if(type == 7 && result.minValue < 0) {
            rightPayOffColor = resources.getColor(R.color.ql_price_down);
        } else if (type == 6) {
            rightPayOffColor = resources.getColor(R.color.ql_price_down);
        } else {
            rightPayOffColor = resources.getColor(R.color.ql_price_up);
        }

        Paint paint = getFillPaint();
        paint.setColor(mainPayOffColor);
        drawCurve(canvas, paint, result.mainPoints);

        leftPayOffColor = mainPayOffColor;

        paint.setColor(leftPayOffColor);
        drawCurve(canvas, paint, result.leftPoints);

        paint.setColor(rightPayOffColor);
        drawCurve(canvas, paint, result.rightPoints);

        if (!TextUtils.isEmpty(result.breakEven1)) {

            float tx;
            // Type 6 puts the first label at the break-even price's x position. Other types pin it
            // to the left plot edge, and both start the text there.
            if (type == 6) {
                tx = mMarginLeft + 2
                        + mPlotWidth / (this.maxPrice - this.minPrice)
                        * (result.breakEvenPrice1 - this.minPrice);
            } else {
                tx = mMarginLeft + 2;
            }

            // The first label's baseline sits 8 px above the base-value line.
            float ty = mMarginTop + mPlotHeight / valueSpan * baseValue;
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            String text = "盈亏平衡点:" + result.breakEven1;
            canvas.drawText(text, tx , ty - 8, paint);
        }

        if(!TextUtils.isEmpty(result.breakEven2)) {
            paint.setColor(resources.getColor(R.color.ql_text_main));
            paint.setTextSize(28);
            float tx2;
            // Type 6 anchors the second label at the right plot edge; other types anchor it at the
            // second break-even price.
            if (type == 6) {
                tx2 = mMarginLeft + 2
                        + mPlotWidth;
            } else {
                tx2 = mMarginLeft + 2
                        + mPlotWidth / (this.maxPrice - this.minPrice)
                        * (result.breakEvenPrice2 - this.minPrice);
            }

            String text2 = "盈亏平衡点:" + result.breakEven2;
            // One text height lower than the base line, so the second label sits under the first
            // instead of overlapping it.
            float ty2 = mMarginTop + mPlotHeight / valueSpan * baseValue + measureTextHeight(paint);
            // Right-aligned with a 10 px gap: the text ends 10 px left of tx2, which keeps it
            // inside the plot for type 6.
            canvas.drawText(text2, tx2 - measureTextWidth(paint, text2) - 10, ty2, paint);
        }
    }
}
