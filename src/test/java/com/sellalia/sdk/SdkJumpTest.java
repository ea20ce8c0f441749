/*
 * Drives QLOptionsSDK as an embedding host would: initSdkData with a token source, then the SDK's
 * entry and jump methods, each checked by the intent Robolectric records on the application's
 * shadow. The first test logs the options account in against TradeSession's local server, jumps to
 * every supported page and the unsupported home page, opens pages by numeric code, and finally
 * logs out and takes the links down. The second walks the home, certificate and main-screen
 * entries before and after initialisation, and the third fetches the trade fragment. tearDown
 * stops the server only when a test started one.
 */
package com.sellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.activity.OptionsOpenActivityNew;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.sellalia.TestApplication;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QLOptionsSDK.JumpPage;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.ZxActivity;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.TradeFragment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

/** The embedding SDK (flavour 75): a host's jumps to each page it names, and the trade pane it hands out. */
@RunWith(RobolectricTestRunner.class)
public class SdkJumpTest {
    /**
     * Robolectric's application for this test; activities started through the SDK are recorded on
     * its shadow and read back from there.
     */
    private final Application host = RuntimeEnvironment.getApplication();
    private final QLOptionsSDK sdk = QLOptionsSDK.getInstance();
    /**
     * Collects every message the jump callbacks pass via failures::add, so an empty list means no
     * jump reported a failure.
     */
    private final List<String> failures = new ArrayList<>();
    private LocalServer server;

    /** As a host starts the SDK, with its token source. */
    private void initSdk() {
        // The token source ignores its context and force flag and answers every request at once
        // with the fixed token.
        sdk.initSdkData(host, 0, 75, (context, force, callBack) -> callBack.tokenCallBack("host-token"),
                TestApplication.ABOUT_VERSION, TestApplication.VERSION);
    }

    @After
    public void tearDown() {
        // tradePaneIsHandedOut never starts a server, so server is null there.
        if (server != null) {
            TradeSession.stop(server);
        }
    }

    @Test
    public void eachPageOpensItsScreen() throws Exception {
        // quotes up and the options account logged in, so trade pages open without a token login
        server = TradeSession.startServer();
        // Waits for the quote link before the options login, which runs over that server.
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
        TradeSession.loginOptions();
        initSdk();
        // A LinkedHashMap keeps insertion order, so the pages are jumped to in the order listed
        // and a failure names the first one that went wrong.
        Map<JumpPage, String> screens = new LinkedHashMap<>();
        screens.put(JumpPage.PAGE_POSITION, OptionsOpenActivityNew.class.getName());
        screens.put(JumpPage.PAGE_TRADE_QQ, TradeActivity.class.getName());
        screens.put(JumpPage.PAGE_OPTIONAL, ZxActivity.class.getName());
        screens.put(JumpPage.PAGE_QQHQ, QQBDActivity.class.getName());
        screens.put(JumpPage.PAGE_SEARCH, OptionsQueryActivity.class.getName());
        // The expected order screen follows the same config flag the app reads, so the check holds
        // under either setting.
        screens.put(JumpPage.PAGE_ORDER, (QlMobileApp.getInstance().mConfigInfo.isUseOrderActivity()
                ? OrderActivity.class : SubMainActivity.class).getName());
        screens.put(JumpPage.PAGE_YYZZ, QQTransferActivity.class.getName());
        FragmentActivity hostScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowApplication started = Shadows.shadowOf(host);
        // Drops intents recorded while building the host screen, so the first jump's intent is the
        // first one read.
        started.clearNextStartedActivities();
        for (Map.Entry<JumpPage, String> page : screens.entrySet()) {
            // Each jump must start exactly one activity; if one started none, intent is null and
            // getComponent throws.
            sdk.jumpToPage(hostScreen, page.getKey(), failures::add);
            Intent intent = started.getNextStartedActivity();
            // The page's enum name is the assertion message, so a mismatch says which jump opened
            // the wrong screen.
            assertEquals(page.getKey().name(), page.getValue(), intent.getComponent().getClassName());
        }
        assertTrue(failures.isEmpty());

        // the home page is not a jump target: the host hears so and nothing opens
        sdk.jumpToPage(hostScreen, JumpPage.PAGE_HOMEPAGE, failures::add);
        // An exact one-element list shows the home page produced one failure message and nothing
        // else.
        assertEquals(List.of("不支持的跳转方式"), failures);
        assertNull(started.getNextStartedActivity());

        // the host's page codes: positions, queries, bank transfer
        List<JumpPage> pages = List.of(JumpPage.PAGE_POSITION, JumpPage.PAGE_SEARCH, JumpPage.PAGE_YYZZ);
        // Codes map by offset into pages: 101 gives index 0, PAGE_POSITION, expecting
        // OptionsOpenActivityNew; 102 gives PAGE_SEARCH; 103 gives PAGE_YYZZ, expecting
        // QQTransferActivity.
        for (int code = 101; code <= 103; code++) {
            sdk.startToOptionPage(hostScreen, code);
            assertEquals(screens.get(pages.get(code - 101)), started.getNextStartedActivity().getComponent().getClassName());
        }

        // the host logs the options account out, then takes the quote links down
        sdk.logoutGFQQ();
        assertFalse(QlMobileApp.getInstance().isTradeLogin);
        // Polls rather than asserting at once, since the link may close after logoutGFQQ returns.
        TradeSession.await(() -> !NettyManager.getInstance().isConnected(4));
        sdk.unInitHq();
        // The same polling for connection 2 after unInitHq.
        TradeSession.await(() -> !NettyManager.getInstance().isConnected(2));
    }

