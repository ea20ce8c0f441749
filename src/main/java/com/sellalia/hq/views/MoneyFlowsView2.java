/*
 * Sums the money resting on the bid and ask levels of a quote and draws the two totals above a bar
 * split in proportion. updateMoneyFlows recomputes both totals and requests a redraw; onDraw only
 * reads the two stored values. Until the first update both totals are 0, so the bar is drawn half
 * and half.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.CommonUtils;

/**
 * 盘口资金对比：五档买盘与卖盘挂单金额（价格×数量之和），上方为两边金额，下方为按比例分成
 * 红绿两段的横条
 */
public class MoneyFlowsView2 extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private double buyMoney;
    private double sellMoney;

    public MoneyFlowsView2(Context context) {
        this(context, null);
    }

    public MoneyFlowsView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        barPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Prices are scaled by 10^priceTimes; volumes are in shares.
     */
    public void updateMoneyFlows(StockInfo info) {
        if (info == null) return;
        // Raw prices are divided by this scale; e.g. priceTimes 2 turns 1234 into 12.34, and with
        // volume 500 that level adds 6170.
        double scale = Math.pow(10, info.priceTimes);
        buyMoney = 0;
        sellMoney = 0;
        // Stops at the shorter of the price and volume arrays, so a level without both values is
        // left out of the total.
        for (int i = 0; i < info.buyprice.length && i < info.buyvolume.length; i++) {
            buyMoney += info.buyprice[i] / scale * info.buyvolume[i];
        }
        for (int i = 0; i < info.sellprice.length && i < info.sellvolume.length; i++) {
            sellMoney += info.sellprice[i] / scale * info.sellvolume[i];
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 48dp is the preferred height, adjusted by the parent's spec; the width is the spec size
        // whatever its mode.
        int height = resolveSize((int) dp(48), heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float padding = dp(10);
        float width = getWidth() - padding * 2;
        int upColor = ContextCompat.getColor(getContext(), R.color.qlColorUp);
        int downColor = ContextCompat.getColor(getContext(), R.color.qlColorDown);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so this baseline puts the top of the text exactly at the padding
        // line.
        float textY = padding - fm.ascent;
        String buyText = getResources().getString(R.string.hqviews_buy_money) + " " + CommonUtils.limitStringWidth(buyMoney, 1);
        String sellText = getResources().getString(R.string.hqviews_sell_money) + " " + CommonUtils.limitStringWidth(sellMoney, 1);
        textPaint.setColor(upColor);
        canvas.drawText(buyText, padding, textY, textPaint);
        textPaint.setColor(downColor);
        // Subtracting the measured width right-aligns the sell amount to the inner right edge.
        canvas.drawText(sellText, padding + width - textPaint.measureText(sellText), textY, textPaint);

        // An empty book shows an even bar.
        double total = buyMoney + sellMoney;
        // Example: buy 3000, sell 1000 and width 300 give buyWidth 225, so red fills 225 and green
        // the remaining 75.
        float buyWidth = total > 0 ? (float) (width * buyMoney / total) : width / 2;
        // The bar starts 4dp below the text's descent and is 6dp tall.
        float barTop = textY + fm.descent + dp(4);
        float barBottom = barTop + dp(6);
        barPaint.setColor(upColor);
        canvas.drawRect(padding, barTop, padding + buyWidth, barBottom, barPaint);
        barPaint.setColor(downColor);
        canvas.drawRect(padding + buyWidth, barTop, padding + width, barBottom, barPaint);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
