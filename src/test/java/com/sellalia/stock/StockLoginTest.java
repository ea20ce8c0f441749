/*
 * Opens the stock login dispatcher with a from_which_page of 14 and checks that it forwards to the
 * broker login. It logs in through TradeSession.loginAfterWrongPassword, first with a wrong
 * password, then with the right one. It then builds the stock home from the intent the login
 * started and compares its market value with the server's figures. setUp starts the server;
 * tearDown ends the home's lifecycle before stopping it.
 */
package com.sellalia.stock;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.hstrade.R;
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
            // Takes the home through pause, stop and destroy while the server is still running.
            trade.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorThenLoginOpensTheStockHomeWithTheServersFunds() throws Exception {
        // Cleared so that the login check below passes only through this login.
        app.isGpLogin = false;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginForGPActivity.class)
                .putExtra("from_which_page", 14);
        Activity dispatcher = Robolectric.buildActivity(LoginForGPActivity.class, start).setup().get();
        Intent next = Shadows.shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(LianChuLoginForGPActivity.class.getName(), next.getComponent().getClassName());

        LianChuLoginForGPActivity login = Robolectric.buildActivity(LianChuLoginForGPActivity.class, next).setup().get();
        // The supplier is polled to tell when the right password has logged in.
        TradeSession.loginAfterWrongPassword(login, "660001", () -> app.isGpLogin);
        assertEquals("660001", app.gpAccountInfo.mBasicInfo.ZJZH);
        Intent home = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), home.getComponent().getClassName());

        trade = Robolectric.buildActivity(TradeActivity.class, home).setup();
        TradeActivity screen = trade.get();
        // Waits until the home shows the server's total assets before its labels are read.
        TradeSession.awaitTotalAssets(screen, server, Net.STOCK, "660001");
        assertEquals("总资产", ((TextView) screen.findViewById(R.id.tv_label)).getText().toString());
        // Market value is total assets less cash balance; with 120000 total and 20000 balance the
        // field must read "100000.00", with a dot from Locale.ROOT.
        double value = TradeSession.totalAssets(server, Net.STOCK, "660001") - server.accounts.find(Net.STOCK, "660001").balance;
        assertEquals(String.format(Locale.ROOT, "%.2f", value), ((TextView) screen.findViewById(R.id.tv_zsz)).getText().toString());
    }
}
