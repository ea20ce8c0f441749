/*
 * Draws an intraday minute chart on top of the TrendGridChart grid: a price panel with the
 * current-price and average-price lines, and a lower panel with volume or amount bars plus a
 * position (ccl) line. For option stocks that are not indexes, it also draws a second (bd) price
 * series and header text. setRealStock must come before setTrendData. setTrendData builds the
 * price and percent axis labels first and the volume, amount and ccl labels second. onDraw then
 * reads those label lists to turn raw integer prices and volumes into pixels. A long press starts
 * a crosshair, and touch moves drag it; each change is reported through MoveListener.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.PageEvent;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.view.TrendGridChart;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 实时分时图
 */
public class TrendView extends TrendGridChart {

    /**
     * Static, so one double-tap timer is shared by every TrendView instance; a tap on one chart
     * followed by a tap on another within 300 ms also counts as a double click.
     */
    private static long lastClickTime;
    private Context context;
    private Resources resources;

    private List<String> priceLabels;        //价格轴标签
    private List<String> bdPriceLabels;      //bd-价格轴标签
    private List<String> percentLabels;      //百分比轴标签
    private List<String> bdPercentLabels;    //bd百分比轴标签
    /**
     * Percent-axis values in hundredths of a percent, in label order top to bottom: a label
     * "3.00%" is stored as 300.0, so get(0) is the top bound and the last entry is the bottom
     * bound of the price panel.
     */
    private List<Double> percentValues;      //百分比轴对应的数值
    private List<Double> bdPercentValues;    //bd百分比轴对应的数值
    private List<String> volumeLabels;       //成交量轴标签
    private List<String> amountLabels;       //成交额轴标签
    private List<String> cclLabels;          //持仓变化轴标签
    /**
     * True while the crosshair and selected point should be drawn; set by long press or touch
     * moves, cleared on up/cancel, or set from outside through setShowLine.
     */
    private boolean showSelection = false;
    private float touchX = 0;
    private float touchY = 0;

    private TrendData trendData;
    private TrendData bdTrendData;  //bd的分时图
    private StockInfo stockInfo;
    private StockInfo bdStockInfo;
    private int priceDecimals;        //价格轴显示位数
    private int bdPriceDecimals;      //bd价格轴显示位数
    /**
     * Divisor for raw ccl values; copied from stockInfo.VOLUNIT in buildPriceAxis, so it keeps 1
     * until price axes are built.
     */
    private int volumeUnit = 1;       //持仓变化量的成交量单位
    /**
     * Set only by the long-click listener; ACTION_MOVE ignores drags until it is true, so the
     * crosshair follows the finger only after a long press.
     */
    private boolean touching;         //是否首次按下
    private boolean amountMode;       //是否显示成交额图
    /**
     * Rewritten on every draw of the price lines; touch handling clamps touchX to it so the
     * crosshair cannot pass the last plotted minute.
     */
    public float lastX;               //分时图 股线的最后一个 X 轴坐标

    public TrendInfo selectedTrend = null;
    /**
     * Minute index of selectedTrend within trendData.mTrendInfos, kept in [0, size-1] by
     * getCurrentKLine.
     */
    private int selectedIndex = 0;
    /**
     * Only tested for zero in drawAmount, which skips drawing when it is 0.
     */
    private int minuteCount = 241;
    private MoveListener moveListener;
    private boolean showUnitLabel; //是否显示单位

    public TrendView(Context context) {
        super(context);
        init(context);
    }

    public TrendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TrendView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors; caches resources and installs the long-press handler that
     * opens the crosshair.
     */
    private void init(Context context) {
        this.context = context;
        resources = context.getResources();
        setOnLongClickListener(v -> {
            // touchX and touchY hold the last ACTION_DOWN position, since onTouchEvent stores them
            // before the long click fires; presses outside the chart area leave the selection off.
            if (!chartRect.contains((int) touchX, (int) touchY))
                return false;
            touching = true;
            // Snaps a press to the right of the last data point back onto it, so the selection
            // never lands in the empty future part of the session.
            if (touchX > lastX) {
                touchX = lastX;
            }
            showSelection = true;
            getCurrentKLine();
            // Requires setOnMoveListener to have been called, since the listener is used here
            // without a null check; returning false leaves the event unconsumed.
            moveListener.onTrendMove(showSelection, selectedTrend, touchX, chartLeft, upperChartTop);
            invalidate();
            return false;
        });
    }

