/*
 * Drives the saved-accounts screen under Robolectric against two options accounts kept in shared
 * preferences. setUp writes slots 1 and 2 through AccountTool, sets the count key to 2 and marks
 * the second account as current. The test opens the screen, removes the top row, then taps the row
 * that is left. tearDown clears both slots, both keys and the app's COUNTQQ, so the next test
 * starts with no saved accounts.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.TradeSession;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.Account;
import com.sellalia.utils.AccountTool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Saved options accounts (M17): listed newest first, one removed no longer lists, a tap returns the other. */
@RunWith(RobolectricTestRunner.class)
public class AccountManageTest {

    /**
     * Passed to every AccountTool call here, both when setUp writes the slots and when the test
     * reads them back.
     */
    private final Gson gson = new Gson();
    private QlMobileApp app;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
        app.isTradeLogin = false;
        // as the options login saves them: the count first raised, then the slot of that number
        save("880001", 1);
        save("880002", 2);
        // The count 2 matches the highest slot written above, and the test expects exactly two
        // rows.
        app.spUtils.putInt("QQACCOUNTVELUE", 2);
        // Marks 880002 as current; removing its row must blank this key, as asserted after the
        // click.
        app.spUtils.putString("account_qq", "880002");
    }

    @After
    public void tearDown() {
        // the preferences outlive the test
        AccountTool.clearUser(app.spUtils, "QQ_Account1");
        AccountTool.clearUser(app.spUtils, "QQ_Account2");
        app.spUtils.removeNew("QQACCOUNTVELUE");
        app.spUtils.removeNew("account_qq");
        // COUNTQQ is a field on the app object, which outlives the test just as the preferences
        // do, so it is reset by hand.
        app.COUNTQQ = 0;
    }

    @Test
    public void removedAccountNoLongerListsAndTheOtherIsPicked() {
        // Opened with the caller-page extra 13; on this path the row tap later finishes the screen
        // with result code 577.
        AccountManageActivity screen = Robolectric.buildActivity(AccountManageActivity.class,
                new Intent().putExtra("from_which_page_account", 13)).setup().get();
        ExpandableListView list = screen.findViewById(R.id.elv);
        // A layout pass is needed before getChildAt, since rows only become child views once laid
        // out.
        TradeSession.layout(list, 1920);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        // Row 0 holds slot 2, so the newest saved account heads the list.
        assertEquals("880002", name(list.getChildAt(0)));

        // Removes 880002, which is also the current account.
        list.getChildAt(0).findViewById(R.id.tv_account_remove).performClick();
        // Laid out again so that index 0 now holds the remaining row.
        TradeSession.layout(list, 1920);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertNull(AccountTool.getUser(gson, app.spUtils, "QQ_Account2"));
        // Removing the current account blanks account_qq instead of leaving the removed name
        // there.
        assertEquals("", app.spUtils.getString("account_qq"));

        View row = list.getChildAt(0);
        assertEquals("880001", name(row));
        // Position 0 and id 0 both point at the one row left.
        list.performItemClick(row, 0, 0);
        assertEquals(577, Shadows.shadowOf(screen).getResultCode());
        assertEquals("880001", Shadows.shadowOf(screen).getResultIntent().getStringExtra("account_qq_zjzh"));
        // Picking an account keeps its slot; only the removal deleted one.
        assertNotNull(AccountTool.getUser(gson, app.spUtils, "QQ_Account1"));
    }

    /**
     * Writes one account under QQ_Account plus the slot number: slot 1 gives QQ_Account1, a key
     * that tearDown clears.
     */
    private void save(String name, int slot) {
        Account account = new Account();
        account.accName = name;
        AccountTool.saveUser(account, gson, app.spUtils, "QQ_Account" + slot);
    }

    /**
     * Throws a NullPointerException if the row has no tv_account_name view.
     */
    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_account_name)).getText().toString();
    }
}
