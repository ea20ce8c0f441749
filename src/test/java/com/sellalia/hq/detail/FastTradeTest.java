/*
 * Opens a contract's detail page while logged in to options and drives its fast-buy panel against
 * a local server. The contract reaches the page only through the "hyinfo" preference, and the
 * panel is opened once the order book shows the server's first ask. Three buys are tried: one with
 * no quantity, one at a price of 0, and one for 2 at the opposite price. The first two must stop
 * at an error dialog with no confirm dialog; the third goes through the confirm dialog and must
 * add one order to the server's account with the right contract, side, quantity and ask price.
 */
package com.sellalia.hq.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * H10: fast buy from the detail page of a contract, logged in to options: the panel opens with the
 * opposite price, an empty quantity is refused, a valid one sends an order the server records.
 */
@RunWith(RobolectricTestRunner.class)
public class FastTradeTest {
    private LocalServer server;
    private QlMobileApp app;
    private ActivityController<QLTrendKlineActivity> page;

    @Before
    public void setUp() throws Exception {
        // The quote link must be up before loginOptions runs and before the page opens; waitFor
        // polls until isConnected holds.
        server = TradeSession.startServer();
        app = QlMobileApp.getInstance();
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
        TradeSession.loginOptions();
        // the app's clock is not the server's: the expiry tip would stop every order for a dialog
        app.spUtils.putBoolean("is_risk_remind", false);
    }

    @After
    public void tearDown() {
        if (page != null) {
            // page is still null if the test failed before building it.
            page.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void fastBuyRefusesAnEmptyQuantityAndSendsAValidOrderTheServerRecords() throws Exception {
        Market.Instrument etf = server.market.underlyings().get(0);
        // Element 2 of the chain for the first underlying's second expiry; the page learns of it
        // only from the ZxStockInfo saved as "hyinfo".
        Market.Instrument call = server.market.chain(etf, server.market.expiriesOf(etf).get(1)).get(2);
        ZxStockInfo info = new ZxStockInfo();
        info.zqdm = call.code;
        info.market = (byte) call.market;
        info.name = call.name;
        info.zqlb = (byte) call.zqlb;
        info.priceTimes = (byte) call.priceTimes;
        info.hytype = "C";
        app.spUtils.putString("hyinfo", new Gson().toJson(info));
        page = Robolectric.buildActivity(QLTrendKlineActivity.class).setup();
        QLTrendKlineActivity screen = page.get();
        // For a buy, the panel's opposite price is the first ask; seeing it in the order book
        // means the quote has arrived.
        String ask = String.format("%.4f", server.market.quote(call).ask[0]);
        TradeSession.await(() -> TradeSession.shows(screen.findViewById(R.id.ll_bs), ask));

        screen.findViewById(R.id.btn_fast_buy).performClick();
        // the panel's own views (the ticks rows have a tv_price too)
        View panel = screen.findViewById(R.id.line_fasttrade);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("对手价", ((TextView) panel.findViewById(R.id.tv_price)).getText().toString());
        // the maximum the funds allow at the opposite price
        TradeSession.await(() -> ((TextView) panel.findViewById(R.id.tv_buy_num)).getText().toString().matches("\\d+"));

        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        // Orders are counted now so the new one can be found by index after the send.
        int before = account.orders.size();
        ((EditText) panel.findViewById(R.id.et_hand)).setText("");
        panel.findViewById(R.id.btn_buy).performClick();
        assertTrue(dialogShows("请输入正确的委托数量!"));
        // No confirm fragment means the refusal came before any order was prepared.
        assertNull(confirmDialog(screen));
        // Dismissed so the next check does not find this dialog still showing.
        ShadowDialog.getLatestDialog().dismiss();

        // a price of 0 is refused as well
        ((EditText) panel.findViewById(R.id.et_hand)).setText("2");
        ((EditText) panel.findViewById(R.id.tv_price)).setText("0");
        panel.findViewById(R.id.btn_buy).performClick();
        assertTrue(dialogShows("请输入正确的委托价格!"));
        assertNull(confirmDialog(screen));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) panel.findViewById(R.id.tv_price)).setText("对手价");
        panel.findViewById(R.id.btn_buy).performClick();
        // The fragment is added before its dialog exists, so both must be present before the
        // button is pressed.
        TradeSession.await(() -> confirmDialog(screen) != null && confirmDialog(screen).getDialog() != null);
        confirmDialog(screen).getDialog().findViewById(R.id.btn_confirm).performClick();
        TradeSession.await(() -> account.orders.size() == before + 1);
        Accounts.Order order = account.orders.get(before);
        assertEquals(call, order.instrument);
        assertTrue(order.buy && order.open);
        assertEquals(2, order.quantity);
        // The prices are doubles, so they are compared with 1e-9 of slack.
        assertEquals(server.market.quote(call).ask[0], order.price, 1e-9);
        // The result dialog must carry the order number the server assigned.
        TradeSession.await(() -> dialogShows("委托编号:" + order.orderNo));
    }

    private static DialogFragment confirmDialog(QLTrendKlineActivity screen) {
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("orderConfirmDialog");
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is checked, and only while it is showing.
        return dialog != null && dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text);
    }

    private static boolean contains(View view, String text) {
        // Searches the view tree depth first; a substring of any TextView's text counts as a
        // match.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (contains(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