    /**
     * Draws one vertical bar per minute from its volume down to the panel bottom and a polyline
     * for ccl, both scaled to the lower panel. Needs the three-entry volume and ccl label lists
     * from updateVolumeLabels, and stockInfo, whose VOLUNIT divides each volume.
     */
    private void drawVolume(Canvas canvas) {
        if (trendData == null || trendData.mTrendInfos == null || trendData.mTrendInfos.isEmpty())
            return;
        if (volumeLabels == null || volumeLabels.size() != 3)
            return;
        if (cclLabels == null || cclLabels.size() != 3)
            return;
        // Axis maxima are parsed back from the label strings, so bars use the same scale the
        // labels show: entry 0 is the top and entry 2 the bottom of the ccl range.
        float maxVolume = Float.parseFloat(volumeLabels.get(0));
        float maxCcl = Float.parseFloat(cclLabels.get(0));
        float minCcl = Float.parseFloat(cclLabels.get(2));
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        Path path = new Path();
        int index = 0;
        for(TrendInfo ti : trendData.mTrendInfos) {
            float x;
            // X spacing has three modes: with showPhfs the width is split into 266 steps (241
            // regular minutes plus 25), for long trading time into 271 steps (241 plus 30);
            // otherwise each minute is hourWidth/60 pixels. The same three formulas appear in
            // every drawing method and in getCurrentKLine.
            if (showPhfs) {
                x = this.leftMargin + (viewWidth - this.leftMargin - rightMargin) * index / 266;
            } else if (longTradingTime) {
                x = this.leftMargin + (viewWidth - this.leftMargin - rightMargin) * index / 271;
            } else {
                x = this.leftMargin + hourWidth / 60f * index + 2;
            }
            // Linear map from volume to y, with the top of the panel for maxVolume: with maxVolume
            // 1000, a scaled volume of 250 and lowerChartHeight 100, startY = lowerChartTop + 0.1
            // * 750 = lowerChartTop + 75.
            float startY = lowerChartTop + lowerChartHeight / (maxVolume - 0) * (maxVolume - (float) ti.volume / stockInfo.VOLUNIT);
            // Clamps values that map below the panel, such as negative volumes, so a bar never
            // extends past the bottom edge.
            if (startY > lowerChartBottom)
                startY = lowerChartBottom;
            if (index > 1) {
                TrendInfo last = trendData.mTrendInfos.get(index - 1);
                if (last.now < ti.now)
                    paint.setColor(resources.getColor(R.color.ql_price_up));
                else
                    paint.setColor(resources.getColor(R.color.ql_price_down));
            }
            canvas.drawLine(x, startY, x, lowerChartBottom, paint);
            // Maps the ccl value into the lower panel between maxCcl (top) and minCcl (bottom);
            // ccl shares the x positions of the bars.
            float y = lowerChartTop + lowerChartHeight / (maxCcl - minCcl) * (maxCcl - ti.ccl / volumeUnit);
            if (index == 0) {
                path.moveTo(x, y);

            } else {
                path.lineTo(x, y);
            }
            index++;
        }
        // The ccl path is stroked once after the loop, in the main text color, over the colored
        // bars.
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawPath(path, paint);
    }

    /**
     * 绘制均线
     * @param canvas
     */
    private void drawAverageLines(Canvas canvas) {
        // Plots the current-price path and the average-price path in the upper panel as percent
        // change from the middle price label. Requires the five-label price axis and percentValues
        // from buildPriceAxis. It also sets lastX, which touch handling uses as the right limit.
        if (trendData == null)
            return;
        if (trendData.mTrendInfos == null || trendData.mTrendInfos.isEmpty())
            return;
        if (priceLabels == null || priceLabels.size() != 5)
            return;
        // topPercent and maxPercent give the span of the percent axis: with labels +3.00% to
        // -3.00% they are 300 and 600, so scale = upperChartHeight / 600 pixels per hundredth of a
        // percent.
        double topPercent = percentValues.get(0);
        double maxPercent = topPercent - percentValues.get(percentValues.size() - 1);
        // The middle label is the reference price; multiplying by 10^priceDecimals turns the
        // decimal string back into the integer price units used by TrendInfo.now.
        float spt = (float) (NumberUtil.parseFloat(priceLabels.get(2)) * Math.pow(10, priceDecimals));
        double scale = upperChartHeight / maxPercent;
        Path pathNow = new Path();
        Path pathAverage = new Path();
        Path pathAverage15 = new Path();
        int index = 0;
        for(TrendInfo trendInfo : trendData.mTrendInfos) {
            // Minutes with no price are skipped without advancing index, so index counts plotted
            // points only and lastX below is the x of the last plotted point.
            if (trendInfo.now == 0)
                continue;
            float startX;
            if (showPhfs) {
                startX = leftMargin + (viewWidth - leftMargin - rightMargin) * index / 266;
            } else if (longTradingTime) {
                startX = leftMargin + (viewWidth - leftMargin - rightMargin) * index / 271;
            } else {
                startX = leftMargin + hourWidth / 60f * index;
            }
            // Change from the reference in hundredths of a percent, measured down from the top:
            // now 1015 against spt 1000 gives 150, so percent = 300 - 150 = 150 and the point lies
            // a quarter of the way down a 600-span panel.
            double percent = topPercent - (trendInfo.now - spt) / spt * 10000f;
            // average carries four decimal places; dividing by 10^(4 - priceDecimals) brings it to
            // the same integer units as spt, e.g. 101500 with priceDecimals 2 becomes 1015.
            double averagePercent = trendInfo.average / Math.pow(10, 4 - priceDecimals);
            float startY = (float)(upperChartTop + percent * scale);
            float endY = (float) (upperChartTop + ((topPercent - (averagePercent - spt) / spt * 10000f) * scale));
            L.d("drawLines", "i: " + index + ", mViewWidth: " + viewWidth + ", 现价x: " + startX + ", y: " + startY + ", ay: " + endY + ",info.now:"+trendInfo.now);
            if (index == 0) {
                pathAverage.moveTo(startX, startY);
                pathNow.moveTo(startX, startY);
                pathAverage15.moveTo(startX, endY);
            } else {
                pathAverage.lineTo(startX, startY);
                pathNow.lineTo(startX, startY);
                // In showPhfs mode the average line stops after the first 241 points, so the extra
                // after-hours minutes show only the price line.
                if (!showPhfs || showPhfs && index < 241)
                    pathAverage15.lineTo(startX, endY);
            }
            index++;
        }

        if (showPhfs) {//科创板显示时间分段
            // Uses index - 1 because index was advanced past the last plotted point; the same
            // three x formulas as the loop keep lastX on that point.
            lastX = leftMargin + (viewWidth - leftMargin - rightMargin) * (index - 1) / 266;
        } else if (longTradingTime) {
            lastX = leftMargin + (viewWidth - leftMargin - rightMargin) * (index - 1) / 271;
        } else {
            lastX = leftMargin + hourWidth / 60f * (index - 1);
        }
        Paint paintAverage30 = new Paint();
        paintAverage30.setPathEffect(new CornerPathEffect(2));
        paintAverage30.setAntiAlias(true);
        paintAverage30.setStyle(Paint.Style.STROKE);
        paintAverage30.setStrokeWidth(2);
        // The path built from endY (average price) is drawn in yellow; the path built from startY
        // (current price) is drawn below with the price-up skin color.
        paintAverage30.setColor(resources.getColor(R.color.ql_yellow));
        canvas.drawPath(pathAverage15,paintAverage30);

        Paint paintAverage15 = new Paint();
        paintAverage15.setPathEffect(new CornerPathEffect(2));
        paintAverage15.setAntiAlias(true);
        paintAverage15.setStyle(Paint.Style.STROKE);
        paintAverage15.setStrokeWidth(2);
        paintAverage15.setColor(SkinManager.getInstance().getColor(R.color.qlColorTrendPriceUp));
        canvas.drawPath(pathAverage,paintAverage15);
    }

