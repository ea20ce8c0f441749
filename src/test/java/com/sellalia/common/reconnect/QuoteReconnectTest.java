package com.sellalia.common.reconnect;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.hq.QuoteSession;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A dropped quote connection: the app connects again and the open T-quote's quotes resume. */
@RunWith(RobolectricTestRunner.class)
public class QuoteReconnectTest {
    private final QuoteSession.MovingClock clock = new QuoteSession.MovingClock();
    private LocalServer server;
    private QlMobileApp app;
    private ActivityController<TxbjActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = QuoteSession.startServer(clock);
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
    public void aDroppedQuoteConnectionIsMadeAgainAndTheTQuotesPushesResume() throws Exception {
        screen = Robolectric.buildActivity(TxbjActivity.class).setup();
        QLMTxbjFragment tQuote = screen.get().fragment;
        TradeSession.await(() -> !tQuote.buyStocks.isEmpty());

        // the quote server goes away and comes back on the same ports
        int[] ports = new int[Net.values().length];
        for (Net net : Net.values()) {
            ports[net.ordinal()] = server.port(net);
        }
        StockInfo shown = tQuote.buyStocks.get(0);
        server.stop();
        TradeSession.await(() -> !((OptHqNettyNet) app.mHqNet).isConnected());
        server.start(ports);
        TradeSession.await(() -> ((OptHqNettyNet) app.mHqNet).isConnected());
        // the T-quote asks for its list again on the new connection (half a second after it is made): the list it
        // shows is the new reply's before the server's clock moves
        TradeSession.await(() -> tQuote.buyStocks.get(0) != shown);

        // a new minute: the list the T-quote asked for again on the new connection is pushed
        int before = tQuote.buyStocks.get(0).now;
        clock.advance(Duration.ofMinutes(3));
        Market.Instrument firstCall = server.market.find(Market.SH_OPTION, tQuote.buyStocks.get(0).zqdm);
        int now = firstCall.wire(server.market.quote(firstCall).now);
        assertNotEquals(before, now);
        TradeSession.await(() -> tQuote.buyStocks.get(0).now == now);
    }

    @Test
    public void aReplacedConnectionsLateCloseLeavesTheConnectionInUseWorking() throws Exception {
        OptHqNettyNet inUse = (OptHqNettyNet) app.mHqNet;
        // the listener of a connection that the one in use has replaced reports its close
        new OptHqMDBFRespListener(2).onConnectStatus(0);
        screen = Robolectric.buildActivity(TxbjActivity.class).setup();
        QLMTxbjFragment tQuote = screen.get().fragment;
        TradeSession.await(() -> !tQuote.buyStocks.isEmpty());
        assertSame(inUse, app.mHqNet);
    }
}
