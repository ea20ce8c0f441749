package com.brisavex.common.login;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;

import com.sellalia.TestApplication;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.TokenLoginHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 6: an app that embeds the options part hands the SDK a token; the SDK logs in ([146,0], an empty
 * [146,1] the server refuses, a token from the host's listener traded at [108,151], then [146,1]).
 */
@RunWith(RobolectricTestRunner.class)
public class TokenLoginTest {
    private final QlMobileApp app = QlMobileApp.getInstance();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // the host's listener fetches a new token from its back end, which asks the broker's server
        QLOptionsSDK.getInstance().initSdkData(RuntimeEnvironment.getApplication(), 0, 220,
                (context, force, callBack) -> callBack.tokenCallBack(TokenLoginHandlers.issue(server, "880001")),
                TestApplication.ABOUT_VERSION, TestApplication.VERSION);
        server = TradeSession.startServer();
    }

    @After
    public void tearDown() {
        TradeSession.stop(server);
    }

    @Test
    public void setTokenLogsTheTokensAccountIn() throws Exception {
        QLOptionsSDK.getInstance().setToken(TokenLoginHandlers.issue(server, "880001"));
        await(() -> app.isTradeLogin);
        assertEquals("880001", app.qqAccountInfo.mBasicInfo.ZJZH);
        assertEquals("880001", app.spUtils.getString("account_qq"));
    }
}