    /**
     * 绘制bd均线
     * @param canvas
     */
    private void drawBdLines(Canvas canvas) {
        // Plots the bd series as a gray price path on the main chart's percent axis. Its own
        // middle bd label is the reference, so both series are compared by percent change. Only
        // the plain minute spacing is used here, and lastX is overwritten with the bd series' last
        // x.
        if (bdTrendData == null)
            return;
        if (bdTrendData.mTrendInfos == null || bdTrendData.mTrendInfos.isEmpty())
            return;
        if (bdPriceLabels == null || bdPriceLabels.size() != 5)
            return;
        if (percentValues == null || percentValues.isEmpty())
            return;
        double topPercent = percentValues.get(0);
        double maxPercent = topPercent - percentValues.get(percentValues.size() - 1);
        // Reference price for the bd series, rebuilt from the middle bd label in bdPriceDecimals
        // units, while scale still comes from the main percentValues.
        float spt = (float) (NumberUtil.parseFloat(bdPriceLabels.get(2)) * Math.pow(10, bdPriceDecimals));
        double scale = upperChartHeight / maxPercent;
        Path pathNow = new Path();
        Path pathAverage = new Path();
        int index = 0;
        for(TrendInfo trendInfo : bdTrendData.mTrendInfos) {
            if (trendInfo.now == 0)
                continue;
            float startX = leftMargin + hourWidth / 60f * index;
            double percent = topPercent - (trendInfo.now - spt)/spt * 10000f;
            float startY = (float)(upperChartTop + percent * scale);
            L.d("drawLinesBD", "i: " + index + ", mViewWidth: " + viewWidth + ", 现价x: " + startX + ", y: " + startY + ", ,info.now:"+trendInfo.now);
            if (index == 0) {
                pathAverage.moveTo(startX, startY);
                pathNow.moveTo(startX, startY);
            } else {
                pathAverage.lineTo(startX, startY);
                pathNow.lineTo(startX, startY);
            }
            index++;
        }
        lastX = leftMargin + hourWidth / 60f * (index - 1);
        Paint paintAverage15 = new Paint();
        paintAverage15.setPathEffect(new CornerPathEffect(2));
        paintAverage15.setAntiAlias(true);
        paintAverage15.setStyle(Paint.Style.STROKE);
        paintAverage15.setStrokeWidth(2);
        // Only pathNow is drawn; its gray resource is the same one drawQqBdTip uses for the bd
        // caption text.
        paintAverage15.setColor(SkinManager.getInstance().getColor(R.color.gray_2));
        canvas.drawPath(pathNow,paintAverage15);
    }

    //绘制轴标
    private void drawAxisLabels(Canvas canvas) {
        // Writes the volume or amount labels at the left of the lower panel, an optional unit
        // caption, and the top two ccl labels at the right. The required label list depends on
        // amountMode.
        if (!amountMode) {
            if (volumeLabels == null || volumeLabels.size() != 3)
                return;
        } else {
            if (amountLabels == null || amountLabels.size() != 3)
                return;
        }
        Paint paint = new Paint();
        paint.setColor(resources.getColor(R.color.ql_trend_line_cc));
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        // Rows go top to bottom at rowHeight intervals; the third label is always empty from
        // updateVolumeLabels, so only two texts actually appear.
        for (int k = 0; k < 3; k++) {
            float pt = getFontHeight(paint);
            float tx = leftMargin + 6;
            float ty = lowerChartTop + rowHeight * k + pt + 6;
            if (amountMode && !StringUtils.isEmpty(amountLabels.get(k))) {
                canvas.drawText(CommonUtils.limitStringWidth(amountLabels.get(k),1), tx, ty, paint);
            } else if (!StringUtils.isEmpty(volumeLabels.get(k))){
                canvas.drawText(CommonUtils.limitStringWidth(volumeLabels.get(k),1), tx, ty, paint);
            }
        }
	    if (showUnitLabel) {
		    String label = "成交量";
		    if (amountMode) {
			    label = "金额";
		    }
		    paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
		    canvas.drawText(label, viewWidth - rightMargin - 100 - 15, lowerChartTop + getFontHeight(paint) + 6, paint);
	    }
        // A ccl maximum of "0" means there is no position data, so the right-side ccl labels are
        // left out.
        if (cclLabels == null || cclLabels.size() != 3 || TextUtils.equals(cclLabels.get(0), "0"))
            return;
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        int maxLength = 0;
        for(String cclStr : cclLabels) {
            maxLength = Math.max(maxLength, CommonUtils.limitStringWidth(cclStr,1).length());
        }
        // Approximates the widest label as half the text size per character and right-aligns by
        // that width, 15 px inside the right margin.
        int len = (int)(paint.getTextSize() * maxLength) / 2;
        for (int k = 0; k < 2; k++) {
            float pt = getFontHeight(paint);
            float tx = viewWidth - rightMargin - len - 15;
            float ty = lowerChartTop + rowHeight * k + pt + 6;
            canvas.drawText(CommonUtils.limitStringWidth(cclLabels.get(k),1), tx, ty, paint);
        }
    }

