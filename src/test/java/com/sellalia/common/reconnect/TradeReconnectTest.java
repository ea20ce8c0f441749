package com.sellalia.common.reconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.brisavex.common.activity.ModfiyPwdActivity;

import com.sellalia.TradeSession;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.hq.QuoteSession;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

/**
 * A dropped options trade connection, both trade links dropped at once, and one lost while offline
 * (NetworkChangedReceiver, registered by the start, acts when the network is back): the app connects again and logs in
 * again with the stored account.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeReconnectTest {
    private final List<Integer> events = new CopyOnWriteArrayList<>();
    private LocalServer server;
    private QlMobileApp app;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = TradeSession.startServer();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws InterruptedException {
        EventBus.getDefault().unregister(this);
        QuoteSession.stop(server);
    }

    @Subscribe
    public void onEvent(MultiEvent event) {
        events.add(event.getType());
    }

    @Test
    public void aDroppedTradeConnectionLogsInAgainWithTheStoredAccount() throws Exception {
        login();
        dropTheOptionsLink();
        // the reconnect's [146,1] login with the stored account succeeded: the app says so with event 8
        TradeSession.await(() -> events.contains(8));
        assertTrue(app.isTradeLogin && app.mTradeqqNet.isQqConnected());
    }

    @Test
    public void aPasswordChangedOnAScreenLeftBeforeItsReplyServesTheLoginAgain() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModfiyPwdActivity.class)
                .putExtra("modfiy_pwd", true).putExtra("pwd_type", 1);
        ActivityController<ModfiyPwdActivity> change = Robolectric.buildActivity(ModfiyPwdActivity.class, intent).setup();
        ((EditText) change.get().findViewById(R.id.et_pwd)).setText("123456");
        ((EditText) change.get().findViewById(R.id.et_newPwd)).setText("258147");
        ((EditText) change.get().findViewById(R.id.et_confirmPwd)).setText("258147");
        change.get().modfiyPwd(null);
        // the user leaves the screen (its fields are cleared) before the server's reply
        change.pause();
        TradeSession.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("258147", app.qqAccountInfo.mBasicInfo.PassWord);
        app.mTradeqqNet.setHandler(null);

        dropTheOptionsLink();
        // the reconnect's [146,1] with the new password succeeded
        TradeSession.await(() -> events.contains(8));
        assertEquals("258147", app.qqAccountInfo.mBasicInfo.PassWord);
    }

    @Test
    public void withBothAccountsLoggedInFromTheMainScreenBothLinksLogInAgain() throws Exception {
        Robolectric.buildActivity(TradeActivity.class, TradeSession.loginStockFromHome()).setup();
        TradeSession.loginOptions();
        int[] ports = new int[Net.values().length];
        for (Net net : Net.values()) {
            ports[net.ordinal()] = server.port(net);
        }
        server.stop();
        TradeSession.await(() -> !app.mTradeqqNet.isQqConnected() && !app.mTradegpNet.isConnected());
        server.start(ports);
        // both re-logins succeeded: 8 for the options link, 9 for the stock link
        TradeSession.await(() -> events.contains(8) && events.contains(9));
        assertTrue(app.isGpLogin && app.mTradegpNet.isConnected());
    }

    @Test
    public void aTradeConnectionLostOfflineIsMadeAgainWhenTheNetworkIsBack() throws Exception {
        login();
        Application context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager network = Shadows.shadowOf(connectivity);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        app.mTradeqqNet.disconnectNetty();
        // offline, the lost connection stays lost
        long lost = System.currentTimeMillis();
        TradeSession.await(() -> System.currentTimeMillis() - lost > 1500);
        assertFalse(app.mTradeqqNet.isQqConnected());

        network.setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the re-login's [146,1] with the stored account succeeded: the app says so with event 8
        TradeSession.await(() -> events.contains(8));
        assertTrue(app.isTradeLogin && app.mTradeqqNet.isQqConnected());
    }

    @Test
    public void aLateCloseOfTheLinkThatALoginReplacedLeavesTheNewLinkConnected() throws Exception {
        login();
        NettyListener replaced = ((BaseOptTradeNettyNet) NettyManager.getInstance().getTradeNet(4)).getListener();
        // logged out, the account logs in again on a new link
        app.isTradeLogin = false;
        NettyManager.getInstance().closeConnect(4);
        TradeSession.loginOptions();
        // the first link's close comes in only now, as on a loaded machine
        replaced.onConnectStatus(0);
        assertTrue(app.mTradeqqNet.isQqConnected());
    }

    /** The server goes away until the options link is lost, then comes back on the same ports. */
    private void dropTheOptionsLink() throws Exception {
        int[] ports = new int[Net.values().length];
        for (Net net : Net.values()) {
            ports[net.ordinal()] = server.port(net);
        }
        server.stop();
        TradeSession.await(() -> !app.mTradeqqNet.isQqConnected());
        server.start(ports);
    }

    /**
     * Logs in; the login screen has finished: the page it returns to takes the trade replies from here on (none here),
     * as it would in the app; the finished screen would otherwise log in again on the reconnect's handshake.
     */
    private void login() throws InterruptedException {
        TradeSession.loginOptions();
        app.mTradeqqNet.setHandler(null);
    }
}
