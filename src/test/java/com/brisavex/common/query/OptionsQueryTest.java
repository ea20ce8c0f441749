/*
 * Drives the options query screens under Robolectric against the local server and account that the
 * superclass session provides. The menu test reads the row count and row texts from the trade ini,
 * clicks the history-deals row and follows the started intent into the query manage screen. The
 * other tests open that manage screen directly through open, which waits for its first automatic
 * query, then set dates through pick or by assigning the start and end fields, and press the query
 * view. The server's query count for the account is the shared state: each test compares it before
 * and after to tell whether a query was sent.
 */
package com.brisavex.common.query;

import static com.sellalia.TradeSession.assertReadable;
import static com.sellalia.TradeSession.await;
import static com.sellalia.TradeSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.DatePicker;
import android.widget.PopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.OptionsQueryHandlers;
import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J5: the options query menu from the trade ini, and the record queries it opens (date range,
 * its checks, paging) against the local server's account history.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsQueryTest extends OptionsAccountSession {
    @Test
    public void menuListsTheIniRowsAndARowOpensItsQuery() throws Exception {
        // setup() runs the activity through create, start and resume, so the list is filled from
        // the ini before it is read.
        OptionsQueryActivity menu = Robolectric.buildActivity(OptionsQueryActivity.class).setup().get();
        ListView list = menu.findViewById(R.id.listview);
        MIniFile ini = QlMobileApp.getInstance().getTradeCfg();
        // The cn key holds the row count; the fallback 0 makes a missing section expect an empty
        // list.
        int rows = ini.ReadInt("opt_期权查询菜单", "cn", 0);
        assertEquals(rows, list.getAdapter().getCount());
        // The scan does not stop at a match, so the last row whose ini value starts with "历史成交,"
        // is the one used.
        int row = -1;
        for (int i = 0; i < rows; i++) {
            if (ini.ReadString("opt_期权查询菜单", "c" + (i + 1), "").startsWith("历史成交,")) {
                row = i;
            }
        }
        assertTrue(shows(list.getAdapter().getView(row, null, list), "历史成交"));
        // The same row serves as view, position and id for the click.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

        // The shadow records activities the menu starts instead of launching them; this call takes
        // the latest one off that record.
        Intent next = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(OptionsQueryManageActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries the ini section name of the chosen query, and the manage screen
        // builds its title from it.
        assertEquals("opt_期权历史成交", next.getStringExtra("query_type"));
        OptionsQueryManageActivity query = Robolectric.buildActivity(OptionsQueryManageActivity.class, next).setup().get();
        assertEquals("历史成交", query.titleView.getText().toString());
        // 返回 and the title read on the theme-coloured bar
        assertReadable(query.findViewById(R.id.tv_back));
        assertReadable(query.titleView);
        // Opening the manage screen sends a default query by itself, so the count reaches one
        // before any button is pressed.
        await(() -> OptionsQueryHandlers.queries(account) == 1);
    }

    @Test
    public void historyDealsOfARangeComeInPagesOfTwenty() throws Exception {
        OptionsQueryManageActivity query = open("opt_期权历史成交");
        List<Accounts.Order> history = OptionsQueryHandlers.history(server, account);
        // Start and end dates come from the fourth record and the fourth from last, so the range
        // can leave out records at both ends.
        String start = String.valueOf(history.get(3).date);
        String end = String.valueOf(history.get(history.size() - 4).date);
        List<Accounts.Order> deals = new ArrayList<>();
        for (Accounts.Order order : history) {
            // Mirrors the rows the screen is expected to list: only filled orders, with integer
            // dates compared inclusively at both ends.
            if (order.filled > 0 && order.date >= Integer.parseInt(start) && order.date <= Integer.parseInt(end)) {
                deals.add(order);
            }
        }
        // More than 40 deals means at least three pages, so the loop over middle pages below runs
        // at least once; 41 deals gives 3 pages.
        assertTrue(deals.size() > 40);
        // Assigning the fields skips the date pickers; the query click reads these values.
        query.startDate = start;
        query.endDate = end;
        query.findViewById(R.id.tv_query).performClick();

        ListView left = query.findViewById(R.id.lv_Left);
        TextView next = query.findViewById(R.id.tv_next_page);
        await(() -> left.getAdapter().getCount() == 20);
        // The test expects field 193 of a row to carry the order number and field 237 to equal the
        // start string.
        assertEquals(String.valueOf(deals.get(0).orderNo), row(left, 0).FiledList.get(193));
        assertEquals(start, row(left, 0).FiledList.get(237));
        // Ceiling division: 45 deals give (45 + 19) / 20 = 3 pages.
        int pages = (deals.size() + 19) / 20;
        assertEquals("下一页(共" + pages + "页)", next.getText().toString());

        next.performClick();
        // The row count stays at 20 on page two, so the page change is detected by the first row
        // becoming deal 20.
        await(() -> String.valueOf(deals.get(20).orderNo).equals(row(left, 0).FiledList.get(193)));
        assertEquals(20, left.getAdapter().getCount());
        // Page two is already shown, so pages - 2 more clicks reach the last page; with 3 pages
        // that is one click.
        for (int i = 2; i < pages; i++) {
            next.performClick();
        }
        // Rows on the last page: 45 deals over 3 pages leave 45 - 40 = 5, while 60 deals leave a
        // full 20.
        int last = deals.size() - (pages - 1) * 20;
        // the last page may hold twenty as the one before did: wait for its last deal
        await(() -> left.getAdapter().getCount() == last
                && String.valueOf(deals.get(deals.size() - 1).orderNo).equals(row(left, last - 1).FiledList.get(193)));
        // On the last page the button's label switches from 下一页 to 末页 but still gives the page
        // total.
        assertEquals("末页(共" + pages + "页)", next.getText().toString());
    }

    @Test
    public void endBeforeStartAndSpansOverSixtyDaysAreRefusedWithoutAQuery() throws Exception {
        OptionsQueryManageActivity query = open("opt_期权历史委托");
        // Count after the default query, the baseline for proving the refused ranges send nothing.
        int asked = OptionsQueryHandlers.queries(account);

        // pick takes a 1-based month; 6 becomes 5 for DatePicker, whose months start at 0.
        pick(query, R.id.tv_start, 2025, 6, 10);
        pick(query, R.id.tv_end, 2025, 6, 1);
        // The end view shows the picked date even though it comes before the start.
        assertEquals("2025年06月01日", query.endDateView.getText().toString());
        query.findViewById(R.id.tv_query).performClick();
        // The refusal is a toast raised before any request.
        assertEquals("结束日期小于开始日期", ShadowToast.getTextOfLatestToast());

        // April 1 to June 10 covers 30 + 31 + 9 = 70 days, over the 60-day limit.
        pick(query, R.id.tv_start, 2025, 4, 1);
        pick(query, R.id.tv_end, 2025, 6, 10);
        query.findViewById(R.id.tv_query).performClick();
        // An over-long span is refused with a dialog showing query_maxday_tip rather than a toast.
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(R.string.query_maxday_tip)));

        // a valid range is then asked: the refused ones were never sent before it
        pick(query, R.id.tv_start, 2025, 6, 1);
        // June 1 to June 10 is in order and within the limit, so this query is sent.
        query.findViewById(R.id.tv_query).performClick();
        await(() -> OptionsQueryHandlers.queries(account) == asked + 1);
        // The pause and second check make a late extra query show up as asked + 2.
        Thread.sleep(300);
        assertEquals(asked + 1, OptionsQueryHandlers.queries(account));
    }

    /** Picks a date in the date window a date view opens. */
    private static void pick(OptionsQueryManageActivity query, int view, int year, int month, int day) {
        // Clicking a date view opens a popup; Robolectric's application shadow exposes the latest
        // popup window.
        query.findViewById(view).performClick();
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) window.getContentView().findViewById(R.id.dp_date)).updateDate(year, month - 1, day);
        // Confirm writes the picked date back into the screen.
        window.getContentView().findViewById(R.id.tv_confirm).performClick();
    }

    /** Opens a query of the manage screen once its first (default range) query is asked. */
    private OptionsQueryManageActivity open(String type) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsQueryManageActivity.class)
                .putExtra("query_type", type);
        OptionsQueryManageActivity query = Robolectric.buildActivity(OptionsQueryManageActivity.class, intent).setup().get();
        // Each test starts with a zero count, so one counted query marks the default query as
        // sent.
        await(() -> OptionsQueryHandlers.queries(account) == 1);
        return query;
    }

    private static OrderQueryInfo row(ListView list, int position) {
        // Adapter items are the query rows; their FiledList holds the fields read by index above.
        return (OrderQueryInfo) list.getAdapter().getItem(position);
    }
}
