/*
 * Logs in through the login screen with the credentials of the local server's options account,
 * then starts the trade home with the intent the login started. It clicks the lock button and four
 * menu entries, checking after each which activity was started. Robolectric's
 * getNextStartedActivity removes the intent it returns, so each target is read right after its
 * click.
 */
package com.brisavex.common.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.sellalia.TradeSession;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * J10-J15 are reached from the options home: its lock button and the menu labels of the trade
 * config (行权 and 协议行权 open the exercise screen, 合并行权 and 组合申报 theirs).
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseMenuTest {
    private LocalServer server;
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LianChuLoginForQQActivity.class)
                .putExtra("from_which_page", 13);
        LianChuLoginForQQActivity login = Robolectric.buildActivity(LianChuLoginForQQActivity.class, start).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("880001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_trade).performClick();
        // The wait ends once the login screen has called finish.
        TradeSession.await(login::isFinishing);
        // Built from the intent the login screen started, so TradeActivity receives its extras.
        trade = Robolectric.buildActivity(TradeActivity.class, Shadows.shadowOf(login).getNextStartedActivity()).setup();
    }

    @After
    public void tearDown() {
        trade.pause().stop().destroy();
        TradeSession.stop(server);
    }

    @Test
    public void theLockButtonAndTheMenuLabelsOpenTheExerciseScreens() {
        TradeActivity screen = trade.get();
        screen.findViewById(R.id.tv_lock).performClick();
        assertEquals(LockUnlockActivity.class.getName(), next(screen));
        assertEquals(ExerciseActivity.class.getName(), open(screen, "行权"));
        assertEquals(ExerciseActivity.class.getName(), open(screen, "协议行权"));
        assertEquals(HeBinExerciseActivity.class.getName(), open(screen, "合并行权"));
        assertEquals(GroupDepositActivity.class.getName(), open(screen, "组合申报"));
    }

    /**
     * Finds the menu row whose tv_name equals label; with duplicates the last one wins, since the
     * loop does not stop.
     */
    private static String open(TradeActivity screen, String label) {
        ViewGroup menu = screen.findViewById(R.id.ll_content);
        View item = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            // contentEquals compares by characters, so a styled CharSequence from getText matches
            // too.
            if (label.contentEquals(((TextView) menu.getChildAt(i).findViewById(R.id.tv_name)).getText())) {
                item = menu.getChildAt(i);
            }
        }
        // The label is the failure message, naming the entry that was not found.
        assertNotNull(label, item);
        // The click goes to rl_item inside the row, not to the row view.
        item.findViewById(R.id.rl_item).performClick();
        return next(screen);
    }

    /**
     * If the click started nothing, the returned intent is null and this throws, failing the test.
     */
    private static String next(TradeActivity screen) {
        return Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }
}
