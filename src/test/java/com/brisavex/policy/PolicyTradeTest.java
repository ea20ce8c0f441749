/*
 * Drives the strategy trade screen end to end under Robolectric against a local server. setUp
 * starts the server, points the quote and options address lists at it, waits for the quote link
 * and logs in the options account. Each test then reaches QLPolicyTradeActivity through open,
 * picks two strike rows of the embedded T-quote with pickRows, and sends the order with pressOrder
 * and confirm. The orders are then read from the server's account record. The main and page
 * controllers are kept in fields so tearDown can destroy both activities before the server stops.
 */
package com.brisavex.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.brisavex.policy.activity.QLPolicyTradeActivity;
import com.brisavex.policy.Presenter.PolicyShowResult;
import com.brisavex.policy.view.PolicyView;
import com.brisavex.policy.view.PolicyWzView;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.QuoteSession;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * S13/S14: a strategy chosen in QLPolicySelectActivity opens QLPolicyTradeActivity; two legs picked in its embedded
 * T-quote fill both leg prices and the payoff texts, the order sends both legs as [146,213] one after the other, a
 * split sends each leg in the same slices, and an empty hands box goes back to 1.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyTradeTest {
    /**
     * Tests look up instruments in this server's market by the codes the T-quote rows carry.
     */
    private LocalServer server;
    /**
     * The server-side record of account 880001, the one loginOptions logs in; tests count its
     * orders before a press and read the new ones by position.
     */
    private Accounts.Account account;
    private QlMobileApp app;
    /**
     * Set only by open, so tearDown checks each for null when a test fails before reaching it.
     */
    private ActivityController<QLMainActivity> main;
    private ActivityController<QLPolicyTradeActivity> page;

    @Before
    public void setUp() throws Exception {
        // Provides the app whose spUtils the following lines fill with the server's addresses.
        app = ScreenSetup.initApp();
        // the market stands at today's trading minute: the T-quote drops expiries before the app's today
        server = new LocalServer(new QuoteSession.MovingClock()).start(0, 0, 0, 0, 0);
        // Each address list is replaced by a single entry for the local server's quote or options
        // side.
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.OPTIONS, "本机")), "addr_trade_qq");
        // Granted before login, as TradeSession.startServer also does.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // TradeSession.await idles the main looper every 20 ms until the quote link reports
        // connected, failing after 60 s.
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
        QuoteSession.loadTMenu();
        // Returns only once the app is logged in and no longer holding requests back for re-login.
        TradeSession.loginOptions();
        account = server.accounts.find(Net.OPTIONS, "880001");
    }

    @After
    public void tearDown() throws InterruptedException {
        // page is destroyed before main, the reverse of the order open creates them.
        if (page != null) {
            page.pause().stop().destroy();
        }
        if (main != null) {
            main.pause().stop().destroy();
        }
        QuoteSession.stop(server);
    }

    @Test
    public void twoLegsPickedInTheTQuoteFillBothPricesAndTheChartAndAnEmptyHandsBoxOrdersOneOfEachLeg() throws Exception {
        // 牛市认购价差 (pageType 8): buy the lower call, sell the higher call
        QLPolicyTradeActivity screen = open(8);
        // open has already waited for five call rows, five put rows and five strike rows in this
        // fragment.
        QLMTxbjFragment tQuote = tQuote(screen);
        // Both legs' instruments are found from the row codes before any tap, so the order
        // assertions can compare instrument objects directly.
        Market.Instrument buyLeg = server.market.find(Market.SH_OPTION, tQuote.buyStocks.get(2).zqdm);
        Market.Instrument sellLeg = server.market.find(Market.SH_OPTION, tQuote.buyStocks.get(3).zqdm);
        // Row 2 is tapped first and becomes the chart's left stock; row 3 becomes the right one.
        pickRows(tQuote, 2, 3);
        // the chart has the two calls of the rows tapped, as the T-quote quotes them
        PolicyWzView chart = screen.findViewById(R.id.wzView);
        // For this strategy the left stock is the leg bought and the right one the leg sold, which
        // the order assertions below rely on.
        StockInfo buy = chart.getLeftStock();
        StockInfo sell = chart.getRightStock();
        assertEquals(buyLeg.code, buy.zqdm);
        assertEquals(sellLeg.code, sell.zqdm);

        // the T-quote's rows carry no order book, so both legs are priced at their latest price
        double buyPrice = buy.now / 10000.0;
        double sellPrice = sell.now / 10000.0;
        assertEquals(String.format(Locale.ROOT, "%.4f", buyPrice), text(screen, R.id.et_price));
        assertEquals(String.format(Locale.ROOT, "%.4f", sellPrice), text(screen, R.id.et_price2));
        // the chart's presenter result is what the screen shows: the same legs in a chart of its own give the same texts
        PolicyShowResult[] expected = new PolicyShowResult[1];
        // Built with no attribute set and never attached; only its presenter result is used.
        PolicyWzView same = new PolicyWzView(screen, null);
        same.setOnResultListener(new PolicyView.OnResultListener() {
            @Override
            public void onShowResult(PolicyShowResult result) {
                expected[0] = result;
            }

            @Override
            public void onResultReady() {
            }
        });
        // expected[0] is read straight after setStock, so this relies on the listener being called
        // synchronously within it.
        same.setStock(buy, sell);
        assertEquals(expected[0].bigLoss, text(screen, R.id.tv_bigLoss));
        assertEquals(expected[0].bigProfit, text(screen, R.id.tv_bigGains));
        assertEquals(expected[0].breakEvenText, text(screen, R.id.tv_ykph1));
        // per hand (the contract unit): at most the net premium lost, at most the strikes' gap less it gained
        int premium = buy.now - sell.now;
        assertEquals(String.format(Locale.ROOT, "%.2f", -premium * buyLeg.unit / 10000.0), text(screen, R.id.tv_bigLoss));
        assertEquals(String.format(Locale.ROOT, "%.2f", (sell.zxj - buy.zxj - premium) * buyLeg.unit / 10000.0), text(screen, R.id.tv_bigGains));

        ((EditText) screen.findViewById(R.id.et_hand)).setText("");
        // Counted first so only the orders this press sends are read.
        int before = account.orders.size();
        pressOrder(screen);
        assertEquals("1", text(screen, R.id.et_hand));
        confirm(screen);
        // Waits for exactly two new orders; the buy leg must come first, as the assertions read
        // them by position.
        TradeSession.await(() -> account.orders.size() == before + 2);
        Accounts.Order first = account.orders.get(before);
        Accounts.Order second = account.orders.get(before + 1);
        assertEquals(buyLeg, first.instrument);
        assertTrue(first.buy && first.open);
        assertEquals(sellLeg, second.instrument);
        assertTrue(!second.buy && second.open);
        assertEquals(1, first.quantity);
        assertEquals(1, second.quantity);
        // Compared as doubles with a tolerance: each order carries the price its box showed.
        assertEquals(buyPrice, first.price, 1e-9);
        assertEquals(sellPrice, second.price, 1e-9);
    }

    @Test
    public void seventyFiveHandsInSlicesOfThirtySendThirtyThirtyFifteenOnEachLeg() throws Exception {
        // Switches splitting on with a slice size of "30" under the dp_xj_divide_number_hushi key,
        // all stored before the screen opens.
        app.spUtils.putBoolean("dp_is_xj_divide", true);
        app.spUtils.putString("dp_xj_divide_number_hushi", "30");
        app.spUtils.putInt("dp_time", 300);
        // 买入跨式 (pageType 6): buy the highest call and the lowest put, both cheap
        QLPolicyTradeActivity screen = open(6);
        QLMTxbjFragment tQuote = tQuote(screen);
        // open guarantees five rows, so last is 4.
        int last = tQuote.buyStocks.size() - 1;
        Market.Instrument call = server.market.find(Market.SH_OPTION, tQuote.buyStocks.get(last).zqdm);
        // sellStocks holds the put side; index 0 is its first row.
        Market.Instrument put = server.market.find(Market.SH_OPTION, tQuote.sellStocks.get(0).zqdm);
        // The call row is tapped first, so the call is the left leg and the put the right one.
        pickRows(tQuote, last, 0);
        ((EditText) screen.findViewById(R.id.et_hand)).setText("75");
        int before = account.orders.size();
        pressOrder(screen);
        confirm(screen);
        // Allows up to 30 s for all six orders, idling the main looper 300 ms at a time and
        // sleeping 50 ms between rounds; if time runs out, the list assertions below fail instead.
        long end = System.currentTimeMillis() + 30000;
        while (account.orders.size() < before + 6 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        List<Long> calls = new ArrayList<>();
        List<Long> puts = new ArrayList<>();
        // Quantities are grouped by leg in arrival order; an order on any other instrument goes
        // into a throwaway list. Matching uses ==, so it relies on orders holding the same objects
        // market.find returns.
        for (Accounts.Order order : account.orders.subList(before, account.orders.size())) {
            (order.instrument == call ? calls : order.instrument == put ? puts : new ArrayList<Long>()).add(order.quantity);
        }
        // Each leg must show 30, 30, 15 in that order, however the two legs' orders interleave.
        assertEquals(List.of(30L, 30L, 15L), calls);
        assertEquals(List.of(30L, 30L, 15L), puts);
    }

    /**
     * The home grid's 策略交易 opens the strategy selection (the options account logged in); the strategy picked there, on
     * the first underlying, opens the trade screen with its T-quote loaded.
     */
    private QLPolicyTradeActivity open(int pageType) throws InterruptedException {
        // setup runs create, start and resume; the idle afterwards lets the home grid fill in.
        main = Robolectric.buildActivity(QLMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        // find takes the first GridView in a depth-first walk of the window, not necessarily the
        // one holding the label.
        GridView grid = find(main.get().getWindow().getDecorView(), GridView.class);
        // The loop does not stop at a match: every item labelled 策略交易 is clicked.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if ("策略交易".equals(((ImgInfo) grid.getAdapter().getItem(i)).label)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        // The started intent is taken from the application's shadow and must name the strategy
        // selection.
        Intent toSelect = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(QLPolicySelectActivity.class.getName(), toSelect.getComponent().getClassName());
        QLPolicySelectActivity select = Robolectric.buildActivity(QLPolicySelectActivity.class, toSelect).setup().get();
        // The list position equals pageType, so 8 and 6 pick the rows the tests name.
        Shadows.shadowOf((ListView) select.findViewById(R.id.lv_policy)).performItemClick(pageType);
        Intent next = Shadows.shadowOf(select).getNextStartedActivity();
        assertEquals(QLPolicyTradeActivity.class.getName(), next.getComponent().getClassName());
        // Stored in page so tearDown can destroy it.
        page = Robolectric.buildActivity(QLPolicyTradeActivity.class, next).setup();
        QLMTxbjFragment tQuote = tQuote(page.get());
        // The tests index rows up to 4, so all three columns must hold five rows before returning.
        TradeSession.await(() -> tQuote.buyStocks.size() == 5 && tQuote.sellStocks.size() == 5
                && ((ListView) tQuote.getView().findViewById(R.id.lv_mid)).getAdapter().getCount() == 5);
        return page.get();
    }

    /**
     * Depth-first, checking the view itself before its children; returns null when no view of the
     * type exists.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        // For a view that is not a ViewGroup, the loop condition fails at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static QLMTxbjFragment tQuote(QLPolicyTradeActivity screen) {
        // Returns null before the fragment is attached, since casting null succeeds.
        return (QLMTxbjFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** Taps the strike rows of the T-quote's middle column: first the left leg's, then the right leg's. */
    private static void pickRows(QLMTxbjFragment tQuote, int left, int right) {
        // Rows come from the adapter's getView with no convert view, so the taps work without the
        // list being laid out.
        ListView strikes = tQuote.getView().findViewById(R.id.lv_mid);
        strikes.getAdapter().getView(left, null, strikes).performClick();
        strikes.getAdapter().getView(right, null, strikes).performClick();
        // Idling lets the work the taps posted reach the chart and price boxes before they are
        // read.
        ShadowLooper.idleMainLooper();
    }

    private static void pressOrder(QLPolicyTradeActivity screen) {
        // past the fast-click guard
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        screen.findViewById(R.id.btn_order).performClick();
    }

    private static void confirm(QLPolicyTradeActivity screen) throws InterruptedException {
        // Waits until the dialog fragment exists, has created its dialog and is showing it; each
        // check guards the next against null.
        TradeSession.await(() -> confirmDialog(screen) != null && confirmDialog(screen).getDialog() != null
                && confirmDialog(screen).getDialog().isShowing());
        // The confirm button is in the dialog's own window, so it is looked up there rather than
        // in the activity.
        confirmDialog(screen).getDialog().findViewById(R.id.btn_confirm).performClick();
    }

    private static DialogFragment confirmDialog(QLPolicyTradeActivity screen) {
        // Null until the order press has added a fragment with this tag.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("orderConfirmDialog");
    }

    private static String text(QLPolicyTradeActivity screen, int id) {
        // Fails if the id names no TextView; EditText boxes qualify, as they extend TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
