/*
 * Drives the T-quote screens in Robolectric against a local server whose market runs on a
 * MovingClock that the test advances. setUp starts the server and then loads the T-menu. Every
 * activity a test opens goes through open(), which records it in screens so tearDown can pause it
 * before the server stops. Shown values are compared with values recomputed from server.market.
 * The first test goes from the underlyings board through the month picker to a push five minutes
 * later; the second checks that the underlying picked in the title list is the one a plain T-quote
 * opens with.
 */
package com.sellalia.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.activity.TxbjTitleManageActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.utils.NumConverter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The T-quote against the local server: underlying and month pickers, calls and puts by strike, pushes; its default underlying. */
@RunWith(RobolectricTestRunner.class)
public class TQuoteTest {
    /**
     * Shared with the server, which prices its market from it; advancing it is what gives the
     * server's next push new prices.
     */
    private final QuoteSession.MovingClock clock = new QuoteSession.MovingClock();
    /**
     * Every controller open() builds, in opening order, so tearDown can pause each one before the
     * server goes away.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private LocalServer server;
    private QlMobileApp app;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = QuoteSession.startServer(clock);
        // Runs after the server is up because the T-menu's expiries and the underlyings' quotes
        // come over the quote link just made.
        QuoteSession.loadTMenu();
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        QuoteSession.stop(server);
    }

    /**
     * The 360dp width fixes the cell widths that the leverage check below measures against.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void tQuoteShowsTheChosenUnderlyingsCallsAndPutsForTheChosenMonthAndUpdatesOnAPush() throws Exception {
        // the underlyings board's second underlying opens the T-quote
        QQBDActivity board = open(Robolectric.buildActivity(QQBDActivity.class));
        ListView underlyings = board.findViewById(R.id.lv_qqbd);
        // A count of two means both of the server's underlyings arrived; list position 1 is the
        // same index 1 taken from underlyings() next.
        TradeSession.await(() -> underlyings.getAdapter().getCount() == 2);
        Market.Instrument etf = server.market.underlyings().get(1);
        Shadows.shadowOf(underlyings).performItemClick(1);
        // The board's own intent is reused to build the T-quote, so the screen opens with whatever
        // the click put in its extras.
        Intent next = Shadows.shadowOf(board).getNextStartedActivity();
        assertEquals(TxbjActivity.class.getName(), next.getComponent().getClassName());
        TxbjActivity screen = open(Robolectric.buildActivity(TxbjActivity.class, next));
        QLMTxbjFragment tQuote = screen.fragment;
        List<Integer> expiries = server.market.expiriesOf(etf);
        // Calls and puts are separate lists; each must hold the first expiry's codes by ascending
        // strike, which is the order codes(etf, expiry, calls) builds.
        TradeSession.await(() -> codes(tQuote.buyStocks).equals(codes(etf, expiries.get(0), true)));
        assertEquals(codes(etf, expiries.get(0), false), codes(tQuote.sellStocks));
        assertEquals(etf.code, ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());

        // the analytics columns of the highest strike's put (in the money), from its price P, strike K and the spot S
        int last = tQuote.sellStocks.size() - 1;
        // The last index is the highest strike, so the put's strike is above the spot and K − S
        // comes out positive.
        Market.Instrument put = server.market.find(Market.SH_OPTION, tQuote.sellStocks.get(last).zqdm);
        double s = server.market.quote(etf).now;
        double p = server.market.quote(put).now;
        ListView puts = screen.findViewById(R.id.lv_right);
        // The adapter builds a fresh row, so the check reads what getView fills now and not a
        // recycled view.
        View row = puts.getAdapter().getView(last, null, puts);
        // In order: intrinsic value K − S and time value P − (K − S) to four places, (K − S) / S
        // and (S + P − K) / S as percents, the implied volatility, the leverage S / P, and the
        // model price at the historical volatility. For S 2.5 and K 2.6, (K − S) / S reads 4.00.
        for (String value : new String[]{String.format("%.4f", put.strike - s), String.format("%.4f", p - (put.strike - s)),
                hundredths((put.strike - s) / s), hundredths((s + p - put.strike) / s), hundredths(server.market.impliedVolatility(put)),
                NumConverter.Int2Decimal(Math.round(s / p * 10000), 4, 3),
                String.format("%.4f", server.market.modelPrice(put, server.market.historicalVolatility(etf)))}) {
            assertTrue(value, TradeSession.shows(row, value));
        }
        assertFalse(TradeSession.shows(row, "- - - -"));
        // at 360dp the highest strike's call whose 杠杆 has four digits before the point (over 1000; in the days
        // before the expiry the highest strikes' reach five) shows it on one line: digits of at most 0.57 em
        // (Roboto's are 0.56), the point 0.27
        ListView calls = screen.findViewById(R.id.lv_left);
        // Walks down from the highest strike. A length of 8 is four digits, the point and three
        // decimals, so five-digit leverages are skipped.
        int high = last;
        String leverage;
        do {
            Market.Instrument call = server.market.find(Market.SH_OPTION, tQuote.buyStocks.get(high--).zqdm);
            leverage = NumConverter.Int2Decimal(Math.round(s / server.market.quote(call).now * 10000), 4, 3);
        } while (leverage.length() > 8);
        // high-- leaves high one below the row just read, which is why the row taken is high + 1.
        ViewGroup cells = calls.getAdapter().getView(high + 1, null, calls).findViewById(R.id.ll_group);
        assertTrue(leverage, leverage.length() == 8 && TradeSession.shows(cells, leverage));
        TextView cell = (TextView) cells.getChildAt(0);
        // Leaves room for seven digits and one point, (7 × 0.57 + 0.27) em = 4.26 em; at a 30 px
        // text size the cell must be at least 127.8 px wide.
        assertTrue((7 * 0.57 + 0.27) * cell.getTextSize() <= cell.getLayoutParams().width);

        // the month picker's second month
        screen.findViewById(R.id.tv_month).performClick();
        // The month picker is a PopupWindow, found as the latest one the application showed.
        PopupWindow picker = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView months = picker.getContentView().findViewById(R.id.lv_stock);
        // One row per expiry that the server lists for this underlying.
        assertEquals(expiries.size(), months.getAdapter().getCount());
        Shadows.shadowOf(months).performItemClick(1);
        TradeSession.await(() -> codes(tQuote.buyStocks).equals(codes(etf, expiries.get(1), true)));
        assertEquals(codes(etf, expiries.get(1), false), codes(tQuote.sellStocks));

        // five minutes on, the server pushes the list and the underlying's quote
        int before = tQuote.buyStocks.get(0).now;
        clock.advance(Duration.ofMinutes(5));
        Market.Instrument firstCall = server.market.find(Market.SH_OPTION, tQuote.buyStocks.get(0).zqdm);
        // wire turns the server's price into the integer form held in StockInfo.now, so the two
        // compare directly.
        int pushed = firstCall.wire(server.market.quote(firstCall).now);
        // Guards the wait below: if the price had not moved in five minutes, that wait would pass
        // on the old value.
        assertNotEquals(before, pushed);
        TradeSession.await(() -> tQuote.buyStocks.get(0).now == pushed);
        // The header shows the underlying's spot to three places.
        String spot = String.format("%.3f", server.market.quote(etf).now);
        TradeSession.await(() -> spot.equals(((TextView) screen.findViewById(R.id.tv_nowPrice)).getText().toString()));
    }

    @Test
    public void theDefaultUnderlyingChosenIsTheOneTheTQuoteOpensWith() throws Exception {
        // The title list has one row per T-menu underlying; choosing row 1 ends it with result
        // code 103.
        TxbjTitleManageActivity titles = open(Robolectric.buildActivity(TxbjTitleManageActivity.class));
        ListView list = titles.findViewById(R.id.lv_titleManage);
        assertEquals(app.mTMenu.menuList.size(), list.getAdapter().getCount());
        Shadows.shadowOf(list).performItemClick(1);
        assertEquals(103, Shadows.shadowOf(titles).getResultCode());

        // Built with no intent, so the underlying it opens on can only come from the choice just
        // made.
        TxbjActivity screen = open(Robolectric.buildActivity(TxbjActivity.class));
        Market.Instrument etf = server.market.underlyings().get(1);
        assertEquals(etf.code, ((TextView) screen.findViewById(R.id.tv_code)).getText().toString());
        TradeSession.await(() -> codes(screen.fragment.buyStocks).equals(codes(etf, server.market.expiriesOf(etf).get(0), true)));
    }

    /** A fraction as a percent with two decimals, rounded as the server rounds. */
    private static String hundredths(double fraction) {
        // Rounds to hundredths of a percent before dividing: 0.12345 gives 1234.5, Math.round
        // gives 1235, and 12.35 prints as "12.35".
        return String.format("%.2f", Math.round(fraction * 10000) / 100.0);
    }

    /** The server's calls or puts of one expiry, by strike. */
    private List<String> codes(Market.Instrument etf, int expiry, boolean calls) {
        // Sorted by strike so the codes line up with the screen's rows; the call flag then keeps
        // one side only.
        List<Market.Instrument> chain = server.market.chain(etf, expiry);
        chain.sort((a, b) -> Double.compare(a.strike, b.strike));
        List<String> codes = new ArrayList<>();
        for (Market.Instrument s : chain) {
            if (s.call == calls) {
                codes.add(s.code);
            }
        }
        return codes;
    }

    private static List<String> codes(List<StockInfo> stocks) {
        List<String> codes = new ArrayList<>();
        for (StockInfo s : stocks) {
            // A null entry stays null, so a list whose rows are not filled yet differs from the
            // server's codes instead of throwing.
            codes.add(s == null ? null : s.zqdm);
        }
        return codes;
    }

    private <T extends android.app.Activity> T open(ActivityController<T> controller) {
        // Registered so tearDown pauses it; setup then takes the activity through to resumed.
        screens.add(controller);
        return controller.setup().get();
    }
}
