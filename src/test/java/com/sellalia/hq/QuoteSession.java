package com.sellalia.hq;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Steps the quote tests share: a local server whose market stands at a trading minute of today (the
 * app drops expiries before its own today) on a clock the test can move, the quote link to it, and
 * the T-menu loaded as the start loads it.
 */
public final class QuoteSession {
    private QuoteSession() {
    }

    /**
     * Starts the server (TradeSession.start) after restarting the bus's main-thread poster, as TradeSession.startServer
     * does, points the quote address list at it and waits for the link.
     */
    public static LocalServer startServer(MovingClock clock) throws Exception {
        TradeSession.restartMainPoster();
        LocalServer server = TradeSession.start(new LocalServer(clock));
        QlMobileApp.getInstance().spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
        return server;
    }

    /** Stops as TradeSession does, then delivers the replies that came in last, leaving the event bus's main-thread queue empty. */
    public static void stop(LocalServer server) throws InterruptedException {
        TradeSession.stop(server);
        for (int i = 0; i < 5; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The T-menu as the start loads it: [145,26] expiries, then [145,36] the underlyings' quotes. */
    public static void loadTMenu() throws InterruptedException {
        QlMobileApp app = QlMobileApp.getInstance();
        app.mTMenu = new TMenu();
        app.spUtils.putString("txbj_menu", "");
        RequestTmenuInfor.getInstance(RuntimeEnvironment.getApplication()).setImportantNoticeEnabled(false);
        RequestTmenuInfor.getInstance(RuntimeEnvironment.getApplication()).start();
        TradeSession.await(() -> !app.mTMenu.menuList.isEmpty() && app.spUtils.getString("txbj_menu").contains("dateList"));
    }

    /** The T-menu the start leaves, set directly: the server's underlyings with their expiry months. */
    public static void setTMenu(LocalServer server) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.mTMenu = new TMenu();
        for (Market.Instrument etf : server.market.underlyings()) {
            TypeTmenu menu = new TypeTmenu();
            menu.code = etf.code;
            menu.name = etf.name;
            menu.market = (byte) etf.market;
            menu.dateList.addAll(server.market.expiriesOf(etf));
            app.mTMenu.menuList.add(menu);
        }
    }

    /** A clock the test moves on; it starts at 10:30 in Shanghai on today's date or the next weekday. */
    public static final class MovingClock extends Clock {
        private volatile Instant now;

        public MovingClock() {
            ZoneId zone = getZone();
            LocalDate day = LocalDate.now(zone);
            while (day.getDayOfWeek() == DayOfWeek.SATURDAY || day.getDayOfWeek() == DayOfWeek.SUNDAY) {
                day = day.plusDays(1);
            }
            now = day.atTime(10, 30).atZone(zone).toInstant();
        }

        public void advance(Duration by) {
            now = now.plus(by);
        }

        @Override
        public ZoneId getZone() {
            return TradeSession.TRADING_MINUTE.getZone();
        }

        @Override
        public Clock withZone(ZoneId zone) {
            return this;
        }

        @Override
        public Instant instant() {
            return now;
        }
    }
}