    @Test
    public void hostEntersTheTQuoteAndMainThroughCertAndQuoteLoginAndOnlyOtherAppsHomeIsTheLauncher() throws Exception {
        FragmentActivity hostScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowApplication started = Shadows.shadowOf(host);
        // Cleared so the splash intent read next is the one this entry started.
        started.clearNextStartedActivities();
        // the stand-alone app's home is its launcher
        sdk.entrySdkHomePage(hostScreen);
        // Before initSdkData, entrySdkHomePage starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), started.getNextStartedActivity().getComponent().getClassName());

        initSdk();
        server = TradeSession.startServer();
        QlMobileApp app = QlMobileApp.getInstance();
        // The certificate address list is replaced by the local server's certificate address
        // before the entry that logs in through it.
        app.spUtils.clearArray("addr_attestation");
        app.spUtils.putArray(List.of(server.address(LocalServer.Net.CERT, "本地认证")), "addr_attestation");
        sdk.entrySDKTxbjPage(hostScreen);
        // The main screen starts only after the logins answer, so the intent is polled for rather
        // than read at once.
        Intent main = SplashSteps.waitFor("main screen", started::getNextStartedActivity);
        assertEquals(QLMainActivity.class.getName(), main.getComponent().getClassName());
        // The certificate entry opens the main screen with a position extra of 2.
        assertEquals(2, main.getIntExtra("position", 0));
        // the cert login led on to the quote login
        assertTrue(NettyManager.getInstance().isConnected(2));
        // the host's other entry opens the main screen on its first tab
        sdk.entrySDKMainPage(hostScreen);
        Intent home = SplashSteps.waitFor("main screen", started::getNextStartedActivity);
        assertEquals(QLMainActivity.class.getName(), home.getComponent().getClassName());
        // A default of -1 means this passes only when the intent carries no position extra or
        // carries -1.
        assertEquals(-1, home.getIntExtra("position", -1));
        // the SDK flavour has no home of its own
        sdk.entrySdkHomePage(hostScreen);
        // Once the SDK is initialised, the same home entry starts nothing.
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void tradePaneIsHandedOut() {
        initSdk();
        Fragment[] pane = new Fragment[1];
        // The check right after the call expects the callback to have delivered the fragment
        // before getQLOptionsFragment returns.
        sdk.getQLOptionsFragment(QLOptionsSDK.FragmentPage.FRAGMENT_TRADE, fragment -> pane[0] = fragment);
        assertTrue(pane[0] instanceof TradeFragment);
    }
}
