package com.sellalia.statistics;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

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

import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** S1: the market statistics of an underlying sum its option chain's T-quote lists from the quote server. */
@RunWith(RobolectricTestRunner.class)
public class MarketStatisticsTest {
    private LocalServer server;
    private QlMobileApp app;
    private ActivityController<OptionTransactionStatisticsActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = new LocalServer(Clock.fixed(Instant.parse("2025-06-18T02:30:00Z"), ZoneId.of("Asia/Shanghai")))
                .start(0, 0, 0, 0, 0);
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
        QuoteSession.setTMenu(server);
    }

    @After
    public void tearDown() {
        if (screen != null) {
            screen.pause();
        }
        app.mTMenu = new TMenu();
        NettyManager.getInstance().closeConnect(2);
        server.stop();
    }

    @Test
    public void showsTheServersCallAndPutTotalsOfTheFirstUnderlying() throws Exception {
        Market.Instrument etf = server.market.underlyings().get(0);
        long callVolume = 0, putVolume = 0, callOi = 0, putOi = 0;
        for (Market.Instrument s : server.market.chain(etf, 0)) {
            Market.Quote q = server.market.quote(s);
            if (s.call) {
                callVolume += q.volume / s.unit;
                callOi += q.openInterest;
            } else {
                putVolume += q.volume / s.unit;
                putOi += q.openInterest;
            }
        }
        screen = Robolectric.buildActivity(OptionTransactionStatisticsActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_statistics);
        String calls = String.valueOf(callVolume);
        SplashSteps.waitFor("totals", () -> calls.equals(row(list, 1).getRenGouValue()) ? list : null);
        assertEquals("成交量", row(list, 1).getType());
        assertEquals(String.valueOf(putVolume), row(list, 1).getRenGuValue());
        assertEquals(String.valueOf(callVolume + putVolume), row(list, 1).getAllValue());
        assertEquals("持仓量", row(list, 3).getType());
        assertEquals(String.valueOf(callOi), row(list, 3).getRenGouValue());
        assertEquals(String.valueOf(putOi), row(list, 3).getRenGuValue());
    }

    private static StatisticsItemData row(ListView list, int i) {
        return (StatisticsItemData) list.getAdapter().getItem(i);
    }
}
