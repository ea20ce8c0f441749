package com.brisavex.common.exercise;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.fragment.HeBinExerciseFragment;
import com.brisavex.common.fragment.HeBinExercisePositionFragment;
import com.brisavex.common.fragment.HeBinPiPeiExercisePositionFragment;
import com.sellalia.TradeSession;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.ExerciseHandlers;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.options.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * J12: for the chosen call, the merged exercise offers only the puts of the same underlying and
 * expiry with a higher strike, and exercises the pair at the server.
 */
@RunWith(RobolectricTestRunner.class)
public class MergedExerciseTest {
    private LocalServer server;
    private ActivityController<HeBinExerciseActivity> controller;
    private Market.Instrument call;
    private Market.Instrument higherPut;
    private Accounts.Account account;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        account = server.accounts.find(Net.OPTIONS, "880001");
        call = account.positions.get(0).instrument;
        // the 50ETF chain of the call's expiry by strike, call then put: the call is index 4
        List<Market.Instrument> chain = server.market.chain(call.underlying, call.expiry);
        higherPut = chain.get(7);
        ExerciseHandlers.hold(account, higherPut, 0, 3);
        ExerciseHandlers.hold(account, chain.get(3), 0, 3);
        TradeSession.loginOptions();
        ExerciseSteps.connectQuotes();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TradeSession.stop(server);
    }

    @Test
    public void onlyAPutOfTheSameUnderlyingAndExpiryWithAHigherStrikeIsOffered() throws Exception {
        controller = Robolectric.buildActivity(HeBinExerciseActivity.class).setup();
        HeBinExerciseFragment merged = (HeBinExerciseFragment) controller.get().getSupportFragmentManager()
                .findFragmentById(R.id.fl_content);
        HeBinExercisePositionFragment positions = (HeBinExercisePositionFragment) merged.getChildFragmentManager()
                .findFragmentById(R.id.fl_position);
        ListView top = positions.getView().findViewById(R.id.lv_positions);
        // the positions with lots available, each with its strike and expiry from the quotes
        await(() -> top.getAdapter().getCount() == 4 && ((OrderQueryInfo) top.getAdapter().getItem(0)).xqj != null);
        assertEquals(call.code, ((OrderQueryInfo) top.getAdapter().getItem(0)).hydm);

        top.performItemClick(top.getAdapter().getView(0, null, top), 0, 0);
        assertEquals(call.name + "(" + call.code + ")", ((TextView) merged.getView().findViewById(R.id.tv_leg1)).getText().toString());
        // the lower list comes with the first leg; it is filtered once the quotes of the positions are in
        await(() -> matches(merged) != null && matches(merged).matchedList != null);
        HeBinPiPeiExercisePositionFragment matches = matches(merged);
        assertEquals(1, matches.matchedList.size());
        assertEquals(higherPut.code, matches.matchedList.get(0).hydm);

        // the pair is exercised together, at most the smaller leg's lots
        ListView lower = matches.getView().findViewById(R.id.lv_positions);
        lower.performItemClick(lower.getAdapter().getView(0, null, lower), 0, 0);
        assertEquals("3", ((TextView) merged.getView().findViewById(R.id.tv_kysl)).getText().toString());
        ((EditText) merged.getView().findViewById(R.id.et_num)).setText("3");
        merged.getView().findViewById(R.id.btn_submit).performClick();
        BaseFragment.dialogUtils.findViewById(R.id.btn_toast_ok).performClick();
        ExerciseHandlers.State state = ExerciseHandlers.state(server, account);
        await(() -> state.orders.size() == 2);
        assertEquals(2, account.positions.get(0).available);
        assertEquals(0, account.positions.get(2).available);
    }

    private static HeBinPiPeiExercisePositionFragment matches(HeBinExerciseFragment merged) {
        return (HeBinPiPeiExercisePositionFragment) merged.getChildFragmentManager().findFragmentById(R.id.fl_match);
    }
}
