/*
 * Opens the exercise screen logged into the local server's options account and switches to the
 * agreement tab. It waits until the form holds the first position's contract and the underlying
 * code. The test then submits with no strategy value, with no quantity, and with both. It checks
 * that the server's saved settings stay empty until the last submit passes the order confirm
 * dialog.
 */
package com.brisavex.common.exercise;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.fragment.AutoExerciseFragment;
import com.sellalia.TradeSession;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.ExerciseHandlers;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.options.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J13: the agreement exercise tab of the exercise screen takes the first held contract, refuses an
 * empty strategy value and has a full setting saved by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoExerciseTest {
    private LocalServer server;
    private ActivityController<ExerciseActivity> controller;
    private AutoExerciseFragment auto;
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        account = server.accounts.find(Net.OPTIONS, "880001");
        TradeSession.loginOptions();
        controller = Robolectric.buildActivity(ExerciseActivity.class).setup();
        controller.get().findViewById(R.id.rbtn_auto_exercise).performClick();
        // The tab's fragment is waited for, since current() returns null until a visible
        // AutoExerciseFragment exists.
        TradeSession.await(() -> current() instanceof AutoExerciseFragment);
        auto = (AutoExerciseFragment) current();
        // the first held contract and, asked from the server, its underlying fill the form
        String contract = account.positions.get(0).instrument.name;
        await(() -> contract.equals(text(R.id.tv_hyName)) && "510050".equals(text(R.id.et_zqdm)));
    }

    @After
    public void tearDown() {
        // The activity is torn down before the server stops.
        controller.pause().stop().destroy();
        TradeSession.stop(server);
    }

    @Test
    public void anEmptyStrategyValueIsRefusedAndAFullSettingIsSavedByTheServer() throws Exception {
        // Fetched once; its settings list is read after every submit.
        ExerciseHandlers.State state = ExerciseHandlers.state(server, account);
        ((EditText) auto.getView().findViewById(R.id.et_clValue)).setText("");
        auto.getView().findViewById(R.id.btn_submit).performClick();
        // ShadowToast only reports the latest toast, so each message is checked right after its
        // own click.
        assertEquals("请输入策略值", ShadowToast.getTextOfLatestToast());

        ((EditText) auto.getView().findViewById(R.id.et_clValue)).setText("100");
        ((EditText) auto.getView().findViewById(R.id.et_num)).setText("");
        auto.getView().findViewById(R.id.btn_submit).performClick();
        assertEquals("请输入协议数量", ShadowToast.getTextOfLatestToast());
        // Neither refused submit reached the server.
        assertTrue(state.settings.isEmpty());

        ((EditText) auto.getView().findViewById(R.id.et_num)).setText("3");
        auto.getView().findViewById(R.id.btn_submit).performClick();
        // The confirm dialog is looked up in the fragment manager that the agreement fragment
        // belongs to.
        ExerciseSteps.confirmOrder(auto.getParentFragmentManager());
        await(() -> "协议行权设置成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, state.settings.size());
        ExerciseHandlers.AutoSetting setting = state.settings.get(0);
        // The server stores the contract code, while the form shows the name checked in setUp.
        assertEquals(account.positions.get(0).instrument.code, setting.code);
        assertEquals("100", setting.strategyValue);
        assertEquals("3", setting.quantity);
    }

    /**
     * Returns the first visible AutoExerciseFragment, or null while none is shown.
     */
    private Fragment current() {
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible() && fragment instanceof AutoExerciseFragment) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * Usable only after setUp has assigned auto.
     */
    private String text(int id) {
        return ((TextView) auto.getView().findViewById(id)).getText().toString();
    }
}
