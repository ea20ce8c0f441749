/*
 * Logs in through the options login screen with an account and password, then follows the activity
 * that screen starts. It builds the trade screen from that same intent and checks the options home
 * against the funds the local server computes for the account. The server starts before each test,
 * and the trade screen is destroyed before the server stops. The masking check compares the
 * checkbox drawable's colour and the fund rows and account text before and after one click.
 */
package com.brisavex.common.fragment;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.CompoundButtonCompat;

import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.sellalia.TradeSession;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * J2: after the options login (from the trade page, from_which_page 13) the trade screen's options
 * home shows the account and the funds the local server computes.
 */
@RunWith(RobolectricTestRunner.class)
public class TradeOptionsHomeTest {
    private LocalServer server;
    /**
     * Stays null until the login has led to the trade screen, so tearDown skips it and still stops
     * the server when a test fails earlier.
     */
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        // a fixed trading minute, so the server's prices don't move between reply and check
        server = TradeSession.startServer();
    }

    @After
    public void tearDown() {
        // the options home polls until paused
        if (trade != null) {
            trade.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void loginOpensTheOptionsHomeWithTheServersFundsAndTogglesMasking() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LianChuLoginForQQActivity.class)
                .putExtra("from_which_page", 13);
        LianChuLoginForQQActivity login = Robolectric.buildActivity(LianChuLoginForQQActivity.class, start).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("880001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_trade).performClick();
        // The login screen finishing is taken as the sign that it has started its next activity,
        // so the intent is read only after that.
        await(login::isFinishing);
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());

        // Building the trade screen from the login's own intent passes on whatever extras the
        // login put on it.
        trade = Robolectric.buildActivity(TradeActivity.class, next).setup();
        TradeActivity screen = trade.get();
        // Waits until the screen shows this options account's funds from the server, so the label
        // and masking checks read a loaded screen.
        TradeSession.awaitTotalAssets(screen, server, Net.OPTIONS, "880001");
        assertEquals("总资产", ((TextView) screen.findViewById(R.id.tv_label)).getText().toString());
        // broker 220 starts masked: the "****" row shows, the account number is masked
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_zjxq_1).getVisibility());
        assertEquals("****", ((TextView) screen.findViewById(R.id.tv_zzc_1)).getText().toString());
        assertEquals("账号:****0001", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());

        CheckBox hide = screen.findViewById(R.id.checkbox_pwd);
        // The colour is read before the click, so the check holds whichever colour the skin gives
        // a ticked box.
        int ticked = boxColour(hide);
        hide.performClick();
        // the box shows that it is no longer ticked
        assertNotEquals(ticked, boxColour(hide));
        // After one click the two fund rows swap: the real row shows, the masked row is gone, and
        // the account number appears in full.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_zjxq).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_zjxq_1).getVisibility());
        assertEquals("账号:880001", ((TextView) screen.findViewById(R.id.tv_account)).getText().toString());
    }

    /**
     * Reads the colour of the checkbox's current button drawable. The cast holds only while that
     * drawable is a GradientDrawable, and getDefaultColor takes the colour list's colour outside
     * any state.
     */
    private static int boxColour(CheckBox box) {
        return ((GradientDrawable) CompoundButtonCompat.getButtonDrawable(box).getCurrent()).getColor().getDefaultColor();
    }
}
