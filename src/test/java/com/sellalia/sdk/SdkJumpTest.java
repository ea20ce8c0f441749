package com.sellalia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.sellalia.TestApplication;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QLOptionsSDK.JumpPage;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.activity.QQBDActivity;
import com.sellalia.hq.activity.ZxActivity;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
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
    private final Application host = RuntimeEnvironment.getApplication();
    private final QLOptionsSDK sdk = QLOptionsSDK.getInstance();
    private final List<String> failures = new ArrayList<>();
    private LocalServer server;

    /** As a host starts the SDK, with its token source. */
    private void initSdk() {
        sdk.initSdkData(host, 0, 75, (context, force, callBack) -> callBack.tokenCallBack("host-token"),
                TestApplication.ABOUT_VERSION, TestApplication.VERSION);
    }

    @After
    public void tearDown() {
        if (server != null) {
            TradeSession.stop(server);
        }
    }

    @Test
    public void eachPageOpensItsScreen() throws Exception {
        // quotes up and the options account logged in, so trade pages open without a token login
        server = TradeSession.startServer();
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
        TradeSession.loginOptions();
        initSdk();
        Map<JumpPage, String> screens = new LinkedHashMap<>();
        screens.put(JumpPage.PAGE_OPTIONAL, ZxActivity.class.getName());
        screens.put(JumpPage.PAGE_QQHQ, QQBDActivity.class.getName());
        screens.put(JumpPage.PAGE_SEARCH, OptionsQueryActivity.class.getName());
        screens.put(JumpPage.PAGE_ORDER, (QlMobileApp.getInstance().mConfigInfo.isUseOrderActivity()
                ? OrderActivity.class : SubMainActivity.class).getName());
        screens.put(JumpPage.PAGE_YYZZ, QQTransferActivity.class.getName());
        FragmentActivity hostScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ShadowApplication started = Shadows.shadowOf(host);
        started.clearNextStartedActivities();
        for (Map.Entry<JumpPage, String> page : screens.entrySet()) {
            sdk.jumpToPage(hostScreen, page.getKey(), failures::add);
            Intent intent = started.getNextStartedActivity();
            assertEquals(page.getKey().name(), page.getValue(), intent.getComponent().getClassName());
        }
        assertTrue(failures.isEmpty());

        // the home page is not a jump target: the host hears so and nothing opens
        sdk.jumpToPage(hostScreen, JumpPage.PAGE_HOMEPAGE, failures::add);
        assertEquals(List.of("不支持的跳转方式"), failures);
        assertNull(started.getNextStartedActivity());
    }

    @Test
    public void tradePaneIsHandedOut() {
        initSdk();
        Fragment[] pane = new Fragment[1];
        sdk.getQLOptionsFragment(QLOptionsSDK.FragmentPage.FRAGMENT_TRADE, fragment -> pane[0] = fragment);
        assertTrue(pane[0] instanceof TradeFragment);
    }
}
