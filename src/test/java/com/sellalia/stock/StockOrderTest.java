/*
 * Tests the stock trading screens reached from the home StockHomeSession opens. Covered: buy-form
 * refusals that send nothing (counted through account.orders), text readability in both skins, the
 * protection-price screen alone and through a market order, a down-limit buy seen in today's
 * orders and cancelled, cancel-all on an empty list, and position rows and fund figures. Expected
 * values come from the local server's accounts and market at run time rather than from constants.
 * openBuyWith opens the buy form and picks a code from the search list; confirmOrder presses buy
 * and confirm and returns the order the server recorded; rowWith finds an order-list row by price.
 */
package com.sellalia.stock;

import static com.sellalia.TradeSession.assertReadable;
import static com.sellalia.TradeSession.await;
import static com.sellalia.TradeSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.TradeSession;
import com.sellalia.hstrade.R;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.stock.activity.ProtectPriceActivity;
import com.sellalia.stock.activity.StockOpenActivity;
import com.sellalia.stock.activity.StockQueryActivity;
import com.sellalia.stock.activity.StockWithdrawActivity;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * S3-S7 from the stock home of the trade page against the local server's stock account 660001:
 * buy (code search, quote, maximum quantity [146,26], confirmation, order [3,0]), the protection
 * price of a market order, today's orders [146,5] and deals [146,3], cancel [146,7]/[146,28], positions
 * [146,10].
 */
