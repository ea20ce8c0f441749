/*
 * Follows a user from the main screen to a contract's detail page against a local server, first
 * for the lowest strike's call and then for its put. For each contract it waits for the 盘口 grid to
 * show the previous settlement. It then taps the margin bubble and compares the calculator's
 * figure with margin(), first at the settlement and then at a typed price of 0.2. Each detail page
 * is finished and destroyed before the next one opens, and tearDown pauses whatever is left in
 * screens before QuoteSession.stop.
 */
package com.sellalia.hq.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sellalia.TradeSession;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.hq.QuoteSession;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.fragment.MoneyFragment;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * A contract's detail page as a user reaches it from the main screen (行情 tab, an underlying's T-quote, a call, then a
 * put): its 盘口 tab fills from the quote the page posts, and the margin bubble prices the contract at a typed price.
 */
@RunWith(RobolectricTestRunner.class)
public class ContractDetailTest {
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        ScreenSetup.initApp();
        // The clock is not kept because nothing here moves time; it only pins the market to a
        // trading minute.
        server = QuoteSession.startServer(new QuoteSession.MovingClock());
        QuoteSession.loadTMenu();
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        QuoteSession.stop(server);
    }

    @Test
    public void aTQuoteCallsAndPutsDetailFillsItsDishTabAndItsMarginBubblePricesTheContract() throws Exception {
        QLMainActivity main = open(Robolectric.buildActivity(QLMainActivity.class));
        ((RadioGroup) main.findViewById(R.id.rl_btm)).getChildAt(2).performClick();
        ShadowLooper.idleMainLooper();
        ListView underlyings = main.findViewById(R.id.lv_qqbd);
        // The adapter is null until the board is built, hence the null check before getCount.
        TradeSession.await(() -> underlyings.getAdapter() != null && underlyings.getAdapter().getCount() == 2);
        Shadows.shadowOf(underlyings).performItemClick(0);
        TxbjActivity tQuote = open(Robolectric.buildActivity(TxbjActivity.class, Shadows.shadowOf(main).getNextStartedActivity()));
        TradeSession.await(() -> !tQuote.fragment.buyStocks.isEmpty());
        // the lowest strike's call, then its put (out of the money, where the put's rule differs)
        for (int list : new int[]{R.id.lv_left, R.id.lv_right}) {
            // Looked up before the click so the expected margin uses the server's own strike and
            // settlement for this contract.
            Market.Instrument option = server.market.find(Market.SH_OPTION,
                    (list == R.id.lv_left ? tQuote.fragment.buyStocks : tQuote.fragment.sellStocks).get(0).zqdm);
            Shadows.shadowOf((ListView) tQuote.findViewById(list)).performItemClick(0);
            Intent next = Shadows.shadowOf(tQuote).getNextStartedActivity();
            assertEquals(SubMainActivity.class.getName(), next.getComponent().getClassName());

            SubMainActivity page = open(Robolectric.buildActivity(SubMainActivity.class, next));
            // Lays the page out at 1080 × 1920 px so the bubble has bounds before it is touched at
            // (10, 10).
            page.getWindow().getDecorView().layout(0, 0, 1080, 1920);
            QLTrendKLineFragment detail = (QLTrendKLineFragment) page.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            // the 盘口 grid: the contract's fields, its previous settlement among them
            String settlement = String.format(Locale.ROOT, "%.4f", option.yesterday);
            TradeSession.await(() -> dish(detail) != null && dish(detail).getAdapter() != null && shows(dish(detail), settlement));

            View bubble = page.findViewById(R.id.bzj_float);
            assertEquals(View.VISIBLE, bubble.getVisibility());
            Dialog calculator = tap(bubble);
            double spot = server.market.quote(option.underlying).now;
            // Before any price is typed, the calculator prices the contract at its previous
            // settlement.
            assertEquals(margin(option, spot, option.yesterday), text(calculator));
            ((EditText) calculator.findViewById(com.sellalia.R.id.et_price)).setText("0.2");
            calculator.findViewById(com.sellalia.R.id.btn_confirm).performClick();
            // Confirm recomputes at the typed price while the spot stays the same.
            assertEquals(margin(option, spot, 0.2), text(calculator));
            calculator.dismiss();
            // back to the T-quote: the page closes, and its dish tab hears no later contract's quote
            page.finish();
            // Taken out of screens once destroyed, so tearDown does not pause it again.
            screens.remove(screens.size() - 1).pause().stop().destroy();
        }
    }

    /** One short contract's margin by the exchange's opening rule (a put's at most its strike). */
    private static String margin(Market.Instrument option, double spot, double price) {
        // The out-of-the-money amount, floored at 0: for a call, the strike above the spot; for a
        // put, the spot above the strike.
        double outOfMoney = Math.max(option.call ? option.strike - spot : spot - option.strike, 0);
        // A call's margin is price + max(0.12 S − OTM, 0.07 S), and a put's is the same with 0.07
        // K but capped at K. For a put with K 2.5, S 2.9 and price 0.2, OTM is 0.4, so 0.348 − 0.4
        // is negative and 0.07 × 2.5 = 0.175 wins; that gives 0.375, which is under the cap, so
        // the result is "3750.00".
        double margin = option.call ? price + Math.max(0.12 * spot - outOfMoney, 0.07 * spot)
                : Math.min(price + Math.max(0.12 * spot - outOfMoney, 0.07 * option.strike), option.strike);
        // Locale.CHINA prints a decimal point, as the calculator's text does.
        return String.format(Locale.CHINA, "%.2f", margin * 10000);
    }

    private static String text(Dialog calculator) {
        return ((TextView) calculator.findViewById(com.sellalia.R.id.tv_bzj)).getText().toString();
    }

    /**
     * Sends a down and an up at (10, 10) inside the bubble, then idles the looper so the dialog
     * the click opens exists before it is looked up.
     */
    private static Dialog tap(View bubble) {
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static GridView dish(QLTrendKLineFragment detail) {
        // fragments is the detail's current list of tab pages, read by reflection; a page with no
        // view yet is passed over, so null tells the caller to keep waiting.
        List<Fragment> pages = ReflectionHelpers.getField(detail, "fragments");
        for (Fragment f : pages) {
            if (f instanceof MoneyFragment && f.getView() != null) {
                return f.getView().findViewById(R.id.gridView);
            }
        }
        return null;
    }

    private static boolean shows(GridView grid, String text) {
        // Each cell is built fresh from the adapter, so cells that were never laid out on screen
        // are still checked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (TradeSession.shows(grid.getAdapter().getView(i, null, grid), text)) {
                return true;
            }
        }
        return false;
    }

    private <T extends android.app.Activity> T open(ActivityController<T> controller) {
        screens.add(controller);
        T activity = controller.setup().get();
        // Runs work the activity posted while starting, before the caller looks up its views.
        ShadowLooper.idleMainLooper();
        return activity;
    }
}
