package com.sellalia.stock;

import static com.sellalia.TradeSession.await;
import static com.sellalia.TradeSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hstrade.R;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.ui.lianchu.login.LianChuLoginForGPActivity;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * S1: the stock login dispatcher opens broker 220's login, which connects ([146,0]) and logs in ([146,1]) against
 * the local server's stock account. S2: the stock home then shows the funds [146,2] and positions [146,10].
 */
@RunWith(RobolectricTestRunner.class)
public class StockLoginTest {
    private LocalServer server;
    private QlMobileApp app;
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        app = QlMobileApp.getInstance();
    }

    @After
    public void tearDown() {
        if (trade != null) {
            trade.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorThenLoginOpensTheStockHomeWithTheServersFunds() throws Exception {
        app.isGpLogin = false;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginForGPActivity.class)
                .putExtra("from_which_page", 14);
        Activity dispatcher = Robolectric.buildActivity(LoginForGPActivity.class, start).setup().get();
        Intent next = Shadows.shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(LianChuLoginForGPActivity.class.getName(), next.getComponent().getClassName());

        LianChuLoginForGPActivity login = Robolectric.buildActivity(LianChuLoginForGPActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("660001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("000000");
        login.findViewById(R.id.btn_login_trade).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "交易密码错误"));
        assertFalse(login.isFinishing());
        assertFalse(app.isGpLogin);

        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_trade).performClick();
        await(login::isFinishing);
        assertTrue(app.isGpLogin);
        assertEquals("660001", app.gpAccountInfo.mBasicInfo.ZJZH);
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), home.getComponent().getClassName());

        trade = Robolectric.buildActivity(TradeActivity.class, home).setup();
        TradeActivity screen = trade.get();
        String total = String.format(Locale.ROOT, "%.2f", expectedTotal());
        TextView totalView = screen.findViewById(R.id.tv_zzc);
        long end = System.currentTimeMillis() + 30000;
        while (!total.equals(totalView.getText().toString())) {
            assertTrue("timed out: " + totalView.getText(), System.currentTimeMillis() < end);
            screen.findViewById(com.sellalia.R.id.iv_refresh).performClick();
            Thread.sleep(300);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("总资产", ((TextView) screen.findViewById(R.id.tv_label)).getText().toString());
        String value = String.format(Locale.ROOT, "%.2f", expectedTotal() - server.accounts.find(Net.STOCK, "660001").balance);
        assertEquals(value, ((TextView) screen.findViewById(R.id.tv_zsz)).getText().toString());
    }

    /** Balance plus the holdings' value at the server's prices. */
    private double expectedTotal() {
        Accounts.Account account = server.accounts.find(Net.STOCK, "660001");
        double total = account.balance;
        for (Accounts.Position position : account.positions) {
            total += server.market.quote(position.instrument).now * position.quantity;
        }
        return total;
    }
}