    /**
     * Draws the crosshair's vertical line at the raw touch x and a filled dot with a ring on the
     * selected minute's price. The dot is snapped to the minute's x from selectedIndex, so it may
     * sit slightly apart from the line.
     */
    private void drawSelectedPoint(Canvas canvas) {
        if(null == selectedTrend)
            return;
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawLine(touchX, upperChartTop, touchX, upperChartBottom, paint);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        paint.setColor(resources.getColor(R.color.ql_price_up));
        // The first price label is the highest value and the last is the lowest; y is interpolated
        // between them. With labels 1030 and 970 and now = 1000, the dot sits halfway down
        // upperChartHeight.
        float bottomData = (float) (Float.parseFloat(priceLabels.get(0)) * Math.pow(10, priceDecimals));
        float topData = (float) (Float.parseFloat(priceLabels.get(priceLabels.size() - 1)) * Math.pow(10, priceDecimals));
        float startX;
        if (showPhfs) {
            startX = leftMargin + (viewWidth - leftMargin - rightMargin) * selectedIndex / 266;
        } else if (longTradingTime) {
            startX = leftMargin + (viewWidth - leftMargin - rightMargin) * selectedIndex / 271;
        } else {
            startX = leftMargin + hourWidth / 60f * selectedIndex;
        }
        canvas.drawCircle(startX, (float) (upperChartTop + upperChartHeight / (bottomData - topData) * (bottomData - selectedTrend.now)), 5, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        canvas.drawCircle(startX, (float) (upperChartTop + upperChartHeight / (bottomData - topData) * (bottomData - selectedTrend.now)), 10, paint);
    }

    /**
     * 绘制rdck价格
     * @param canvas 画布
     */
    private float drawRdckPrice(Canvas canvas) {
        // Draws the header line for option stocks: the rdck price and a max/min pair derived from
        // it. Returns the x just past the text so drawQqBdTip can continue the same line.
        String max;
        String min;
        String rdckPriceText;
        if (stockInfo != null && stockInfo.rdckPrice != 0) {
            rdckPriceText = NumConverter.Int2Decimal(stockInfo.rdckPrice, stockInfo.priceTimes, stockInfo.priceTimes);
            // Lower value is the smaller of half the rdck price and the price minus VOLUNIT *
            // 0.001; if it formats to zero or below it shows "--".
            double rdckMin = (float) stockInfo.rdckPrice * 0.5;
            double min2 = stockInfo.rdckPrice - stockInfo.VOLUNIT * 0.001;
            min = NumConverter.Int2Decimal((float) Math.min(rdckMin, min2), stockInfo.priceTimes, stockInfo.priceTimes);
            if (NumberUtil.parseDouble(min) <= 0.0) {
                min = "--";
            }
            // Upper value is the larger of 1.5 times the rdck price and the price plus VOLUNIT *
            // 0.001, mirroring the lower bound.
            double d1 = (float) stockInfo.rdckPrice * 1.5;
            double d2 = stockInfo.rdckPrice + stockInfo.VOLUNIT * 0.001;
            max = NumConverter.Int2Decimal((float) Math.max(d1, d2), stockInfo.priceTimes, stockInfo.priceTimes);
        } else {
            rdckPriceText = "--";
            max = "--";
            min = rdckPriceText;
        }

        float startPos = leftMargin;
        float textY;

        Paint paint = new Paint();
        paint.setTextSize(context.getResources().getDimension(R.dimen.text_coordinate1));
        paint.setAntiAlias(true);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centers the baseline in the band above upperChartTop: with upperChartTop 40, fm.top -30
        // and fm.bottom 8, textY = 20 + 15 - 4 = 31.
        textY = (this.upperChartTop / 2 - fm.top / 2 - fm.bottom / 2);
        paint.setColor(context.getResources().getColor(R.color.ql_text_main));
        String textNow = String.format(getResources().getString(R.string.rdck_price_item_1), rdckPriceText);
        canvas.drawText(textNow, startPos, textY, paint);
        startPos += paint.measureText(textNow);

        paint.setColor(context.getResources().getColor(R.color.rdckj_color));
        String text = " " + String.format(getResources().getString(R.string.rdck_price_item_3), max) + " "
                + String.format(getResources().getString(R.string.rdck_price_item_2), min);
        canvas.drawText(text, startPos, textY, paint);
        startPos += paint.measureText(text);
        return startPos;
    }

    /**
     * Draws the five price labels on the left and the matching percent labels right-aligned on the
     * right, one per grid row. Rows 0 and 1 use the up color, row 2 (the reference) the main
     * color, and rows 3 and 4 the down color.
     */
    private void drawPriceAxis(Canvas canvas) {
        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        for (int i = 0; i < 5; i++) {
            float pst = leftMargin + 6;
            float pet = getWidth() - rightMargin - getTextWidth(paint, percentLabels.get(i)) - 6;
            float py = upperChartTop + rowHeight * i - 3;
            if (i < 2) {
                if (i == 0) {
                    // The top row is moved down by part of the font height so the first label sits
                    // inside the panel rather than above its top edge.
                    py = upperChartTop + rowHeight * i + getFontHeight(paint) / 1.5f + 3;
                }
                paint.setColor(resources.getColor(R.color.ql_price_up));
            } else if (i == 2) {
                paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            } else {
                paint.setColor(resources.getColor(R.color.ql_price_down));
            }
            if (context instanceof LandscapeActivity) {// 横屏仅显示最大最小值跟0.00%;
                if (i == 0 || i == 2 || i == 4) {
                    canvas.drawText(priceLabels.get(i), pst, py, paint);
                    canvas.drawText(percentLabels.get(i), pet, py, paint);
                }
            } else {
                canvas.drawText(priceLabels.get(i), pst, py, paint);
                canvas.drawText(percentLabels.get(i), pet, py, paint);
            }
        }
    }

    /**
     * 计算按下点对应的K线数据
     * */
    public void getCurrentKLine() {
        // Converts touchX into a minute index with the same step count as the x layout: 241, 266
        // with showPhfs, 271 for long trading time. The index is then clamped to the existing
        // data. For example, a 482-px plot width with no margins and touchX 241 gives index 120.
        int size = 241;
        if (showPhfs) {
            size = 241 + 25;
        } else if (longTradingTime) {
            size = 241 + 30;
        }
        if(null == trendData || null == trendData.mTrendInfos || trendData.mTrendInfos.isEmpty())
            return;
        selectedIndex = (int) ((touchX - leftMargin) * size / (getWidth() - rightMargin - leftMargin));
        if (selectedIndex <= 0) {
            selectedIndex = 0;
        }
        if (selectedIndex >= trendData.mTrendInfos.size() - 1) {

            selectedIndex = trendData.mTrendInfos.size() - 1;
        }
        L.i("TrendView", "当前按下241(266,271)分钟的 第几分钟" + selectedIndex);
        selectedTrend = trendData.mTrendInfos.get(selectedIndex);
    }

    /**
     * Draws the grid first through super.onDraw, then the header texts, axis labels and price
     * lines, then the lower panel and the selection. The price lines must draw before any touch
     * handling, because they set lastX.
     */
    @Override
    protected void onDraw(Canvas canvas) {
	    boolean showRdckPrice = false;
	    if (QlMobileApp.getInstance().mConfigInfo.isShowRdckPrice() && stockInfo != null
			    && HqUtil.isQq(stockInfo.market) && !HqUtil.isQqZs(stockInfo.market, stockInfo.zqlb)) {
		    showRdckPrice = true;
	    }

	    // Lowering upperChartTop before super.onDraw gives the grid room for the rdck header line
	    // above the price panel.
	    if (showRdckPrice) {
		    upperChartTop = context.getResources().getDimension(R.dimen.SPACE_20);
	    }
	    super.onDraw(canvas);

	    float startPos = 0f;
	    if (showRdckPrice) {
		    startPos = drawRdckPrice(canvas);
	    }

        if ((context instanceof LandscapeActivity) && bdStockInfo != null
                && stockInfo != null && HqUtil.isQq(stockInfo.market)
                && !HqUtil.isQqZs(stockInfo.market, stockInfo.zqlb)) {// 横屏且非指数时显示bd提示
            // The bd caption is drawn only in landscape, for non-index option stocks, and only
            // when the stored bd_kline_switch preference is on.
            boolean bdSwitch = QlMobileApp.getInstance().spUtils
                    .getBoolean("bd_kline_switch", false);// bd开关
            if (bdSwitch) {
                drawQqBdTip(canvas, startPos);
            }
        }
        drawPriceAxis(canvas);
        drawAxisLabels(canvas);
        drawAverageLines(canvas);
        if (bdStockInfo != null && stockInfo != null
                && HqUtil.isQq(stockInfo.market) && !HqUtil.isQqZs(stockInfo.market, stockInfo.zqlb)) {// 只展示非指数
            drawBdLines(canvas);
        }
        if (amountMode) {
            drawAmount(canvas);
        } else {
            drawVolume(canvas);
        }
        if (showSelection) {
            drawSelectedPoint(canvas);
        }
    }

    /**
     * Returns the result of super.onTouchEvent so the long-click listener keeps working. DOWN only
     * records the position; MOVE drags the crosshair after a long press; UP and CANCEL hide it and
     * notify the listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touchX = e.getX();
                touchY = e.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moves outside chartRect or before a long press are ignored, so an ordinary swipe
                // stays with the parent.
                if (chartRect.contains((int) e.getX(), (int) e.getY()) && touching) {
                    touchX = e.getX();
                    if (touchX > lastX) {
                        touchX = lastX;
                    }
                    showSelection = true;
                    getCurrentKLine();
                    moveListener.onTrendMove(showSelection, selectedTrend, touchX, chartLeft, upperChartTop);
                    invalidate();
                    // Stops the parent from taking the gesture while the crosshair is being
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                touching = false;
                showSelection = false;
                moveListener.onTrendMove(showSelection, selectedTrend, touchX, chartLeft, upperChartTop);
                invalidate();
                // Two ups within 300 ms post PageEvent(2, 2) on the default EventBus.
                boolean isDoubleClick = isDoubleClick();
                if (isDoubleClick) {
                    PageEvent event = new PageEvent(2, 2);
                    EventBus.getDefault().post(event);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                touching = false;
                showSelection = false;
                moveListener.onTrendMove(showSelection, selectedTrend, touchX, chartLeft, upperChartTop);
                invalidate();
                break;
            }
            default: {
                break;
            }
        }
        return super.onTouchEvent(e);
    }

    public void setOnMoveListener(MoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * Must be called before setTrendData, since the axis and volume label builders read stockInfo.
     * It sets the x-layout mode: showPhfs for the two boards checked by KcbCybUtil when the app's
     * isShowPHFS flag is on, else longTradingTime from SM_Define. It also sets the vertical grid
     * line count, 8 for either extended mode and 3 otherwise.
     */
    public void setRealStock(StockInfo stockInfo) {
        if (null == stockInfo)
            return;
        this.stockInfo = stockInfo;
        minuteCount = stockInfo.minuteCount;
        if ((KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb) || KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb))
                && QlMobileApp.getInstance().isShowPHFS) {
            showPhfs = true;
        } else {
            showPhfs = false;
        }

