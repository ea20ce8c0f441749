/*
 * Opens TradeActivity with trade_index 0 before each test, then inspects the pane shown inside the
 * fragment at fl_content. While logged out, tapping the options tab or the stock tab starts that
 * tab's login screen for a result, each with its own from_which_page extra. A result fed back
 * through receiveResult decides which pane the page shows. pane() reads whatever is shown at that
 * moment, so each read comes after the main looper has been idled.
 */
package com.sellalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.common.fragment.TradeOptionsFragment;
import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.fragment.TradeStockFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** M4: the trade page's options and stock panes, each behind its login; a login's result picks the pane. */
@RunWith(RobolectricTestRunner.class)
public class TradePanesTest {
    private LocalServer server;
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        trade = Robolectric.buildActivity(TradeActivity.class,
                new Intent().putExtra("trade_index", 0)).setup();
        ShadowLooper.idleMainLooper();
    }

    @After
    public void tearDown() {
        trade.pause().stop().destroy();
        TradeSession.stop(server);
    }

    private Fragment pane() {
        Fragment page = trade.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        return TradeSession.shownPage(page.getChildFragmentManager());
    }

    @Test
    public void eachTabLoggedOutAsksForItsOwnLogin() {
        TradeActivity screen = trade.get();
        // [HaveStock] isHave=0: stock is offered next to options
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_stock).getVisibility());
        screen.findViewById(R.id.tv_options).performClick();
        ShadowActivity.IntentForResult login = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginForQQActivity.class.getName(), login.intent.getComponent().getClassName());
        // The options login carries from_which_page 12 with request code 1, while the stock login
        // below carries 10.
        assertEquals(12, login.intent.getIntExtra("from_which_page", 0));
        assertEquals(1, login.requestCode);

        screen.findViewById(R.id.tv_stock).performClick();
        login = Shadows.shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(LoginForGPActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(10, login.intent.getIntExtra("from_which_page", 0));
    }

    @Test
    public void loginResults988And986PickTheStockAndTheOptionsPane() {
        // The order matters: each result is checked against the pane the previous result left,
        // starting from the options pane.
        assertTrue(pane() instanceof TradeOptionsFragment);
        answerTheLogin(988);
        assertTrue(pane() instanceof TradeStockFragment);
        answerTheLogin(986);
        assertTrue(pane() instanceof TradeOptionsFragment);
    }

    /** The options tab asks for the login; the login screen comes back with the result code. */
    private void answerTheLogin(int resultCode) {
        trade.get().findViewById(R.id.tv_options).performClick();
        Intent login = Shadows.shadowOf(trade.get()).getNextStartedActivityForResult().intent;
        // Feeds the result back with no data intent, then idles so that the pane swap has run
        // before pane() reads it.
        Shadows.shadowOf(trade.get()).receiveResult(login, resultCode, null);
        ShadowLooper.idleMainLooper();
    }
}
