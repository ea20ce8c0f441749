/*
 * Drives the stock screens under Robolectric against the local server, starting from the stock
 * home that the inherited `trade`, `home`, `server`, `account` and `nextStarted` provide. Each
 * test opens a screen through `openFromMenu`, which finds a home menu row by its label, taps it
 * and builds the activity from the matching started intent. The test then fills fields, clicks and
 * awaits either a view change or the server account's state. Expected values come from the
 * server's own data (`StockQueryHandlers`, `OptionsTransferHandlers`, `account`), so the
 * assertions follow whatever the server holds.
 */
package com.sellalia.stock;

import static com.sellalia.TradeSession.await;
import static com.sellalia.TradeSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.activity.SearchTransferActivity;
import com.brisavex.common.fragment.BankTransferFragment;
import com.brisavex.common.fragment.PageFragment;
import com.sellalia.TradeSession;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.hstrade.R;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.OptionsTransferHandlers;
import com.sellalia.localserver.StockQueryHandlers;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.GPTransferActivity;
import com.sellalia.stock.activity.StockCustomerStatementActivity;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.stock.activity.StockQueryActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * S8-S12 from the stock home against the local server's stock account 660001: the query menu's
 * history deals [16,31] paged by pulling up, the customer statement read whole and its date check, the bank
 * transfer [146,40]/[146,41] with the withdrawable funds [146,2] and its records [16,45], and the risk questionnaire
 * [1,36]/[1,37]/[1,39] with its submit [1,6].
 */
@RunWith(RobolectricTestRunner.class)
public class StockQueryTest extends StockHomeSession {
    @Test
    public void historyDealsFromTheQueryMenuPageByPullingUpToTheEnd() throws Exception {
        // Robolectric does not launch started activities, so the menu screen is built by hand from
        // the intent that `nextStarted` returns.
        trade.findViewById(R.id.tv_query).performClick();
        Activity menu = Robolectric.buildActivity(StockQueryActivity.class, nextStarted()).setup().get();
        ListView rows = menu.findViewById(R.id.listview);
        // The menu fills its rows asynchronously, and the click below needs row index 2, which the
        // title check then confirms is the history deals entry.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
        rows.performItemClick(rows.getAdapter().getView(2, null, rows), 2, 2);
        Intent history = Shadows.shadowOf(menu).getNextStartedActivity();
        StockHistoryQueryActivity query = Robolectric.buildActivity(StockHistoryQueryActivity.class, history).setup().get();
        assertEquals("历史成交", ((TextView) query.findViewById(R.id.tv_title)).getText().toString());

        pickDate(query, R.id.tv_start, 2025, 5, 1);
        pickDate(query, R.id.tv_end, 2025, 6, 17);
        query.findViewById(R.id.tv_query).performClick();
        // The expected rows are the server's deals whose yyyymmdd date lies in the picked range,
        // both ends included.
        List<StockQueryHandlers.Deal> deals = new ArrayList<>();
        for (StockQueryHandlers.Deal deal : StockQueryHandlers.history(server.market, account)) {
            if (deal.date >= 20250501 && deal.date <= 20250617) {
                deals.add(deal);
            }
        }
        // This is a ceiling division by the page size of 10: for example, 23 deals gives (23+9)/10
        // = 3 pages.
        int pages = (deals.size() + 9) / 10;
        // At least three pages are needed so that paging beyond the second page is also exercised.
        assertTrue(pages > 2);
        ListView table = query.findViewById(R.id.lv_right);
        await(() -> table.getAdapter().getCount() == 10);
        assertEquals(String.format(Locale.ROOT, "下一页(共%d页)", pages),
                ((TextView) query.findViewById(R.id.tv_next_page)).getText().toString());
        PullToRefreshScrollView pull = query.findViewById(R.id.contentScrollView);
        for (int page = 2; page <= pages; page++) {
            // After page n the table holds min(n*10, size) rows: with 23 deals that is 20 after
            // page 2 and 23 after page 3.
            int shown = Math.min(page * 10, deals.size());
            pullUp(pull);
            await(() -> table.getAdapter().getCount() == shown);
        }
        // The rows keep the server's order; each row must show the date, the quantity and the
        // amount price*quantity to two decimals.
        for (int i = 0; i < deals.size(); i++) {
            StockQueryHandlers.Deal deal = deals.get(i);
            View row = table.getAdapter().getView(i, null, table);
            assertTrue(shows(row, String.valueOf(deal.date)));
            assertTrue(shows(row, String.valueOf(deal.quantity)));
            assertTrue(shows(row, String.format(Locale.ROOT, "%.2f", deal.price * deal.quantity)));
        }
        // One more pull past the last page gives a toast and must add no row.
        pullUp(pull);
        assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(deals.size(), table.getAdapter().getCount());
    }

