package com.sellalia.common.reconnect;

import static org.junit.Assert.assertSame;

import com.sellalia.TradeSession;
import com.sellalia.common.app.Foreground;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.hq.QuoteSession;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The quote keep-alive [0,0]: answered, the connection stays; missed, the app makes the quote connection again. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatReconnectTest {
    private LocalServer server;
    private QlMobileApp app;
    private ActivityController<TxbjActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        // the heartbeats run once the user has agreed to the privacy terms
        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", true);
        server = QuoteSession.startServer(new QuoteSession.MovingClock());
        QuoteSession.loadTMenu();
    }

    @After
    public void tearDown() throws InterruptedException {
        if (screen != null) {
            screen.pause();
        }
        QuoteSession.stop(server);
    }

    @Test
    public void anAnsweredQuoteHeartbeatKeepsTheConnectionAndAnUnansweredOneMakesItAgain() throws Exception {
        OptHqNettyNet before = (OptHqNettyNet) app.mHqNet;
        // a quote page coming to the front sends the first heartbeat at once and looks for its answer 3 s later
        screen = Robolectric.buildActivity(TxbjActivity.class).setup();
        Foreground foreground = Foreground.defaultInstance();
        TradeSession.await(() -> System.currentTimeMillis() - foreground.requestHqHeartTime > 4000);
        assertSame(before, app.mHqNet);

        server.heartbeats = false;
        screen.pause().resume();
        TradeSession.await(() -> app.mHqNet != before && ((OptHqNettyNet) app.mHqNet).isConnected());
    }
}
