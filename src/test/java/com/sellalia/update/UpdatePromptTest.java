/*
 * Checks the update offer that a quote login reply naming a new version triggers when the app
 * starts. `setUp` resets app-wide state and points the single attestation address at the local
 * server, whose `updateText` and `updateUrl` shape the reply. `startAndAwaitTheOffer` starts the
 * splash, agrees to privacy and waits for the showing `CustomDialog`. The tests then confirm,
 * inspect or cancel that dialog and check which activity the splash starts next, if any.
 * `tearDown` destroys the splash, shuts down the quote SDK and stops the server.
 */
package com.sellalia.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.bean.SwitchUtil;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.update.activity.UpdateApkActivity;
import com.sellalia.update.view.dialog.CustomDialog;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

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

/** Job 4: a quote login reply that names a new version offers it at the start. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {
    /**
     * The server reports this download address, and the confirm test expects it unchanged in the
     * download intent's extra.
     */
    private static final String APK = "http://127.0.0.1/qlmobile.apk";

    /**
     * The application singleton is shared by all tests, which is why `setUp` resets its flags.
     */
    private final QlMobileApp app = QlMobileApp.getInstance();
    private LocalServer server;
    private ActivityController<SplashActivity> splash;

    @Before
    public void setUp() throws Exception {
        // Clearing the privacy flag makes the splash ask again, which `SplashSteps.agreePrivacy`
        // then answers.
        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
        // the app object outlives a test here: a new process starts with no update in progress
        app.isUpdate = false;
        SwitchUtil.clearAddressAboutData();
        server = new LocalServer(TradeSession.TRADING_MINUTE).start(0, 0, 0, 0, 0);
        server.updateUrl = APK;
        app.spUtils.clearArray("addr_attestation");
        // The attestation list is replaced with the local server's certificate address only.
        app.spUtils.putArray(Collections.singletonList(server.address(LocalServer.Net.CERT, "本地认证")), "addr_attestation");
    }

    @After
    public void tearDown() {
        // `splash` is still null when a test fails before building it.
        if (splash != null) {
            splash.destroy();
        }
        QLOptionsSDK.getInstance().unInitHq1();
        server.stop();
    }

    private CustomDialog startAndAwaitTheOffer() throws InterruptedException {
        splash = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashSteps.agreePrivacy();
        // The wait returns the latest dialog only once it is a showing `CustomDialog`.
        CustomDialog offer = SplashSteps.waitFor("update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing() ? (CustomDialog) ShadowDialog.getLatestDialog() : null);
        // a slow first start may have passed the splash's own timeout to the main screen already
        Shadows.shadowOf(splash.get()).clearNextStartedActivities();
        return offer;
    }

    @Test
    public void confirmingTheOfferedVersionOpensItsDownload() throws Exception {
        server.updateText = "发现新版本V3.6.0";
        CustomDialog offer = startAndAwaitTheOffer();
        assertEquals(server.updateText, text(offer, R.id.message));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.negativeButton).getVisibility());

        // Confirming the offer must start the download screen with the offered URL and a
        // non-forced flag.
        offer.findViewById(R.id.positiveButton).performClick();
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(UpdateApkActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(APK, next.getStringExtra("download_apk_url"));
        // The default passed here is true, so the assertion only holds if the intent carries
        // false.
        assertFalse(next.getBooleanExtra("isForceUpdata", true));
    }

    @Test
    public void aForcedUpdateOffersNoCancel() throws Exception {
        // The text carries the 强制更新: prefix, which makes the offer forced.
        server.updateText = "强制更新:发现新版本V3.6.0";
        Dialog forced = startAndAwaitTheOffer();
        assertEquals(View.GONE, forced.findViewById(R.id.negativeButton).getVisibility());
    }

    @Test
    public void theOfferHoldsTheSplashUntilItsCancelGoesOn() throws Exception {
        server.updateText = "发现新版本V3.6.0";
        CustomDialog offer = startAndAwaitTheOffer();
        // the splash's 5 s wait does not move on while an update is offered
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertNull(Shadows.shadowOf(splash.get()).getNextStartedActivity());

        offer.findViewById(R.id.negativeButton).performClick();
        // Cancelling closes the dialog, clears `isUpdate` and lets the splash go on to the main
        // screen.
        assertFalse(offer.isShowing());
        assertFalse(app.isUpdate);
        assertEquals(QLMainActivity.class.getName(), SplashSteps.nextScreen(splash.get()).getComponent().getClassName());
    }

    private static String text(Dialog dialog, int id) {
        return ((android.widget.TextView) dialog.findViewById(id)).getText().toString();
    }
}
