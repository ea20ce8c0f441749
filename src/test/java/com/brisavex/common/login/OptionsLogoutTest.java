/*
 * Logs in to options, opens the main screen, switches to its fourth bottom tab, and finds the
 * options home as the page shown inside the trade fragment's child manager. The logout button
 * there must clear the app's trade-login flag and put the main screen back at index 0. A second
 * click on the same tab must then start the login activity and leave the index unchanged. The main
 * looper is idled after each click so posted tab changes and fragment transactions have run before
 * the checks.
 */
package com.brisavex.common.login;

import static com.sellalia.TradeSession.shownPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.brisavex.common.fragment.TradeOptionsFragment;
import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.localserver.LocalServer;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.fragment.TradeFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** J2 logout: the options home's logout returns the main screen to its home tab; the trade tab then asks for the login. */
@RunWith(RobolectricTestRunner.class)
public class OptionsLogoutTest {
    /**
     * The app singleton is read after the logout to see whether its trade-login flag was cleared.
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
        if (main != null) {
            main.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void logoutReturnsToTheHomeTabAndTheTradeTabAsksForTheLoginAgain() throws Exception {
        TradeSession.loginOptions();
        main = Robolectric.buildActivity(QLMainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        QLMainActivity screen = main.get();
        RadioGroup tabs = screen.findViewById(R.id.rl_btm);
        tabs.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(3, screen.currentIndex);
        // shownPage is applied twice: first to the main screen's manager to get the trade
        // fragment, then to that fragment's child manager.
        Fragment options = shownPage(((TradeFragment) shownPage(screen.getSupportFragmentManager())).getChildFragmentManager());
        assertTrue(options instanceof TradeOptionsFragment);

        options.getView().findViewById(R.id.btn_unLogin).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(app.isTradeLogin);
        assertEquals(0, screen.currentIndex);

        tabs.getChildAt(3).performClick();
        // No idle runs before this read, so the login screen must already have been started by the
        // click itself. The index still being 0 shows the tab did not switch.
        Intent login = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0, screen.currentIndex);
    }
}
