package com.brisavex.common.order;

import android.view.View;

import com.brisavex.common.activity.OptionsOpenActivityNew;
import com.sellalia.TradeSession;
import com.sellalia.localserver.Accounts;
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
 * J8: the positions screen the options home's 持仓 button opens lists the positions the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsPositionsTest {
    private LocalServer server;
    private ActivityController<OptionsOpenActivityNew> page;

    @Before
    public void setUp() throws Exception {
        server = OrderSteps.start();
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void positionsScreenListsTheServersPositions() throws Exception {
        page = Robolectric.buildActivity(OptionsOpenActivityNew.class).setup();
        View list = page.get().findViewById(R.id.listview);
        for (Accounts.Position position : server.accounts.find(Net.OPTIONS, "880001").positions) {
            TradeSession.await(() -> OrderSteps.rowOf(list, position.instrument.name) != null);
        }
    }
}