        if (SM_Define.isLongTradingTime(stockInfo.market, stockInfo.zqlb)) {
            longTradingTime = true;
        } else {
            longTradingTime = false;
        }

        if (showPhfs || longTradingTime) {
            verticalLineCount = 8;
        } else {
            verticalLineCount = 3;
        }
        L.d("TrendView", "走势推送 行情时间:" + stockInfo.hqtime);
    }

    /**
     * Shows or hides the crosshair at a given x without recomputing selectedTrend or
     * selectedIndex, so the dot stays on the last computed minute.
     */
    public void setShowLine(boolean show, float touchX) {
        showSelection = show;
        this.touchX = touchX;
        invalidate();
    }


	public void setStockInfoBD(StockInfo stockInfo) {
        if (null == stockInfo)
            return;
        this.bdStockInfo = stockInfo;
    }

    /**
     * Stores the data and rebuilds the price axis before the volume labels; updateVolumeLabels
     * divides ccl by volumeUnit, which buildPriceAxis has just refreshed. postInvalidate lets this
     * be called off the UI thread.
     */
    public void setTrendData(TrendData trendData, int type) {
        this.trendData = trendData;
        L.e("TrendView", "market: "+type);
        buildPriceAxis(stockInfo);
        updateVolumeLabels(trendData);
        postInvalidate();
    }

    /**
     * Relies on setStockInfoBD having stored bdStockInfo; otherwise buildBdPriceAxis returns
     * without building the bd labels.
     */
    public void setTrendDataBD(TrendData trendData) {
        this.bdTrendData = trendData;
        buildBdPriceAxis(bdStockInfo);
        postInvalidate();
    }

    public interface MoveListener {
        /**
         * Receives whether the selection is shown, the selected minute (null before any
         * selection), the touch x, and the chart's left and upper-top coordinates.
         */
        void onTrendMove(boolean type, TrendInfo trendInfo, float x, float valueX, float valueY);
    }

    private void drawQqBdTip(Canvas canvas, float pst) {
        // A pst of 0 means no rdck header was drawn, so the caption starts at the left margin
        // instead of after that text.
        if (pst == 0) {
            pst = leftMargin;
        }
        Paint paint = new Paint();
        paint.setTextSize(context.getResources().getDimension(R.dimen.text_coordinate1));
        paint.setAntiAlias(true);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textY = (this.upperChartTop / 2 - fm.top / 2 - fm.bottom / 2);
        paint.setColor(context.getResources().getColor(R.color.qlColorTrendPriceUp));
        String text = "  " + context.getResources().getString(R.string.trend_tip_qq);
        canvas.drawText(text, pst, textY, paint);
        pst += paint.measureText(text);
        paint.setColor(context.getResources().getColor(R.color.gray_2));
        canvas.drawText(" " + context.getResources().getString(R.string.trend_tip_bd), pst, textY, paint);
    }

    /**
     * Draws the lower panel in amount mode: bars scaled to the largest amount in the data rather
     * than to the label text, plus the same ccl polyline as drawVolume. It relies on cclLabels
     * already built by updateVolumeLabels.
     */
    private void drawAmount(Canvas canvas) {
        if (trendData == null || trendData.mTrendInfos == null || trendData.mTrendInfos.isEmpty())
            return;
        long maxAmount = trendData.mTrendInfos.get(0).amount;
        for(TrendInfo ti : trendData.mTrendInfos) {
            maxAmount = Math.max(maxAmount, ti.amount);
        }
        // Stops before the per-bar division when every amount is zero.
        if (maxAmount == 0 || minuteCount == 0)
            return;
        float maxCcl = Float.parseFloat(cclLabels.get(0));
        float minCcl = Float.parseFloat(cclLabels.get(2));
        Paint paint = new Paint();
        paint.setPathEffect(new CornerPathEffect(2));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(SkinManager.getInstance().getColor(R.color.qlColorTextmain));
        Path path = new Path();
        int index = 0;
        for(TrendInfo ti : trendData.mTrendInfos) {
            float x;
            if (showPhfs) {
                x = leftMargin + (viewWidth - leftMargin - rightMargin) * index / 266;
            } else if (longTradingTime) {
                x = leftMargin + (viewWidth - leftMargin - rightMargin) * index / 271;
            } else {
                x = leftMargin + hourWidth / 60f * index + 2;
            }
            L.e("TrendView","drawAMT startX===: "+x);
            L.e("TrendView","drawAMT mLowerChartTop===: "+lowerChartTop);
            // Bar top for amount: with maxAmount 2000, amount 500 and lowerChartHeight 100, startY
            // = lowerChartTop + 100 * 1500 / 2000 = lowerChartTop + 75.
            float startY = lowerChartTop + ((float)lowerChartHeight * (maxAmount - ti.amount) / maxAmount);
            L.e("TrendView","drawAMT startY===: "+startY);
            if (index > 1) {
                TrendInfo last = trendData.mTrendInfos.get(index - 1);
                if (last.now < ti.now)
                    paint.setColor(resources.getColor(R.color.ql_price_up));
                else
                    paint.setColor(resources.getColor(R.color.ql_price_down));
            }
            L.e("TrendView","drawAMT endY===: "+lowerChartBottom);
            canvas.drawLine(x, startY, x, lowerChartBottom, paint);
            float y = lowerChartTop + lowerChartHeight / (maxCcl - minCcl) * (maxCcl - ti.ccl / volumeUnit);
            if (index == 0) {
                path.moveTo(x, y);

            } else {
                path.lineTo(x, y);
            }
            index++;
        }
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        canvas.drawPath(path, paint);
    }

    /**
     * Builds the five bd price labels around the bd stock's yesterday price, and the bd percent
     * labels, in the same way as buildPriceAxis. Any exception is logged and leaves the lists as
     * far as they were built.
     */
    private void buildBdPriceAxis(StockInfo stockInfo) {
        try {
            if (stockInfo == null || bdTrendData == null) {
                return;
            }
            bdPriceLabels = new ArrayList <>();
            bdPriceDecimals = stockInfo.priceTimes;
            int min = stockInfo.low;
            int max = Math.max(0, stockInfo.high);
            for (TrendInfo trendInfo : bdTrendData.mTrendInfos) {
                // Average prices, stored with four decimals, are converted to priceTimes units so
                // the axis also covers the average line.
                max = (int) Math.max(max, trendInfo.average * Math.pow(10, stockInfo.priceTimes) / Float.valueOf(10000));
                min = (int) Math.min(min, trendInfo.average * Math.pow(10, stockInfo.priceTimes) / Float.valueOf(10000));
            }

            int yesterdayPrice = stockInfo.yesterday;
            int chaZhi = Math.max(Math.abs(max - yesterdayPrice), Math.abs(yesterdayPrice - min));
            int average = NumConverter.divide(chaZhi, 2);// 除法
            int topData = yesterdayPrice + chaZhi;
            int bottomData = yesterdayPrice - chaZhi;
            for (int i = 1; i < 6; i++) {
                if (i < 3) {
                    bdPriceLabels.add(NumConverter.Int2Decimal(NumConverter.sub(topData, (i - 1) * average), stockInfo.priceTimes, stockInfo.priceTimes));
                } else if (i == 3) {
                    bdPriceLabels.add(NumConverter.Int2Decimal(yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                } else {
                    bdPriceLabels.add(NumConverter.Int2Decimal(NumConverter.add(bottomData, (5 - i) * average), stockInfo.priceTimes, stockInfo.priceTimes));
                }
            }
            bdPercentLabels = new ArrayList <>();
            bdPercentValues = new ArrayList <>();
            for (int i = 0; i < 5; i++) {

                if (i == 2) {
                    bdPercentLabels.add("0.00%");
                    bdPercentValues.add((double) 0);
                } else {
                    bdPercentLabels.add(formatBdPercent(i));
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Percent of bd label index against the middle bd label, rounded half up to two places, with
     * the value ×100 appended to bdPercentValues. Non-numeric or missing labels give an empty
     * string.
     */
    private String formatBdPercent(int index) {
        try {
            if (bdPriceLabels == null || bdPriceLabels.size() != 5 || TextUtils.isEmpty(bdPriceLabels.get(index)) || !StringUtils.isNumeric(bdPriceLabels.get(index))) {
                return "";
            }
            double dqdm = Float.parseFloat(bdPriceLabels.get(index));
            double zrsp = Float.parseFloat(bdPriceLabels.get(2));

            BigDecimal decimal = BigDecimal.valueOf(dqdm - zrsp);
            BigDecimal divisor = BigDecimal.valueOf(zrsp);

            try {
                BigDecimal returnDecimal = decimal.multiply(BigDecimal.valueOf(100)).divide(divisor, 2, RoundingMode.HALF_UP);
                bdPercentValues.add(100 * NumberUtil.parseDouble(returnDecimal.toString()));
                return returnDecimal + "%";
            } catch (Exception e) {
                return "0.0%";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Computes (label - middle) * 100 / middle, rounded half up to two decimals. It returns it
     * with a percent sign and appends 100 times it to percentValues. For example, 1030 against
     * 1000 gives "3.00%" and stores 300.0. A zero middle price makes the division throw, which
     * yields "0.0%".
     */
    private String formatPercent(int index) {
        try {
            if (priceLabels == null || priceLabels.size() != 5 || TextUtils.isEmpty(priceLabels.get(index)) || !StringUtils.isNumeric(priceLabels.get(index))) {
                return "";
            }
            double dqdm = Float.parseFloat(priceLabels.get(index));
            double zrsp = Float.parseFloat(priceLabels.get(2));

            BigDecimal decimal = BigDecimal.valueOf(dqdm - zrsp);
            BigDecimal divisor = BigDecimal.valueOf(zrsp);

            try {
                BigDecimal returnDecimal = decimal.multiply(BigDecimal.valueOf(100)).divide(divisor, 2, RoundingMode.HALF_UP);
                percentValues.add(100 * NumberUtil.parseDouble(returnDecimal.toString()));
                return returnDecimal + "%";
            } catch (Exception e) {
                return "0.0%";
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Builds a symmetric price axis around the reference price, then percent labels from it. The
     * range must cover the day's high and low and every average price, so the largest deviation on
     * either side sets both halves.
     */
    private void buildPriceAxis(StockInfo stockInfo) {
        try {
            if (stockInfo == null || trendData == null) {
                return;
            }
            priceLabels = new ArrayList <>();
            priceDecimals = stockInfo.priceTimes;
            volumeUnit = (int)stockInfo.VOLUNIT;
            int min = stockInfo.low;
            int max = Math.max(0, stockInfo.high);
            int i = 0;
            for (TrendInfo trendInfo : trendData.mTrendInfos) {
                // With showPhfs only the first 241 minutes widen the range, matching the average
                // line that drawAverageLines stops after 241 points.
                if (showPhfs && i >= 241) {
                    break;
                }
                max = (int) Math.max(max, trendInfo.average * Math.pow(10, this.stockInfo.priceTimes) / 10000f);
                min = (int) Math.min(min, trendInfo.average * Math.pow(10, this.stockInfo.priceTimes) / 10000f);
                i++;
            }
            int yesterdayPrice;
		    // Non-index option stocks use ZRJSJ as the reference instead of yesterday.
		    if (HqUtil.isQq(stockInfo.market)) {
		    	if (HqUtil.isQqZsType(stockInfo.zqlb)) {
				    yesterdayPrice = stockInfo.yesterday;
			    } else {
				    yesterdayPrice = stockInfo.ZRJSJ;
			    }
		    } else {
			    yesterdayPrice = stockInfo.yesterday;
		    }
            // Example: reference 1000, high 1030, low 980 gives chaZhi 30, a step of half of it
            // (15), and labels 1030, 1015, 1000, 985, 970, each formatted with priceTimes
            // decimals.
            int chaZhi = Math.max(Math.abs(max - yesterdayPrice), Math.abs(yesterdayPrice - min));
            int average = NumConverter.divide(chaZhi, 2);// 除法
            int topData = yesterdayPrice + chaZhi;
            int bottomData = yesterdayPrice - chaZhi;
            for (i = 1; i < 6; i++) {
                if (i < 3) {
                    priceLabels.add(NumConverter.Int2Decimal(NumConverter.sub(topData, (i - 1) * average), stockInfo.priceTimes, stockInfo.priceTimes));
                } else if (i == 3) {
                    priceLabels.add(NumConverter.Int2Decimal(yesterdayPrice, stockInfo.priceTimes, stockInfo.priceTimes));
                } else {
                    priceLabels.add(NumConverter.Int2Decimal(NumConverter.add(bottomData, (5 - i) * average), stockInfo.priceTimes, stockInfo.priceTimes));
                }
            }
            percentLabels = new ArrayList <>();
            percentValues = new ArrayList <>();
            // The middle row is always "0.00%" with value 0; the other rows come from
            // formatPercent, which appends their values in row order.
            for (i = 0; i < 5; i++) {
                if (i == 2) {
                    percentLabels.add("0.00%");
                    percentValues.add((double) 0);
                } else {
                    percentLabels.add(formatPercent(i));
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Builds three labels each for volume (max, half, empty), amount (max/100, a second value from
     * divideToLongData by 200, empty) and ccl (max, midpoint, min). Volume uses stockInfo.VOLUNIT
     * and ccl uses volumeUnit. The first minute seeds each maximum, so a list holding only zero
     * values produces "0" labels.
     */
    private void updateVolumeLabels(TrendData trendData) {
        if (trendData == null || trendData.mTrendInfos.size() == 0) {
            return;
        }
        TrendInfo info = trendData.mTrendInfos.get(0);
        long maxVolume = info.volume;
        long maxAmount = info.amount;
        long maxCcl = info.ccl;
        long minCcl = info.ccl;
        for(TrendInfo ti : trendData.mTrendInfos) {
            maxVolume = Math.max(maxVolume, ti.volume);
            maxAmount = Math.max(maxAmount, ti.amount);
        }
        for(TrendInfo ti : trendData.mTrendInfos) {
            maxCcl = Math.max(maxCcl, ti.ccl);
            minCcl = Math.min(minCcl, ti.ccl);
        }
        volumeLabels = new ArrayList <>();
        volumeLabels.add(String.valueOf(maxVolume / stockInfo.VOLUNIT));
        volumeLabels.add(String.valueOf(NumConverter.divide(maxVolume, 2) / stockInfo.VOLUNIT));
        volumeLabels.add("");
        amountLabels = new ArrayList <>();
        amountLabels.add(String.valueOf(maxAmount / (long) 100));
        amountLabels.add(String.valueOf(NumConverter.divideToLongData(maxAmount, (int) (200 - 0))));
        amountLabels.add("");
        cclLabels = new ArrayList <>();
        cclLabels.add(String.valueOf(maxCcl / volumeUnit));
        // Midpoint of the ccl range: max 500 and min 300 give 500 - 100 = 400 before dividing by
        // volumeUnit.
        cclLabels.add(String.valueOf((maxCcl - NumConverter.divide(maxCcl - minCcl, 2)) / volumeUnit));
        cclLabels.add(String.valueOf(minCcl / volumeUnit));
    }

    /**
     * Compares against the previous ACTION_UP on any TrendView and always updates the shared
     * timestamp, so a third quick tap counts again.
     */
    private boolean isDoubleClick() {
        boolean isDoubleClick = false;
        long currentTime = SystemClock.uptimeMillis();
        long spaceTime = currentTime - lastClickTime;
        if (spaceTime < 300) {
            isDoubleClick = true;
        }
        lastClickTime = currentTime;
        return isDoubleClick;
    }

    /**
     * Type 1 selects amount bars; any other value selects volume bars.
     */
    public void setDisplayMode(int type) {
        amountMode = type == 1;
        invalidate();
    }
}
