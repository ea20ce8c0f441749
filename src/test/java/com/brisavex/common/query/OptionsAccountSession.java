package com.brisavex.common.query;

import com.sellalia.TradeSession;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;

import org.junit.After;
import org.junit.Before;

/** The start the options query tests share: the local server and the login to the options account 880001. */
abstract class OptionsAccountSession {
    LocalServer server;
    Accounts.Account account;

    @Before
    public void loginOptions() throws Exception {
        server = TradeSession.startServer();
        TradeSession.loginOptions();
        account = server.accounts.find(Net.OPTIONS, "880001");
    }

    @After
    public void stopServer() {
        TradeSession.stop(server);
    }
}
