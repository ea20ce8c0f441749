package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The settings tab's skin change with the black.skin asset (M12) and its environment switch (M7). */
@RunWith(RobolectricTestRunner.class)
public class SkinAndEnvironmentTest {

    private QlMobileApp app;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
    }

    @After
    public void tearDown() {
        SkinManager.getInstance().restoreDefaultTheme();
        app.spUtils.removeNew("skin_style");
        app.spUtils.putIntNew("environment_name", 0);
        app.environmentName = 0;
        QLOptionsSDK.getInstance().unInitHq1();
    }

    @Test
    public void blackSkinRecoloursTheScreenAndTheDefaultComesBack() {
        SettingsTab settings = SettingsTab.open();
        Intent open = settings.tap("风格切换");
        SkinChangActivity skins = Robolectric.buildActivity(SkinChangActivity.class, open).setup().get();
        View black = (View) skins.findViewById(R.id.iv_selected2).getParent();
        TextView label = (TextView) ((ViewGroup) black).getChildAt(0);
        assertEquals(0xFF333333, label.getCurrentTextColor());

        // the layout's onClick SelectStyle2 copies the asset out and loads it
        black.performClick();
        assertFalse(SkinManager.getInstance().isDefaultSkin());
        assertEquals(0xFFE6E6E6, label.getCurrentTextColor());
        // the light text stands on the skin's dark page, on the skin page and on the settings list
        View page = ((ViewGroup) skins.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF161A1F, background(page));
        assertEquals(0xFF161A1F, background((View) settings.rows.getParent()));
        assertEquals(View.VISIBLE, skins.findViewById(R.id.iv_selected2).getVisibility());
        assertFalse(app.spUtils.getBoolean("skin_style", true));

        ((View) skins.findViewById(R.id.iv_selected).getParent()).performClick();
        assertEquals(0xFF333333, label.getCurrentTextColor());
        assertEquals(View.INVISIBLE, skins.findViewById(R.id.iv_selected2).getVisibility());
        assertEquals(0xFFFFFFFF, background(page));
    }

    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void environmentSwitchSavesTheOtherEnvironment() {
        SettingsTab tab = SettingsTab.open();
        tab.tap("切换至模拟环境");
        Dialog confirm = SettingsTab.dialogWith(R.id.btn_toast_ok);
        assertEquals("确认切换至模拟环境?", ((TextView) confirm.findViewById(R.id.tv_toast_message)).getText().toString());
        confirm.findViewById(R.id.btn_toast_ok).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, app.spUtils.getInt("environment_name", 0));
        // switched in place (broker 220): the row now offers the way back
        assertEquals(null, tab.row("切换至模拟环境"));
        tab.tap("切换至正式环境");
        SettingsTab.dialogWith(R.id.btn_toast_ok).findViewById(R.id.btn_toast_ok).performClick();
        assertEquals(0, app.spUtils.getInt("environment_name", 0));
    }

    @Test
    public void cancelLeavesTheEnvironment() {
        SettingsTab.open().tap("切换至模拟环境");
        SettingsTab.dialogWith(R.id.btn_toast_no).findViewById(R.id.btn_toast_no).performClick();
        assertEquals(0, app.spUtils.getInt("environment_name", 0));
    }
}
