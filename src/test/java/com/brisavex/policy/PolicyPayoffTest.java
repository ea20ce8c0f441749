package com.brisavex.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.brisavex.policy.Presenter.PolicyResult;
import com.brisavex.policy.Presenter.PolicyShowResult;
import com.brisavex.policy.Presenter.PolicyValue;
import com.brisavex.policy.view.PolicyOneLegView;
import com.brisavex.policy.view.PolicyView;
import com.brisavex.policy.view.PolicyWdView;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Expiry payoff of the strategy charts (S14), driven as QLPolicyTradeActivity drives the views: legs
 * through setStock, hands through setHandNum, the texts read back through OnResultListener.
 * Contracts: 10000 units a hand, prices with 4 decimals, so 0.0001 a unit is 1.00 in money.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyPayoffTest {

    // the app state (skins, preferences L reads) is set up by TestApplication
    private final Application app = RuntimeEnvironment.getApplication();
    private PolicyShowResult shown;

    private static StockInfo option(int strike, int bid, int ask) {
        StockInfo stock = new StockInfo();
        stock.priceTimes = 4;
        stock.VOLUNIT = 10000;
        stock.zxj = strike;
        stock.buyprice[0] = bid;
        stock.sellprice[0] = ask;
        return stock;
    }

    private void listen(PolicyView view) {
        view.setOnResultListener(new PolicyView.OnResultListener() {
            @Override
            public void onShowResult(PolicyShowResult result) {
                shown = result;
            }

            @Override
            public void onResultReady() {
            }
        });
    }

    /** Every point of an area lies in the plot: price within the x range, value within the y range. */
    private static void assertInPlot(List<PolicyValue> area, int minPrice, int maxPrice, int baseValue, int valueSpan) {
        for (PolicyValue p : area) {
            assertTrue("price " + p.price, p.price >= minPrice && p.price <= maxPrice);
            assertTrue("value " + p.profit, p.profit <= baseValue && p.profit >= baseValue - valueSpan);
        }
    }

    @Test
    public void bearPutSpread() {
        final PolicyDoubleResult[] last = new PolicyDoubleResult[1];
        PolicyWdView view = new PolicyWdView(app, null) {
            @Override
            public void setResult(PolicyDoubleResult result) {
                last[0] = result;
                super.setResult(result);
            }
        };
        listen(view);
        // buy the 3.0000 put at its ask 0.0900, sell the 2.9000 put at its bid 0.0250: debit 0.0650
        view.setStock(option(30000, 880, 900), option(29000, 250, 270));

        // break-even 3.0000 - 0.0650; profit below it up to 0.1000 - 0.0650, loss the debit
        assertEquals("2.9350", shown.breakEvenText);
        assertTrue(shown.secondBreakEvenText == null || shown.secondBreakEvenText.isEmpty());
        assertEquals("350.00", shown.bigProfit);
        assertEquals("-650.00", shown.bigLoss);

        PolicyDoubleResult r = last[0];
        assertEquals(29350, r.breakEvenPrice1);
        assertFalse(r.profitValues.isEmpty());
        for (PolicyValue p : r.profitValues) assertTrue(p.price <= r.breakEvenPrice1);
        for (PolicyValue p : r.lossValues2) assertTrue(p.price >= r.breakEvenPrice1);
        assertInPlot(r.profitValues, r.minPrice, r.maxPrice, r.baseValue, r.valueSpan);
        assertInPlot(r.lossValues2, r.minPrice, r.maxPrice, r.baseValue, r.valueSpan);

        view.setHandNum(2);
        assertEquals("2.9350", shown.breakEvenText);
        assertEquals("700.00", shown.bigProfit);
        assertEquals("-1300.00", shown.bigLoss);
    }

    @Test
    public void boughtCall() {
        final PolicyResult[] last = new PolicyResult[1];
        PolicyOneLegView view = new PolicyOneLegView(app, null) {
            @Override
            public void setResult(PolicyResult result) {
                last[0] = result;
                super.setResult(result);
            }
        };
        listen(view);
        // page 2 (强趋势, buy a call): the 3.0000 call at its ask 0.1200
        view.setStock(option(30000, 1180, 1200), 2);

        assertEquals(1200, view.getPrice());
        assertEquals("3.1200", shown.breakEvenText);
        assertEquals("无限", shown.bigProfit);
        assertEquals("-1200.00", shown.bigLoss);

        PolicyResult r = last[0];
        assertEquals(31200, r.breakEvenPrice);
        assertFalse(r.mainPoints.isEmpty());
        for (PolicyValue p : r.mainPoints) assertTrue(p.price >= r.breakEvenPrice);
        for (PolicyValue p : r.leftPoints) assertTrue(p.price <= r.breakEvenPrice);
        assertInPlot(r.mainPoints, r.minPrice, r.maxPrice, r.baseValue, r.valueSpan);
        assertInPlot(r.leftPoints, r.minPrice, r.maxPrice, r.baseValue, r.valueSpan);

        view.setHandNum(3);
        assertEquals("3.1200", shown.breakEvenText);
        assertEquals("-3600.00", shown.bigLoss);

        // the chart draws its axes, areas and break-even label
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        view.draw(new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)));
    }
}
