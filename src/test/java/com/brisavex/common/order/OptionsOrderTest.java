/*
 * Opens the order page for a contract through OrderSteps against the local server and drives its
 * form: price, quantity, the order buttons and the confirmation. It then checks the orders the
 * server records and the dialogs, toasts and tabs the page shows. Each test opens its own page and
 * stores it in page for tearDown, which also restores the default skin so the black skin set by
 * the contrast test does not carry into later tests. Limit prices come from belowBid; the close
 * order is the only one expected to fill.
 */
package com.brisavex.common.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TrendData;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import cn.seldato.skin.manager.loader.SkinManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * J3: the order page opened for a T-quote contract places a buy-open limit order that the server
 * keeps as a working order, lists it in its orders tab, refuses an empty quantity, shows the server's
 * refusal of an order beyond the funds, closes a held position from its positions tab, splits a
 * large order into slices, and shows the contract's trend in its 走势 tab; its −/+ buttons keep their
 * signs and its text reads in both skins.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsOrderTest {
    private LocalServer server;
    private Accounts.Account account;
    /**
     * Set by each test once its page opens; while null, tearDown skips it.
     */
    private ActivityController<SubMainActivity> page;

    @Before
    public void setUp() throws Exception {
        server = OrderSteps.start();
        account = server.accounts.find(Net.OPTIONS, "880001");
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        // The contrast test switches the skin through the settings screen, and nothing else
        // switches it back, so it is reset here before the server stops.
        SkinManager.getInstance().restoreDefaultTheme();
        TradeSession.stop(server);
    }

    @Test
    public void buyOpenLimitOrderIsConfirmedAndListedAsAWorkingOrderWithTheServersNumber() throws Exception {
        Market.Instrument call = OrderSteps.contract(server);
        page = OrderSteps.openOrderPage(call);
        View root = OrderSteps.form(page.get()).getView();
        // The same rounded value is typed into the form and later compared with the stored price
        // to within 1e-9.
        double price = belowBid(call);
        ((TextView) root.findViewById(R.id.tv_price)).setText(String.valueOf(price));
        ((EditText) root.findViewById(R.id.et_hand)).setText("2");
        // Counting first lets the new order be found at index before, however many orders the
        // server started with.
        int before = account.orders.size();
        root.findViewById(R.id.ll_order1).performClick();
        OrderSteps.confirm(page.get());
        // The order reaches the server only after the page's request has gone out, so the count is
        // awaited rather than read at once.
        TradeSession.await(() -> account.orders.size() == before + 1);
        Accounts.Order order = account.orders.get(before);
        assertEquals(call, order.instrument);
        assertTrue(order.buy && order.open);
        assertEquals(2, order.quantity);
        assertEquals(price, order.price, 1e-9);
        assertEquals(Accounts.Order.WORKING, order.status);
        TradeSession.await(() -> OrderSteps.dialogShows("委托编号:" + order.orderNo));

        // the orders tab lists it with the server's number and state
        ShadowDialog.getLatestDialog().dismiss();
        ((RadioGroup) root.findViewById(R.id.rl_tab)).check(2);
        // The tab switch above passes 2 to check, which takes a view id, so it relies on the
        // orders tab's button having id 2.
        TradeSession.await(() -> OrderSteps.rowOf(root, String.valueOf(order.orderNo)) != null);
        // 已报 is the state text the row must show for an order the server keeps as working.
        assertTrue(OrderSteps.contains(OrderSteps.rowOf(root, String.valueOf(order.orderNo)), "已报"));
    }

    @Test
    public void emptyQuantityIsRefusedWithItsToastAndNothingIsSent() throws Exception {
        page = OrderSteps.openOrderPage(OrderSteps.contract(server));
        View root = OrderSteps.form(page.get()).getView();
        ((EditText) root.findViewById(R.id.et_hand)).setText("");
        // An empty field must be stopped on the page itself: a toast, no confirmation dialog and
        // no new order on the server.
        int before = account.orders.size();
        root.findViewById(R.id.ll_order1).performClick();
        assertEquals("请输入手数", ShadowToast.getTextOfLatestToast());
        assertNull(OrderSteps.confirmDialog(page.get()));
        assertEquals(before, account.orders.size());
    }

    @Test
    public void orderBeyondTheFundsIsRefusedWithTheServersReason() throws Exception {
        Market.Instrument call = OrderSteps.contract(server);
        page = OrderSteps.openOrderPage(call);
        View root = OrderSteps.form(page.get()).getView();
        ((TextView) root.findViewById(R.id.tv_price)).setText(String.valueOf(belowBid(call)));
        ((EditText) root.findViewById(R.id.et_hand)).setText("500");
        // 500 lots at the below-bid price must exceed the account's available funds, so the
        // confirmed order comes back refused with the server's reason and is not kept.
        int before = account.orders.size();
        root.findViewById(R.id.ll_order1).performClick();
        OrderSteps.confirm(page.get());
        TradeSession.await(() -> OrderSteps.dialogShows("可用资金不足"));
        assertEquals(before, account.orders.size());
    }

    @Test
    public void heldPositionShowsInThePositionsTabAndItsCloseOrderReachesTheServer() throws Exception {
        // The first held position; pickPosition chooses it from the positions tab by its contract
        // name.
        Accounts.Position held = account.positions.get(0);
        page = OrderSteps.openOrderPage(OrderSteps.contract(server));
        View root = OrderSteps.form(page.get()).getView();
        OrderSteps.pickPosition(root, held.instrument.name);
        // the form takes the position: its contract and available quantity, the close button
        TradeSession.await(() -> held.instrument.code.equals(((EditText) root.findViewById(R.id.tv_contract)).getText().toString())
                && !"0.000".equals(((TextView) root.findViewById(R.id.tv_cPrice)).getText().toString()));
        // Picking a position fills the quantity field with all of its available lots before the
        // test types 2.
        assertEquals(String.valueOf(held.available), ((EditText) root.findViewById(R.id.et_hand)).getText().toString());
        ((EditText) root.findViewById(R.id.et_hand)).setText("2");
        // The held quantity is saved first, so the fill can be checked as a drop of exactly 2.
        long quantity = held.quantity;
        int before = account.orders.size();
        // The third order button sends the close; the buy and open checks below show it as a
        // sell-close.
        root.findViewById(R.id.ll_order3).performClick();
        // the confirmation names the position's contract, not the one typed before
        TradeSession.await(() -> OrderSteps.dialogShows("(" + held.instrument.name + ")"));
        OrderSteps.confirm(page.get());
        TradeSession.await(() -> account.orders.size() == before + 1);
        Accounts.Order order = account.orders.get(before);
        assertEquals(held.instrument, order.instrument);
        assertTrue(!order.buy && !order.open);
        assertEquals(2, order.quantity);
        // at the opposite price it trades at once
        assertEquals(Accounts.Order.FILLED, order.status);
        assertEquals(quantity - 2, held.quantity);
    }

    @Test
    public void orderAboveTheSplitSizeGoesOutInSlices() throws Exception {
        QlMobileApp app = QlMobileApp.getInstance();
        // Splitting is switched on with a slice size of 30 and dp_time 300 ms between slices, so
        // 75 lots gives two slices of 30 and one of 15 (75 - 60 = 15).
        app.spUtils.putBoolean("dp_is_xj_divide", true);
        app.spUtils.putString("dp_xj_divide_number_hushi", "30");
        app.spUtils.putInt("dp_time", 300);
        Market.Instrument call = OrderSteps.contract(server);
        page = OrderSteps.openOrderPage(call);
        View root = OrderSteps.form(page.get()).getView();
        ((TextView) root.findViewById(R.id.tv_price)).setText(String.valueOf(belowBid(call)));
        ((EditText) root.findViewById(R.id.et_hand)).setText("75");
        int before = account.orders.size();
        root.findViewById(R.id.ll_order1).performClick();
        TradeSession.await(() -> OrderSteps.confirmDialog(page.get()) != null);
        // The confirmation must state the split before anything is sent.
        assertTrue(OrderSteps.contains(OrderSteps.confirmDialog(page.get()).getDialog().getWindow().getDecorView(),
                "将分成3笔委托,前2笔每笔30张,最后1笔15张"));
        OrderSteps.confirm(page.get());
        // the slices go out dp_time apart
        long end = System.currentTimeMillis() + 30000;
        // Each pass moves the main looper on by 300 ms, one dp_time, so the next delayed slice
        // goes out, and a short real sleep leaves time for the server's reply. After 30 s of wall
        // time the loop stops and the list check reports what arrived.
        while (account.orders.size() < before + 3 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        List<Long> slices = new ArrayList<>();
        for (Accounts.Order order : account.orders.subList(before, account.orders.size())) {
            slices.add(order.quantity);
        }
        // The order of the quantities matters: the two full slices come before the remainder.
        assertEquals(List.of(30L, 30L, 15L), slices);
        // The result line of the third slice carries its own order number.
        TradeSession.await(() -> OrderSteps.dialogShows("第3笔: 委托编号:"));
    }

    @Test
    public void trendTabShowsTheContractsMinutesFromTheServer() throws Exception {
        Market.Instrument call = OrderSteps.contract(server);
        page = OrderSteps.openOrderPage(call);
        View root = OrderSteps.form(page.get()).getView();
        RadioGroup tabs = root.findViewById(R.id.rl_tab);
        // The fifth tab must read 走势; check(4) then relies on that tab's id also being 4.
        assertEquals("走势", ((TextView) tabs.getChildAt(4)).getText().toString());
        tabs.check(4);
        ShadowLooper.idleMainLooper();
        TrendLayout trend = root.findViewById(com.sellalia.hq.R.id.trendView);
        // Element 1 of each server point is the price, passed through call.wire for comparison.
        // The screen must hold at least as many minutes as the server returned, compared in order
        // from the first.
        List<double[]> points = server.market.trend(call);
        TradeSession.await(() -> trendData(trend) != null && trendData(trend).mTrendInfos.size() >= points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(call.wire(points.get(i)[1]), trendData(trend).mTrendInfos.get(i).now);
        }
    }

    @Test
    public void stepButtonsKeepTheirSignsOnceTheContractsStepIsShown() throws Exception {
        page = OrderSteps.openOrderPage(OrderSteps.contract(server));
        View root = OrderSteps.form(page.get()).getView();
        // each button shows its sign beside the step the page writes
        int[] buttons = {R.id.ll_price_del, R.id.ll_price_add, R.id.ll_hand_del, R.id.ll_hand_add};
        // Full-width minus and plus signs, with a price step of 0.0001 and a quantity step of 1.
        String[][] shown = {{"－", "0.0001"}, {"＋", "0.0001"}, {"－", "1"}, {"＋", "1"}};
        for (int i = 0; i < buttons.length; i++) {
            View button = root.findViewById(buttons[i]);
            assertTrue(shown[i][0] + shown[i][1], TradeSession.shows(button, shown[i][0]) && TradeSession.shows(button, shown[i][1]));
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void textContrastsWithItsBackgroundInBothSkins() throws Exception {
        // a contract one of whose book prices stands at its previous settlement
        Market.Instrument flat = server.market.find(Market.SH_OPTION, "10000002");
        // The previous settlement written to four decimals, the text the book row at that price
        // must show.
        String settle = String.format(Locale.ROOT, "%.4f", flat.yesterday);
        Accounts.Position held = account.positions.get(0);
        // The first pass runs in the default skin and the second in the black one. The page is
        // rebuilt after the switch so it is drawn with the new skin.
        for (boolean black : new boolean[]{false, true}) {
            if (black) {
                // The first pass's page is closed before the skin changes, and page is cleared so
                // tearDown does not destroy it a second time.
                page.pause().stop().destroy();
                page = null;
                // 我的 → 风格切换 → 黑色风格
                Robolectric.buildActivity(SkinChangActivity.class).setup().get().SelectStyle2(null);
            }
            page = OrderSteps.openOrderPage(flat);
            View root = OrderSteps.form(page.get()).getView();
            // the book: each row's label, price (the one at the settlement price too) and volume
            ListView book = root.findViewById(R.id.lv_five);
            SubMainActivity shown = page.get();
            TradeSession.await(() -> {
                // The window is laid out inside each wait, because the book list gets child views
                // only after layout.
                TradeSession.layoutOnScreen(shown.getWindow().getDecorView());
                return book.getChildCount() == 10 && OrderSteps.contains(book, settle);
            });
            for (int i = 0; i < book.getChildCount(); i++) {
                for (int id : new int[]{R.id.tv_name, R.id.tv_price, R.id.tv_num}) {
                    // Every book row's label, price and volume is checked, including the row at
                    // the settlement price.
                    TradeSession.assertReadable(book.getChildAt(i).findViewById(id));
                }
            }
            // a held call picked from the positions tab sets the covered box's colour
            OrderSteps.pickPosition(root, held.instrument.name);
            List<TextView> texts = new ArrayList<>();
            // The contract, quantity, fill-or-kill and covered boxes are read after the position
            // is picked, so the covered box has the colour the position sets.
            for (int id : new int[]{R.id.tv_back, R.id.tv_contract, R.id.et_hand, R.id.cb_fok, R.id.cb_covered}) {
                texts.add(root.findViewById(id));
            }
            RadioGroup tabs = root.findViewById(R.id.rl_tab);
            // Every tab label is checked as well, whatever the number of tabs.
            for (int i = 0; i < tabs.getChildCount(); i++) {
                texts.add((TextView) tabs.getChildAt(i));
            }
            for (TextView text : texts) {
                TradeSession.assertReadable(text);
            }

            // an order
            ((TextView) root.findViewById(R.id.tv_price)).setText(String.valueOf(belowBid(held.instrument)));
            ((EditText) root.findViewById(R.id.et_hand)).setText("1");
            root.findViewById(R.id.ll_order1).performClick();
            // the confirmation, a card that stays light in either skin, and the 委托成功 dialog after it, whose card
            // follows the skin: the text of each on its card
            TradeSession.await(() -> OrderSteps.confirmDialog(page.get()) != null && OrderSteps.confirmDialog(page.get()).getDialog() != null);
            // The confirmation's title, tip and both buttons must be readable on its card in each
            // skin.
            Dialog confirmation = OrderSteps.confirmDialog(page.get()).getDialog();
            for (int id : new int[]{R.id.tv_title, R.id.tv_tip, R.id.btn_cancel, R.id.btn_confirm}) {
                TradeSession.assertReadable(confirmation.findViewById(id));
            }
            OrderSteps.confirm(page.get());
            TradeSession.await(() -> OrderSteps.dialogShows("委托成功"));
            // The latest dialog after the confirm is the success dialog; it is dismissed so the
            // next pass starts without it.
            Dialog done = ShadowDialog.getLatestDialog();
            TradeSession.assertReadable(done.findViewById(R.id.tv_toast_title));
            TradeSession.assertReadable(done.findViewById(R.id.tv_toast_message));
            done.dismiss();
        }
    }

    /**
     * Reaches the private trendView field and then its trendData through reflection; the wait
     * treats null as no data yet.
     */
    private static TrendData trendData(TrendLayout layout) {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(layout, "trendView"), "trendData");
    }

    /** A limit price a tick band under the best bid: the order stays working. */
    private double belowBid(Market.Instrument contract) {
        // The best bid minus 0.01, rounded to four decimals; for example, a bid of 0.2563 gives
        // 0.2463.
        return Double.parseDouble(String.format(Locale.ROOT, "%.4f", server.market.quote(contract).bid[0] - 0.01));
    }
}
