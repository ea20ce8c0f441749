package com.brisavex.policy.Presenter;

import android.text.TextUtils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Expiry payoff of a strategy built from option legs and an optional underlying position, and the
 * chart layout the strategy presenters share. Prices are integers scaled by 10^priceTimes; a leg's
 * quantity is its contract multiplier times the hand count (negative for a sell), so payoffs come
 * out in money.
 */
final class PayoffCurve {

    private static final int STOCK = 0;
    private static final int CALL = 1;
    private static final int PUT = 2;

    // {kind, strike or cost, premium, quantity}
    private final List<float[]> legs = new ArrayList<>();

    // 图表结果
    int minPrice;
    int maxPrice;
    int baseValue;
    int valueSpan;
    int topValue;
    int bottomValue;
    final List<String> xLabels = new ArrayList<>();
    final List<String> yLabels = new ArrayList<>();
    // 盈亏平衡点, 由低到高
    final List<Integer> breakEvens = new ArrayList<>();
    final List<List<PolicyValue>> profitAreas = new ArrayList<>();
    final List<List<PolicyValue>> lossAreas = new ArrayList<>();
    String bigProfit;
    String bigLoss;
    private byte priceTimes;

    /**
     * Contract multiplier of one hand in price units: VOLUNIT / 10^priceTimes, as PolicyWdPresenter
     * computes it.
     */
    static float unit(StockInfo stock) {
        return NumConverter.divide((int) stock.VOLUNIT, Math.pow(10, stock.priceTimes), stock.priceTimes);
    }

    /**
     * A cost price text scaled like the option's prices. Without a holding the underlying is taken
     * at the strike.
     */
    static int costPrice(String cbj, StockInfo stock) {
        if (!TextUtils.isEmpty(cbj)) {
            try {
                return NumConverter.multiply(Float.parseFloat(cbj), stock.priceTimes);
            } catch (NumberFormatException e) {
                L.e("PayoffCurve", e.toString());
            }
        }
        return stock.zxj;
    }

    void addCall(int strike, int premium, float quantity) {
        legs.add(new float[]{CALL, strike, premium, quantity});
    }

    void addPut(int strike, int premium, float quantity) {
        legs.add(new float[]{PUT, strike, premium, quantity});
    }

    void addStock(int cost, float quantity) {
        legs.add(new float[]{STOCK, cost, 0, quantity});
    }

    float valueAt(float price) {
        float value = 0;
        for (float[] leg : legs) {
            if (leg[0] == STOCK) {
                value += leg[3] * (price - leg[1]);
            } else if (leg[0] == CALL) {
                value += leg[3] * (Math.max(price - leg[1], 0) - leg[2]);
            } else {
                value += leg[3] * (Math.max(leg[1] - price, 0) - leg[2]);
            }
        }
        return value;
    }

    /**
     * Payoff slope above the highest strike: positive means unlimited profit, negative unlimited
     * loss.
     */
    private float rightSlope() {
        float slope = 0;
        for (float[] leg : legs) {
            if (leg[0] != PUT) slope += leg[3];
        }
        return slope;
    }

    private List<Integer> strikes() {
        List<Integer> strikes = new ArrayList<>();
        for (float[] leg : legs) {
            int strike = (int) leg[1];
            if (leg[0] != STOCK && strike > 0 && !strikes.contains(strike)) strikes.add(strike);
        }
        Collections.sort(strikes);
        return strikes;
    }

