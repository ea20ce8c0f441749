/*
 * Opens the quote detail page and the screens it leads to in Robolectric against a local server on
 * the fixed trading-minute clock, and checks shown figures against values recomputed from
 * server.market. The detail page is opened as a quote-list tap opens it, from a ZxStockInfo saved
 * as "hyinfo". open() records each controller and lays its window out at 1080 × 1920 px. Trend
 * points, K-line bars, period labels and the current tab pages are read from the page's private
 * fields by reflection. tearDown clears the watch list, pauses every screen, closes the app's
 * connections and stops the server.
 */
package com.sellalia.hq.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.event.ResetStockEvent;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.fragment.MoneyFragment;
import com.sellalia.hq.fragment.OptionDetailFragment;
import com.sellalia.hq.fragment.QLTrendKLineFragment;
import com.sellalia.hq.fragment.WebviewFragment;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.main.activity.OtherWebViewPageActivity;
import com.sellalia.main.fragment.OtherWebviewPageFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The quote detail page against the local server's market: price, trend, daily K-line, order book,
 * ticks, the K-line settings' period and the landscape chart.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteDetailTest {
    private LocalServer server;
    private QlMobileApp app;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // EventBus outlives a test: a stock that an earlier test's detail posted (sticky) is not this one's
        EventBus.getDefault().removeAllStickyEvents();
        app = ScreenSetup.initApp();
        // Uses the fixed trading-minute clock; no test in this class moves time.
        server = new LocalServer(TradeSession.TRADING_MINUTE).start(0, 0, 0, 0, 0);
        // The quote address list holds only this server, so the link the app opens goes to it.
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
    }

    @After
    public void tearDown() {
        // The watch-list check appends to app.mZxStockInfos, so the list is cleared here.
        app.mZxStockInfos.clear();
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        for (int net = 2; net <= 7; net++) {
            NettyManager.getInstance().closeConnect(net);
        }
        server.stop();
    }

    @Test
    public void detailPageShowsTheContractsPriceAndTrendAndOnSwitchingItsDailyKLine() throws Exception {
        Market.Instrument option = anOption();
        QLTrendKlineActivity screen = openDetail(option);
        // Four decimals is the precision the header shows an option's price at.
        String price = String.format("%.4f", server.market.quote(option).now);
        TradeSession.await(() -> TradeSession.shows(screen.findViewById(R.id.ll_header), price));

        // the trend: the server's minute points, in order
        TrendLayout trendLayout = screen.findViewById(R.id.trendView);
        // Each point is [time, price]: index 0 is compared with hqTimeInt, and index 1, after
        // wire, with now.
        List<double[]> points = server.market.trend(option);
        // At least as many points as the server's, since more may arrive after the first load.
        TradeSession.await(() -> trend(trendLayout) != null && trend(trendLayout).mTrendInfos.size() >= points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(option.wire(points.get(i)[1]), trend(trendLayout).mTrendInfos.get(i).now);
            assertEquals((int) points.get(i)[0], trend(trendLayout).mTrendInfos.get(i).hqTimeInt);
        }
        // its 持仓 axis: the most and least open interest of the day, in contracts
        long most = 0;
        long least = Long.MAX_VALUE;
        for (int m = 0; m < points.size(); m++) {
            // quoteAt(option, m) is the quote as of minute m, so the loop spans minutes 0 to
            // points.size() − 1.
            most = Math.max(most, server.market.quoteAt(option, m).openInterest);
            least = Math.min(least, server.market.quoteAt(option, m).openInterest);
        }
        // cclLabels holds the axis labels: index 0 must be the highest open interest and index 2
        // the lowest.
        List<String> interest = ReflectionHelpers.getField(ReflectionHelpers.getField(trendLayout, "trendView"), "cclLabels");
        assertEquals(String.valueOf(most), interest.get(0));
        assertEquals(String.valueOf(least), interest.get(2));
        // the quote asked again for the contract on show (as when it is picked again) carries on the trend: its open
        // interest joins the axis in contracts
        StockInfo same = new StockInfo();
        same.zqdm = option.code;
        same.market = (byte) option.market;
        same.zqlb = (byte) option.zqlb;
        // Posted sticky, as the page's own stock events are, to make the page ask for the same
        // contract again.
        EventBus.getDefault().postSticky(new ResetStockEvent(same));
        // More points than the server's minutes shows the new quote was added to the trend and did
        // not replace it.
        TradeSession.await(() -> trend(trendLayout).mTrendInfos.size() > points.size());
        // Idling lets the axis labels be rebuilt before they are read again.
        ShadowLooper.idleMainLooper();
        interest = ReflectionHelpers.getField(ReflectionHelpers.getField(trendLayout, "trendView"), "cclLabels");
        assertEquals(String.valueOf(least), interest.get(2));

        // the daily tab: the server's daily bars, newest last, under the label 日K
        ((RadioButton) screen.findViewById(R.id.radiobtn_2)).performClick();
        KLineFrameLayout kline = screen.findViewById(R.id.klineView);
        // 100 bars is a floor; the chart may hold more, and assertDailyBars checks however many
        // there are.
        TradeSession.await(() -> bars(kline).size() >= 100);
        assertDailyBars(option, bars(kline));
        assertEquals("日K", periodLabel(kline));

        // the watch-list button adds the contract and saves the list
        screen.findViewById(R.id.addSelf).performClick();
        // The contract must be the last entry of the watch list, and the saved "zx_data" text must
        // contain its code.
        assertEquals(option.code, app.mZxStockInfos.get(app.mZxStockInfos.size() - 1).zqdm);
        assertTrue(app.spUtils.getString("zx_data").contains(option.code));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.subSelf).getVisibility());
    }

    @Test
    public void fastBuyBeforeTheOptionsLoginOpensTheLogin() throws Exception {
        // Forced off so the fast-buy button has to send the user to log in.
        app.isTradeLogin = false;
        Market.Instrument option = anOption();
        QLTrendKlineActivity screen = openDetail(option);
        String price = String.format("%.4f", server.market.quote(option).now);
        TradeSession.await(() -> TradeSession.shows(screen.findViewById(R.id.ll_header), price));
        screen.findViewById(R.id.btn_fast_buy).performClick();
        // The login is started through the application, so it is read from the application's
        // shadow.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(com.brisavex.common.activity.LoginForQQActivity.class.getName(), next.getComponent().getClassName());
        // Read with a default of 0, so a missing extra fails the check as well.
        assertEquals(2, next.getIntExtra("from_which_page", 0));
        assertEquals(View.GONE, screen.findViewById(R.id.line_fasttrade).getVisibility());
    }

    @Test
    public void aSearchResultTapOpensTheContractsDetailPage() throws Exception {
        Market.Instrument option = anOption();
        com.sellalia.hq.activity.SearchActivity search = open(Robolectric.buildActivity(com.sellalia.hq.activity.SearchActivity.class));
        android.widget.LinearLayout rows = search.findViewById(R.id.lv_item);
        ((android.widget.EditText) search.findViewById(R.id.edt_search)).setText(option.code);
        // Typing the full code must narrow the results to one row, whose code and name are the
        // server's.
        TradeSession.await(() -> rows.getChildCount() == 1);
        assertEquals(option.code, ((TextView) rows.getChildAt(0).findViewById(R.id.code)).getText().toString());
        assertEquals(option.name, ((TextView) rows.getChildAt(0).findViewById(R.id.name)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.code).performClick();
        Intent next = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(com.sellalia.main.activity.SubMainActivity.class.getName(), next.getComponent().getClassName());
        // Read with a default of 0, so a missing sub_index fails the check.
        assertEquals(2, next.getIntExtra("sub_index", 0));

        // the contract's page: its price and trend
        android.app.Activity page = open(Robolectric.buildActivity(com.sellalia.main.activity.SubMainActivity.class, next));
        String price = String.format("%.4f", server.market.quote(option).now);
        TradeSession.await(() -> TradeSession.shows(page.findViewById(R.id.ll_header), price));
        TrendLayout trendLayout = page.findViewById(R.id.trendView);
        // Only the number of trend points is checked here, not their values.
        int points = server.market.trend(option).size();
        TradeSession.await(() -> trend(trendLayout) != null && trend(trendLayout).mTrendInfos.size() >= points);
    }

    @Test
    public void orderBookShowsTheFiveLevelsOnEachSide() throws Exception {
        Market.Instrument stock = server.market.find(Market.SH, "600000");
        QLTrendKlineActivity screen = openDetail(stock);
        ViewGroup book = screen.findViewById(R.id.ll_bs);
        // Eleven children: five asks, the divider row and five bids.
        TradeSession.await(() -> book.getChildCount() == 11);
        Market.Quote quote = server.market.quote(stock);
        // Ask level 0 sits at child 4 and level 4 at child 0. Volumes are divided by the unit, so
        // 12300 with a unit of 100 reads 123.
        for (int level = 0; level < 5; level++) {
            // asks from the fifth down to the first, the divider, then bids from the first
            assertLevel(book.getChildAt(4 - level), String.format("%.2f", quote.ask[level]), quote.askVolume[level] / stock.unit);
            assertLevel(book.getChildAt(6 + level), String.format("%.2f", quote.bid[level]), quote.bidVolume[level] / stock.unit);
        }
        assertEquals(View.VISIBLE, book.getChildAt(5).findViewById(R.id.divider).getVisibility());

        // the 盘口 tab: the configured fields of the quote and the plates the stock belongs to
        QLTrendKLineFragment detail = (QLTrendKLineFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Waits for three things together: the 盘口 page exists, its plate list shows 上证指数, and grid
        // item 1 shows the open price, which means the quote has reached the grid.
        TradeSession.await(() -> childOf(detail, MoneyFragment.class) != null
                && TradeSession.shows(childOf(detail, MoneyFragment.class).getView().findViewById(R.id.belongPlateView), "上证指数")
                && shows(grid(detail), 1, String.format("%.2f", quote.open)));
        // Six configured fields; item 0 holds both the 昨收 label and the previous close.
        assertEquals(6, grid(detail).getAdapter().getCount());
        assertTrue(shows(grid(detail), 0, "昨收"));
        assertTrue(shows(grid(detail), 0, String.format("%.2f", stock.yesterday)));
    }

    @Test
    public void chiNextStockWithoutItsTableRecordShowsTheRegistrationRowEmpty() throws Exception {
        // 300750 (ChiNext) has no record in the local ChiNext table: the 盘口 tab's 注册制 row shows "- - - -"
        QLTrendKlineActivity screen = openDetail(server.market.find(Market.SZ, "300750"));
        QLTrendKLineFragment detail = (QLTrendKLineFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // itemShowing returns −1 until some grid item shows 注册制, so the wait also covers the grid
        // being built.
        TradeSession.await(() -> childOf(detail, MoneyFragment.class) != null && itemShowing(grid(detail), "注册制") >= 0);
        assertTrue(shows(grid(detail), itemShowing(grid(detail), "注册制"), "- - - -"));
    }

    @Test
    public void aStocksNewsTabLoadsTheServersPageOfTheStock() throws Exception {
        // pointPagesAt returns the web base address that the page addresses are built from.
        String base = TradeSession.pointPagesAt(server);
        Market.Instrument stock = server.market.find(Market.SH, "600000");
        QLTrendKlineActivity screen = openDetail(stock);
        QLTrendKLineFragment detail = (QLTrendKLineFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // loadedUrl stays null until the tab's WebView has loaded an address.
        TradeSession.await(() -> childOf(detail, WebviewFragment.class) != null && loadedUrl(childOf(detail, WebviewFragment.class)) != null);
        String url = loadedUrl(childOf(detail, WebviewFragment.class));
        // Both the exact address and the server's page at it are checked; that page must name the
        // stock with its price to two places.
        assertEquals(base + "/stock/aStocks/news.html?_c=600000&_m=0", url);
        assertTrue(TradeSession.fetch(url).contains(stock.name + " 600000 最新 "
                + String.format("%.2f", server.market.quote(stock).now)));
    }

    @Test
    public void aPagesRelativeOpenqlwebviewAddressesOpenTheServersPages() throws Exception {
        String base = TradeSession.pointPagesAt(server);
        Market.Instrument stock = server.market.find(Market.SH, "600000");
        QLTrendKlineActivity screen = openDetail(stock);
        QLTrendKLineFragment detail = (QLTrendKLineFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ViewGroup tabs = screen.findViewById(R.id.subIndicator);
        // Clicks every tab whose text is F10.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("F10".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The F10 page counts as ready once it exists and its stockCode is 600000.
        TradeSession.await(() -> childOf(detail, OtherWebviewPageFragment.class) != null
                && "600000".equals(ReflectionHelpers.getField(childOf(detail, OtherWebviewPageFragment.class), "stockCode")));

        // the F10 page's script asks for a page under aStocks/, then that page for one under the web base address
        childOf(detail, OtherWebviewPageFragment.class).openqlwebview("news.html?_c=600000&_m=0");
        Intent opened = nextStarted(screen, base + "/stock/aStocks/news.html?_c=600000&_m=0", stock);
        OtherWebViewPageActivity page = open(Robolectric.buildActivity(OtherWebViewPageActivity.class, opened));
        // A path that already starts with aStocks/ resolves to the same folder:
        // base/stock/aStocks/remind.html, just as news.html resolved to
        // base/stock/aStocks/news.html.
        page.openqlwebview("aStocks/remind.html?_c=600000&_m=0");
        nextStarted(page, base + "/stock/aStocks/remind.html?_c=600000&_m=0", stock);
    }

    /** The web page the screen started: at the address, served with the stock's name and code. */
    private static Intent nextStarted(android.app.Activity screen, String url, Market.Instrument stock) throws Exception {
        // Runs posted work so the page's start request is recorded before it is read.
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(OtherWebViewPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(url, next.getStringExtra("url"));
        // Fetches the page itself from the server; it must name the stock and its code before 最新.
        assertTrue(TradeSession.fetch(url).contains(stock.name + " " + stock.code + " 最新 "));
        return next;
    }

    private static String loadedUrl(WebviewFragment tab) {
        // Robolectric's shadow WebView keeps the last address given to it, or null if there has
        // been none.
        return Shadows.shadowOf((WebView) ReflectionHelpers.getField(tab, "webView")).getLastLoadedUrl();
    }

    @Test
    public void moreMenusFiveMinutesShowsTheDaysFiveMinuteBars() throws Exception {
        Market.Instrument option = anOption();
        QLTrendKlineActivity screen = openDetail(option);
        RadioButton more = screen.findViewById(R.id.radiobtn_6);
        more.performClick();
        QLTrendKLineFragment detail = (QLTrendKLineFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        PopupWindow periods = ReflectionHelpers.getField(detail, "periodPopup");
        ListView rows = periods.getContentView().findViewById(R.id.listView);
        // Row 1 of the period popup; after the click the More button itself carries that period's
        // name.
        rows.performItemClick(null, 1, 1);
        assertEquals("5分钟", more.getText().toString());

        // one bar a five minutes of the trade date so far, each stamped with its last minute
        KLineFrameLayout kline = screen.findViewById(R.id.klineView);
        // minuteOf gives the current minute index, and integer division drops a bar that is not
        // yet complete, so minute 62 expects 12 bars.
        int minutes = server.market.minuteOf(server.market.now());
        TradeSession.await(() -> bars(kline).size() == minutes / 5);
        assertEquals(View.VISIBLE, kline.getVisibility());
        assertEquals("5分钟", periodLabel(kline));
        for (int i = 0; i < minutes / 5; i++) {
            KLineInfo bar = bars(kline).get(i);
            // Bar i spans minutes 5i to 5(i + 1): bar 0 opens at minute 0's price and closes at
            // minute 5's.
            int end = 5 * (i + 1);
            assertEquals(server.market.tradeDate(), com.sellalia.utils.NumConverter.getDateFromQLTime(bar.time));
            // clockOf gives hhmm; multiplying by 100 appends zero seconds to match the bar's time
            // of day.
            assertEquals(Market.clockOf(end) * 100, com.sellalia.utils.NumConverter.getTimeFromQLTime(bar.time));
            assertEquals(option.wire(server.market.priceAt(option, end)), bar.close);
            assertEquals(option.wire(server.market.priceAt(option, end - 5)), bar.open);
        }
    }

    @Test
    public void anOptionsTicksAndOrderBookShowContracts() throws Exception {
        Market.Instrument option = anOption();
        QLTrendKlineActivity screen = openDetail(option);
        // the order book: all eleven rows, one height each, inside the book; volumes in contracts
        ViewGroup book = screen.findViewById(R.id.ll_bs);
        TradeSession.await(() -> book.getChildCount() == 11);
        View decor = screen.getWindow().getDecorView();
        // Lays the window out at a height of 1920 px so the row heights below are real.
        TradeSession.layout(decor, 1920);
        for (int i = 0; i < 11; i++) {
            // Every row must be as tall as the first, and the last row's bottom must lie inside
            // the book, so no row is cut off.
            assertEquals(book.getChildAt(0).getHeight(), book.getChildAt(i).getHeight());
        }
        assertTrue(book.getChildAt(0).getHeight() > 0 && book.getChildAt(10).getBottom() <= book.getHeight());
        Market.Quote quote = server.market.quote(option);
        for (int level = 0; level < 5; level++) {
            assertLevel(book.getChildAt(4 - level), String.format("%.4f", quote.ask[level]), quote.askVolume[level] / option.unit);
            assertLevel(book.getChildAt(6 + level), String.format("%.4f", quote.bid[level]), quote.bidVolume[level] / option.unit);
        }

        QLTrendKLineFragment detail = (QLTrendKLineFragment) screen.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        TradeSession.await(() -> ticks(detail) != null && ticks(detail).getAdapter() != null && ticks(detail).getAdapter().getCount() == 50);
        ListView list = ticks(detail);
        // The rows are the 50 minutes ending at the current one: row i is minute last − 49 + i.
        int last = server.market.minuteOf(server.market.now());
        for (int i = 0; i < 50; i++) {
            int minute = last - 49 + i;
            QQDetailResponse tick = (QQDetailResponse) list.getAdapter().getItem(i);
            int hhmm = Market.clockOf(minute);
            // timeHms counts seconds since midnight, so hhmm 1030 gives 10 × 3600 + 30 × 60 =
            // 37800.
            assertEquals(hhmm / 100 * 3600 + hhmm % 100 * 60, tick.timeHms);
            assertEquals(option.wire(server.market.priceAt(option, minute)), tick.price);
            // volume_g holds the raw volume; the row's 现量 below shows it divided by the unit.
            assertEquals(server.market.volumeAt(option, minute), tick.volume_g);
        }
        // the trend's tick list shows a time on one line: six digits of at most 0.57 em (Roboto's are 0.56), colons 0.27
        TradeSession.layout(decor, 1920);
        TextView time = ((ViewGroup) screen.findViewById(R.id.ll_detail)).getChildAt(0).findViewById(R.id.tv_time);
        // (6 × 0.57 + 2 × 0.27) em = 3.96 em, so at a 30 px text size the time cell must be at
        // least 118.8 px wide.
        assertTrue((6 * 0.57 + 2 * 0.27) * time.getTextSize() <= time.getWidth());
        // Row 49 is the current minute.
        View row = list.getAdapter().getView(49, null, list);
        assertEquals(String.format("%.4f", server.market.priceAt(option, last)),
                ((TextView) row.findViewById(R.id.tv_price)).getText().toString());
        // 现量 and 仓差 in contracts
        assertEquals(String.valueOf(server.market.volumeAt(option, last) / option.unit),
                ((TextView) row.findViewById(R.id.tv_xl)).getText().toString());
        // 仓差 is this minute's open interest less the previous minute's.
        assertEquals(String.valueOf(server.market.quoteAt(option, last).openInterest - server.market.quoteAt(option, last - 1).openInterest),
                ((TextView) row.findViewById(R.id.tv_cangcha)).getText().toString());
    }

    @Test
    public void settingsDailyChoiceOpensTheDailyChart() throws Exception {
        Market.Instrument option = anOption();
        QLTrendKlineActivity screen = openDetail(option);
        ((RadioButton) screen.findViewById(R.id.radiobtn_3)).performClick();
        KLineFrameLayout kline = screen.findViewById(R.id.klineView);
        // Starting on weekly bars means the daily chart checked later can only come from the saved
        // setting.
        TradeSession.await(() -> "周K".equals(periodLabel(kline)) && !bars(kline).isEmpty());

        ((RadioButton) screen.findViewById(R.id.radiobtn_7)).performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(KlingSetingActivity.class.getName(), next.getComponent().getClassName());
        // The detail page is paused and stopped while the settings screen is in front, as it would
        // be on leaving it.
        screens.get(0).pause().stop();
        KlingSetingActivity settings = open(Robolectric.buildActivity(KlingSetingActivity.class, next));
        settings.findViewById(R.id.re_klineterm).performClick();
        PopupWindow periods = ReflectionHelpers.getField(settings, "termPopup");
        ListView rows = periods.getContentView().findViewById(R.id.lv_stock);
        // Position 5 of the term list, which the settings screen shows as 日线.
        rows.performItemClick(rows.getChildAt(5), 5, 5);
        assertEquals("日线", ((TextView) settings.findViewById(R.id.tv_klineterm)).getText().toString());
        // saved as the chart numbers its periods: daily is position 5
        KLineSettingInfo saved = new Gson().fromJson(app.spUtils.getString("k_setingdata"), KLineSettingInfo.class);
        assertEquals(1, saved.period);
        assertEquals(5, saved.periodPositon);

        settings.findViewById(R.id.tv_back).performClick();
        assertTrue(settings.isFinishing());
        // Back on the detail page; resuming it is what brings in the saved period.
        screens.get(0).start().resume();
        // The last bar must be dated the trade date, and the one before it must match the older of
        // the server's two newest daily bars.
        TradeSession.await(() -> "日K".equals(periodLabel(kline)) && bars(kline).size() >= 100
                && bars(kline).get(bars(kline).size() - 1).time == server.market.tradeDate()
                && bars(kline).get(bars(kline).size() - 2).time == (int) server.market.dailyBars(option, 2).get(0)[0]);
        assertTrue(((RadioButton) screen.findViewById(R.id.radiobtn_2)).isChecked());
        assertDailyBars(option, bars(kline));
    }

    @Test
    public void landscapeShowsTheSamePeriodAndItsTabsTheirOwn() throws Exception {
        Market.Instrument option = anOption();
        QLTrendKlineActivity screen = openDetail(option);
        ((RadioButton) screen.findViewById(R.id.radiobtn_2)).performClick();
        KLineFrameLayout kline = screen.findViewById(R.id.klineView);
        TradeSession.await(() -> bars(kline).size() >= 100);

        // the chart's expand button
        View expand = ReflectionHelpers.getField(kline, "expandView");
        expand.performClick();
        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(LandscapeActivity.class.getName(), next.getComponent().getClassName());
        LandscapeActivity landscape = open(Robolectric.buildActivity(LandscapeActivity.class, next));
        KLineFrameLayout wide = landscape.findViewById(R.id.klineview_land);
        TradeSession.await(() -> bars(wide).size() >= 100);
        // The same period as the portrait chart, with the landscape day tab selected.
        assertEquals("日K", periodLabel(wide));
        assertTrue(landscape.findViewById(R.id.tv_kline_day).isSelected());
        assertDailyBars(option, bars(wide));
        // the header's 虚实 and 杠杆 of the call, from its price P, strike K and the spot S
        double s = server.market.quote(option.underlying).now;
        double p = server.market.quote(option).now;
        // (S − K) / K as a percent, rounded like hundredths: S 2.9 and K 2.8 give 0.0357…, then
        // 357, then "3.57%".
        String moneyness = String.format("%.2f%%", Math.round((s - option.strike) / option.strike * 10000) / 100.0);
        TradeSession.await(() -> moneyness.equals(((TextView) landscape.findViewById(R.id.tv_value6)).getText().toString()));
        assertEquals(com.sellalia.utils.NumConverter.Int2Decimal(Math.round(s / p * 10000), 4, 3),
                ((TextView) landscape.findViewById(R.id.tv_value8)).getText().toString());

        // the week tab there: weekly bars under 周K
        landscape.findViewById(R.id.tv_kline_week).performClick();
        // weekly() holds only once consecutive bars are more than three days apart, which daily
        // bars are not.
        TradeSession.await(() -> weekly(bars(wide)));
        assertEquals("周K", periodLabel(wide));
    }

    @Test
    public void draggingTheDailyChartPastItsOldestBarLoadsEarlierDays() throws Exception {
        Market.Instrument etf = server.market.underlyings().get(0);
        QLTrendKlineActivity screen = openDetail(etf);
        ((RadioButton) screen.findViewById(R.id.radiobtn_2)).performClick();
        KLineFrameLayout kline = screen.findViewById(R.id.klineView);
        TradeSession.await(() -> bars(kline).size() >= 100);
        // The number of bars before the drag; the load must add to it.
        int shown = bars(kline).size();

        // a finger dragged right across the chart steps back to older bars, and past the oldest asks for earlier days
        android.view.View chart = kline.getKLineView();
        android.graphics.Rect area = kline.getKLineView().kLineRect;
        long down = android.os.SystemClock.uptimeMillis();
        float y = area.centerY();
        // Goes down 10 px inside the chart's left edge, moves to 40 px once for each bar shown,
        // then lifts there.
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, area.left + 10, y, 0));
        for (int step = 1; step <= shown; step++) {
            chart.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + step, android.view.MotionEvent.ACTION_MOVE, area.left + 40, y, 0));
        }
        chart.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + shown + 1, android.view.MotionEvent.ACTION_UP, area.left + 40, y, 0));
        // More bars together with isLoading being false means the earlier page has arrived and
        // been merged.
        TradeSession.await(() -> bars(kline).size() > shown && !(Boolean) ReflectionHelpers.getField(kline.getKLineView(), "isLoading"));
        assertDailyBars(etf, bars(kline));
        // one page came in: the raw bars behind the chart line up with it
        assertEquals(bars(kline).size(), ((List<?>) ReflectionHelpers.getField(kline.getKLineView(), "sourceKLines")).size());
    }

    @Test
    public void forwardAdjustedDailyBarsTakeThePreviousCloseOfTheAdjustedDayBefore() throws Exception {
        KLineSettingInfo setting = new Gson().fromJson(app.spUtils.getString("k_setingdata"), KLineSettingInfo.class);
        // Written into the saved K-line setting before the page opens, so the page reads it when
        // it starts.
        setting.powerType = "1";
        app.spUtils.putString("k_setingdata", new Gson().toJson(setting));
        // the 50ETF pays a dividend in two weeks: every bar shown is adjusted for it
        Market.Instrument etf = server.market.underlyings().get(0);
        QLTrendKlineActivity screen = openDetail(etf);
        ((RadioButton) screen.findViewById(R.id.radiobtn_2)).performClick();
        KLineFrameLayout kline = screen.findViewById(R.id.klineView);
        // The first bar's close must differ from the server's raw close, which shows the adjusted
        // bars have replaced the raw ones.
        TradeSession.await(() -> bars(kline).size() >= 100
                && bars(kline).get(0).close != etf.wire(server.market.dailyBars(etf, bars(kline).size()).get(0)[4]));
        List<KLineInfo> shown = bars(kline);
        for (int i = 1; i < shown.size(); i++) {
            // Each bar's previous close must equal the close of the bar before it, so the
            // adjustment carries from day to day.
            assertEquals(shown.get(i - 1).close, shown.get(i).yesterday);
        }
    }

    private Market.Instrument anOption() {
        Market.Instrument etf = server.market.underlyings().get(0);
        // Element 4 of the first expiry's chain for the first underlying, so every test that uses
        // it sees the same contract.
        return server.market.chain(etf, server.market.expiriesOf(etf).get(0)).get(4);
    }

    /** Opens the detail page on the instrument the way a quote list tap does: the contract saved as "hyinfo". */
    private QLTrendKlineActivity openDetail(Market.Instrument s) {
        ZxStockInfo info = new ZxStockInfo();
        info.zqdm = s.code;
        info.market = (byte) s.market;
        info.name = s.name;
        info.zqlb = (byte) s.zqlb;
        info.priceTimes = (byte) s.priceTimes;
        // Written before the page is built, since "hyinfo" is how the page learns which contract
        // to show.
        app.spUtils.putString("hyinfo", new Gson().toJson(info));
        return open(Robolectric.buildActivity(QLTrendKlineActivity.class));
    }

    private <T extends android.app.Activity> T open(ActivityController<T> controller) {
        screens.add(controller);
        T activity = controller.setup().get();
        // A 1080 × 1920 px layout gives views real sizes for the checks that measure them.
        activity.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        return activity;
    }

    private void assertDailyBars(Market.Instrument s, List<KLineInfo> shown) {
        // dailyBars(s, n) gives the n newest days, oldest first, matching the chart index by
        // index; field 0 is the date, 4 the close and 5 the volume.
        List<double[]> days = server.market.dailyBars(s, shown.size());
        for (int i = 0; i < shown.size(); i++) {
            assertEquals((int) days.get(i)[0], shown.get(i).time);
            assertEquals(s.wire(days.get(i)[4]), shown.get(i).close);
            // the volume pane's 成交量, in contracts (lots for stocks)
            assertEquals((long) days.get(i)[5] / s.unit, shown.get(i).volume_s);
        }
    }

    private static void assertLevel(View row, String price, long lots) {
        // tv_item_sub_num must hold the price and tv_item_sub_dj the quantity.
        assertEquals(price, ((TextView) row.findViewById(R.id.tv_item_sub_num)).getText().toString());
        assertEquals(String.valueOf(lots), ((TextView) row.findViewById(R.id.tv_item_sub_dj)).getText().toString());
    }

    /** Bars a week apart at least: each ends in another week than the one before (daily bars are at most 3 days apart). */
    private static boolean weekly(List<KLineInfo> bars) {
        for (int i = 1; i < bars.size(); i++) {
            java.time.LocalDate a = java.time.LocalDate.parse(String.valueOf(bars.get(i - 1).time), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            java.time.LocalDate b = java.time.LocalDate.parse(String.valueOf(bars.get(i).time), java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
            // Bars three days or fewer apart fail, so a Friday followed by a Monday still reads as
            // daily.
            if (b.toEpochDay() - a.toEpochDay() <= 3) {
                return false;
            }
        }
        // At least two bars are needed, since a single bar or none shows no spacing.
        return bars.size() > 1;
    }

    private static TrendData trend(TrendLayout layout) {
        // Reads trendView inside the layout, then its trendData, which is null before the first
        // load.
        Object view = ReflectionHelpers.getField(layout, "trendView");
        return ReflectionHelpers.getField(view, "trendData");
    }

    private static List<KLineInfo> bars(KLineFrameLayout layout) {
        // allKLines is the chart's list of bars, oldest first.
        return ReflectionHelpers.getField(layout.getKLineView(), "allKLines");
    }

    private static String periodLabel(KLineFrameLayout layout) {
        return ((TextView) ReflectionHelpers.getField(layout, "periodText")).getText().toString();
    }

    private static ListView ticks(QLTrendKLineFragment detail) {
        OptionDetailFragment tab = childOf(detail, OptionDetailFragment.class);
        // Null until the ticks tab exists.
        return tab == null ? null : tab.getView().findViewById(R.id.lv_detail);
    }

    private static android.widget.GridView grid(QLTrendKLineFragment detail) {
        // Callers wait for the 盘口 page first, because this reads its view without a check.
        return childOf(detail, MoneyFragment.class).getView().findViewById(R.id.gridView);
    }

    private static int itemShowing(android.widget.GridView grid, String text) {
        // Returns −1 until an adapter exists and one of its items shows the text.
        for (int item = 0; grid.getAdapter() != null && item < grid.getAdapter().getCount(); item++) {
            if (shows(grid, item, text)) {
                return item;
            }
        }
        return -1;
    }

    private static boolean shows(android.widget.GridView grid, int item, String text) {
        // An item past the adapter's count reads as not shown, so the check does not throw.
        return grid.getAdapter() != null && grid.getAdapter().getCount() > item
                && TradeSession.shows(grid.getAdapter().getView(item, null, grid), text);
    }

    /** The page of the detail's current tabs (a refresh replaces them) of the given type. */
    private static <T extends Fragment> T childOf(QLTrendKLineFragment detail, Class<T> type) {
        List<Fragment> pages = ReflectionHelpers.getField(detail, "fragments");
        for (Fragment f : pages) {
            if (type.isInstance(f) && f.getView() != null) {
                return type.cast(f);
            }
        }
        return null;
    }
}
