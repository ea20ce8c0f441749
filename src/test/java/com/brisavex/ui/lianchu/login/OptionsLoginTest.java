/*
 * Checks the options login against a local server that TradeSession starts before each test and
 * stops after it. One test goes from the dispatcher to the broker's login screen and logs in after
 * a refused password; the other taps login with an empty account.
 */
package com.brisavex.ui.lianchu.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.brisavex.common.activity.LoginForQQActivity;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.localserver.LocalServer;
import com.sellalia.options.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * J1: the options login dispatcher opens broker 220's login, which connects ([146,0]) and logs in
 * ([146,1]) against the local server's options account.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsLoginTest {
    /**
     * TradeSession.stop logs out, closes links 2 to 5 and stops this server.
     */
    private LocalServer server;
    private QlMobileApp app;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        app = QlMobileApp.getInstance();
    }

    @After
    public void tearDown() {
        TradeSession.stop(server);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorThenLoginSavesTheAccountAndReturnsOk() throws Exception {
        // Cleared first, so the check that the refused attempt left the app logged out is
        // meaningful.
        app.isTradeLogin = false;
        // from_which_page 9 is the same value TradeSession.loginOptions passes.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoginForQQActivity.class)
                .putExtra("from_which_page", 9);
        Activity dispatcher = Robolectric.buildActivity(LoginForQQActivity.class, start).setup().get();
        // The dispatcher shows no login itself; the intent it starts must name
        // LianChuLoginForQQActivity.
        Intent next = Shadows.shadowOf(dispatcher).getNextStartedActivity();
        assertEquals(LianChuLoginForQQActivity.class.getName(), next.getComponent().getClassName());

        LianChuLoginForQQActivity screen = Robolectric.buildActivity(LianChuLoginForQQActivity.class, next).setup().get();
        // Tries 000000 and expects the server's error dialog, then logs in with 123456;
        // app.isTradeLogin is checked false before and true after.
        TradeSession.loginAfterWrongPassword(screen, "880001", () -> app.isTradeLogin);
        // On success the screen returns RESULT_OK and the account is stored both in the session's
        // basic info and in preferences under account_qq.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertEquals("880001", app.qqAccountInfo.mBasicInfo.ZJZH);
        assertEquals("880001", app.spUtils.getString("account_qq"));
    }

    @Test
    public void emptyAccountIsRefusedOnTheScreen() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LianChuLoginForQQActivity.class);
        // Opened directly, with no dispatcher in front of it.
        LianChuLoginForQQActivity screen = Robolectric.buildActivity(LianChuLoginForQQActivity.class, start).setup().get();
        ((EditText) screen.findViewById(R.id.et_user)).setText("");
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("123456");
        screen.findViewById(R.id.btn_login_trade).performClick();
        // The refusal is a toast, and the screen must stay open.
        assertEquals("输入账户不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