@RunWith(RobolectricTestRunner.class)
public class StockOrderTest extends StockHomeSession {
    @Test
    public void emptyQuantityIsRefusedAndSendsNothing() throws Exception {
        FragmentActivity order = openBuyWith("600000");
        // The order count before the click; an unchanged count afterwards shows nothing reached
        // the server.
        int orders = account.orders.size();
        order.findViewById(R.id.btn_sub_mr).performClick();
        assertEquals("请输入委托数量", ShadowToast.getTextOfLatestToast());
        // The refusal happens before the confirmation dialog is ever added.
        assertTrue(order.getSupportFragmentManager().findFragmentByTag("entrustConfirmDialog") == null);
        assertEquals(orders, account.orders.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void quantityAboveTheServersMaximumIsRefused() throws Exception {
        FragmentActivity order = openBuyWith("600000");
        String maximum = ((TextView) order.findViewById(R.id.tv_tip_num)).getText().toString();
        // Keeps what lies between the two-character label and one trailing character; a tip of 可买,
        // then 9600, then one character gives 9600.
        int max = Integer.parseInt(maximum.substring(2, maximum.length() - 1));
        // Expected maximum is available funds over the shown price, truncated, then cut to whole
        // lots of 100: 100000 / 10.37 is 9643.2, which gives 9643, then 9600.
        assertEquals((long) (account.available() / Double.parseDouble(
                ((TextView) order.findViewById(R.id.tv_sub_ztdtjia)).getText().toString())) / 100 * 100, max);
        // the quantity's hint names the maximum whole: two ideographs of an em, the colon and digits of at most 0.6 em
        EditText quantity = order.findViewById(R.id.ed_sub_num);
        String hint = "可买:" + max;
        assertEquals(hint, quantity.getHint().toString());
        // Allows 2 em for the two ideographs and 0.6 em for each further character; "可买:9600" has
        // 5 of them, so 5 em in all, which at a 42px text size needs 210px of content width.
        assertTrue((2 + 0.6 * (hint.length() - 2)) * quantity.getTextSize()
                <= quantity.getWidth() - quantity.getTotalPaddingLeft() - quantity.getTotalPaddingRight());
        int orders = account.orders.size();
        // One lot above the maximum.
        quantity.setText(String.valueOf(max + 100));
        order.findViewById(R.id.btn_sub_mr).performClick();
        assertEquals("最大可买超出范围", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, account.orders.size());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void buyFormTextReadsInTheBlackSkin() throws Exception {
        // the account home's 隐藏, 账户管理 and row of actions on the page, in the default skin and in the black one the
        // skin change takes to the open home
        int[] home = {R.id.checkbox_pwd, R.id.tv_account, R.id.tv_trade_buy, R.id.tv_trade_sell, R.id.tv_position,
                R.id.tv_chedan, R.id.tv_query};
        TradeSession.layoutOnScreen(trade.getWindow().getDecorView());
        for (int id : home) {
            assertReadable(trade.findViewById(id));
        }
        // 我的 → 风格切换 → 黑色风格: the boxes keep their white fill, the page turns dark
        Robolectric.buildActivity(SkinChangActivity.class).setup().get().SelectStyle2(null);
        for (int id : home) {
            assertReadable(trade.findViewById(id));
        }
        // 平安银行, whose 买五 stands at its previous close
        Market.Instrument pingan = server.market.find(Market.SZ, "000001");
        FragmentActivity order = openBuyWith("000001", Market.SZ);
        for (int id : new int[]{R.id.tv_gdzh, R.id.tv_contract, R.id.tv_price_type, R.id.tv_sub_ztdtjia, R.id.ed_sub_num,
                R.id.tv_sub_zdkm, R.id.tv_tip_num}) {
            assertReadable(order.findViewById(id));
        }
        // the book: each row's label and price, the one at the previous close too
        ListView book = order.findViewById(R.id.lst_sub_Buy);
        // The previous close, formatted as the book shows prices.
        String close = String.format(Locale.ROOT, "%.2f", pingan.yesterday);
        // Lays the form out on each poll, since rows only exist after layout; the wait ends once
        // ten rows are present and one shows the close.
        await(() -> {
            TradeSession.layoutOnScreen(order.getWindow().getDecorView());
            return book.getChildCount() == 10 && shows(book, close);
        });
        for (int i = 0; i < book.getChildCount(); i++) {
            assertReadable(book.getChildAt(i).findViewById(R.id.tv_item_sub_sell));
            assertReadable(book.getChildAt(i).findViewById(R.id.tv_item_sub_num));
        }
    }

    @Test
    public void protectionPriceOfZeroReturnsThePresetPicked() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ProtectPriceActivity.class)
                .putExtra("isPurchase", true).putExtra("gpTypt", -1);
        ProtectPriceActivity screen = Robolectric.buildActivity(ProtectPriceActivity.class, start).setup().get();
        // The third preset is picked and the typed price set to 0.
        screen.findViewById(R.id.btn_price3).performClick();
        ((EditText) screen.findViewById(R.id.et_price7)).setText("0");
        screen.findViewById(R.id.tv_right).performClick();
        assertEquals(990, Shadows.shadowOf(screen).getResultCode());
        // With a typed price of 0, the result carries the picked preset's type rather than a typed
        // price.
        assertEquals("2", Shadows.shadowOf(screen).getResultIntent().getStringExtra("protect_price_type"));
    }

    @Test
    public void buyIsConfirmedNumberedListedInTodaysOrdersAndCancelled() throws Exception {
        FragmentActivity order = openBuyWith("600000");
        // Frozen funds before the order; after the cancel they must return to this value.
        double frozen = account.frozen;
        Market.Quote quote = server.market.quote(server.market.find(Market.SH, "600000"));
        // Sets the price to the down limit, which the next check compares against the server's
        // quote.
        order.findViewById(R.id.tv_sub_dt).performClick();
        String price = String.format(Locale.ROOT, "%.2f", quote.downLimit);
        assertEquals(price, ((TextView) order.findViewById(R.id.tv_sub_ztdtjia)).getText().toString());
        ((EditText) order.findViewById(R.id.ed_sub_num)).setText("200");
        Accounts.Order placed = confirmOrder(order);
        assertEquals(Accounts.Order.WORKING, placed.status);
        assertEquals(200, placed.quantity);
        assertEquals(quote.downLimit, placed.price, 1e-9);

        // today's orders, from the query menu
        trade.findViewById(R.id.tv_query).performClick();
        Activity menu = Robolectric.buildActivity(StockQueryActivity.class, nextStarted()).setup().get();
        ListView rows = menu.findViewById(R.id.listview);
        await(() -> rows.getAdapter() != null);
        // The first menu row opens today's orders; getView builds a row view to pass to the click.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        Intent todays = Shadows.shadowOf(menu).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(StockWithdrawActivity.class, todays).setup().get();
        assertEquals("当日委托", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        // Today's orders fill from the server's reply, so the row is polled for.
        await(() -> rowWith(list, price) != null);
        assertTrue(shows(rowWith(list, price), "200"));

        // cancel it: batch mode, tick it, confirm
        trade.findViewById(R.id.tv_chedan).performClick();
        Activity cancel = Robolectric.buildActivity(StockWithdrawActivity.class, nextStarted()).setup().get();
        await(() -> rowWith(cancel, price) != null);
        cancel.findViewById(R.id.btn_confirm_chedan).performClick();
        rowWith(cancel, price).findViewById(R.id.checkbox).performClick();
        cancel.findViewById(R.id.btn_confirm_chedan).performClick();
        // Waits in turn on the server's own order state, the toast, then the row leaving the list.
        await(() -> placed.status == Accounts.Order.CANCELLED);
        await(() -> "撤单委托请求已提交".equals(ShadowToast.getTextOfLatestToast()));
        await(() -> rowWith(cancel, price) == null);
        // Cancelling must release exactly the funds the order froze.
        assertEquals(frozen, account.frozen, 1e-9);
    }

    @Test
    public void cancelAllOnAnEmptyListSaysThereIsNothingToCancel() throws Exception {
        // Marks every order cancelled on the server, so the day's orders reply carries none.
        for (Accounts.Order order : account.orders) {
            order.status = Accounts.Order.CANCELLED;
        }
        trade.findViewById(R.id.tv_chedan).performClick();
        // Stops after create and start so the adapter present before any reply can be captured.
        ActivityController<StockWithdrawActivity> screen = Robolectric.buildActivity(StockWithdrawActivity.class, nextStarted()).create().start();
        ListView rows = screen.get().findViewById(R.id.lv_sub_grid);
        ListAdapter before = rows.getAdapter();
        Activity cancel = screen.postCreate(null).resume().visible().get();
        // the list is empty from the start: wait for the day's orders' reply, which gives it its own adapter
        await(() -> rows.getAdapter() != before && rows.getAdapter().getCount() == 0);
        cancel.findViewById(R.id.btn_all_chedan).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Cancel-all on the empty list shows a dialog saying there is nothing to cancel.
        assertTrue(shows(dialog.getWindow().getDecorView(), "无单可撤!"));
    }

    @Test
    public void protectionPriceTypedIsReturnedToTheOrderAndSent() throws Exception {
        // the broker setting under which Shanghai market orders carry a protection price
        app.getMIniFile().setData(app.getMIniFile().getFromAssets(RuntimeEnvironment.getApplication(), "qlmobile.cfg")
                .replace("[config]", "[config]\nsh_market_protect=1"));
        FragmentActivity order = openBuyWith("600000");
        order.findViewById(R.id.re_price_type).performClick();
        // Runs the pending fragment transaction so the picker can be found by its tag.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("pickerView");
        NumberPicker wheel = picker.getDialog().findViewById(R.id.np_picker);
        // The wheel is set by the index of the displayed text; indexOf gives -1 if that type is
        // absent.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf("最优五档即时成交剩余转限价"));
        picker.getDialog().findViewById(R.id.tv_confirm).performClick();
        View protect = order.findViewById(R.id.line_protectprice);
        // This order type shows the protection-price row.
        assertEquals(View.VISIBLE, protect.getVisibility());

        order.findViewById(R.id.tv_protect_type).performClick();
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(order).getNextStartedActivityForResult();
        assertEquals(ProtectPriceActivity.class.getName(), asked.intent.getComponent().getClassName());
        ProtectPriceActivity screen = Robolectric.buildActivity(ProtectPriceActivity.class, asked.intent).setup().get();
        ((EditText) screen.findViewById(R.id.et_price7)).setText("2");
        screen.findViewById(R.id.tv_right).performClick();
        ShadowActivity shadowScreen = Shadows.shadowOf(screen);
        // Hands the protection screen's result back to the order form.
        Shadows.shadowOf(order).receiveResult(asked.intent, shadowScreen.getResultCode(), shadowScreen.getResultIntent());

        double now = server.market.quote(server.market.find(Market.SH, "600000")).now;
        String protectPrice = String.format(Locale.ROOT, "%.2f", now * 1.02);
        assertEquals(protectPrice, ((EditText) order.findViewById(R.id.tv_protectprice)).getText().toString());
        ((EditText) order.findViewById(R.id.ed_sub_num)).setText("100");
        Accounts.Order placed = confirmOrder(order);
        // The order carries the protection price but fills, and the deal below is at the current
        // price.
        assertEquals(Double.parseDouble(protectPrice), placed.price, 1e-9);
        assertEquals(Accounts.Order.FILLED, placed.status);

        // the fill at the current price is among today's deals, from the query menu
        trade.findViewById(R.id.tv_query).performClick();
        Activity menu = Robolectric.buildActivity(StockQueryActivity.class, nextStarted()).setup().get();
        ListView rows = menu.findViewById(R.id.listview);
        await(() -> rows.getAdapter() != null);
        // The second menu row opens today's deals.
        rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
        Activity deals = Robolectric.buildActivity(StockWithdrawActivity.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
        assertEquals("当日成交", ((TextView) deals.findViewById(R.id.tv_title)).getText().toString());
        String dealPrice = String.format(Locale.ROOT, "%.2f", now);
        await(() -> rowWith(deals, dealPrice) != null);
        // The deal amount is 100 shares at the current price: 10.00 gives "1000.00".
        assertTrue(shows(rowWith(deals, dealPrice), String.format(Locale.ROOT, "%.2f", now * 100)));
    }

    @Test
    public void positionsShowTheServersHoldingsWithTheirProfitAtItsPrices() throws Exception {
        trade.findViewById(R.id.tv_position).performClick();
        Activity positions = Robolectric.buildActivity(StockOpenActivity.class, nextStarted()).setup().get();
        ListView rows = positions.findViewById(R.id.lv_stock_grid);
        // Polls until the list holds as many rows as the server has positions.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == account.positions.size());
        for (int i = 0; i < account.positions.size(); i++) {
            Accounts.Position position = account.positions.get(i);
            View row = rows.getAdapter().getView(i, null, rows);
            double now = server.market.quote(position.instrument).now;
            assertEquals(position.instrument.name, text(row, R.id.tv_name));
            assertEquals(String.valueOf(position.quantity), text(row, R.id.tv_use));
            // Profit is (now - cost) * quantity: (10.50 - 10.00) * 300 gives "150.00".
            assertEquals(String.format(Locale.ROOT, "%.2f", (now - position.cost) * position.quantity), text(row, R.id.tv_type));
        }
    }

    @Test
    public void positionsFundPageShowsTheServersFundsNotTheOnesTheHomeSaved() throws Exception {
        TradeSession.awaitTotalAssets(trade, server, Net.STOCK, "660001");
        long quiet = System.currentTimeMillis() + 1000;
        // Polls through await until a second of wall-clock time has passed.
        await(() -> System.currentTimeMillis() > quiet);
        // once the home has saved its figures and its refreshes are answered, 100 shares are sold elsewhere
        Accounts.Position sold = account.positions.get(0);
        // Sells 100 shares on the server only: quantity and available drop, and the balance rises
        // by 100 at the current price.
        sold.quantity -= 100;
        sold.available -= 100;
        account.balance += server.market.quote(sold.instrument).now * 100;
        trade.findViewById(R.id.tv_position).performClick();
        Activity positions = Robolectric.buildActivity(StockOpenActivity.class, nextStarted()).setup().get();
        // The expected market value uses the balance after the sale, so a figure the home saved
        // earlier would not match.
        String value = String.format(Locale.ROOT, "%.2f", TradeSession.totalAssets(server, Net.STOCK, "660001") - account.balance);
        TextView marketValue = positions.findViewById(R.id.tv_zsz);
        await(() -> value.equals(marketValue.getText().toString()));
    }

    /** Opens 买入 from the stock home and picks the code from the search list; waits for its quote and maximum. */
    private FragmentActivity openBuyWith(String code) throws InterruptedException {
        // A market of -1 accepts the code in any market.
        return openBuyWith(code, -1);
    }

    /** The same for the code of the market (-1: the last the list shows with the code). */
    private FragmentActivity openBuyWith(String code, int market) throws InterruptedException {
        // the form restores the last quoted stock ("hyinfo"), which SPUtils keeps from an earlier test of the class;
        // without it, as on a first order, the quote and maximum waited for below are the picked stock's
        app.spUtils.remove("hyinfo");
        trade.findViewById(R.id.tv_trade_buy).performClick();
        FragmentActivity order = Robolectric.buildActivity(SubMainActivity.class, nextStarted()).setup().get();
        EditText contract = order.findViewById(R.id.tv_contract);
        long t = SystemClock.uptimeMillis();
        contract.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        contract.setText(code);
        ListView found = order.findViewById(R.id.lv_code);
        // Waits for the search reply to fill the code list.
        await(() -> found.getAdapter() != null && found.getAdapter().getCount() > 0);
        for (int i = 0; i < found.getAdapter().getCount(); i++) {
            StockInfo item = (StockInfo) found.getAdapter().getItem(i);
            // The loop clicks every matching row and does not break, so with -1 the last match is
            // the one that stays picked.
            if (code.equals(item.zqdm) && (market < 0 || item.market == market)) {
                found.performItemClick(found.getAdapter().getView(i, null, found), i, i);
            }
        }
        TextView maximum = order.findViewById(R.id.tv_tip_num);
        // Waits until the tip has its label and no -1, so the server's maximum has arrived.
        await(() -> maximum.getText().toString().startsWith("可买") && !maximum.getText().toString().contains("-1"));
        assertFalse(((TextView) order.findViewById(R.id.tv_sub_ztdtjia)).getText().toString().isEmpty());
        return order;
    }

    /** Presses 买入, confirms, and waits for the server's order number in the toast. */
    private Accounts.Order confirmOrder(FragmentActivity order) throws InterruptedException {
        int before = account.orders.size();
        order.findViewById(R.id.btn_sub_mr).performClick();
        // Runs the pending transaction so the confirmation fragment is findable.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) order.getSupportFragmentManager().findFragmentByTag("entrustConfirmDialog");
        // The latest toast becomes the failure message, so a refusal's text shows when no
        // confirmation appears.
        assertNotNull(String.valueOf(ShadowToast.getTextOfLatestToast()), confirm);
        confirm.getDialog().findViewById(R.id.btn_confirm).performClick();
        // Waits for the server to record a new order, then takes the last one in the list as the
        // one placed.
        await(() -> account.orders.size() > before);
        Accounts.Order placed = account.orders.get(account.orders.size() - 1);
        // The toast must carry the server's own order number.
        await(() -> ("委托成功,委托编号:" + placed.orderNo).equals(ShadowToast.getTextOfLatestToast()));
        return placed;
    }

    /** The list row (of the order lists) showing the price, null if none. */
    private static View rowWith(Activity list, String price) {
        ListView rows = list.findViewById(R.id.lv_sub_grid);
        if (rows.getAdapter() == null) {
            return null;
        }
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (shows(row, price)) {
                // Prefers the list's attached child at that position, so clicks such as the
                // checkbox tick reach the row the list shows; the built view serves when none is
                // attached.
                return rows.getChildCount() > i ? rows.getChildAt(i) : row;
            }
        }
        return null;
    }

    /**
     * Reads the text of a row's TextView by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
