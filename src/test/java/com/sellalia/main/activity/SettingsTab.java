package com.sellalia.main.activity;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.main._new.activity.QLMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the settings tests share: the main screen's settings tab and a tap on one of its rows. */
final class SettingsTab {
    final Activity main;
    final ListView rows;

    /** The settings rows of a screen that hosts them. */
    SettingsTab(Activity host) {
        this.main = host;
        this.rows = host.findViewById(R.id.lv_setting);
    }

    /** Opens the main screen and checks its last bottom tab, the settings ("我的"). */
    static SettingsTab open() {
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class).setup().get();
        RadioGroup bar = main.findViewById(R.id.rl_btm);
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        ShadowLooper.idleMainLooper();
        return new SettingsTab(main);
    }

    /** The row showing the title, as the list draws it. */
    View row(String title) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, rows);
            if (TradeSession.shows(view, title)) {
                return view;
            }
        }
        return null;
    }

    /** Taps the row with the title and returns the screen it started, if any. */
    Intent tap(String title) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, rows);
            if (TradeSession.shows(view, title)) {
                rows.performItemClick(view, i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return Shadows.shadowOf(main).getNextStartedActivity();
            }
        }
        fail("no row " + title);
        return null;
    }

    /** The showing dialog that has the view. */
    static Dialog dialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        fail("no dialog with the view");
        return null;
    }
}
