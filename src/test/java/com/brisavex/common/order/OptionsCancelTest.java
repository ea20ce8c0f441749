/*
 * Places a buy-open order below the best bid directly on the local server and opens the cancel
 * screen. It cancels that order's row through its confirmation dialog, then uses the cancel-all
 * button for the account's first listed order and checks the reply on an empty list. Rows are
 * found by their text through OrderSteps.rowOf. Each state change is awaited twice, once on the
 * server's order and once on the screen, because the list only changes after the screen queries
 * again.
 */
package com.brisavex.common.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.brisavex.common.activity.OptionsCancelActivity;
import com.sellalia.TradeSession;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.options.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J4: a working order is cancelled from the cancel screen of the options home and leaves the list; the
 * same screen cancels all working orders, and on an empty list says so.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsCancelTest {
    private LocalServer server;
    private Accounts.Account account;
    /**
     * The wildcard type lets tearDown close whatever controller the test stored; it is null when
     * the test failed before building one.
     */
    private ActivityController<?> page;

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
        TradeSession.stop(server);
    }

    @Test
    public void cancellingOneOrderThenAllEmptiesTheListAndCancelAllThenSaysNothingToCancel() throws Exception {
        Market.Instrument call = OrderSteps.contract(server);
        // The price is formatted to four decimals once and parsed back for the order, so the
        // server stores the same value the row is searched by. For example, a bid of 0.2500 gives
        // 0.2400.
        String price = String.format(Locale.ROOT, "%.4f", server.market.quote(call).bid[0] - 0.01);
        // The order is placed on the server, not through the UI, so the cancel screen must find it
        // through its own query.
        Accounts.Order order = server.accounts.place(account, call, true, true, Double.parseDouble(price), 3);
        ActivityController<OptionsCancelActivity> cancelPage = Robolectric.buildActivity(OptionsCancelActivity.class).setup();
        page = cancelPage;
        View list = cancelPage.get().findViewById(R.id.fl_content);
        TradeSession.await(() -> OrderSteps.rowOf(list, price) != null);
        OrderSteps.rowOf(list, price).findViewById(R.id.iv_right).performClick();
        TradeSession.await(() -> OrderSteps.confirmDialog(cancelPage.get()) != null);
        // The dialog must carry the number the server gave this order, which ties the tapped row
        // to the order just placed.
        assertTrue(OrderSteps.contains(OrderSteps.confirmDialog(cancelPage.get()).getDialog().getWindow().getDecorView(),
                "委托编号：" + order.orderNo));
        OrderSteps.confirm(cancelPage.get());
        TradeSession.await(() -> order.status == Accounts.Order.CANCELLED);
        TradeSession.await(() -> OrderSteps.rowOf(list, price) == null);
        // the cancel freed the funds the order held
        assertEquals(0, order.frozen, 1e-9);

        // cancel all: the other working order goes too, then the empty list has nothing to cancel
        OptionsCancelActivity screen = cancelPage.get();
        // Read after the first cancel. Its row is awaited by contract name because its price is
        // not known here.
        Accounts.Order working = account.orders.get(0);
        TradeSession.await(() -> OrderSteps.rowOf(list, working.instrument.name) != null);
        screen.findViewById(R.id.tv_right).performClick();
        TradeSession.await(() -> OrderSteps.dialogShows("您确定撤销所有?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_toast_ok).performClick();
        TradeSession.await(() -> working.status == Accounts.Order.CANCELLED);
        // the list is queried again and comes back empty
        TradeSession.await(() -> screen.findViewById(R.id.tv_empty).isShown());
        // The previous dialog is closed so that the one the next click opens is the one checked.
        ShadowDialog.getLatestDialog().dismiss();
        screen.findViewById(R.id.tv_right).performClick();
        assertTrue(OrderSteps.dialogShows("无单可撤!"));
    }
}
