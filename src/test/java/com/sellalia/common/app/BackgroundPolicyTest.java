/*
 * Drives Foreground and HomeReceiver through the lifecycle of a real AboutUsActivity. Each test
 * builds the screen and marks the app as away with a screen-off or home-key broadcast. It then
 * back-dates Foreground's last time instead of waiting, and pauses and resumes the screen so the
 * return is checked. The shared state is the QlMobileApp singleton (isTradeLogin, spUtils, mHqNet)
 * and Foreground.defaultInstance(). The setup and teardown reset these so that one test does not
 * leak into the next.
 */
package com.sellalia.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.hq.QuoteSession;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main.activity.AboutUsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The background policy (Foreground, HomeReceiver): after the set time away the trade logins end with a notice, after
 * 20 minutes away with none set the quote connections are made again; and the keep-alive service while away.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundPolicyTest {
    private Application context;
    private QlMobileApp app;
    /**
     * Set only by the quote test; tearDown stops it only when set.
     */
    private LocalServer server;
    private ActivityController<AboutUsActivity> screen;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        context = RuntimeEnvironment.getApplication();
        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", true);
        // No login time is set by default; the "none set" case of the quote test depends on this
        // blank value.
        app.spUtils.putString("SETTING_LOGIN_TIME", "");
    }

    @After
    public void tearDown() throws InterruptedException {
        // isTradeLogin lives on the app singleton, so it is reset here or the next test would
        // start logged in.
        app.isTradeLogin = false;
        if (server != null) {
            QuoteSession.stop(server);
        }
    }

    /** The screen went off the given minutes ago: HomeReceiver marks the app as away. */
    private void awayFor(Intent broadcast, int minutes) {
        context.sendBroadcast(broadcast);
        // The broadcast is only delivered once the main looper runs its queue.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Foreground.defaultInstance().appBackground);
        // Moves the last time back instead of sleeping; for example, 16 minutes subtracts 960000
        // ms.
        Foreground.defaultInstance().mLastTime -= minutes * 60 * 1000L;
    }

    @Test
    public void awayLongerThanTheSetTimeEndsTheTradeLoginWithANotice() {
        app.isTradeLogin = true;
        app.spUtils.putString("SETTING_LOGIN_TIME", context.getString(R.string.fifteen_minute_exit));
        screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // Sixteen minutes away is just past the fifteen-minute setting above.
        awayFor(new Intent(Intent.ACTION_SCREEN_OFF), 16);

        // Pausing and then resuming is the return to the foreground, where the time away is
        // checked.
        screen.pause().resume();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isTradeLogin);
        Dialog notice = ShadowDialog.getLatestDialog();
        // The notice text begins with the app's own name from resources.
        assertTrue(TradeSession.shows(notice.getWindow().getDecorView(),
                context.getString(R.string.ql_app_name) + "切换到后台的时间超过15分钟,自动断开连接,请重新登录."));
    }

    @Test
    public void awayOverTwentyMinutesWithNoSetTimeMakesTheQuoteConnectionsAgain() throws Exception {
        server = QuoteSession.startServer(new QuoteSession.MovingClock());
        // The old net object is kept so that a new OptHqNettyNet instance, not just a live
        // connection, shows the connections were made again.
        OptHqNettyNet before = (OptHqNettyNet) app.mHqNet;
        screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // The home-key route: a close-system-dialogs broadcast whose reason extra is "homekey".
        // Twenty-one minutes is just over the twenty-minute limit.
        awayFor(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"), 21);

        screen.pause().resume();
        // Polls until mHqNet has been replaced and the new one reports it is connected.
        TradeSession.await(() -> app.mHqNet != before && ((OptHqNettyNet) app.mHqNet).isConnected());
    }

    @Test
    public void leavingTheAppRunsTheKeepAliveServiceUntilTheReturn() {
        screen = Robolectric.buildActivity(AboutUsActivity.class).setup();
        // Pause and stop together are leaving the app, which starts the keep-alive service.
        screen.pause().stop();
        Intent started = Shadows.shadowOf(context).getNextStartedService();
        assertEquals(ForegroundService.class.getName(), started.getComponent().getClassName());

        // in the foreground, with a notification that brings back the screen left
        ForegroundService service = Robolectric.buildService(ForegroundService.class, started).create().startCommand(0, 1).get();
        Notification notification = Shadows.shadowOf(service).getLastForegroundNotification();
        Intent back = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(AboutUsActivity.class.getName(), back.getComponent().getClassName());

        // Returning to the same screen stops the service again.
        screen.restart().resume();
        Intent stopped = Shadows.shadowOf(context).getNextStoppedService();
        assertEquals(ForegroundService.class.getName(), stopped.getComponent().getClassName());
    }
}
