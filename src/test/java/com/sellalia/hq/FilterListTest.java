/*
 * Drives the option filter list and its filter screen against a local server whose market supplies
 * the expected contract codes. Set-up starts the app, a server on a moving clock and the T-menu;
 * each list screen opened through open() is recorded so tear-down can pause it before stopping the
 * server. One test checks the default list, then picks a filter, returns the filter screen's
 * result to the list and checks the filtered codes and the caption. The other test saves a filter
 * first and checks that a freshly opened list applies it. Expected codes come from codes(), which
 * orders a chain the way the list shows it.
 */
package com.sellalia.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.HybjFilterActivity;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** The contract filter list against the local server's option chains: its default, a chosen filter, a saved filter. */
@RunWith(RobolectricTestRunner.class)
public class FilterListTest {
    /**
     * Filled only by open(); filter screens built directly with Robolectric.buildActivity are not
     * added and are not paused.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private LocalServer server;
    private QlMobileApp app;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = QuoteSession.startServer(new QuoteSession.MovingClock());
        QuoteSession.loadTMenu();
    }

    @After
    public void tearDown() throws InterruptedException {
        // Each recorded screen is paused before the server is stopped.
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        QuoteSession.stop(server);
    }

    @Test
    public void filterListShowsTheFirstUnderlyingThenAppliesTheChosenFilter() throws Exception {
        HybjActivity screen = open(Robolectric.buildActivity(HybjActivity.class));
        ListView list = screen.findViewById(R.id.lv_hybj);
        Market.Instrument first = server.market.underlyings().get(0);
        // With no saved filter, the list shows every contract of underlying 0, which is why the
        // test passes s -> true.
        TradeSession.await(() -> shownCodes(list).equals(codes(first, s -> true)));

        // the filter screen: second underlying, puts, next month, saved (a tap a second after the last)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.iv_sx).performClick();
        // Robolectric records the start-for-result instead of launching it, so the filter screen
        // is built by hand from the recorded intent.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(HybjFilterActivity.class.getName(), asked.intent.getComponent().getClassName());
        HybjFilterActivity filter = Robolectric.buildActivity(HybjFilterActivity.class, asked.intent).setup().get();
        // Key 1 of rg_title picks the second underlying, key 1 of rg_type picks puts and key 1 of
        // rg_date picks next month; the caption check below shows that xsd key -1 and hyd key 0
        // read as 全部虚实 and 全部合约.
        choose(filter, R.id.rg_title, 1);
        choose(filter, R.id.rg_type, 1);
        choose(filter, R.id.rg_date, 1);
        choose(filter, R.id.rg_xsd, -1);
        choose(filter, R.id.rg_hyd, 0);
        ((CheckBox) filter.findViewById(R.id.cb_save)).setChecked(true);
        // Confirms the filter; cb_save is checked so the choice is also stored.
        filter.findViewById(R.id.tv_right).performClick();
        ShadowActivity shadowFilter = Shadows.shadowOf(filter);
        assertEquals(Activity.RESULT_OK, shadowFilter.getResultCode());
        // Delivers the filter's result to the list as onActivityResult would, paired with the
        // original request intent.
        Shadows.shadowOf(screen).receiveResult(asked.intent, shadowFilter.getResultCode(), shadowFilter.getResultIntent());

        Market.Instrument second = server.market.underlyings().get(1);
        // Index 1 of the second underlying's expiries is the "next month" that rg_date key 1
        // chose.
        int nextMonth = server.market.expiriesOf(second).get(1);
        TradeSession.await(() -> shownCodes(list).equals(codes(second, s -> !s.call && s.expiry == nextMonth)));
        // The caption joins the underlying's name and each chosen option with "+".
        assertEquals(second.name + "+认沽+下月+全部虚实+全部合约", ((TextView) screen.findViewById(R.id.tv_showSx)).getText().toString());
    }

    @Test
    public void aSavedFilterIsTheOneTheFilterListOpensWith() throws Exception {
        // saved earlier: calls in the money of the second underlying
        HybjFilterActivity filter = Robolectric.buildActivity(HybjFilterActivity.class).setup().get();
        // Second underlying, type key 0 for calls, date key -1 for all months, xsd key 0 for in
        // the money, and hyd key 0.
        choose(filter, R.id.rg_title, 1);
        choose(filter, R.id.rg_type, 0);
        choose(filter, R.id.rg_date, -1);
        choose(filter, R.id.rg_xsd, 0);
        choose(filter, R.id.rg_hyd, 0);
        ((CheckBox) filter.findViewById(R.id.cb_save)).setChecked(true);
        filter.findViewById(R.id.tv_right).performClick();

        HybjActivity screen = open(Robolectric.buildActivity(HybjActivity.class));
        ListView list = screen.findViewById(R.id.lv_hybj);
        Market.Instrument etf = server.market.underlyings().get(1);
        double spot = server.market.quote(etf).now;
        // in the money: below the spot, not the strike nearest it (at the money)
        double atTheMoney = server.market.chain(etf, 0).stream().map(s -> s.strike)
                .min(Comparator.comparingDouble(k -> Math.abs(k - spot))).get();
        // Example: with spot 3.02 and strikes 2.9, 3.0 and 3.1, strike 3.0 is nearest the spot and
        // so at the money; only the calls at 2.9 are expected.
        List<String> inTheMoney = codes(etf, s -> s.call && s.strike < spot && s.strike != atTheMoney);
        // Guards against a pass with nothing in it, since an empty expectation would equal an
        // empty list.
        assertTrue(!inTheMoney.isEmpty());
        TradeSession.await(() -> shownCodes(list).equals(inTheMoney));
    }

    /** Checks the choice of the given key in a filter group (each choice's id is its key + 100). */
    private static void choose(Activity filter, int group, int key) {
        ((RadioGroup) filter.findViewById(group)).check(key + 100);
    }

    /** The server's contracts of an underlying that pass the test, by expiry, strike, call first. */
    private List<String> codes(Market.Instrument etf, Predicate<Market.Instrument> test) {
        // The chain from argument 0 is read as all expiries; it is sorted in place by expiry and
        // strike, and because false sorts before true, !s.call puts calls ahead of puts.
        List<Market.Instrument> chain = server.market.chain(etf, 0);
        chain.sort(Comparator.comparingInt((Market.Instrument s) -> s.expiry).thenComparingDouble(s -> s.strike)
                .thenComparing(s -> !s.call));
        List<String> codes = new ArrayList<>();
        for (Market.Instrument s : chain) {
            if (test.test(s)) {
                codes.add(s.code);
            }
        }
        return codes;
    }

    /**
     * Reads each adapter item's zqdm in adapter order, including rows not laid out.
     */
    private static List<String> shownCodes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((StockInfo) list.getAdapter().getItem(i)).zqdm);
        }
        return codes;
    }

    private <T extends Activity> T open(ActivityController<T> controller) {
        // Registered before setup, so tearDown also pauses a screen whose setup failed partway.
        screens.add(controller);
        return controller.setup().get();
    }
}
