package com.brisavex.common.login;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.sellalia.TestApplication;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Account;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.TokenLoginHandlers;
import com.sellalia.utils.AccountTool;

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
        // two accounts saved by earlier logins on the login screen
        Gson gson = new Gson();
        for (int slot = 1; slot <= 2; slot++) {
            Account saved = new Account();
            saved.accName = "88000" + (slot + 1);
            AccountTool.saveUser(saved, gson, app.spUtils, "QQ_Account" + slot);
        }
        app.spUtils.putInt("QQACCOUNTVELUE", 2);

        QLOptionsSDK.getInstance().setToken(TokenLoginHandlers.issue(server, "880001"));
        await(() -> app.isTradeLogin);
        assertEquals("880001", app.qqAccountInfo.mBasicInfo.ZJZH);
        assertEquals("880001", app.spUtils.getString("account_qq"));
        // the token's account is saved after them, and they stay
        assertEquals("880002", AccountTool.getUser(gson, app.spUtils, "QQ_Account1").accName);
        assertEquals("880003", AccountTool.getUser(gson, app.spUtils, "QQ_Account2").accName);
        assertEquals("880001", AccountTool.getUser(gson, app.spUtils, "QQ_Account3").accName);
        assertEquals(3, app.spUtils.getInt("QQACCOUNTVELUE"));
    }
}
