/*
 * Gives the options account a short call and a short put of one strike at the local server, logs
 * in and connects quotes. It then drives the group deposit screen: it declares a two-lot straddle
 * from the single offered pair, splits it from the combination positions tab, and tries to split
 * the emptied combination again. After each step it checks the server's combination and the legs'
 * available lots. The helpers wait for fragments and dialogs to have views before the test touches
 * them.
 */
package com.brisavex.common.exercise;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.hq.QuoteSession;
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
 * J14/J15: a short straddle is offered from a short call and a short put of the same strike, is
 * declared at the server, then split from the combination positions; a split of a combination
 * with no lots left is refused on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class CombinationTest {
    private LocalServer server;
    private ActivityController<GroupDepositActivity> controller;
    private Accounts.Position shortCall;
    private Accounts.Position shortPut;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        Market.Instrument etf50 = server.market.underlyings().get(0);
        // the first expiry's chain by strike, call then put: 6 and 7 share the strike above the middle
        List<Market.Instrument> chain = server.market.chain(etf50, server.market.expiriesOf(etf50).get(0));
        // The last argument matches the available lots the test relies on: 3 for the call here and
        // 2 for the put below.
        shortCall = ExerciseHandlers.hold(account, chain.get(6), 1, 3);
        shortPut = ExerciseHandlers.hold(account, chain.get(7), 1, 2);
        QuoteSession.setTMenu(server);
        TradeSession.loginOptions();
        ExerciseSteps.connectQuotes();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        // Resets the app-wide menu that setUp filled from this test's server, so later tests do
        // not inherit it.
        QlMobileApp.getInstance().mTMenu = new TMenu();
        TradeSession.stop(server);
    }

    @Test
    public void aStraddleIsDeclaredThenSplitAndNothingLeftCannotBeSplit() throws Exception {
        controller = Robolectric.buildActivity(GroupDepositActivity.class).setup();
        GroupDepositActivity screen = controller.get();
        CombinationFragment declare = fragment(screen, CombinationFragment.class);
        ListView pairs = declare.getView().findViewById(R.id.lv_group);
        await(() -> pairs.getAdapter() != null && pairs.getAdapter().getCount() == 1);
        // A row is built with no convertView, and its ll_main is clicked directly, which opens the
        // quantity dialog.
        pairs.getAdapter().getView(0, null, pairs).findViewById(R.id.ll_main).performClick();
        // the declarable lots are the smaller leg's
        DialogFragment quantity = dialog(screen.getSupportFragmentManager(), "GroupDepositDialog");
        assertEquals("可组合数量：2", ((TextView) quantity.getView().findViewById(R.id.tv_kysl)).getText().toString());
        ((EditText) quantity.getView().findViewById(R.id.et_num)).setText("2");
        quantity.getView().findViewById(R.id.btn_confirm).performClick();
        ExerciseHandlers.State state = ExerciseHandlers.state(server, server.accounts.find(Net.OPTIONS, "880001"));
        // The state object is polled; combos fills once the server has handled the declaration.
        await(() -> state.combos.size() == 1);
        ExerciseHandlers.Combo combo = state.combos.get(0);
        assertEquals("KS", combo.strategy);
        assertEquals(2, combo.quantity);
        // Declaring 2 lots takes 2 from each leg: the call drops from 3 to 1 and the put from 2 to
        // 0.
        assertEquals(1, shortCall.available);
        assertEquals(0, shortPut.available);

        screen.findViewById(R.id.rbtn_2).performClick();
        CombinationPositionsFragment positions = fragment(screen, CombinationPositionsFragment.class);
        ListView combos = positions.getView().findViewById(R.id.lv_query);
        await(() -> combos.getAdapter().getCount() == 1);
        combos.getAdapter().getView(0, null, combos).performClick();
        positions.getView().findViewById(R.id.btn_separatecombination).performClick();
        // Unlike the quantity dialog, the split dialog lives in the positions fragment's child
        // manager.
        DialogFragment split = dialog(positions.getChildFragmentManager(), "SeparateDialog");
        ((EditText) split.getView().findViewById(R.id.et_num)).setText("2");
        split.getView().findViewById(R.id.btn_confirm).performClick();
        // combo is the server's own object, so its quantity falling to 0 shows the split was
        // applied.
        await(() -> combo.quantity == 0);
        // Splitting both lots gives each leg its lots back: 1 + 2 = 3 and 0 + 2 = 2.
        assertEquals(3, shortCall.available);
        assertEquals(2, shortPut.available);

        // the list comes back with the emptied combination; splitting it is refused
        await(() -> combos.getAdapter().getCount() == 1 && "0".equals(kysl(combos)));
        combos.getAdapter().getView(0, null, combos).performClick();
        positions.getView().findViewById(R.id.btn_separatecombination).performClick();
        // The refusal is shown in BaseFragment's static dialog rather than a DialogFragment, so
        // its message view is polled there.
        await(() -> BaseFragment.dialogUtils != null && BaseFragment.dialogUtils.isShowing()
                && "无可拆分数量".equals(((TextView) BaseFragment.dialogUtils.findViewById(R.id.tv_toast_message)).getText().toString()));
    }

    /**
     * Reads kysl from the first item, the only one the test expects.
     */
    private static String kysl(ListView combos) {
        return ((GroupPositionInfo) combos.getAdapter().getItem(0)).kysl;
    }

    /**
     * await returns nothing, so the fragment is looked up again once it is found.
     */
    private static <T extends Fragment> T fragment(GroupDepositActivity screen, Class<T> type) throws InterruptedException {
        await(() -> find(screen, type) != null);
        return find(screen, type);
    }

    private static <T extends Fragment> T find(GroupDepositActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // A fragment without a view is skipped, so callers can call getView() on the result.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * Waits until a dialog with this tag is added and has a view, then returns it.
     */
    private static DialogFragment dialog(FragmentManager manager, String tag) throws InterruptedException {
        await(() -> {
            DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
            return dialog != null && dialog.getView() != null && dialog.isAdded();
        });
        return (DialogFragment) manager.findFragmentByTag(tag);
    }
}
