/*
 * Runs BaseActivity's shared behaviour through DefaultLoginTimeActivity, a plain settings screen,
 * and through HybjActivity for the tap guard. Error replies are posted to the screen's mainHandler
 * as messages with what 102: a sub code in arg1, a main code in arg2 and the server text in obj.
 * Whether a reply shows a dialog is read from the static BaseActivity.dialogUtils. Setup clears
 * it, so null means nothing was shown in this test.
 */
package com.sellalia.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;
import android.os.Process;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.HybjFilterActivity;
import com.sellalia.main.activity.DefaultLoginTimeActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** A settings screen on BaseActivity: its start, the shared error-reply handling and the double-tap guard. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() {
        ScreenSetup.initApp();
        // Robolectric records killed pids across the run; clearing them makes the wasKilled check
        // below reflect only this start.
        ShadowProcess.clearKilledProcesses();
        // dialogUtils is static, so a dialog left by an earlier test would otherwise satisfy or
        // break the asserts here.
        BaseActivity.dialogUtils = null;
    }

    @Test
    public void settingsScreenStartsOnTheInitialisedApp() {
        DefaultLoginTimeActivity screen = Robolectric.buildActivity(DefaultLoginTimeActivity.class).setup().get();
        // BaseActivity kills the process of an app whose init never ran
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(screen.isResumed);
        assertEquals("登录时间设置", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // the three login-time choices, the thirty-minute default that init saved checked
        RadioGroup choices = screen.findViewById(R.id.rg_choice);
        assertEquals(3, choices.getChildCount());
        assertEquals(2, choices.getCheckedRadioButtonId());
    }

    @Test
    public void errorReplyClosesProgressAndShowsTheServerText() {
        DefaultLoginTimeActivity screen = Robolectric.buildActivity(DefaultLoginTimeActivity.class).setup().get();
        // A progress dialog is opened first, so the test can see the error reply close it.
        screen.showProgress("查询中");
        screen.mainHandler.sendMessage(error(2, 146, "可用资金不足"));
        // Runs the posted message on the main looper; until then the handler has done nothing.
        ShadowLooper.idleMainLooper();
        assertNull(screen.progressDialog);
        assertTrue(BaseActivity.dialogUtils.isShowing());
        assertEquals("可用资金不足", ((TextView) BaseActivity.dialogUtils.findViewById(R.id.tv_toast_title)).getText().toString());
    }

    @Test
    public void emptyResultsSilentCodesAndSuppressedScreensShowNoDialog() {
        DefaultLoginTimeActivity screen = Robolectric.buildActivity(DefaultLoginTimeActivity.class).setup().get();
        // Three replies that must all stay silent: a no-results text, a different sub code, and a
        // different pair of codes.
        screen.mainHandler.sendMessage(error(2, 146, "没有查询结果"));
        screen.mainHandler.sendMessage(error(112, 146, "可用资金不足"));
        screen.mainHandler.sendMessage(error(16, 59, "可用资金不足"));
        ShadowLooper.idleMainLooper();
        assertNull(BaseActivity.dialogUtils);

        // The same reply that shows a dialog in the previous test is dropped once suppressDialog
        // is set.
        screen.suppressDialog = true;
        screen.mainHandler.sendMessage(error(2, 146, "可用资金不足"));
        ShadowLooper.idleMainLooper();
        assertNull(BaseActivity.dialogUtils);
    }

    @Test
    public void secondTapWithinHalfASecondIsDropped() {
        HybjActivity screen = Robolectric.buildActivity(HybjActivity.class).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        View filter = screen.findViewById(R.id.iv_sx);
        // Moves the looper clock a second on before the first tap, so that tap falls outside the
        // half-second window and is accepted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        filter.performClick();
        // The second tap happens at the same clock time as the first, so it starts nothing.
        filter.performClick();
        assertEquals(HybjFilterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertNull(shadow.getNextStartedActivity());

        // 600 ms is past the 500 ms window, so this tap opens the filter screen again.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        filter.performClick();
        assertNotNull(shadow.getNextStartedActivity());
    }

    /**
     * Builds the error reply as the handler reads it, with the codes in arg1 and arg2 and the text
     * in obj.
     */
    private static Message error(int subCode, int mainCode, String text) {
        Message msg = new Message();
        msg.what = 102;
        msg.arg1 = subCode;
        msg.arg2 = mainCode;
        msg.obj = text;
        return msg;
    }
}
