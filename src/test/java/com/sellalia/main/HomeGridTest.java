/*
 * Robolectric tests that tap items on the main screen's home grid and check where each one leads.
 * Each test starts a local server through TradeSession, opens QLMainActivity, and taps items by
 * their label. Some items switch the main tab, which the tests check through currentIndex and the
 * fragment on show. Others start a new screen, which the tests check through the Intent it
 * started. For the web pages, the expected content is worked out from the server's own market
 * data.
 */
package com.sellalia.main;

import static com.sellalia.TradeSession.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.fragment.TradeOptionsFragment;
import com.sellalia.TradeSession;
import com.sellalia.hq.fragment.QQBDFragment;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.WebViewActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.statistics.activity.OptionTransactionStatisticsActivity;
import com.sellalia.stockmarket.StockMarketActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The home grid's items (both of its pages) each reach their tab, screen or page. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {
    /**
     * A fresh server for each test; the tests read its market back to build the content they
     * expect.
     */
    private LocalServer server;
    /**
     * Set only by openMain, and tearDown shuts it down, so each test must call openMain.
     */
    private ActivityController<QLMainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TradeSession.stop(server);
    }

    private QLMainActivity openMain() {
        main = Robolectric.buildActivity(QLMainActivity.class).setup();
        // Runs the work that setup posted, so the first tab and its fragments are in place before
        // any tap.
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    @Test
    public void watchListAndQuotesItemsOpenTheirTabsAndOptionsTradeTheOptionsPane() throws Exception {
        QLMainActivity screen = openMain();
        tap(screen, "自选商品");
        assertEquals(1, screen.currentIndex);
        assertTrue(shownPage(screen.getSupportFragmentManager()) instanceof ZxFragment);
        tap(screen, "行情报价");
        assertEquals(2, screen.currentIndex);
        assertTrue(shownPage(screen.getSupportFragmentManager()) instanceof QQBDFragment);

        // Logs in to options before the tap, so the options pane checked below is the logged-in
        // result.
        TradeSession.loginOptions();
        tap(screen, "期权交易");
        assertEquals(3, screen.currentIndex);
        TradeFragment trade = (TradeFragment) shownPage(screen.getSupportFragmentManager());
        // The options pane lives one level down, in the trade fragment's own child fragment
        // manager.
        assertTrue(shownPage(trade.getChildFragmentManager()) instanceof TradeOptionsFragment);
    }

    @Test
    public void historyAndMoversOpenTheServersPagesAndTheOtherItemsTheirScreens() throws Exception {
        // Gets the base URL that the page items' intents must carry; the expected URLs below are
        // built from it.
        String base = TradeSession.pointPagesAt(server);
        QLMainActivity screen = openMain();

        // 历史行情: the underlyings' daily bars, today's close among them
        Intent history = tap(screen, "历史行情");
        assertEquals(WebViewActivity.class.getName(), history.getComponent().getClassName());
        assertEquals(base + "/history", history.getStringExtra("url"));
        Market.Instrument etf = server.market.underlyings().get(0);
        // Locale.ROOT keeps a dot as the decimal mark whatever the default locale, so a close of
        // 2.5 is looked for as "2.500".
        assertTrue(TradeSession.fetch(base + "/history").contains(String.format(Locale.ROOT, "%.3f", server.market.quote(etf).now)));

        // 龙虎榜: the stocks by today's change, the biggest rise first
        Intent movers = tap(screen, "龙虎榜");
        assertEquals(base + "/lhb", movers.getStringExtra("url"));
        // Keeps the instrument of either category with the largest now/yesterday ratio. For
        // example, 10.5/10 = 1.05 beats 9.8/9.5 ≈ 1.032. Because the test uses a strict >, a tie
        // keeps the one met first.
        Market.Instrument top = null;
        for (Market.Instrument s : server.market.all()) {
            if (s.zqlb == Market.ZQLB_A || s.zqlb == Market.ZQLB_CYB) {
                double change = server.market.quote(s).now / s.yesterday;
                top = top == null || change > server.market.quote(top).now / top.yesterday ? s : top;
            }
        }
        // The top mover's name must open the table's first row, which shows that the page lists
        // the biggest rise first.
        assertTrue(TradeSession.fetch(base + "/lhb").contains("<table><tr><td>" + top.name + "</td>"));

        assertEquals(OptionTransactionStatisticsActivity.class.getName(), tap(screen, "市场统计").getComponent().getClassName());
        assertEquals(StockMarketActivity.class.getName(), tap(screen, "股票行情").getComponent().getClassName());
        // 涨跌宝 asks for the options login first
        Intent login = tap(screen, "涨跌宝");
        assertEquals(LoginForQQActivity.class.getName(), login.getComponent().getClassName());
        // A missing extra reads as the default 0, so this check fails unless the tap sets exactly
        // 10.
        assertEquals(10, login.getIntExtra("from_which_page", 0));
    }

    /** Taps the item with the label; returns the screen it started, if any. */
    private static Intent tap(QLMainActivity screen, String label) {
        TradeSession.tapHomeItem(screen, label);
        ShadowLooper.idleMainLooper();
        // Gives null when the tap started nothing. Taking the intent also clears it, so the next
        // tap sees only its own.
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }
}
