/*
 * Checks that the options trade login presenter, pointed at a local server through the saved trade
 * address list and given an account and password on the app object, reports the server's refusal
 * of a wrong password to its view and leaves the app logged out. The view callbacks write into a
 * one-slot array that the test polls with SplashSteps.waitFor. tearDown unregisters and releases
 * the presenter before closing connection 4 and stopping the server.
 */
package com.sellalia.newlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.localserver.LocalServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The options trade login of the SDK entry: handshake [146,0], then login [146,1] with the host's account. */
@RunWith(RobolectricTestRunner.class)
public class QQTradeLoginPresenterTest {

    /**
     * The app object comes from getInstance, so the address list and credentials written to it
     * below reach the presenter without being passed in.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    private LocalServer server;
    private QQTradeLoginPresenter presenter;

    @After
    public void tearDown() {
        // presenter is still null if the test failed before constructing it, so the guard keeps
        // tearDown from throwing there.
        if (presenter != null) {
            presenter.unregisterEventBus();
            presenter.release();
        }
        NettyManager.getInstance().closeConnect(4);
        server.stop();
    }

    @Test
    public void serverRefusesAWrongTradePassword() throws Exception {
        server = new LocalServer().start(0, 0, 0, 0, 0);
        // Clearing first leaves the local server's address as the only entry the presenter can
        // pick.
        app.spUtils.clearArray("addr_trade_qq");
        app.spUtils.putArray(Collections.singletonList(server.address(LocalServer.Net.OPTIONS, "本地期权")), "addr_trade_qq");
        app.hrUser = "880001";
        app.hrPwd = "654321";
        // A one-element array lets the anonymous view write a result that the waitFor lambda
        // reads, since both may only capture effectively final locals.
        String[] result = new String[1];
        // as QLOptionsSDK.initQQtradeLoginForHuarong joins it
        presenter = new QQTradeLoginPresenter(new QQTradeLoginView() {
            @Override
            public void qqLoginSuccess() {
                result[0] = "logged in";
            }

            @Override
            public void qqLoginFail(String message) {
                result[0] = message;
            }

            @Override
            public void handlerMsg(Message msg) {
            }
        }, null, RuntimeEnvironment.getApplication());
        presenter.init();
        presenter.initTradeNet();

        // waitFor polls until the slot is non-null, so either callback ends the wait: the success
        // text or the server's failure message.
        assertEquals("交易密码错误", SplashSteps.waitFor("login answer", () -> result[0]));
        // A refused login must leave the trade-login flag false.
        assertFalse(app.isTradeLogin);
    }
}
