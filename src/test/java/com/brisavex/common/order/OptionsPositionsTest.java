/*
 * Tests the options positions screen against the local server: each test starts the server and
 * logs in through OrderSteps.start, opens OptionsOpenActivityNew, then polls with await until the
 * asynchronous list or dialog state catches up. One test checks that every server position appears
 * and that the header fits its text. Another closes each position through the confirm dialog until
 * none are left. The third turns on split orders in shared preferences and checks the quantities
 * of the orders the server receives.
 */
package com.brisavex.common.order;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.activity.OptionsOpenActivityNew;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * J8: the positions screen the options home's 持仓 button opens lists the positions the server holds;
 * a tapped row, once confirmed, is closed on the server and leaves the list, the last one too.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsPositionsTest {
    /**
     * Built only by the tests that use it; tearDown skips it while it is null.
     */
    private LocalServer server;
    private ActivityController<OptionsOpenActivityNew> page;
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        server = OrderSteps.start();
    }

    /**
     * Destroys whatever activities the test built before stopping the server, so no screen is
     * still talking to a stopped server.
     */
    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        if (trade != null) {
            trade.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void positionsScreenListsTheServersPositions() throws Exception {
        page = Robolectric.buildActivity(OptionsOpenActivityNew.class).setup();
        View list = page.get().findViewById(R.id.listview);
        // Waits for each position separately because the rows arrive asynchronously after setup
        // returns.
        for (Accounts.Position position : server.accounts.find(Net.OPTIONS, "880001").positions) {
            TradeSession.await(() -> OrderSteps.rowOf(list, position.instrument.name) != null);
        }
        // 成本价/现价 takes two lines at 360dp (5.4 em in 80dp): the header bar holds them, two lines of ideographs
        // taking under 3 em
        TextView costs = (TextView) ((ViewGroup) page.get().findViewById(R.id.ll_title_group)).getChildAt(2);
        assertEquals("成本价/现价", costs.getText().toString());
        // With a 20px text size the header must be at least 60px tall, which two lines of the
        // label fill.
        assertTrue(3 * costs.getTextSize() <= costs.getHeight());
    }

    @Test
    public void tappedPositionsCloseOnTheServerOnceConfirmedAndTheLastLeavesTheListEmpty() throws Exception {
        trade = Robolectric.buildActivity(TradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class)).setup();
        // Opens the positions screen the way a user does: the click's started intent is captured
        // and replayed, so the test also covers what the button launches.
        trade.get().findViewById(R.id.tv_position).performClick();
        Intent next = Shadows.shadowOf(trade.get()).getNextStartedActivity();
        page = Robolectric.buildActivity(OptionsOpenActivityNew.class, next).setup();
        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        ListView list = page.get().findViewById(R.id.listview);
        // the account's two positions, a long one (sold to close) and a short one (bought to close)
        for (Accounts.Position held : new ArrayList<>(account.positions)) {
            await(() -> OrderSteps.indexOf(list, held.instrument.name) >= 0);
            int row = OrderSteps.indexOf(list, held.instrument.name);
            // The row passed to the click is freshly drawn from the adapter, since unlaid-out
            // lists have no child views to click.
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            // A long position (side 0) must offer a sell-to-close and a short one a buy-to-close,
            // and the dialog must show the contract name and the available quantity.
            await(() -> OrderSteps.dialogShows(held.side == 0 ? "卖出平仓" : "买入平仓")
                    && OrderSteps.dialogShows("合约名称：" + held.instrument.name)
                    && OrderSteps.dialogShows("委托数量：" + held.available));
            OrderSteps.confirm(page.get());
            // Waits for the server to drop the position first, then for the list to refresh
            // without it.
            await(() -> !account.positions.contains(held));
            await(() -> OrderSteps.indexOf(list, held.instrument.name) < 0);
        }
        // After the last close the adapter must be empty rather than still holding a stale row.
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void splitCloseSendsTheHeldQuantityInBatchesOfTheSetSize() throws Exception {
        // split orders on, 2 lots a batch, 200 ms apart: the 5 long lots go out as 2, 2 and 1
        QlMobileApp app = QlMobileApp.getInstance();
        // These three preferences turn splitting on, set the lot count per batch and set the delay
        // between batches in milliseconds.
        app.spUtils.putBooleanNew("dp_is_xj_divide", true);
        app.spUtils.putString("dp_xj_divide_number_hushi", "2");
        app.spUtils.putIntNew("dp_time", 200);
        try {
            page = Robolectric.buildActivity(OptionsOpenActivityNew.class).setup();
            Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
            // Takes the first long position; get() throws if the account holds none, failing the
            // test.
            Accounts.Position held = account.positions.stream().filter(p -> p.side == 0).findFirst().get();
            // Orders placed before this test are skipped by counting from this size.
            int before = account.orders.size();
            ListView list = page.get().findViewById(R.id.listview);
            await(() -> OrderSteps.indexOf(list, held.instrument.name) >= 0);
            int row = OrderSteps.indexOf(list, held.instrument.name);
            list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
            await(() -> OrderSteps.dialogShows("委托数量：" + held.available));
            OrderSteps.confirm(page.get());
            // Each tick advances the main looper by one 200 ms batch delay and then gives the
            // server 300 ms to receive the batch; five ticks leave room for all three batches.
            for (int tick = 0; tick < 5; tick++) {
                ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
                Thread.sleep(300);
            }
            await(() -> account.orders.size() - before >= 3);
            // After three orders arrive, one more pause and idle let any extra batch reach the
            // server, so an unexpected fourth order would fail the list comparison.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            List<Long> sent = new ArrayList<>();
            for (Accounts.Order order : account.orders.subList(before, account.orders.size())) {
                sent.add(order.quantity);
            }
            assertEquals(List.of(2L, 2L, 1L), sent);
        } finally {
            app.spUtils.putBooleanNew("dp_is_xj_divide", false);
            app.spUtils.putString("dp_xj_divide_number_hushi", "");
        }
    }
}
