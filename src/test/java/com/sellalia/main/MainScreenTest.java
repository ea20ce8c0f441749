/*
 * Drives QLMainActivity under Robolectric against a local server started for each test. The tests
 * cover the notice dialog raised from QlMobileApp.notificationMsg, the bottom tabs built from the
 * ini's [main] section, the home grid's option-trade item routed through the login gate, and its
 * wait for the privacy agreement in browse mode. They also cover the trade tab returning to the
 * first tab when it is left without a login, its options pane after a login, and the two-press
 * back exit. openMain builds and settles the activity and records the controller that tearDown
 * destroys.
 */
package com.sellalia.main;

import static com.sellalia.TradeSession.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.fragment.TradeOptionsFragment;
import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.localserver.LocalServer;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.SyFragmentNew;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * M1/M2/M4 and the login gate: the main screen's tabs from [main], the notice dialog, the home grid (behind the
 * agreement in browse mode), the trade tab behind the options login, and leaving by back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The singleton outlives each test: tearDown resets isBrowse, and notificationMsg is cleared
     * by the dialog's OK button.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    private LocalServer server;
    private ActivityController<QLMainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
    }

    @After
    public void tearDown() {
        app.isBrowse = false;
        // main stays null when a test fails before openMain, so the guard keeps tearDown from
        // adding an error of its own.
        if (main != null) {
            main.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    private QLMainActivity openMain() {
        main = Robolectric.buildActivity(QLMainActivity.class).setup();
        // Runs the posted main-thread work so that the dialog and the first page are in place
        // before any assertion.
        ShadowLooper.idleMainLooper();
        return main.get();
    }

    @Test
    public void tabsFollowTheMainIniAndATapSwitchesThePage() {
        // Set before the activity opens, so the notice dialog comes up as the screen is created.
        app.notificationMsg = "本地券商公告";
        QLMainActivity screen = openMain();
        // the broker's notice comes up first; OK clears it
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(TradeSession.shows(notice.getWindow().getDecorView(), "本地券商公告"));
        notice.getWindow().getDecorView().findViewById(R.id.btn_toast_ok).performClick();
        assertEquals("", app.notificationMsg);

        MIniFile ini = app.getMIniFile();
        RadioGroup tabs = screen.findViewById(R.id.rl_btm);
        // main/num gives the tab count, and the label of child i is field 1 of the comma-separated
        // entry menu(i+1).
        assertEquals(ini.ReadInt("main", "num", 0), tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            String title = STD.getValue(ini.ReadString("main", "menu" + (i + 1), ""), 1, ',');
            assertEquals(title, ((RadioButton) tabs.getChildAt(i)).getText().toString());
        }
        assertTrue(shownPage(screen.getSupportFragmentManager()) instanceof SyFragmentNew);

        // Tab 1 must set currentIndex to 1 and show ZxFragment once the looper has run the switch.
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.currentIndex);
        assertTrue(shownPage(screen.getSupportFragmentManager()) instanceof ZxFragment);
    }

    @Test
    public void homeGridOptionsTradeOpensTheGateAndTheGateTheOptionsLogin() {
        QLMainActivity screen = openMain();
        // The option-trade item must start the gate rather than the login, with from_which_page
        // 13.
        TradeSession.tapHomeItem(screen, "期权交易");
        Intent gate = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), gate.getComponent().getClassName());
        assertEquals(13, gate.getIntExtra("from_which_page", 0));

        // the gate hands over to the options login that exists, with the same extras
        Activity gateScreen = Robolectric.buildActivity(QLLoginForAllActivity.class, gate).setup().get();
        // The gate forwards to LoginForQQActivity and keeps from_which_page 13.
        Intent login = Shadows.shadowOf(gateScreen).getNextStartedActivity();
        assertEquals(LoginForQQActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(13, login.getIntExtra("from_which_page", 0));
    }

    @Test
    public void inBrowseModeTheHomeGridAsksForTheAgreementFirst() {
        app.isBrowse = true;
        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
        QLMainActivity screen = openMain();
        TradeSession.tapHomeItem(screen, "期权交易");
        // In browse mode with the agreement flag false, the tap starts nothing; agreePrivacy then
        // clears isBrowse and lets the held tap reach the gate.
        assertNull(Shadows.shadowOf(screen).getNextStartedActivity());

        SplashSteps.agreePrivacy();
        assertFalse(app.isBrowse);
        Intent gate = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), gate.getComponent().getClassName());
    }

    @Test
    public void tradeTabLoggedOutOpensTheLoginGateAndTheLoginShowsTheOptionsPaneUnderTheTradeTab() throws Exception {
        QLMainActivity screen = openMain();
        RadioGroup tabs = screen.findViewById(R.id.rl_btm);
        // left without logging in: back on the main screen the bar shows 首页 again, and 交易 opens the gate again
        tabs.getChildAt(3).performClick();
        assertEquals(QLLoginForAllActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // Stopping and restarting the activity models returning from the gate without a login,
        // after which the first tab must be checked again; this check expects each button's id to
        // equal its position.
        main.pause().stop().restart().resume();
        assertEquals(0, tabs.getCheckedRadioButtonId());
        tabs.getChildAt(3).performClick();
        Intent gate = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), gate.getComponent().getClassName());
        // currentIndex stays 0, because without a login the trade tab only opens the gate.
        assertEquals(0, screen.currentIndex);

        // the gate's options login opens the trade page on its options pane
        main.pause().stop();
        // Completes the options login from the gate's intent and returns the intent started next,
        // which must open TradeActivity.
        Intent next = TradeSession.loginOptionsThrough(gate);
        assertEquals(TradeActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<TradeActivity> tradePage = Robolectric.buildActivity(TradeActivity.class, next).setup();
        Fragment page = tradePage.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(shownPage(page.getChildFragmentManager()) instanceof TradeOptionsFragment);
        tradePage.pause().stop().destroy();

        // back on the main screen: 交易 is checked over the options pane, and tapping it keeps it
        main.restart().resume();
        // Two passes: the first checks the state after returning, the second checks that tapping
        // the already checked trade tab keeps it.
        for (int tap = 0; tap < 2; tap++) {
            ShadowLooper.idleMainLooper();
            assertEquals(3, tabs.getCheckedRadioButtonId());
            assertEquals(3, screen.currentIndex);
            TradeFragment trade = (TradeFragment) shownPage(screen.getSupportFragmentManager());
            assertTrue(shownPage(trade.getChildFragmentManager()) instanceof TradeOptionsFragment);
            tabs.getChildAt(3).performClick();
        }
    }

    @Test
    public void firstBackOnlyWarnsASecondWithinTwoSecondsExits() {
        QLMainActivity screen = openMain();
        // A SecurityManager whose checkExit throws turns System.exit into a SecurityException
        // instead of ending the JVM, and the empty checkPermission lets every other check pass.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            screen.onBackPressed();
            assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
            // The first press only shows the toast and leaves the activity running.
            assertTrue(!screen.isFinishing());
            try {
                screen.onBackPressed();
                // Reached only if the second press never called System.exit.
                throw new AssertionError("no exit");
            } catch (SecurityException exit) {
                assertEquals("exit 0", exit.getMessage());
            }
        } finally {
            // Restores the previous manager even when an assertion fails, so that later tests run
            // with the JVM's normal exit.
            System.setSecurityManager(before);
        }
        // The second press had already finished the activity when exit was called.
        assertTrue(screen.isFinishing());
    }
}
