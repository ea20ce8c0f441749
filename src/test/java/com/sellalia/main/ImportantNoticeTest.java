/*
 * Checks the notices screen against the local server. On the first tab a WebView shows the
 * server's notice page, the list is hidden, and the page's HTML contains every notice the server
 * holds. On the second tab, after an options login, a reminder heading is followed by rows naming
 * a held option near expiry; without a login the tab shows a fixed two-row placeholder. tearDown
 * restores the shared QlMobileApp.EXPIRE_DAY to 7, because one test widens it, then closes the
 * activity and stops the server.
 */
package com.sellalia.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.HttpPages;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main.activity.ImportantNoticeActivity;

import java.io.IOException;
import java.time.Clock;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * M13: the notices tab loads the configured notice page (broker 220); the "my option" tab reminds a logged-in
 * account of its held options near expiry, and lists only the local placeholder with no options login.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportantNoticeTest {
    private LocalServer server;
    private ActivityController<ImportantNoticeActivity> notices;

    @Before
    public void setUp() throws Exception {
        // the reminders compare expiry dates with the real date: the server's clock runs at it
        server = TradeSession.startServer(Clock.systemDefaultZone());
    }

    @After
    public void tearDown() {
        QlMobileApp.EXPIRE_DAY = 7;
        notices.pause().stop().destroy();
        TradeSession.stop(server);
    }

    @Test
    public void noticeTabLoadsTheConfiguredPageWhichListsTheServersNotices() throws IOException {
        // The expected page is the pointed base plus /notice, and the WebView must have loaded
        // exactly that address.
        String page = TradeSession.pointPagesAt(server) + "/notice";
        notices = Robolectric.buildActivity(ImportantNoticeActivity.class).setup();
        WebView web = notices.get().findViewById(R.id.webview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, notices.get().findViewById(R.id.lv_notice_grid).getVisibility());
        assertEquals(page, Shadows.shadowOf(web).getLastLoadedUrl());
        // Robolectric's WebView draws nothing: read what it was given to show
        String html = TradeSession.fetch(page);
        // The second field of each server notice must appear in the fetched page.
        for (String[] notice : HttpPages.of(server).notices) {
            assertTrue(html.contains(notice[1]));
        }
    }

    @Test
    public void myOptionTabLoggedInRemindsOfTheHeldOptionsNearExpiry() throws Exception {
        TradeSession.loginOptions();
        // the expiry dates come from the quote server
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
        // Takes the first position of account 880001 on the options net; its expiry is a yyyyMMdd
        // number, which is why it is parsed with BASIC_ISO_DATE.
        Accounts.Position held = server.accounts.find(LocalServer.Net.OPTIONS, "880001").positions.get(0);
        // An expiry 20 days away gives days 20 and a window of 20; one 3 days away keeps the floor
        // of 7.
        long days = ChronoUnit.DAYS.between(LocalDate.now(),
                LocalDate.parse(String.valueOf(held.instrument.expiry), DateTimeFormatter.BASIC_ISO_DATE));
        // the reminder window (about page: 到期天数设置) reaches the held option's expiry
        QlMobileApp.EXPIRE_DAY = (int) Math.max(7, days);
        notices = Robolectric.buildActivity(ImportantNoticeActivity.class).setup();
        ImportantNoticeActivity screen = notices.get();
        ((RadioGroup) screen.findViewById(R.id.rl_notice_tab)).getChildAt(1).performClick();
        ListView list = screen.findViewById(R.id.lv_notice_grid);
        // The reminders fill in once the quote data arrives, so poll until the adapter holds any
        // row.
        TradeSession.await(() -> list.getAdapter().getCount() > 0);
        assertEquals("到期提醒", ((ItemInfo) list.getAdapter().getItem(0)).label);
        // Row 0 is the heading; the held option's name may appear in any later row, and one match
        // is enough.
        boolean named = false;
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            named |= ((ItemInfo) list.getAdapter().getItem(i)).label.contains(held.instrument.name);
        }
        assertTrue(named);
    }

    @Test
    public void myOptionTabLoggedOutListsTheNotLoggedInPlaceholder() {
        notices = Robolectric.buildActivity(ImportantNoticeActivity.class).setup();
        ImportantNoticeActivity screen = notices.get();
        RadioGroup tabs = screen.findViewById(R.id.rl_notice_tab);
        // The tab bar has three children, and child 1 is the option tab clicked below.
        assertEquals(3, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        // the tab loads once its cursor has slid over (300 ms)
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ListView list = screen.findViewById(R.id.lv_notice_grid);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.webview).getVisibility());
        // Logged out, the list holds exactly two rows: the not-logged-in label, then the no-data
        // label.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("未登录期权账号", ((ItemInfo) list.getAdapter().getItem(0)).label);
        assertEquals("无数据", ((ItemInfo) list.getAdapter().getItem(1)).label);
    }
}
