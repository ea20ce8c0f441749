/*
 * Recomputes, from the local server's market, the figures the statistics screen should show for
 * the first underlying: call and put volume and open interest over the chain the server returns
 * for expiry argument 0, and the max-pain strike of its first expiry. It then opens
 * OptionTransactionStatisticsActivity and waits until its list rows and pain chart show those
 * values. setUp starts the server on a fixed clock, saves its quote address, waits for the quote
 * link and loads the menu. tearDown pauses the screen, resets the menu, closes connection 2 and
 * stops the server.
 */
package com.sellalia.statistics;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.QuoteSession;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.statistics.bean.StatisticsItemData;
import com.sellalia.statistics.view.StatisticsView;

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S1: the market statistics of an underlying, as the quote server computes them from its market. */
@RunWith(RobolectricTestRunner.class)
public class MarketStatisticsTest {
    private LocalServer server;
    private QlMobileApp app;
    private ActivityController<OptionTransactionStatisticsActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        // A fixed clock in the Shanghai zone gives the server the same moment on every run, so
        // anything it derives from the time stays the same.
        server = new LocalServer(Clock.fixed(Instant.parse("2025-06-18T02:30:00Z"), ZoneId.of("Asia/Shanghai")))
                .start(0, 0, 0, 0, 0);
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        // waitFor needs a non-null value to stop, so the lambda returns app.mHqNet once connected
        // and null until then.
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
        QuoteSession.setTMenu(server);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause();
        }
        // A fresh TMenu keeps the menu loaded here from reaching the next test.
        app.mTMenu = new TMenu();
        NettyManager.getInstance().closeConnect(2);
        server.stop();
    }

    @Test
    public void showsTheServersTotalsVolatilityAndMaxPainOfTheFirstUnderlying() throws Exception {
        Market.Instrument etf = server.market.underlyings().get(0);
        long callVolume = 0, putVolume = 0, callOi = 0, putOi = 0;
        for (Market.Instrument s : server.market.chain(etf, 0)) {
            Market.Quote q = server.market.quote(s);
            if (s.call) {
                // Volume is divided by the instrument's unit while open interest is summed as it
                // stands, giving the figures the screen is expected to show.
                callVolume += q.volume / s.unit;
                callOi += q.openInterest;
            } else {
                putVolume += q.volume / s.unit;
                putOi += q.openInterest;
            }
        }
        // the strike at which the nearest month's holders would get least
        List<Market.Instrument> month = server.market.chain(etf, server.market.expiriesOf(etf).get(0));
        double maxPain = 0, least = Double.MAX_VALUE;
        for (Market.Instrument k : month) {
            double pain = 0;
            for (Market.Instrument s : month) {
                // For candidate strike k, a call with a lower strike adds (k - strike) per unit of
                // open interest and a put with a higher strike adds (strike - k); Math.max zeroes
                // the rest. With k = 2.6, a call at 2.5 with 1000 open adds 100, and a put at 2.5
                // adds 0.
                pain += Math.max(0, s.call ? k.strike - s.strike : s.strike - k.strike) * server.market.quote(s).openInterest;
            }
            // Strict less-than keeps the first of equal minima in chain order.
            if (pain < least) {
                least = pain;
                maxPain = k.strike;
            }
        }
        screen = Robolectric.buildActivity(OptionTransactionStatisticsActivity.class).setup().visible();
        ListView list = screen.get().findViewById(R.id.lv_statistics);
        String total = StringUtils.formatAmount(callVolume + putVolume);
        // Polls until row 1's total equals the formatted sum, so values shown before the server's
        // answer do not fail the test.
        SplashSteps.waitFor("totals", () -> total.equals(row(list, 1).getAllValue()) ? list : null);
        assertEquals("总成交量", row(list, 1).getType());
        // Row 1 carries the call figure and the put figure in separate columns, checked against
        // the sums above.
        assertEquals(String.valueOf(callVolume), row(list, 1).getRenGouValue());
        assertEquals(String.valueOf(putVolume), row(list, 1).getRenGuValue());
        assertEquals("总持仓量", row(list, 3).getType());
        assertEquals(String.valueOf(callOi), row(list, 3).getRenGouValue());
        assertEquals(String.valueOf(putOi), row(list, 3).getRenGuValue());
        // the market prices its options at 22% volatility
        assertEquals("隐含波动率", row(list, 4).getType());
        // The percent sign is stripped and a tolerance of 1 accepts anything from 21 to 23.
        assertEquals(22, Double.parseDouble(row(list, 4).getRenGouValue().replace("%", "")), 1);
        // Formats the expected strike with three decimals and a dot, so 2.55 becomes "2.550",
        // matching row 5's text.
        String pain = String.format(Locale.US, "%.3f", maxPain);
        SplashSteps.waitFor("max pain", () -> pain.equals(row(list, 5).getAllValue()) ? list : null);
        StatisticsView painChart = screen.get().findViewById(R.id.sv_pain);
        // Waits until the chart holds five values before reading its value type.
        SplashSteps.waitFor("max pain chart", () -> painChart.dataValues.size() == 5 ? painChart : null);
        assertEquals(6, painChart.valueType);
    }

    /**
     * Rows are read by fixed adapter position: 1 for volume, 3 for open interest, 4 for
     * volatility, 5 for max pain.
     */
    private static StatisticsItemData row(ListView list, int i) {
        return (StatisticsItemData) list.getAdapter().getItem(i);
    }
}
