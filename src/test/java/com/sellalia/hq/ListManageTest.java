/*
 * Exercises the three drag-to-reorder management screens against a local server: the watch-list
 * manager, the T-quote column manager and the filter-list column manager. Each test reorders rows
 * with drag(), which sends a down, move and up touch through a row's handle. It then checks both
 * the order stored in the app's preferences and the order the matching quote screen shows
 * afterwards. Set-up starts the app and a server and waits for the quote connection. Tear-down
 * pauses the recorded screens, empties the app-wide watch list and stops the session.
 */
package com.sellalia.hq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.view.dslv.DragSortListView;
import com.sellalia.hq.activity.HybjActivity;
import com.sellalia.hq.activity.HybjFiledManageActivity;
import com.sellalia.hq.activity.ManageZxActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.activity.TxbjFiledManageActivity;
import com.sellalia.hq.activity.ZxActivity;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.utils.FiledToName;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The screens that reorder by dragging: the watch list (and its delete), the T-quote columns, the filter list columns. */
@RunWith(RobolectricTestRunner.class)
public class ListManageTest {
    /**
     * Only screens that stay open to the end are added here; the manage screens are paused,
     * stopped and destroyed inside the tests.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private LocalServer server;
    private QlMobileApp app;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = TradeSession.startServer();
        // Waits for the quote connection before any screen opens, so the first screen's requests
        // have a connection to go out on.
        TradeSession.await(() -> NettyManager.getInstance().getHqNet().isConnected());
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> screen : screens) {
            screen.pause();
        }
        // mZxStockInfos lives on the shared app object, so entries added by one test are removed
        // here.
        app.mZxStockInfos.clear();
        QuoteSession.stop(server);
    }

    @Test
    public void watchListManageReordersAndDeletesAndTheWatchListFollows() throws Exception {
        // three contracts of the server's first underlying (the options build lists no stocks)
        Market.Instrument etf = server.market.underlyings().get(0);
        // Takes the first three contracts of the first expiry of underlying 0.
        List<Market.Instrument> chain = server.market.chain(etf, server.market.expiriesOf(etf).get(0)).subList(0, 3);
        List<String> saved = new ArrayList<>();
        for (Market.Instrument s : chain) {
            ZxStockInfo info = new ZxStockInfo();
            info.zqdm = s.code;
            info.market = (byte) s.market;
            // The watch list is seeded in memory on the app before the screen opens; the market id
            // is narrowed to a byte to fit ZxStockInfo.
            app.mZxStockInfos.add(info);
            saved.add(s.code);
        }
        ActivityController<ZxActivity> zx = Robolectric.buildActivity(ZxActivity.class);
        screens.add(zx);
        ZxActivity watchList = zx.setup().get();
        ListView rows = watchList.findViewById(R.id.lv_zx);
        TradeSession.await(() -> shownCodes(rows).equals(saved));

        watchList.findViewById(R.id.tv_right).performClick();
        Intent next = Shadows.shadowOf(watchList).getNextStartedActivity();
        assertEquals(ManageZxActivity.class.getName(), next.getComponent().getClassName());
        // The watch list is paused while the manage screen is in front and resumed later, as when
        // moving between screens.
        zx.pause();
        ActivityController<ManageZxActivity> manage = Robolectric.buildActivity(ManageZxActivity.class, next).setup();
        DragSortListView list = manage.get().findViewById(R.id.dslv);
        // Example: saved [s0, s1, s2]; dragging row 0 onto row 2 gives [s1, s2, s0], and deleting
        // the new first row (s1) leaves [s2, s0].
        drag(list, 0, 2);
        list.getChildAt(0).findViewById(R.id.tv_delete).performClick();
        String stored = app.spUtils.getString("zx_data");
        // Checks the stored string by position: s2 appears before s0, and s1 does not appear at
        // all.
        assertTrue(stored.indexOf(saved.get(2)) < stored.indexOf(saved.get(0)) && !stored.contains(saved.get(1)));
        // The manage screen runs through pause, stop and destroy before the watch list resumes.
        manage.pause().stop().destroy();

        // back on the watch list: the server's quotes in the new order, without the deleted code
        zx.resume();
        // After resume, the rows must be the server's quotes in the stored order [s2, s0].
        TradeSession.await(() -> shownCodes(rows).equals(List.of(saved.get(2), saved.get(0))));
    }

    @Test
    public void reorderedTQuoteColumnsAreSavedAndTheTQuoteUsesThem() throws Exception {
        List<Integer> fields = app.spUtils.loadTxbjFiledArray();
        ActivityController<TxbjFiledManageActivity> manage = Robolectric.buildActivity(TxbjFiledManageActivity.class).setup();
        drag(manage.get().findViewById(R.id.dslv), 0, 2);
        manage.pause().stop().destroy();
        // Mirrors the drag from 0 to 2: for [a, b, c, d], remove(0) gives [b, c, d] and add(2, a)
        // gives [b, c, a, d].
        fields.add(2, fields.remove(0));
        assertEquals(fields, app.spUtils.loadTxbjFiledArray());

        ActivityController<TxbjActivity> tQuote = Robolectric.buildActivity(TxbjActivity.class);
        screens.add(tQuote);
        LinearLayout puts = tQuote.setup().get().findViewById(R.id.ll_title_right);
        // The T-quote's right-hand title row must show the field names in the reordered sequence.
        assertEquals(names(fields), texts(puts));
    }

    @Test
    public void reorderedFilterListColumnsAreSavedAndTheFilterListUsesThem() throws Exception {
        List<Integer> fields = app.spUtils.loadHybjFiledArray();
        ActivityController<HybjFiledManageActivity> manage = Robolectric.buildActivity(HybjFiledManageActivity.class).setup();
        drag(manage.get().findViewById(R.id.dslv), 3, 1);
        manage.pause().stop().destroy();
        // Mirrors the drag from 3 to 1: for [a, b, c, d, e], remove(3) takes d and add(1, d) gives
        // [a, d, b, c, e].
        fields.add(1, fields.remove(3));
        assertEquals(fields, app.spUtils.loadHybjFiledArray());

        ActivityController<HybjActivity> filterList = Robolectric.buildActivity(HybjActivity.class);
        screens.add(filterList);
        LinearLayout header = filterList.setup().get().findViewById(R.id.ll_group);
        List<String> shown = new ArrayList<>();
        // The header holds nested LinearLayouts; their texts are flattened in child order before
        // comparing.
        for (int i = 0; i < header.getChildCount(); i++) {
            shown.addAll(texts((LinearLayout) header.getChildAt(i)));
        }
        assertEquals(names(fields), shown);
    }

    /** Drags a row by its handle onto another row, as a finger does. */
    static void drag(DragSortListView list, int from, int to) {
        // Both rows must be laid-out children of the list; getChildAt counts visible children
        // only.
        View row = list.getChildAt(from);
        Rect handle = new Rect();
        View handleView = row.findViewById(R.id.iv_handle);
        handleView.getDrawingRect(handle);
        // Converts the handle's rect from the handle's own coordinates into the list's, so the
        // touch lands on the handle.
        list.offsetDescendantRectToMyCoords(handleView, handle);
        int x = handle.centerX();
        int y = handle.centerY();
        // Moves the touch by the vertical distance between the two rows' tops, so the drag ends
        // over the target row's handle height.
        int toY = y + list.getChildAt(to).getTop() - row.getTop();
        long t = SystemClock.uptimeMillis();
        // Down at time t on the handle, a move 50 ms later and an up 100 ms later make one drag
        // gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static List<String> names(List<Integer> fields) {
        List<String> names = new ArrayList<>();
        for (int field : fields) {
            // Each field id is turned into its column title through FiledToName, in list order.
            names.add(FiledToName.byFiledIdGetName(field));
        }
        return names;
    }

    private static List<String> texts(LinearLayout layout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.add(((TextView) layout.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static List<String> shownCodes(ListView list) {
        List<String> codes = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            codes.add(((StockInfo) list.getAdapter().getItem(i)).zqdm);
        }
        return codes;
    }
}