    /**
     * Computes break-even points, maximum profit and loss, the price and value axes and the profit
     * and loss areas.
     */
    void layout(byte priceTimes) {
        this.priceTimes = priceTimes;
        List<Integer> strikes = strikes();
        // 价格0和各行权价把损益曲线分成直线段
        List<Integer> points = new ArrayList<>();
        points.add(0);
        points.addAll(strikes);
        int last = points.get(points.size() - 1);
        float slope = rightSlope();

        breakEvens.clear();
        float maxValue = valueAt(0);
        float minValue = maxValue;
        for (int i = 0; i < points.size(); i++) {
            int x = points.get(i);
            float v = valueAt(x);
            maxValue = Math.max(maxValue, v);
            minValue = Math.min(minValue, v);
            if (i == 0) continue;
            int prev = points.get(i - 1);
            float pv = valueAt(prev);
            if ((pv < 0 && v > 0) || (pv > 0 && v < 0)) {
                breakEvens.add(Math.round(prev + (x - prev) * pv / (pv - v)));
            } else if (v == 0 && Math.signum(valueAt(x - 1)) * Math.signum(valueAt(x + 1)) < 0) {
                breakEvens.add(x);
            }
        }
        float lastValue = valueAt(last);
        if (slope != 0 && lastValue * slope < 0) {
            breakEvens.add(Math.round(last - lastValue / slope));
        }

        bigProfit = slope > 0 ? "无限" : money(Math.max(maxValue, 0));
        bigLoss = slope < 0 ? "无限" : money(Math.min(minValue, 0));

        layoutPrices(strikes);
        layoutValues();
    }

    /**
     * Centres the strikes and break-even points in the price axis: labels at a quarter, half and
     * three quarters of it, and one more label interval on each side.
     */
    private void layoutPrices(List<Integer> strikes) {
        List<Integer> keys = new ArrayList<>(strikes);
        keys.addAll(breakEvens);
        int lo = keys.isEmpty() ? 0 : keys.get(0);
        int hi = lo;
        for (int key : keys) {
            lo = Math.min(lo, key);
            hi = Math.max(hi, key);
        }
        int mid = Math.round((lo + hi) / 2f);
        // 至少显示中间价格的±10%
        int step = Math.max(Math.max((hi - lo + 1) / 2, Math.round(mid / 20f)), 1);
        if (mid - 2 * step < 0) {
            mid = 2 * step;
        }
        minPrice = mid - 2 * step;
        maxPrice = mid + 2 * step;
        xLabels.clear();
        xLabels.add(priceText(mid - step));
        xLabels.add(priceText(mid));
        xLabels.add(priceText(mid + step));
        xLabels.add("股价");

        // 各折点的损益值, 平衡点处为0
        TreeMap<Integer, Integer> curve = new TreeMap<>();
        curve.put(minPrice, Math.round(valueAt(minPrice)));
        curve.put(maxPrice, Math.round(valueAt(maxPrice)));
        for (int strike : strikes) {
            if (strike > minPrice && strike < maxPrice) curve.put(strike, Math.round(valueAt(strike)));
        }
        for (int breakEven : breakEvens) {
            if (breakEven >= minPrice && breakEven <= maxPrice) curve.put(breakEven, 0);
        }
        topValue = Integer.MIN_VALUE;
        bottomValue = Integer.MAX_VALUE;
        for (int value : curve.values()) {
            topValue = Math.max(topValue, value);
            bottomValue = Math.min(bottomValue, value);
        }
        profitAreas.clear();
        lossAreas.clear();
        collectAreas(curve, true, profitAreas);
        collectAreas(curve, false, lossAreas);
    }

    /**
     * Splits the curve into closed areas between the zero line and the parts of one sign, each
     * starting and ending on the zero line.
     */
    private static void collectAreas(TreeMap<Integer, Integer> curve, boolean positive,
                                     List<List<PolicyValue>> areas) {
        List<PolicyValue> area = null;
        Integer prevPrice = null;
        for (Map.Entry<Integer, Integer> point : curve.entrySet()) {
            int price = point.getKey();
            int value = point.getValue();
            boolean inside = positive ? value > 0 : value < 0;
            if (inside) {
                if (area == null) {
                    area = new ArrayList<>();
                    area.add(new PolicyValue(prevPrice == null ? price : prevPrice, 0));
                }
                area.add(new PolicyValue(price, value));
            } else if (area != null) {
                area.add(new PolicyValue(value == 0 ? price : prevPrice, 0));
                areas.add(area);
                area = null;
            }
            prevPrice = price;
        }
        if (area != null) {
            area.add(new PolicyValue(prevPrice, 0));
            areas.add(area);
        }
    }

