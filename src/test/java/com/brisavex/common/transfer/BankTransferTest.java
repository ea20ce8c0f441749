/*
 * Exercises bank-to-account and account-to-bank transfers on the transfer screen against a local
 * server. Each test starts the server, logs into the options account, looks up account 880001 on
 * the server and opens the transfer screen with BankTrans_Stock set, waiting until it has picked a
 * bank. Tests press the transfer button, then compare the server-held account and bank balances
 * and its recorded transfers with the amounts entered. A successful transfer starts the records
 * screen; the first test builds it from the captured intent and reads its rows.
 */
package com.brisavex.common.transfer;

import static com.sellalia.TradeSession.await;
import static com.sellalia.TradeSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.activity.SearchTransferActivity;
import com.brisavex.common.fragment.BankTransferFragment;
import com.sellalia.TradeSession;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.OptionsTransferHandlers;
import com.sellalia.options.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J16, J17: bank to options account transfer on the transfer screen's first page, checked by the
 * local server's bank password, then listed in the transfer records the result opens.
 */
@RunWith(RobolectricTestRunner.class)
public class BankTransferTest {
    private LocalServer server;
    /**
     * The server-side account, read directly to check balances after each transfer.
     */
    private Accounts.Account account;
    private QQTransferActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        TradeSession.loginOptions();
        account = server.accounts.find(Net.OPTIONS, "880001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QQTransferActivity.class)
                .putExtra("BankTrans_Stock", true);
        screen = Robolectric.buildActivity(QQTransferActivity.class, intent).setup().get();
        // The bank list loads asynchronously; until a bank is selected the page's bank fields are
        // empty.
        await(() -> screen.selectedBank != null);
    }

    @After
    public void tearDown() {
        TradeSession.stop(server);
    }

    @Test
    public void transferInWithTheBankPasswordRaisesFundsAndListsInTheRecords() throws Exception {
        double before = account.balance;
        Accounts.Bank bank = account.banks.get(0);
        double bankBefore = OptionsTransferHandlers.bankBalance(bank);
        View page = screen.findViewById(R.id.line_root);
        assertEquals(bank.name, ((TextView) page.findViewById(R.id.txt_bank_name)).getText().toString());
        // bank to account asks for the bank funds password only
        assertEquals(View.GONE, page.findViewById(R.id.root_pwd1).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.root_pwd2).getVisibility());

        ((EditText) page.findViewById(R.id.etxt_custom_pwd2)).setText("000000");
        ((EditText) page.findViewById(R.id.etxt_transfer_amount)).setText("1500");
        page.findViewById(R.id.btn_transfer_account).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "银行密码错误"));
        assertEquals(before, account.balance, 0.001);

        ((EditText) page.findViewById(R.id.etxt_custom_pwd2)).setText("111111");
        ((EditText) page.findViewById(R.id.etxt_transfer_amount)).setText("1500");
        // 111111 is the bank password this test expects the server to accept.
        page.findViewById(R.id.btn_transfer_account).performClick();
        // peek leaves the intent recorded, so getNextStartedActivity below still returns it.
        await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(before + 1500, account.balance, 0.001);
        assertEquals(bankBefore - 1500, OptionsTransferHandlers.bankBalance(bank), 0.001);
        // Index 0 is taken as the newest transfer, whose serial the result toast reports.
        int serial = OptionsTransferHandlers.transfers(account).get(0).serial;
        assertEquals("流水号: " + serial, ShadowToast.getTextOfLatestToast());

        Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchTransferActivity.class.getName(), next.getComponent().getClassName());
        SearchTransferActivity records = Robolectric.buildActivity(SearchTransferActivity.class, next).setup().get();
        ListView list = records.findViewById(R.id.lv_query);
        // Exactly one entry, the transfer just made; the refused attempt is not listed.
        await(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(shows(row, "银行转证券"));
        // Locale.ROOT formats 1500.0 as "1500.00" with a dot, however the host locale formats
        // numbers.
        assertTrue(shows(row, String.format(Locale.ROOT, "%.2f", 1500.0)));
        assertTrue(shows(row, String.valueOf(serial)));
    }

    @Test
    public void transferOutShowsTheWithdrawableFundsAndTakesTheFundsPassword() throws Exception {
        double before = account.balance;
        Accounts.Bank bank = account.banks.get(0);
        double bankBefore = OptionsTransferHandlers.bankBalance(bank);
        RadioButton outTab = screen.findViewById(R.id.rb_transfer_out);
        outTab.setChecked(true);
        // the checked tab stands out from the other
        assertNotEquals(((RadioButton) screen.findViewById(R.id.rb_transfer_in)).getCurrentTextColor(), outTab.getCurrentTextColor());
        View page = null;
        // The transfer-out page is the BankTransferFragment's view; if several are attached, the
        // last one wins.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BankTransferFragment) {
                page = fragment.getView();
            }
        }
        // page is reassigned in the loop and so is not effectively final; this copy lets the
        // lambda below use it.
        View out = page;
        // the withdrawable funds of [146,217] (field 28), the funds password row only
        await(() -> ((TextView) out.findViewById(R.id.txt_search_amount)).getText().length() > 0);
        assertEquals(View.VISIBLE, out.findViewById(R.id.root_pwd1).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.root_pwd2).getVisibility());
        assertEquals("转出到银行", ((TextView) out.findViewById(R.id.btn_transfer_account)).getText().toString());

        ((EditText) out.findViewById(R.id.etxt_bank_pwd1)).setText("123456");
        // Transfer-all fills the amount with the withdrawable funds; the value is kept and then
        // replaced with 2000.
        out.findViewById(R.id.txt_transfer_all).performClick();
        double all = Double.parseDouble(((EditText) out.findViewById(R.id.etxt_transfer_amount)).getText().toString());
        ((EditText) out.findViewById(R.id.etxt_transfer_amount)).setText("2000");
        out.findViewById(R.id.btn_transfer_account).performClick();
        await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        // Checked after the transfer so a smaller withdrawable amount would still fail the test.
        assertTrue(all >= 2000);
        assertEquals(before - 2000, account.balance, 0.001);
        assertEquals(bankBefore + 2000, OptionsTransferHandlers.bankBalance(bank), 0.001);
        // The test expects an account-to-bank transfer to be recorded with direction 0.
        assertEquals(0, OptionsTransferHandlers.transfers(account).get(0).direction);
    }

    @Test
    public void emptyAmountIsRefusedWithItsHint() throws Exception {
        View page = screen.findViewById(R.id.line_root);
        ((EditText) page.findViewById(R.id.etxt_custom_pwd2)).setText("111111");
        // With no amount the screen refuses before any request, showing the amount field's hint as
        // a toast.
        page.findViewById(R.id.btn_transfer_account).performClick();
        EditText amount = page.findViewById(R.id.etxt_transfer_amount);
        assertEquals(amount.getHint().toString(), ShadowToast.getTextOfLatestToast());
        // The pause and await give any stray request time to arrive before checking that none was
        // recorded.
        Thread.sleep(300);
        await(() -> true);
        assertEquals(0, OptionsTransferHandlers.transfers(account).size());
        assertNull(Shadows.shadowOf(screen).peekNextStartedActivity());
    }
}
