package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.RadioButton;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResetFontSizeEvent;
import com.sellalia.common.base.ScreenSetup;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Font size (M11): the bigger choice is saved on leaving, and open screens restart at the new scale. */
@RunWith(RobolectricTestRunner.class)
public class FontSizeTest {

    private QlMobileApp app;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(ResetFontSizeEvent.class);
        // the preferences outlive the test
        app.spUtils.removeNew("font_size_type");
        app.spUtils.removeNew("fontScale");
    }

    @Test
    public void biggerChoiceIsSavedAndAppliedToOpenScreens() {
        DefaultLoginTimeActivity behind = Robolectric.buildActivity(DefaultLoginTimeActivity.class).setup().get();
        SetFontSizeActivity font = Robolectric.buildActivity(SetFontSizeActivity.class).setup().get();
        // the standard size is checked at start; that initial check is not taken as a choice
        assertTrue(((RadioButton) font.findViewById(R.id.rbtn_1)).isChecked());
        font.findViewById(R.id.rbtn_2).performClick();
        font.findViewById(R.id.tv_back).performClick();

        assertTrue(font.isFinishing());
        assertEquals("2", app.spUtils.getString("font_size_type"));
        assertEquals(1.2f, app.spUtils.getFloat("fontScale", 1.0f), 0.001f);
        // the screen behind restarts itself, and the new one reads the saved scale
        assertTrue(behind.isFinishing());
        Intent restart = Shadows.shadowOf(behind).getNextStartedActivity();
        DefaultLoginTimeActivity again = Robolectric.buildActivity(DefaultLoginTimeActivity.class, restart).setup().get();
        assertEquals(1.2f, again.getResources().getConfiguration().fontScale, 0.001f);

        // on reopening, the saved choice is checked
        SetFontSizeActivity reopened = Robolectric.buildActivity(SetFontSizeActivity.class).setup().get();
        assertTrue(((RadioButton) reopened.findViewById(R.id.rbtn_2)).isChecked());
    }
}
