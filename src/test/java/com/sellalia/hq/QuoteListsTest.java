/*
 * Checks the quote list screens against a local server whose market supplies expected names, codes
 * and prices: the option underlyings board, the watch list with its computed columns and its
 * re-sort on a header tap, and the search screen with adding a match to the watch list. Set-up
 * starts a server at TradeSession.TRADING_MINUTE, stores its quote address for the app, waits for
 * the quote connection and sets the T-menu from the server. Tear-down pauses screens, empties the
 * watch list, resets the T-menu, closes the connection and stops the server. Waits pass
 * SplashSteps.waitFor a lambda that returns null until its condition holds.
 */
package com.sellalia.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.SearchActivity;
import com.sellalia.hq.activity.ZxActivity;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The quote lists against the local server's market: watch list, search, option underlyings board. */
@RunWith(RobolectricTestRunner.class)
public class QuoteListsTest {
    private LocalServer server;
    private QlMobileApp app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = new LocalServer(TradeSession.TRADING_MINUTE).start(0, 0, 0, 0, 0);
        // Cleared before any screen opens, so the watch list starts empty.
        app.mZxStockInfos.clear();
        // Writes a one-element address list under addr_hq naming the local server's quote address.
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        // The lambda yields app.mHqNet once the quote net is connected, and null before that.
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
        QuoteSession.setTMenu(server);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        app.mZxStockInfos.clear();
        // An empty TMenu replaces the one setTMenu filled from this server.
        app.mTMenu = new TMenu();
        NettyManager.getInstance().closeConnect(2);
        server.stop();
    }

    @Test
    public void underlyingsBoardListsTheServersUnderlyingsWithTheirPrices() throws Exception {
        QQBDActivity screen = open(Robolectric.buildActivity(QQBDActivity.class));
        ListView list = screen.findViewById(R.id.lv_qqbd);
        List<Market.Instrument> underlyings = server.market.underlyings();
        // The board is read only after its adapter holds exactly one row per server underlying.
        SplashSteps.waitFor("underlyings", () -> list.getAdapter().getCount() == underlyings.size() ? list : null);
        // Gives the list a size before rows are built through getView.
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < underlyings.size(); i++) {
            Market.Instrument etf = underlyings.get(i);
            // Passing a null convertView builds a fresh row for each index.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(etf.name, ((TextView) row.findViewById(R.id.tv_listtitle)).getText().toString());
            assertEquals(etf.code, ((TextView) row.findViewById(R.id.tv_code)).getText().toString());
            String price = ((TextView) row.findViewById(R.id.tv_listXz)).getText().toString();
            // Compared as numbers with tolerance 1e-9, so formatting such as trailing zeros does
            // not matter.
            assertEquals(server.market.quote(etf).now, Double.parseDouble(price), 1e-9);
            // 最新 takes its change's colour, as on the detail
            assertEquals(((TextView) row.findViewById(R.id.tv_listtvFd)).getCurrentTextColor(),
                    ((TextView) row.findViewById(R.id.tv_listXz)).getCurrentTextColor());
        }
        // the favourites grid holds the configured [exp] underlyings the server knows
        assertTrue(((android.widget.GridView) screen.findViewById(R.id.grid_zs)).getAdapter().getCount() > 0);
    }

    @Test
    public void watchListShowsTheServersQuotesForTheSavedCodesAndResortsOnAColumnTap() throws Exception {
        // calls of one month by rising strike: their prices fall
        Market.Instrument etf = server.market.underlyings().get(0);
        List<Market.Instrument> saved = new ArrayList<>();
        for (Market.Instrument s : server.market.chain(etf, server.market.expiriesOf(etf).get(0))) {
            if (s.call) {
                saved.add(s);
            }
        }
        saved.sort(Comparator.comparingDouble(s -> s.strike));
        for (Market.Instrument s : saved) {
            ZxStockInfo info = new ZxStockInfo();
            info.zqdm = s.code;
            info.market = (byte) s.market;
            app.mZxStockInfos.add(info);
        }
        ZxActivity screen = open(Robolectric.buildActivity(ZxActivity.class));
        ListView list = screen.findViewById(R.id.lv_zx);
        // The list is read only when it holds every saved contract.
        SplashSteps.waitFor("watch list", () -> list.getAdapter().getCount() == saved.size() ? list : null);
        assertEquals(codes(saved), shownCodes(list));
        // zqmc must carry the server's name for the first saved contract.
        assertEquals(saved.get(0).name, ((StockInfo) list.getAdapter().getItem(0)).zqmc);
        // columns 5,17,23,6,160,72,73,...,502,172: 涨跌/涨幅 against the previous settlement, 成交量 in contracts,
        // 买入/卖出 the best bid and ask, 仓差 against yesterday's open interest, Delta scaled by 10^4
        for (int i = 0; i < 2; i++) {
            Market.Instrument s = saved.get(i);
            Market.Quote q = server.market.quote(s);
            List<String> cells = cells(list, i);
            // Example: now 0.1250 and yesterday 0.1200 give "+0.0050" here and "+4.17%" below,
            // since 0.005 / 0.12 * 100 = 4.1667.
            assertEquals(String.format(Locale.ROOT, "%+.4f", q.now - s.yesterday), cells.get(1));
            assertEquals(String.format(Locale.ROOT, "%+.2f%%", (q.now - s.yesterday) / s.yesterday * 100), cells.get(2));
            // Volume is shown divided by the contract's unit.
            assertEquals(String.valueOf(q.volume / s.unit), cells.get(3));
            assertEquals(String.format(Locale.ROOT, "%.4f", q.bid[0]), cells.get(5));
            assertEquals(String.format(Locale.ROOT, "%.4f", q.ask[0]), cells.get(6));
            // 仓差 is the current open interest minus the open interest that quoteAt(s, 0) returns.
            assertEquals(String.valueOf(q.openInterest - server.market.quoteAt(s, 0).openInterest), cells.get(15));
            // Only the shape of the Delta cell is checked: "0." followed by four digits.
            assertTrue(cells.get(16), cells.get(16).matches("0\\.\\d{4}"));
        }
        for (int i = 0; i < saved.size(); i++) {
            LinearLayout group = list.getAdapter().getView(i, null, list).findViewById(R.id.ll_group);
            // 最新 takes its change's colour, as on the detail
            assertEquals(((TextView) group.getChildAt(1)).getCurrentTextColor(), ((TextView) group.getChildAt(0)).getCurrentTextColor());
        }

        // tap on the price column: the server's order by price
        LinearLayout header = screen.findViewById(R.id.ll_group);
        // Child 0 of the header is the price column.
        header.getChildAt(0).performClick();
        List<Market.Instrument> byPrice = new ArrayList<>(saved);
        // The expected order is ascending by the server's latest price, which differs from the
        // saved rising-strike order.
        byPrice.sort(Comparator.comparingDouble(s -> server.market.quote(s).now));
        SplashSteps.waitFor("re-sorted", () -> codes(byPrice).equals(shownCodes(list)) ? list : null);
    }

    @Test
    public void searchByAPartialCodeListsMatchesAndAddsOneToTheWatchList() throws Exception {
        SearchActivity screen = open(Robolectric.buildActivity(SearchActivity.class));
        LinearLayout rows = screen.findViewById(R.id.lv_item);
        ((EditText) screen.findViewById(R.id.edt_search)).setText("510");
        // rows is a LinearLayout, so matches are counted as child views; "510" must produce
        // exactly two.
        SplashSteps.waitFor("matches", () -> rows.getChildCount() == 2 ? rows : null);
        // each row: the code, then the name
        assertEquals("510050", ((TextView) rows.getChildAt(0).findViewById(R.id.code)).getText().toString());
        assertEquals("50ETF", ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("300ETF", ((TextView) rows.getChildAt(1).findViewById(R.id.name)).getText().toString());
        // Adding the first match must update both the in-memory watch list and the zx_data string
        // in preferences.
        rows.getChildAt(0).findViewById(R.id.btn_operator).performClick();
        assertEquals("510050", app.mZxStockInfos.get(0).zqdm);
        assertTrue(app.spUtils.getString("zx_data").contains("510050"));

        // an unknown code lists nothing and says so
        ((EditText) screen.findViewById(R.id.edt_search)).setText("999999");
        // An unmatched code must empty the rows and show existed_view.
        SplashSteps.waitFor("no match", () -> rows.getChildCount() == 0 ? rows : null);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.existed_view).getVisibility());
    }

    private static List<String> codes(List<Market.Instrument> list) {
        List<String> codes = new ArrayList<>();
        for (Market.Instrument s : list) {
            codes.add(s.code);
        }
        return codes;
    }

    /** The texts of a watch-list row's field columns. */
    private static List<String> cells(ListView list, int row) {
        // Builds a fresh row view through the adapter and reads every column of its ll_group in
        // order.
        LinearLayout group = list.getAdapter().getView(row, null, list).findViewById(R.id.ll_group);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<String> shownCodes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((StockInfo) list.getAdapter().getItem(i)).zqdm);
        }
        return codes;
    }

    private <T extends android.app.Activity> T open(ActivityController<T> controller) {
        // Registered before setup, so tearDown also pauses a screen whose setup failed partway.
        screens.add(controller);
        return controller.setup().get();
    }
}
