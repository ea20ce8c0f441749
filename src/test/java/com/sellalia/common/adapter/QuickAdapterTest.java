/*
 * Checks that the underlying list on TxbjTitleManageActivity shows each entry of
 * app.mTMenu.menuList in order, and that tapping a row closes the screen with that row's code. The
 * menu is put on the shared app singleton before the activity is built. The test then fills the
 * ListView's rows, taps the second one, and checks that the result code, the result extra and the
 * saved preference all carry its code.
 */
package com.sellalia.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.hq.activity.TxbjTitleManageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** A QuickAdapter filling the T-quote underlying list of a real screen. */
@RunWith(RobolectricTestRunner.class)
public class QuickAdapterTest {

    @Test
    public void listShowsTheMenuAndTheTappedRowIsChosen() {
        QlMobileApp app = ScreenSetup.initApp();
        // A fresh TMenu, because the app is a singleton kept across tests and leftover entries
        // would break the count of 2 below.
        app.mTMenu = new TMenu();
        app.mTMenu.menuList.add(underlying("510050", "50ETF"));
        app.mTMenu.menuList.add(underlying("510300", "300ETF"));

        TxbjTitleManageActivity screen = Robolectric.buildActivity(TxbjTitleManageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_titleManage);
        // A Robolectric ListView has no child views until a layout pass, so populateItems creates
        // the rows that getChildCount and getChildAt read.
        Shadows.shadowOf(list).populateItems();
        assertEquals(2, list.getChildCount());
        assertEquals("50ETF", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("300ETF", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        // Position 1 is the second row, so the code expected back is 510300, not 510050.
        list.performItemClick(list.getChildAt(1), 1, 1);
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(103, shadow.getResultCode());
        assertEquals("510300", shadow.getResultIntent().getStringExtra("TXbj_title_zqdm"));
        // The chosen code is also saved in spUtils under the same key as the intent extra.
        assertEquals("510300", app.spUtils.getString("TXbj_title_zqdm"));
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds one menu entry with only code and name set, the two fields the list row and the
     * result use.
     */
    private static TypeTmenu underlying(String code, String name) {
        TypeTmenu menu = new TypeTmenu();
        menu.code = code;
        menu.name = name;
        return menu;
    }
}
