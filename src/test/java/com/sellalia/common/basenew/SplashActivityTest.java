/*
 * Runs the launcher end to end against a LocalServer on loopback. The cert address is written to
 * the addr_attestation preference, the splash is built, and the privacy dialog is agreed.
 * SplashSteps then polls in real time while idling the main looper until the next screen starts.
 * The three cases are a server that answers fully, one that accepts but never replies, and one
 * that refuses connections. All of them end on QLMainActivity: after the logins, after the splash
 * timeout, or after the cert login gives up. Setup simulates a first start, and teardown closes
 * the SDK links before stopping the server.
 */
package com.sellalia.common.basenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.SwitchUtil;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.manager.StockDictManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The launcher: privacy dialog, cert login [144,6], quote login [144,7], T-menu [145,26]/[145,36], main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The app singleton outlives each test, which is why teardown closes its links explicitly.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    private LocalServer server;
    private ActivityController<SplashActivity> splash;

    @Before
    public void firstStart() {
        // a first start: nothing agreed yet, no switch-config address lists
        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
        // Cleared so the launcher uses only the cert address each test writes, not lists left by
        // another test.
        SwitchUtil.clearAddressAboutData();
    }

    @After
    public void tearDown() {
        if (splash != null) {
            splash.destroy();
        }
        // the SDK's own teardown: closes the cert and quote links, with no reconnect
        QLOptionsSDK.getInstance().unInitHq1();
        if (server != null) {
            server.stop();
        }
    }

    private void certAt(String address) {
        // Cleared and then set to one entry, so the cert login has only this address to try.
        app.spUtils.clearArray("addr_attestation");
        app.spUtils.putArray(Collections.singletonList(address), "addr_attestation");
    }

    private SplashActivity agreedSplash() {
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashSteps.agreePrivacy();
        return splash.get();
    }

    @Test
    public void agreedSplashLogsInAndOpensMainWithTheServersTMenu() throws Exception {
        // A clock fixed at the current instant.
        server = new LocalServer(Clock.fixed(Instant.now(), ZoneId.systemDefault())).start(0, 0, 0, 0, 0);
        server.notice = "本地行情公告";
        certAt(server.address(LocalServer.Net.CERT, "本地认证"));

        Intent next = SplashSteps.nextScreen(agreedSplash());
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
        // the quote login took the cert login's passport and brought the server's notice
        assertEquals("本地行情公告", app.notificationMsg);

        // Returns null until the menu has entries and the first has a nonzero noterday, so the
        // wait covers the quotes arriving, not just the list.
        List<TypeTmenu> menu = SplashSteps.waitFor("T-menu quotes", () -> app.mTMenu.menuList.isEmpty()
                || app.mTMenu.menuList.get(0).noterday == 0 ? null : app.mTMenu.menuList);
        List<Market.Instrument> underlyings = server.market.underlyings();
        assertEquals(underlyings.size(), menu.size());
        // Each menu entry must match the server's underlying at the same index, with yesterday and
        // noterday equal to the server's values within 1e-9.
        for (int i = 0; i < menu.size(); i++) {
            Market.Instrument etf = underlyings.get(i);
            assertEquals(etf.code, menu.get(i).code);
            assertEquals(etf.name, menu.get(i).name);
            assertEquals(etf.yesterday, menu.get(i).yesterday, 1e-9);
            assertEquals(server.market.quote(etf).now, menu.get(i).noterday, 1e-9);
        }
        // the code dictionary [145,105] the quote login asks for: a put's entry names its underlying
        Market.Instrument put = server.market.chain(underlyings.get(1), 0).get(1);
        assertEquals(underlyings.get(1).code, SplashSteps.waitFor("code dictionary",
                () -> StockDictManager.getInstance().getStockDictInfo(put.code, put.market).bdCode));
        assertEquals(put.name, StockDictManager.getInstance().getStockDictInfo(put.code, put.market).zqmc);

        // The main screen is built from the intent the splash started, so it gets whatever extras
        // the splash passed.
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
        assertFalse(main.isFinishing());
    }

    @Test
    public void serverThatNeverAnswersLeadsToMainAfterTheSplashTimeout() throws Exception {
        // takes the connection (the system's backlog) but never reads or answers
        try (ServerSocket hung = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            certAt("127.0.0.1:" + hung.getLocalPort() + "|本地认证");
            SplashActivity activity = agreedSplash();
            // About 1.5 s of real time with the looper idled, long enough for the connect to go
            // through, yet no screen is started.
            for (int i = 0; i < 30; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(50);
            }
            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());

            // Moving the looper clock 5 seconds on is enough for the splash timeout to fire.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void stoppedServerLeadsToMainOnceTheCertLoginGivesUp() throws Exception {
        server = new LocalServer().start(0, 0, 0, 0, 0);
        certAt(server.address(LocalServer.Net.CERT, "本地认证"));
        // Stopped at once, so the saved address points at a port nobody listens on and connections
        // are refused.
        server.stop();

        // connections are refused: the cert login retries, then fails over to the main screen before the timeout
        Intent next = SplashSteps.nextScreen(agreedSplash());
        assertEquals(QLMainActivity.class.getName(), next.getComponent().getClassName());
    }
}
