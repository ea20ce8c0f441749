package com.sellalia.common.basenew;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sellalia.R;

import java.util.function.Supplier;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What a user and the network do on the launcher: tick and agree the privacy dialog, and let replies arrive. */
public final class SplashSteps {

    private SplashSteps() {
    }

    /** Ticks every protocol of the privacy dialog the splash shows and presses agree. */
    public static void agreePrivacy() {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("privacy dialog shown", dialog != null && dialog.isShowing());
        ListView protocols = dialog.findViewById(R.id.list_tip);
        for (int i = 0; i < protocols.getChildCount(); i++) {
            ((CheckBox) protocols.getChildAt(i).findViewById(R.id.item_check)).setChecked(true);
        }
        assertTrue(dialog.findViewById(R.id.btn_confirm).performClick());
    }

    /** Runs the main looper while replies come in (real time, the looper's clock stands) until a value shows. */
    public static <T> T waitFor(String what, Supplier<T> value) throws InterruptedException {
        T result = null;
        for (int i = 0; i < 200 && result == null; i++) {
            ShadowLooper.idleMainLooper();
            result = value.get();
            if (result == null) {
                Thread.sleep(50);
            }
        }
        assertNotNull(what, result);
        return result;
    }

    /** The next screen the splash started, once it has started one. */
    public static Intent nextScreen(SplashActivity splash) throws InterruptedException {
        return waitFor("next screen", () -> Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
