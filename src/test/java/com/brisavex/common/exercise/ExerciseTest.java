/*
 * Logs into the local server's options account, opens the exercise screen and waits until its form
 * shows the first position and its 5 lots. One test exercises 2 lots, checks the server's order
 * and the available lots, then cancels the order from the orders tab. The other test submits 6 and
 * then 0 and checks that nothing reaches the server. Dialog text is read from BaseFragment's
 * static dialogUtils.
 */
package com.brisavex.common.exercise;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.fragment.ExerciseCancelFragment;
import com.brisavex.common.fragment.ExerciseFragment;
import com.sellalia.TradeSession;
import com.sellalia.common.base.BaseFragment;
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

/**
 * J11: an exercise order for a held long option is accepted by the server, listed among the day's
 * exercise orders and cancelled from there; quantities above the available ones are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    private LocalServer server;
    private ActivityController<ExerciseActivity> controller;
    private ExerciseFragment exercise;
    private Accounts.Position call;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        call = server.accounts.find(Net.OPTIONS, "880001").positions.get(0);
        TradeSession.loginOptions();
        controller = Robolectric.buildActivity(ExerciseActivity.class).setup();
        // The exercise fragment is the one placed in fl_content.
        exercise = (ExerciseFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // the first position (the long call, 5 lots) is chosen for the form
        await(() -> "5".equals(text(R.id.et_num)));
        assertEquals(call.instrument.code, text(R.id.tv_hydm));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TradeSession.stop(server);
    }

    @Test
    public void anExerciseOrderIsAcceptedListedAndCancelled() throws Exception {
        ((EditText) exercise.getView().findViewById(R.id.et_num)).setText("2");
        exercise.getView().findViewById(R.id.btn_submit).performClick();
        // The submit asks for confirmation through the static dialog; its OK button sends the
        // order.
        BaseFragment.dialogUtils.findViewById(R.id.btn_toast_ok).performClick();
        // The title switches to the order number once the server has answered.
        await(() -> dialogTitle().startsWith("委托编号:"));
        ExerciseHandlers.State state = ExerciseHandlers.state(server, server.accounts.find(Net.OPTIONS, "880001"));
        ExerciseHandlers.ExerciseOrder order = state.orders.get(0);
        assertEquals("委托编号:" + order.orderNo, dialogTitle());
        assertEquals(2, order.quantity);
        // 2 of the 5 lots are now held by the order: 5 - 2 = 3.
        assertEquals(3, call.available);

        // the exercise orders tab lists it; its cancel button asks, then cancels at the server
        exercise.getView().findViewById(R.id.rbtn_2).performClick();
        // The orders tab is a child fragment of the exercise fragment, polled until it has a view.
        TradeSession.await(() -> cancelTab() != null);
        ExerciseCancelFragment orders = cancelTab();
        ListView list = orders.getView().findViewById(R.id.lv_orders);
        await(() -> list.getAdapter().getCount() == 1);
        // A row is built with no convertView, so its views can be read and clicked directly.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(TradeSession.shows(row, String.valueOf(order.orderNo)));
        // The cancel goes through the order confirm dialog in the exercise fragment's child
        // manager.
        row.findViewById(R.id.iv_right).performClick();
        ExerciseSteps.confirmOrder(exercise.getChildFragmentManager());
        await(() -> order.cancelled);
        // Cancelling frees the 2 lots again: 3 + 2 = 5.
        assertEquals(5, call.available);
    }

    @Test
    public void quantitiesAboveTheAvailableOrNotPositiveAreNotSent() {
        ((EditText) exercise.getView().findViewById(R.id.et_num)).setText("6");
        exercise.getView().findViewById(R.id.btn_submit).performClick();
        // 6 is above the 5 available, so the form refuses it with this dialog title.
        assertEquals("行权数量不能大于可用数量", dialogTitle());

        ((EditText) exercise.getView().findViewById(R.id.et_num)).setText("0");
        exercise.getView().findViewById(R.id.btn_submit).performClick();
        // Nothing is asserted about the message for 0; the test only checks that no lots were
        // taken and that the server has no order.
        assertEquals(5, call.available);
        assertTrue(ExerciseHandlers.state(server, server.accounts.find(Net.OPTIONS, "880001")).orders.isEmpty());
    }

    private String text(int id) {
        return ((TextView) exercise.getView().findViewById(id)).getText().toString();
    }

    /**
     * Reads the shared static dialog, which must already exist.
     */
    private static String dialogTitle() {
        return ((TextView) BaseFragment.dialogUtils.findViewById(R.id.tv_toast_title)).getText().toString();
    }

    /**
     * Returns the orders tab once it has a view, otherwise null.
     */
    private ExerciseCancelFragment cancelTab() {
        for (Fragment fragment : exercise.getChildFragmentManager().getFragments()) {
            if (fragment instanceof ExerciseCancelFragment && fragment.getView() != null) {
                return (ExerciseCancelFragment) fragment;
            }
        }
        return null;
    }
}