    /**
     * Ten rows: the title row, then nine value labels one step apart with 0 on a grid line. The
     * plot top is one step above the first value label.
     */
    private void layoutValues() {
        int below;
        if (bottomValue >= 0) {
            below = 0;
        } else if (topValue <= 0) {
            below = 8;
        } else {
            below = Math.round(8f * -bottomValue / (topValue - bottomValue));
            below = Math.min(Math.max(below, 1), 7);
        }
        int step = 1;
        if (below < 8) step = Math.max(step, (int) Math.ceil(topValue / (8.0 - below)));
        if (below > 0) step = Math.max(step, (int) Math.ceil(-bottomValue / (double) below));
        yLabels.clear();
        yLabels.add("损益值");
        for (int i = 8 - below; i >= -below; i--) {
            yLabels.add(String.valueOf(i * step));
        }
        baseValue = (9 - below) * step;
        valueSpan = 10 * step;
    }

    /**
     * Axes, texts and the lowest break-even point of a single-leg chart.
     */
    void fill(PolicyResult result) {
        result.hLabels.addAll(xLabels);
        result.vLabels.addAll(yLabels);
        result.minPrice = minPrice;
        result.maxPrice = maxPrice;
        result.baseValue = baseValue;
        result.valueSpan = valueSpan;
        result.bigProfit = bigProfit;
        result.bigLoss = bigLoss;
        if (!breakEvens.isEmpty()) {
            result.breakEvenPrice = breakEvens.get(0);
            result.breakEvenText = priceText(result.breakEvenPrice);
        }
    }

    /**
     * Axes and texts of a two-leg chart; each presenter places the break-even points itself.
     */
    void fill(PolicyDoubleResult result) {
        result.xLabels.addAll(xLabels);
        result.yLabels.addAll(yLabels);
        result.minPrice = minPrice;
        result.maxPrice = maxPrice;
        result.baseValue = baseValue;
        result.valueSpan = valueSpan;
        result.bigProfit = bigProfit;
        result.bigLoss = bigLoss;
    }

    /**
     * A vertical spread as PolicyWdPresenter lays it out: loss areas left of the first profit area
     * go to lossValues and later ones to lossValues2; breakEvenPrice1 is the highest crossing and
     * breakEvenPrice2 the one below it.
     */
    void fillSpread(PolicyDoubleResult result) {
        fill(result);
        result.profitValues.addAll(join(profitAreas));
        int profitStart = profitAreas.isEmpty() ? Integer.MAX_VALUE : profitAreas.get(0).get(0).price;
        for (List<PolicyValue> area : lossAreas) {
            if (area.get(0).price < profitStart) {
                result.lossValues.addAll(area);
            } else {
                result.lossValues2.addAll(area);
            }
        }
        int count = breakEvens.size();
        if (count > 0) {
            result.breakEvenPrice1 = breakEvens.get(count - 1);
            result.breakEven1 = priceText(result.breakEvenPrice1);
        }
        if (count > 1) {
            result.breakEvenPrice2 = breakEvens.get(count - 2);
            result.breakEven2 = priceText(result.breakEvenPrice2);
        }
    }

    String priceText(int price) {
        return NumConverter.Int2Decimal(price, priceTimes, priceTimes);
    }

    private static String money(float value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).toString();
    }

    /**
     * Joins areas into one path; the path runs along the zero line between them, so filling it
     * fills each area.
     */
    static List<PolicyValue> join(List<List<PolicyValue>> areas) {
        List<PolicyValue> path = new ArrayList<>();
        for (List<PolicyValue> area : areas) {
            path.addAll(area);
        }
        return path;
    }

    /**
     * Lays the curve out and reads it into a one-leg result, with the profit areas or the loss areas as the main
     * area and the others on the left.
     */
    PolicyResult result(byte priceTimes, boolean profitMain) {
        layout(priceTimes);
        PolicyResult result = new PolicyResult();
        fill(result);
        result.mainPoints.addAll(join(profitMain ? profitAreas : lossAreas));
        result.leftPoints.addAll(join(profitMain ? lossAreas : profitAreas));
        return result;
    }
}
