/*
 * Checks the two choice rows of the order-settings screen. In pick, each row tap starts a chooser
 * for result, the test checks one radio button in it, and the chooser's result code and intent are
 * handed back to the settings screen with receiveResult. The two activities are built separately,
 * so the result is passed back by hand. setUp records the stored login-time value and tearDown
 * writes it back, because the test overwrites it.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brisavex.common.activity.EntrustSetActivity;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Default order settings: each choice screen saves its pick and the settings row shows it on return. */
@RunWith(RobolectricTestRunner.class)
public class EntrustSettingsTest {

    private QlMobileApp app;
    /**
     * The SETTING_LOGIN_TIME value from before the test, put back in tearDown.
     */
    private String loginTime;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
        loginTime = app.spUtils.getString("SETTING_LOGIN_TIME");
    }

    @After
    public void tearDown() {
        // the preferences outlive the test
        app.spUtils.removeNew("dp_name");
        app.spUtils.putString("SETTING_LOGIN_TIME", loginTime);
    }

    @Test
    public void defaultPriceAndLoginTimeChoicesAreSavedAndShown() {
        EntrustSetActivity settings = Robolectric.buildActivity(EntrustSetActivity.class).setup().get();
        TextView price = settings.findViewById(R.id.tv_dPrice);
        // With no dp_name stored, the row shows its default choice; tearDown removes dp_name, so
        // the next run starts the same way.
        assertEquals("对手价", price.getText().toString());

        // RadioGroup.check takes a view id, so choice 1 must be the id of a radio button in the
        // chooser layout.
        pick(settings, R.id.rl_defaultPrice, DefalutPriceActivity.class, 1);
        assertEquals("挂单价", price.getText().toString());
        assertEquals("挂单价", app.spUtils.getString("dp_name"));

        pick(settings, R.id.rl_setting_login_time, DefaultLoginTimeActivity.class, 1);
        // Compared with the string resource rather than a literal, so the check follows any change
        // to that text.
        String fifteen = settings.getString(R.string.fifteen_minute_exit);
        assertEquals(fifteen, ((TextView) settings.findViewById(R.id.tv_setting_time)).getText().toString());
        // the background watcher reads the logout delay from this key
        assertEquals(fifteen, app.spUtils.getString("SETTING_LOGIN_TIME"));
    }

    /**
     * Taps the row, checks which chooser it started, builds that chooser from the started intent,
     * checks the choice, then runs the settings screen's result handling with the chooser's code
     * and intent.
     */
    private static void pick(EntrustSetActivity settings, int row, Class<? extends Activity> screen, int choice) {
        settings.findViewById(row).performClick();
        ShadowActivity.IntentForResult started = Shadows.shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(screen, started.intent).setup().get();
        ((RadioGroup) chooser.findViewById(R.id.rg_choice)).check(choice);
        ShadowActivity shadow = Shadows.shadowOf(chooser);
        // The chooser is never finished here, so its result has to be set as soon as the choice is
        // checked for this to work.
        Shadows.shadowOf(settings).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
    }
}
