/*
 * Checks, under Robolectric, that loading the T-menu against a local market server starts the
 * ex-rights service and then the notice service, that running them writes reminder lines into the
 * app's SQLite store, and that the notices screen's third tab lists those lines. Every expected
 * line is built from the server's own market data: instrument names, codes, expiries and ex-rights
 * dates. The server is kept in a field so tear-down can hand it to QuoteSession.stop after the
 * test.
 */
package com.sellalia.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.QuoteSession;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.main.activity.ImportantNoticeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The T-menu load starts the ex-rights and notice services; they store the server's ex-rights events and notices,
 * which the notices screen's reminder tab shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderServicesTest {
    /**
     * Assigned inside the test, not in a set-up method, and read only by tearDown.
     */
    private LocalServer server;

    @After
    public void tearDown() throws InterruptedException {
        // Runs after the test whether it passed or failed, so the started server is handed back to
        // QuoteSession.stop in both cases.
        QuoteSession.stop(server);
    }

    @Test
    public void tMenuStartsTheServicesAndTheRemindersShowTheServersAdjustmentsAndNewContracts() throws Exception {
        // the service keeps ex-rights dates from the real today on: the market's clock runs on today
        server = TradeSession.startServer(new QuoteSession.MovingClock());
        // Waits for the quote connection to report connected before the T-menu is loaded.
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        // Drops the service starts recorded during start-up, so the next two getNextStartedService
        // calls return only what loadTMenu starts, in order: ex-rights first, notices second.
        app.clearStartedServices();
        QuoteSession.loadTMenu();
        Intent exRights = app.getNextStartedService();
        Intent notices = app.getNextStartedService();
        // The start order is checked too: if the two starts were swapped, both assertions would
        // fail.
        assertEquals(RequstHq16Service.class.getName(), exRights.getComponent().getClassName());
        assertEquals(RequstHq29Service.class.getName(), notices.getComponent().getClassName());
        // Robolectric records start intents without running the services, so each service is built
        // and started by hand with its recorded intent; startCommand(0, 1) passes no flags and
        // start id 1.
        Robolectric.buildService(RequstHq16Service.class, exRights).create().startCommand(0, 1);
        ServiceController<RequstHq29Service> noticeService =
                Robolectric.buildService(RequstHq29Service.class, notices).create().startCommand(0, 1);
        // pages of ten until a short one; a second later the notice store ends and the service stops
        TradeSession.await(() -> {
            // Each poll by TradeSession.await advances the main looper by one second, so
            // main-thread work that is delayed, such as the notice service stopping a second after
            // its last page, comes due.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return Shadows.shadowOf(noticeService.get()).isStoppedBySelf();
        });

        Market market = server.market;
        Market.Instrument etf50 = market.find(Market.SH, "510050");
        // Element 1 of the market's ex-rights list supplies the date that the adjusted contract's
        // line must carry.
        Market.ExRights next = market.exRights.get(1);
        // The first contract of the 510050 chain obtained with expiry argument 0 is the one
        // expected as adjusted.
        Market.Instrument adjusted = market.chain(etf50, 0).get(0);
        List<Integer> expiries = market.expiriesOf(market.find(Market.SH, "510300"));
        // The first contract of 510300's last expiry should be reported as newly listed.
        Market.Instrument listed = market.chain(market.find(Market.SH, "510300"), expiries.get(expiries.size() - 1)).get(0);
        // The first contract of 510300's second expiry (index 1) should not be reported as newly
        // listed.
        Market.Instrument notListed = market.chain(market.find(Market.SH, "510300"), expiries.get(1)).get(0);
        // The labels must match the stored ones character for character, including the full-width
        // colon and the Chinese text.
        String adjustedLine = adjusted.name + "(" + adjusted.code + ") 除权调整日：" + next.date;
        String listedLine = listed.name + "(" + listed.code + ") 为新挂合约";
        // the notices are written to the database in the background
        SqliteOperation store = SqliteOperation.getInstance(RuntimeEnvironment.getApplication());
        // Uses containsAll, so other reminders in the store do not block the wait; the condition
        // is polled because the rows are written in the background.
        TradeSession.await(() -> labels(store.getMyReminder()).containsAll(List.of(adjustedLine, listedLine)));

        ImportantNoticeActivity screen = Robolectric.buildActivity(ImportantNoticeActivity.class).setup().get();
        ((RadioGroup) screen.findViewById(R.id.rl_notice_tab)).getChildAt(2).performClick();
        // Clicking child 2 of the tab group selects the reminder tab, and the looper is advanced
        // 300 ms so that delayed main-thread work can run before the adapter is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListView list = screen.findViewById(R.id.lv_notice_grid);
        List<ItemInfo> items = new ArrayList<>();
        // Reads the adapter's items rather than the list's child views, so rows that have not been
        // laid out are counted too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add((ItemInfo) list.getAdapter().getItem(i));
        }
        List<String> shown = labels(items);
        // the contract is adjusted on the underlying's coming ex-rights date, not on its past one
        assertTrue(shown.toString(), shown.contains("除权调整提醒") && shown.contains(adjustedLine));
        assertTrue(shown.toString(), shown.contains(listedLine));
        // The second-expiry contract's "new listing" line must be absent, even though the same
        // label format is used for the listed one.
        assertFalse(shown.toString(), shown.contains(notListed.name + "(" + notListed.code + ") 为新挂合约"));
    }

    /**
     * Maps items to their label field, keeping their order; both the store check and the screen
     * check use it.
     */
    private static List<String> labels(List<ItemInfo> items) {
        List<String> labels = new ArrayList<>();
        for (ItemInfo item : items) {
            labels.add(item.label);
        }
        return labels;
    }
}
