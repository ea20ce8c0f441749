/*
 * Builds the skin-change screen and takes the label beside its selection marker. It then checks
 * that the label's text colour follows a skin load and then a switch back to the default style,
 * with no recreate in between.
 */
package cn.seldato.skin.manager;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.main.activity.SkinChangActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A skin switch reaching a resumed BaseActivity screen. skin/black.skin is a skin package (aapt2 link of a manifest
 * of package com.sellalia.skin.black and one colour, ql_text_main #FFFFFF).
 */
@RunWith(RobolectricTestRunner.class)
public class SkinSwitchTest {

    @Test
    public void loadedSkinAndTheDefaultReachTheAttachedScreen() throws Exception {
        // The app and the skin manager are set up before the activity is built.
        ScreenSetup.initApp();
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        SkinChangActivity screen = Robolectric.buildActivity(SkinChangActivity.class).setup().get();
        // Child 0 of the marker's parent is taken as the default style's label.
        TextView defaultStyle = (TextView) ((ViewGroup) screen.findViewById(R.id.iv_selected).getParent()).getChildAt(0);
        assertEquals(0xFF333333, defaultStyle.getCurrentTextColor());

        SkinManager.getInstance().load(skinFile().getPath());
        assertEquals(0xFFFFFFFF, defaultStyle.getCurrentTextColor());

        screen.SelectStyle(null);
        assertEquals(0xFF333333, defaultStyle.getCurrentTextColor());
    }

    /**
     * REPLACE_EXISTING lets the copy succeed when a black.skin from an earlier run is still in the
     * files directory. load takes a path, so the resource is copied to a real file first.
     */
    private static File skinFile() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "black.skin");
        try (InputStream in = SkinSwitchTest.class.getResourceAsStream("/skin/black.skin")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }
}
