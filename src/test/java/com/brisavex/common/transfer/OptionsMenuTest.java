/*
 * Checks the options home's menu and several screens it opens, against a local server started and
 * logged in before each test. The home activity is built once per test, either directly or lazily
 * by tap, and kept in trade so tearDown can end its lifecycle before stopping the server. tap
 * drains intents the home started earlier, clicks the row showing a label and returns the intent
 * that click started. The remaining tests build the target activity from that intent and check its
 * values or the server's state.
 */
package com.brisavex.common.transfer;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.activity.IntroductoryMoneyActivityNew;
import com.brisavex.yun.activity.YunWebActivity;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.StockQueryHandlers;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * J21 (and the ways into J16-J19): each row of the options home's menu opens the screen the trade
 * ini names for it; the style, internal transfer, web and assessment screens it opens work against the server.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    private LocalServer server;
    /**
     * Held as a controller, not an activity, so tearDown can drive its lifecycle.
     */
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        TradeSession.loginOptions();
    }

    @After
    public void tearDown() {
        // the options home polls until paused
        if (trade != null) {
            // Stop and destroy follow the pause to finish the lifecycle.
            trade.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void eachMenuRowOpensTheScreenTheIniNames() throws Exception {
        trade = Robolectric.buildActivity(TradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class)).setup();
        MIniFile ini = QlMobileApp.getInstance().getTradeCfg();
        // The cn key gives the row count; each row's ini value is read from c1 to cN.
        int rows = ini.ReadInt("opt_期权首页菜单", "cn", 0);
        LinearLayout menu = trade.get().findViewById(R.id.ll_content);
        // Rows are added after the activity is set up, so the test waits for all of them.
        await(() -> menu.getChildCount() == rows);
        ShadowActivity shadow = Shadows.shadowOf(trade.get());
        for (int i = 0; i < rows; i++) {
            String item = ini.ReadString("opt_期权首页菜单", "c" + (i + 1), "");
            // Each ini value is comma-separated: field 1 is the label shown, field 3 the simple
            // class name of the screen it opens.
            String label = STD.getValue(item, 1, ',');
            View row = menu.getChildAt(i);
            assertEquals(label, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            // Drains intents from earlier clicks or from the home itself, so the next one taken
            // belongs to this row.
            while (shadow.getNextStartedActivity() != null) {
                // drop what the home opened before
            }
            row.findViewById(R.id.rl_item).performClick();
            Intent next = shadow.getNextStartedActivity();
            // Only the simple class name, after the last dot, is compared with the ini field; the
            // label serves as the failure message.
            assertEquals(label, STD.getValue(item, 3, ','), next.getComponent().getShortClassName()
                    .substring(next.getComponent().getShortClassName().lastIndexOf('.') + 1));
            if (label.startsWith("修改")) {
                // 交易 maps to 1, 资金 to 2, any other password row to 4; a "修改交易密码" row expects
                // pwd_type 1.
                int type = label.contains("交易") ? 1 : label.contains("资金") ? 2 : 4;
                assertEquals(type, next.getIntExtra("pwd_type", -1));
            }
        }
    }

    @Test
    public void entrustStyleAndInternalTransferOpenWithTheirValues() throws Exception {
        EntrustBtnStyleActivity style = Robolectric.buildActivity(EntrustBtnStyleActivity.class, tap("委托风格")).setup().get();
        style.findViewById(R.id.rbtn_four).performClick();
        // The fourth button stores style 2 under entrust_btn_style_seting; 1 is the default if
        // nothing was stored.
        assertEquals(2, QlMobileApp.getInstance().spUtils.getInt("entrust_btn_style_seting", 1));

        // 资金内转: 1000 from the holder's stock account into the options account
        IntroductoryMoneyActivityNew transfer = Robolectric.buildActivity(IntroductoryMoneyActivityNew.class,
                tap("资金内转")).setup().get();
        TextView shown = transfer.findViewById(R.id.tv_kqzj);
        // The available funds load asynchronously; parsing before they arrive would read an empty
        // string.
        await(() -> !shown.getText().toString().isEmpty());
        double before = Double.parseDouble(shown.getText().toString());
        Accounts.Account options = server.accounts.find(Net.OPTIONS, "880001");
        Accounts.Account stock = server.accounts.find(Net.STOCK, "660001");
        double optionsBalance = options.balance;
        double stockBalance = stock.balance;
        ((EditText) transfer.findViewById(R.id.et_amount)).setText("1000");
        ((EditText) transfer.findViewById(R.id.et_fund_pwd)).setText("123456");
        transfer.findViewById(R.id.btn_transfer).performClick();
        // Expected text, formatted to two decimals: a shown 5000.00 becomes "6000.00".
        String after = String.format(Locale.ROOT, "%.2f", before + 1000);
        await(() -> after.equals(shown.getText().toString()));
        // Money moves between the holder's stock account 660001 and options account 880001 on the
        // server, by exactly 1000 each way.
        assertEquals(optionsBalance + 1000, options.balance, 1e-9);
        assertEquals(stockBalance - 1000, stock.balance, 1e-9);
    }

    @Test
    public void stopProfitAndRiskTablePagesLoadTheServersPages() throws Exception {
        // Redirects the app's web pages to the local server and returns their base URL.
        String base = TradeSession.pointPagesAt(server);
        YunWebActivity stop = Robolectric.buildActivity(YunWebActivity.class, tap("止盈止损设置")).setup().get();
        String stopUrl = Shadows.shadowOf((WebView) stop.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(base + "/stop-profit-loss", stopUrl);
        assertTrue(TradeSession.fetch(stopUrl).contains("<h3>止盈止损设置</h3>"));

        SdxWebViewActivity table = Robolectric.buildActivity(SdxWebViewActivity.class, tap("风险等级对照表")).setup().get();
        String tableUrl = Shadows.shadowOf((WebView) table.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is checked, so the risk table URL may carry more after the path.
        assertTrue(tableUrl, tableUrl.startsWith(base + "/risk-levels"));
        // Fetching the loaded URL proves the server serves the page, beyond the WebView being
        // pointed at it.
        assertTrue(TradeSession.fetch(tableUrl).contains("C5（激进型）"));
    }

    @Test
    public void suitabilityAssessmentAnsweredOnTheOptionsAccountGetsTheServersLevel() throws Exception {
        RiskCheckActivity check = Robolectric.buildActivity(RiskCheckActivity.class, tap("投资者适当性评估")).setup().get();
        // Answers 1, 1, 1 are expected to give the server level C1（保守型） for the options account.
        TradeSession.answerQuestionnaire(check, 1, 1, 1);
        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        await(() -> "C1（保守型）".equals(StockQueryHandlers.riskLevel(account)));
    }

    /** Opens the options home, taps the menu row of the label and returns the screen it starts. */
    private Intent tap(String label) throws InterruptedException {
        // Built lazily so repeated taps within a test share one home.
        if (trade == null) {
            trade = Robolectric.buildActivity(TradeActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class)).setup();
        }
        LinearLayout menu = trade.get().findViewById(R.id.ll_content);
        // Waits for at least one row; tests tapping a row that shows later would get no intent.
        await(() -> menu.getChildCount() > 0);
        ShadowActivity shadow = Shadows.shadowOf(trade.get());
        while (shadow.getNextStartedActivity() != null) {
            // drop what the home opened before
        }
        // Every row showing the label is clicked; if more than one matches, only the first started
        // intent is returned.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (TradeSession.shows(menu.getChildAt(i), label)) {
                menu.getChildAt(i).findViewById(R.id.rl_item).performClick();
            }
        }
        Intent next = shadow.getNextStartedActivity();
        // A null intent means no row showed the label or its click started nothing; the label
        // names the failure.
        assertNotNull(label, next);
        return next;
    }
}
