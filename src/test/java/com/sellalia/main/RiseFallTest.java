package com.sellalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.view.RiseFallCellView;
import com.sellalia.hq.QuoteSession;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.main.activity.RiseFallActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * M14: the rise/fall quick buy fills its cells from the at-the-money pair, shows their order buttons whole at 360dp
 * and buys in the slices its settings say.
 */
@RunWith(RobolectricTestRunner.class)
public class RiseFallTest {
    private static final int INTERVAL_MS = 500;

    private final QlMobileApp app = QlMobileApp.getInstance();
    private LocalServer server;
    private ActivityController<RiseFallActivity> riseFall;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        TradeSession.loginOptions();
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
        QuoteSession.setTMenu(server);
    }

    @After
    public void tearDown() {
        if (riseFall != null) {
            riseFall.pause().stop().destroy();
        }
        app.mTMenu = new TMenu();
        TradeSession.stop(server);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void riseBuyIsSentInTheConfiguredSlices() throws Exception {
        // Shanghai limit orders split by 2 lots, 500 ms apart, no confirmation dialog
        Accounts.Account account = server.accounts.find(LocalServer.Net.OPTIONS, "880001");
        int before = account.orders.size();
        RiseFallCellView rise = openWithSplitOrders(true);
        TextView code = rise.findViewById(R.id.tv_code);
        // the rise cell holds the at-the-money call of the first underlying's nearest month
        Market.Instrument etf = server.market.underlyings().get(0);
        Market.Instrument call = atTheMoneyCall(etf);
        assertEquals(call.code, code.getText().toString());
        // the chances come from the option's historical volatility; the two lines show the underlying's volatilities
        for (int cell : new int[]{R.id.cell_rise, R.id.cell_fall}) {
            String chance = ((TextView) riseFall.get().findViewById(cell).findViewById(R.id.tv_probability)).getText().toString();
            double percent = Double.parseDouble(chance.replaceAll("[^0-9.]", ""));
            assertTrue(chance, percent > 0 && percent < 100);
        }
        String historical = String.format(Locale.ROOT, "%.2f", server.market.historicalVolatility(etf) * 100);
        TextView historicalLine = riseFall.get().findViewById(R.id.txt_expert_option);
        TradeSession.await(() -> historical.contentEquals(historicalLine.getText()));
        // the implied volatility the market prices its options by
        assertEquals("22.00", ((TextView) riseFall.get().findViewById(R.id.txt_divided)).getText().toString());

        // the half-width cells show their 下单 buttons wider than the label's two ideographs
        for (int cell : new int[]{R.id.cell_rise, R.id.cell_fall}) {
            TextView order = riseFall.get().findViewById(cell).findViewById(R.id.tv_order);
            Rect shown = new Rect();
            order.getGlobalVisibleRect(shown);
            assertTrue(shown.width() > 2 * order.getTextSize());
        }
        // the contract code shows on one line: its digits of at most 0.57 em (Roboto's are 0.56) fit its column
        assertTrue(code.length() * 0.57 * code.getTextSize() <= code.getWidth());
        ((EditText) rise.findViewById(R.id.et_amount)).setText("5");
        rise.findViewById(R.id.tv_order).performClick();
        ShadowLooper.idleMainLooper(INTERVAL_MS * 5L, TimeUnit.MILLISECONDS);
        TradeSession.await(() -> account.orders.size() - before >= 3);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        List<Long> slices = new ArrayList<>();
        for (Accounts.Order order : account.orders.subList(before, account.orders.size())) {
            assertEquals(call, order.instrument);
            slices.add(order.quantity);
        }
        assertEquals(List.of(2L, 2L, 1L), slices);
    }

    @Test
    public void withSplitOrdersOffTheRiseBuyIsSentWhole() throws Exception {
        // a split size is set, but the 拆单 switch is off: the 5 lots go out as one order, as the confirmation says
        Accounts.Account account = server.accounts.find(LocalServer.Net.OPTIONS, "880001");
        int before = account.orders.size();
        RiseFallCellView rise = openWithSplitOrders(false);
        ((EditText) rise.findViewById(R.id.et_amount)).setText("5");
        rise.findViewById(R.id.tv_order).performClick();
        ShadowLooper.idleMainLooper(INTERVAL_MS * 5L, TimeUnit.MILLISECONDS);
        TradeSession.await(() -> account.orders.size() > before);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(before + 1, account.orders.size());
        assertEquals(5, account.orders.get(before).quantity);
    }

    /** Opens the screen with splits of 2 lots 500 ms apart (when on) and no confirmation; returns the filled rise cell. */
    private RiseFallCellView openWithSplitOrders(boolean on) throws InterruptedException {
        app.spUtils.putBooleanNew("is_order_confirm", false);
        app.spUtils.putBooleanNew("dp_is_xj_divide", on);
        app.spUtils.putString("dp_xj_divide_number_hushi", "2");
        app.spUtils.putIntNew("dp_time", INTERVAL_MS);
        riseFall = Robolectric.buildActivity(RiseFallActivity.class).setup();
        RiseFallCellView rise = riseFall.get().findViewById(R.id.cell_rise);
        TextView code = rise.findViewById(R.id.tv_code);
        // "--" until the quotes of the at-the-money pair fill the cells
        TradeSession.await(() -> !"--".contentEquals(code.getText()));
        return rise;
    }

    private Market.Instrument atTheMoneyCall(Market.Instrument etf) {
        double spot = server.market.quote(etf).now;
        Market.Instrument best = null;
        for (Market.Instrument s : server.market.chain(etf, server.market.expiriesOf(etf).get(0))) {
            if (s.call && (best == null || Math.abs(s.strike - spot) < Math.abs(best.strike - spot))) {
                best = s;
            }
        }
        return best;
    }
}
