/*
 * Sets an options account's balance below its frozen funds on the local server, logs in, and opens
 * the trade screen on trade_index 0. It then polls the shown dialogs until the notice list has the
 * settlement-day heading and a row naming the account with its shortfall. noticeRows rebuilds the
 * list from every dialog Robolectric has recorded on each call, so both the wait and the final
 * check see the dialogs as they stand at that moment.
 */
package com.brisavex.common.login;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sellalia.TradeSession;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * J2 notices: the options home's polling chain (funds, positions, orders [146,226], combinations [16,114], each
 * shareholder account's settlement notice [18,16]) ends in the notice dialog when the account owes funds.
 */
@RunWith(RobolectricTestRunner.class)
public class HolderNoticeTest {
    private LocalServer server;
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
    }

    @After
    public void tearDown() {
        if (trade != null) {
            trade.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    /** The rows of the shown notice dialog (the dialog whose list is R.id.listview), empty while none shows. */
    private static List<String> noticeRows() {
        // Dialogs that were dismissed, or that have no such list, add nothing. The adapter test
        // sits in the loop condition, so a list without an adapter is skipped.
        List<String> rows = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            ListView list = dialog.isShowing() ? dialog.findViewById(R.id.listview) : null;
            ListAdapter adapter = list == null ? null : list.getAdapter();
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                rows.add(((ItemInfo) adapter.getItem(i)).label);
            }
        }
        return rows;
    }

    @Test
    public void anAccountThatOwesFundsGetsTheNoticeDialog() throws Exception {
        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        // The account owes exactly 1500. For example, frozen 20000 gives balance 18500, and the
        // notice row should then read 欠资1500.00.
        account.balance = account.frozen - 1500;
        TradeSession.loginOptions();
        trade = Robolectric.buildActivity(TradeActivity.class, new Intent().putExtra("trade_index", 0)).setup();
        await(() -> noticeRows().contains("交收日欠资欠券提醒"));
        boolean owed = false;
        for (String row : noticeRows()) {
            // The flag ORs over every row, so one row holding both the account and the amount
            // passes. The failure message prints all the rows.
            owed |= row.contains("880001") && row.contains("欠资1500.00");
        }
        assertTrue(noticeRows().toString(), owed);
    }
}