    @Test
    public void dailyStatementFromTheMenuReadsWholeLineByLine() throws Exception {
        StockCustomerStatementActivity statement = openFromMenu("客户结算单", StockCustomerStatementActivity.class);
        WebView page = statement.findViewById(R.id.webview);
        // The statement is delivered through `loadDataWithBaseURL`, so the test waits for that
        // call before reading the page's data.
        await(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, page.getVisibility());
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("日结算单 " + account.zjzh + " " + account.name + " "));
        assertTrue(html.contains("资金余额 " + String.format(Locale.ROOT, "%.2f", account.balance) + "<br>"));
        // The whole statement is rendered as HTML lines, and the raw sequence //n must not appear
        // in it.
        assertTrue(!html.contains("//n"));
    }

    @Test
    public void monthlyStatementWithTheEndBeforeTheStartIsRefused() throws Exception {
        StockCustomerStatementActivity statement = openFromMenu("客户结算单", StockCustomerStatementActivity.class);
        Spinner type = statement.findViewById(R.id.spinner_type);
        // Selection 1 is the monthly type, which shows the end date field.
        type.setSelection(1);
        // Idling the main looper lets the spinner's selection listener run before visibility is
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, statement.findViewById(R.id.tv_end).getVisibility());
        pickDate(statement, R.id.tv_start, 2025, 5, 20);
        // The end date, 10 May, falls before the start date, 20 May, so the query is refused with
        // a toast.
        pickDate(statement, R.id.tv_end, 2025, 5, 10);
        statement.findViewById(R.id.tv_query).performClick();
        assertEquals("结束日期小于开始日期", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void transfersRaiseAndLowerTheWithdrawableFundsAndAreListedInTheRecordsTheyOpen() throws Exception {
        GPTransferActivity transfer = openFromMenu("银证转账", GPTransferActivity.class);
        // `PageFragment` is the transfer-in page, whose button reads 转入现货账户, and
        // `BankTransferFragment` is the transfer-out page.
        Fragment in = page(transfer, PageFragment.class);
        Fragment out = page(transfer, BankTransferFragment.class);
        double before = account.available();
        TextView withdrawable = out.getView().findViewById(R.id.txt_search_amount);
        // Both conditions are needed: the out page must show the withdrawable funds at two
        // decimals, and the bank list must have loaded into `selectedBank`.
        await(() -> String.format(Locale.ROOT, "%.2f", before).equals(withdrawable.getText().toString())
                && transfer.selectedBank != null);
        View page = in.getView();
        // both pages name the account's bank; the first page's button says where the money goes
        String bank = account.banks.get(0).name;
        assertEquals(bank, ((TextView) page.findViewById(R.id.txt_bank_name)).getText().toString());
        assertEquals(bank, ((TextView) out.getView().findViewById(R.id.txt_bank_name)).getText().toString());
        assertEquals("转入现货账户", ((TextView) page.findViewById(R.id.btn_transfer_account)).getText().toString());
        // The transfer-in page asks only for the second password field.
        assertEquals(View.GONE, page.findViewById(R.id.root_pwd1).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.root_pwd2).getVisibility());
        ((EditText) page.findViewById(R.id.etxt_transfer_amount)).setText("1000");
        ((EditText) page.findViewById(R.id.etxt_custom_pwd2)).setText("111111");
        page.findViewById(R.id.btn_transfer_account).performClick();
        // The server applies the transfer asynchronously, so the test waits for the balance to
        // rise before checking the exact amount.
        await(() -> account.available() > before);
        assertEquals(before + 1000, account.available(), 1e-9);
        // A finished transfer opens the records screen; the first transfer gives exactly one
        // record.
        ListView records = openedRecords().findViewById(R.id.lv_query);
        await(() -> records.getAdapter().getCount() == 1);
        assertTrue(shows(records.getAdapter().getView(0, null, records), "银行转证券"));

        // Reopening the transfer screen refetches the withdrawable funds, which must now be the
        // old value plus 1000.
        GPTransferActivity again = openFromMenu("银证转账", GPTransferActivity.class);
        View back = page(again, BankTransferFragment.class).getView();
        TextView shown = back.findViewById(R.id.txt_search_amount);
        await(() -> String.format(Locale.ROOT, "%.2f", before + 1000).equals(shown.getText().toString()));
        ((RadioButton) again.findViewById(R.id.rb_transfer_out)).setChecked(true);
        ((EditText) back.findViewById(R.id.etxt_transfer_amount)).setText("300");
        ((EditText) back.findViewById(R.id.etxt_bank_pwd1)).setText("123456");
        back.findViewById(R.id.btn_transfer_account).performClick();
        await(() -> account.available() < before + 1000);
        // The net change is +1000 followed by -300, so the result is `before + 700`.
        assertEquals(before + 700, account.available(), 1e-9);
        // newest first, each with the server's serial number
        ListView both = openedRecords().findViewById(R.id.lv_query);
        await(() -> both.getAdapter().getCount() == 2);
        View newest = both.getAdapter().getView(0, null, both);
        assertTrue(shows(newest, "证券转银行") && shows(newest, "300.00") && shows(newest, bank));
        View oldest = both.getAdapter().getView(1, null, both);
        assertTrue(shows(oldest, "银行转证券") && shows(oldest, "1000.00"));
        // The first entry in the server's transfer list is the transfer-in, and its serial number
        // must appear on the oldest row.
        assertTrue(shows(oldest, String.valueOf(OptionsTransferHandlers.transfers(account).get(0).serial)));
    }

    @Test
    public void transferOutWithAWrongFundsPasswordShowsTheServersRefusal() throws Exception {
        GPTransferActivity transfer = openFromMenu("银证转账", GPTransferActivity.class);
        await(() -> transfer.selectedBank != null);
        ((RadioButton) transfer.findViewById(R.id.rb_transfer_out)).setChecked(true);
        View page = page(transfer, BankTransferFragment.class).getView();
        // Choosing transfer-out shows the first password field.
        assertEquals(View.VISIBLE, page.findViewById(R.id.root_pwd1).getVisibility());
        double before = account.available();
        ((EditText) page.findViewById(R.id.etxt_transfer_amount)).setText("1000");
        ((EditText) page.findViewById(R.id.etxt_bank_pwd1)).setText("000000");
        page.findViewById(R.id.btn_transfer_account).performClick();
        // The refusal text comes from the server and is shown in a dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "资金密码错误"));
        // A refused transfer leaves the funds unchanged.
        assertEquals(before, account.available(), 1e-9);
    }

    @Test
    public void balanceQueryBeforeTheBankListLoadsSaysThereIsNoBankAccount() throws Exception {
        // the bank list is asked for but not yet answered
        server.on(146, 40, (session, request) -> { }, Net.STOCK);
        GPTransferActivity transfer = openFromMenu("银证转账", GPTransferActivity.class);
        page(transfer, PageFragment.class).getView().findViewById(R.id.txt_search_amount).performClick();
        assertEquals("没有银行账号!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void questionnaireAnsweredAndSubmittedReturnsTheServersRiskLevel() throws Exception {
        RiskCheckActivity check = openFromMenu("风险测评", RiskCheckActivity.class);
        // The questionnaire is answered and submitted through the shared session helper.
        TradeSession.answerQuestionnaire(check, 3, 4, 2);
        assertEquals("投资者风险承受能力评估问卷", ((TextView) check.findViewById(R.id.tv_title)).getText().toString());
        String result = "评估完成，您的风险承受能力等级为：C4（积极型）";
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), result));
        // The server must also have stored the level that the dialog reports.
        assertEquals("C4（积极型）", StockQueryHandlers.riskLevel(account));
    }

    /** Taps the stock home's menu row and opens the screen it starts. */
    private <T extends FragmentActivity> T openFromMenu(String label, Class<T> screen) throws InterruptedException {
        ViewGroup menu = trade.findViewById(R.id.ll_content);
        await(() -> menu.getChildCount() > 0);
        View item = null;
        // When several rows show the label, the loop keeps the last one.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (shows(menu.getChildAt(i), label)) {
                item = menu.getChildAt(i);
            }
        }
        assertNotNull(label, item);
        item.findViewById(R.id.rl_item).performClick();
        // the home pauses behind the screen it opens, as on a device: its refresh no longer takes the stock net's replies
        if (trade.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            home.pause();
        }
        Intent next = nextStarted();
        // Intents started earlier, such as those left by the home, are skipped until one names the
        // wanted screen.
        while (!screen.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted();
        }
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The transfer records a transfer's result opened. */
    private SearchTransferActivity openedRecords() throws InterruptedException {
        // A one-element array lets the lambda store the intent it polls; each poll consumes one
        // started intent, and intents for other screens are dropped.
        Intent[] next = {null};
        await(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && SearchTransferActivity.class.getName().equals(next[0].getComponent().getClassName()));
        return Robolectric.buildActivity(SearchTransferActivity.class, next[0]).setup().get();
    }

    /** The transfer page of exactly that class. */
    private static Fragment page(FragmentActivity screen, Class<?> type) {
        // An exact class match keeps a request for one page type from returning an instance of a
        // subclass.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == type) {
                return fragment;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** Picks a date in the date window the field opens (month 1-12). */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        // Clicking the field opens a popup window holding the date picker.
        screen.findViewById(field).performClick();
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) window.getContentView().findViewById(com.sellalia.R.id.dp_date)).updateDate(year, month - 1, day);
        window.getContentView().findViewById(com.sellalia.R.id.tv_confirm).performClick();
    }

    /** Scrolls the table to its end and drags up past the footer. */
    private static void pullUp(PullToRefreshScrollView pull) {
        View root = pull.getRootView();
        // The root is laid out first so that the views have real heights to scroll and drag
        // against.
        TradeSession.layout(root, 1920);
        ScrollView scroll = (ScrollView) pull.getChildAt(1);
        // Scrolling by the content's height puts the table at its end, so a drag upward pulls past
        // the footer.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge, then moves up 50 px and then 600 px before
        // release.
        float bottom = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, bottom, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, bottom - 50, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, bottom - 600, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, bottom - 600, 0));
        // Idling the looper runs the load that the pull triggered.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
