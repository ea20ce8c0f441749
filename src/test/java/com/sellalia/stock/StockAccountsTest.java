/*
 * Extends StockHomeSession, so the test begins on the stock home with account 660001 logged in. It
 * logs the options account in too, opens the account list from the stock pane and checks that it
 * lists only the stock account, then deletes it to log stock out. It then walks from the stock
 * entry through the dispatcher and the broker login to the saved-account picker, hands the pick
 * back and logs in with it. Robolectric launches nothing, so each next screen is built from the
 * intent the previous one recorded.
 */
package com.sellalia.stock;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.ui.lianchu.login.LianChuLoginForGPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Saved stock accounts, with the options account 880001 logged in too (its number masks as the stock one does): the
 * stock pane's 账户 lists the logged-in stock account; logged out there, the stock account picked from the login
 * screen's list logs in.
 */
@RunWith(RobolectricTestRunner.class)
public class StockAccountsTest extends StockHomeSession {
    @Test
    public void stockPaneAccountsListTheStockAccountAndAPickedStockAccountLogsIn() throws Exception {
        TradeSession.loginOptions();
        trade.findViewById(R.id.tv_account).performClick();
        Intent accountsIntent = nextStarted();
        // The list is told where it was opened from by extra value 11; the default of 0 makes a
        // missing extra fail.
        assertEquals(11, accountsIntent.getIntExtra("from_which_page_account", 0));
        AccountManageActivity accounts = Robolectric.buildActivity(AccountManageActivity.class, accountsIntent).setup().get();
        ExpandableListView stockList = accounts.findViewById(R.id.elv_qq);
        // Lays the list out at a height of 1920 so that it creates child views; getChildAt would
        // return null without it.
        TradeSession.layout(stockList, 1920);
        // One group, even with the options account also logged in.
        assertEquals(1, stockList.getExpandableListAdapter().getGroupCount());
        assertEquals("660001", name(stockList.getChildAt(0)));

        // Deleting the listed account logs stock out, which the flag check confirms.
        accounts.findViewById(R.id.tv_account_qq_delect).performClick();
        assertFalse(app.isGpLogin);
        trade.findViewById(R.id.tv_stock).performClick();
        // The stock entry starts the dispatcher for a result, so its intent is read with
        // getNextStartedActivityForResult.
        Activity dispatcher = Robolectric.buildActivity(LoginForGPActivity.class,
                Shadows.shadowOf(trade).getNextStartedActivityForResult().intent).setup().get();
        LianChuLoginForGPActivity login = Robolectric.buildActivity(LianChuLoginForGPActivity.class,
                Shadows.shadowOf(dispatcher).getNextStartedActivityForResult().intent).setup().get();
        login.findViewById(R.id.iv_user).performClick();
        Intent pick = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        AccountManageActivity saved = Robolectric.buildActivity(AccountManageActivity.class, pick).setup().get();
        stockList = saved.findViewById(R.id.elv_qq);
        TradeSession.layout(stockList, 1920);
        // Clicking the first row picks that account; the picker stores its choice as its result.
        stockList.performItemClick(stockList.getChildAt(0), 0, 0);
        // Hands the picker's result code and intent to the login screen, as the system would once
        // the picker finished.
        Shadows.shadowOf(login).receiveResult(pick, Shadows.shadowOf(saved).getResultCode(),
                Shadows.shadowOf(saved).getResultIntent());

        // The picked account shows masked: four asterisks and the last four digits of 660001.
        assertEquals("****0001", ((EditText) login.findViewById(R.id.et_user)).getText().toString());
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_trade).performClick();
        // Polls until the server's answer sets the login flag.
        await(() -> app.isGpLogin);
        // The logged-in account number is the one picked from the list.
        assertEquals("660001", app.gpAccountInfo.mBasicInfo.ZJZH);
    }

    private static String name(View row) {
        return ((TextView) row.findViewById(R.id.tv_account_name)).getText().toString();
    }
}
