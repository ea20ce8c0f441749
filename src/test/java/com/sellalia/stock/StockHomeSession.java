package com.sellalia.stock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import cn.seldato.skin.manager.loader.SkinManager;

import com.blankj.utilcode.util.Utils;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.main.activity.TradeActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The start the stock order and query tests share: the quote link, the login to the stock account 660001 from the
 * main screen's home grid and the stock home it opens; and the screen that home starts.
 */
abstract class StockHomeSession {
    LocalServer server;
    QlMobileApp app;
    Accounts.Account account;
    TradeActivity trade;
    ActivityController<TradeActivity> home;

    @Before
    public void openStockHome() throws Exception {
        // the router starts screens from utilcode's application, which must be this test's one
        Utils.init(RuntimeEnvironment.getApplication());
        server = TradeSession.startServer();
        app = QlMobileApp.getInstance();
        account = server.accounts.find(Net.STOCK, "660001");
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
        Intent home = TradeSession.loginStockFromHome();
        assertEquals(TradeActivity.class.getName(), home.getComponent().getClassName());
        this.home = Robolectric.buildActivity(TradeActivity.class, home).setup();
        trade = this.home.get();
    }

    @After
    public void stopServer() {
        SkinManager.getInstance().restoreDefaultTheme();
        TradeSession.stop(server);
    }

    /** The screen the stock home (or the router, from the application) started last. */
    Intent nextStarted() {
        Intent next = Shadows.shadowOf(trade).getNextStartedActivity();
        if (next == null) {
            next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull(next);
        return next;
    }
}
