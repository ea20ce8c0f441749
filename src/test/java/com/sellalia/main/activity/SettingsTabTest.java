/*
 * Drives the main screen's settings tab under Robolectric through the SettingsTab helper. The
 * tests assert which rows the list builds and which screen or dialog each tapped row leads to.
 * They also check what each row leaves in the app's preferences and fields. setUp stores privacy
 * consent as given before every test, so the privacy page offers withdrawal unless a test clears
 * the flag. tearDown removes the overlay switch preference and zeroes the title click counter, so
 * neither carries into the next test. Pages that a row starts are built by the test itself from
 * the Intent that the tap returns.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.hq.activity.HybjFiledManageActivity;
import com.sellalia.hq.activity.TxbjFiledManageActivity;
import com.sellalia.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings tab's own rows: agreements from assets (M5), withdrawing consent (M6), the overlay switch (M8),
 * permissions (M9) and the hidden log upload (M10). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    /**
     * Shared app object from ScreenSetup; the tests read and write its spUtils preferences and
     * public fields directly.
     */
    private QlMobileApp app;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
        // The privacy page reads this consent flag to decide whether to show withdrawal;
        // withdrawingIsNotOfferedBeforeConsent overwrites it with false.
        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", true);
    }

    @After
    public void tearDown() {
        // Removed rather than set to false, so the overlay test starts from the unsaved default,
        // which it expects to be unchecked.
        app.spUtils.removeNew("bd_kline_switch");
        // The counter lives on the app object, so the five taps in
        // logUploadStaysHiddenForThisBroker would otherwise add to a later run's count.
        app.titleSettingClickNum = 0;
    }

    @Test
    public void rowsAreTheConfigsTitlesThenTheSwitchAndTheEnvironment() {
        SettingsTab tab = SettingsTab.open();
        // twelve titles of trade_server.ini [login] 行情明细, the overlay switch, the environment row between two separators
        assertEquals(16, tab.rows.getAdapter().getCount());
        // Positions 0, 12 and 14 pin the order: config titles from 0 to 11, the overlay switch at
        // 12, and the environment row at 14 between separators at 13 and 15.
        assertTrue(TradeSession.shows(tab.rows.getAdapter().getView(0, null, tab.rows), "字体大小"));
        assertTrue(TradeSession.shows(tab.rows.getAdapter().getView(12, null, tab.rows), "叠加标的分时走势"));
        assertTrue(TradeSession.shows(tab.rows.getAdapter().getView(14, null, tab.rows), "切换至模拟环境"));

        // browsing without an account hides the associated phone
        app.isBrowse = true;
        // isBrowse is restored in finally so that a failed assertion does not leave the app in
        // browse mode for later tests.
        try {
            // A new tab is opened because the first list was built with isBrowse false; row
            // returns null when no row shows the title.
            assertNull(SettingsTab.open().row("修改/注销手机号"));
        } finally {
            app.isBrowse = false;
        }
    }

    @Test
    public void columnRowsOpenTheTQuoteAndTheContractListColumnScreens() {
        SettingsTab tab = SettingsTab.open();
        // tap returns the next started activity's Intent, so each assertion checks only the screen
        // launched by that tap.
        assertEquals(TxbjFiledManageActivity.class.getName(), tab.tap("T型报价字段管理").getComponent().getClassName());
        assertEquals(HybjFiledManageActivity.class.getName(), tab.tap("合约报价字段管理").getComponent().getClassName());
    }

    @Test
    public void agreementRowOpensItsAssetText() {
        Intent open = SettingsTab.open().tap("用户协议");
        assertEquals(PublicLoadlocalFileActivity.class.getName(), open.getComponent().getClassName());
        // The page is built from the Intent that the row started, so that Intent's extras decide
        // the title and the asset it shows.
        PublicLoadlocalFileActivity page = Robolectric.buildActivity(PublicLoadlocalFileActivity.class, open).setup().get();

        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        String text = ((TextView) page.findViewById(R.id.tv_content)).getText().toString();
        // The whole shown text must equal the asset file's content, not just begin with the title.
        assertEquals(FileUtils.getFromAssets(RuntimeEnvironment.getApplication(), "user_agreement.txt"), text);
        assertTrue(text.startsWith("用户协议"));
        // its config entry offers no withdrawing
        assertEquals(View.GONE, page.findViewById(R.id.tv_withdraw_exit_app).getVisibility());
    }

    @Test
    public void privacyPageOffersWithdrawingConsentAndCancelKeepsIt() {
        PublicLoadlocalFileActivity page = Robolectric.buildActivity(PublicLoadlocalFileActivity.class,
                SettingsTab.open().tap("隐私政策")).setup().get();
        TextView withdraw = page.findViewById(R.id.tv_withdraw_exit_app);
        assertEquals(View.VISIBLE, withdraw.getVisibility());
        assertEquals("撤回同意并退出APP", withdraw.getText().toString());

        withdraw.performClick();
        // The confirm dialog is picked out of the shown dialogs by its cancel button id.
        Dialog confirm = SettingsTab.dialogWith(R.id.ql_dialog_cancel);
        assertEquals(page.getString(R.string.text_withdraw_exit),
                ((TextView) confirm.findViewById(R.id.ql_dialog_confirm)).getText().toString());
        // "继续使用" keeps the consent and the page (the confirm ends the process, as ExitApp does)
        confirm.findViewById(R.id.ql_dialog_cancel).performClick();
        assertFalse(confirm.isShowing());
        // The default passed is false, so a true result means the stored consent survived the
        // cancel.
        assertTrue(app.spUtils.getBoolean("yinSiXieYiAndMianZe", false));
        assertFalse(page.isFinishing());
    }

    @Test
    public void withdrawingIsNotOfferedBeforeConsent() {
        // This write comes before the row tap, so the page built next reads the cleared flag.
        app.spUtils.putBooleanNew("yinSiXieYiAndMianZe", false);
        PublicLoadlocalFileActivity page = Robolectric.buildActivity(PublicLoadlocalFileActivity.class,
                SettingsTab.open().tap("隐私政策")).setup().get();
        assertEquals(View.GONE, page.findViewById(R.id.tv_withdraw_exit_app).getVisibility());
    }

    @Test
    public void overlaySwitchIsSavedAndShownAgain() {
        SettingsTab tab = SettingsTab.open();
        // row asks the adapter for a fresh view on each call, so the second lookup shows the state
        // the list reads back after the click.
        Switch overlay = tab.row("叠加标的分时走势").findViewById(R.id.bdkline_switch);
        assertFalse(overlay.isChecked());
        overlay.performClick();
        assertTrue(app.spUtils.getBoolean("bd_kline_switch"));
        Switch again = tab.row("叠加标的分时走势").findViewById(R.id.bdkline_switch);
        assertTrue(again.isChecked());
    }

    @Test
    public void permissionRowsOpenTheAppsSystemSettings() {
        SettingsTab tab = SettingsTab.open();
        // broker 220 explains first
        Intent none = tab.tap("系统权限管理");
        // The tap itself starts nothing; only the tip dialog's OK button starts the system
        // settings screen.
        assertEquals(null, none);
        Dialog tip = SettingsTab.dialogWith(R.id.btn_toast_ok);
        assertEquals(tab.main.getString(R.string.open_setting_tips),
                ((TextView) tip.findViewById(R.id.tv_toast_title)).getText().toString());
        tip.findViewById(R.id.btn_toast_ok).performClick();
        // getNextStartedActivity returns the next pending start, so this is the one the OK click
        // made, not an earlier one.
        Intent details = org.robolectric.Shadows.shadowOf(tab.main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // For example, package:com.example for an app named com.example; the revoke row's Intent
        // is checked for the same package through its scheme-specific part.
        assertEquals("package:" + tab.main.getPackageName(), details.getData().toString());

        Intent revoke = tab.tap("系统权限撤销管理");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, revoke.getAction());
        assertEquals(tab.main.getPackageName(), revoke.getData().getSchemeSpecificPart());
    }

    @Test
    public void logUploadStaysHiddenForThisBroker() {
        SettingsTab tab = SettingsTab.open();
        // The list's parent is the tab's page, which also holds the title and the upload view.
        View page = (View) tab.rows.getParent();
        View title = page.findViewById(R.id.tv_title);
        assertEquals("系统设置", ((TextView) title).getText().toString());
        for (int i = 0; i < 5; i++) {
            title.performClick();
        }
        // All five taps reach the app's counter, yet the upload view stays GONE.
        assertEquals(5, app.titleSettingClickNum);
        assertEquals(View.GONE, page.findViewById(R.id.tv_upload).getVisibility());
    }
}
