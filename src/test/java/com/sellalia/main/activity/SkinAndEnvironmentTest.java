/*
 * Checks the settings tab's skin switch and environment switch. A long walk also visits quote,
 * login, trade and query screens under the black skin and runs TradeSession.assertReadable on
 * their text. Skin state is global in SkinManager, so tearDown restores the default theme and
 * removes the saved style. It also puts environment_name back to 0 in both preferences and the app
 * field. Only the walk starts a LocalServer. For that case tearDown first clears the watch list
 * and menu, then pauses, stops and destroys every controller kept in screens, and only then stops
 * the server. Environment dialogs are found among the shown dialogs by their button ids.
 */
package com.sellalia.main.activity;

import static com.sellalia.TradeSession.assertReadable;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.basenew.SplashSteps;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.QuoteSession;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.Market;
import com.sellalia.stock.ui.lianchu.login.LianChuLoginForGPActivity;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The settings tab's skin change with the black.skin asset (M12), the black skin's text on the screens a user reaches
 * next, and the environment switch (M7).
 */
@RunWith(RobolectricTestRunner.class)
public class SkinAndEnvironmentTest {

    private QlMobileApp app;
    private LocalServer server;
    /**
     * Controllers of screens that keep polling; tearDown tears down each one, so any such screen a
     * test builds must be added here.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
    }

    @After
    public void tearDown() {
        // Without restoring, the next test would start with whatever skin this one left loaded.
        SkinManager.getInstance().restoreDefaultTheme();
        app.spUtils.removeNew("skin_style");
        app.spUtils.putIntNew("environment_name", 0);
        // Both the saved value and the in-memory field are reset, since the environment switch
        // changes both.
        app.environmentName = 0;
        QLOptionsSDK.getInstance().unInitHq1();
        // server is assigned only by the readable-screens test, so the other tests skip this
        // block.
        if (server != null) {
            app.mZxStockInfos.clear();
            app.mTMenu = new TMenu();
            // the detail and the options home poll until paused
            screens.forEach(screen -> screen.pause().stop().destroy());
            // Stopped last, after the screens that read its data have been destroyed.
            TradeSession.stop(server);
        }
    }

    @Test
    public void blackSkinRecoloursTheScreenAndTheDefaultComesBack() {
        SettingsTab settings = SettingsTab.open();
        Intent open = settings.tap("风格切换");
        SkinChangActivity skins = Robolectric.buildActivity(SkinChangActivity.class, open).setup().get();
        // The black option is the parent of its selection mark; its first child is the label whose
        // colour the skin changes.
        View black = (View) skins.findViewById(R.id.iv_selected2).getParent();
        TextView label = (TextView) ((ViewGroup) black).getChildAt(0);
        assertEquals(0xFF333333, label.getCurrentTextColor());

        // the layout's onClick SelectStyle2 copies the asset out and loads it
        black.performClick();
        // label is the same view object as before the click, so its new colour shows that views
        // already on screen are recoloured.
        assertFalse(SkinManager.getInstance().isDefaultSkin());
        assertEquals(0xFFE6E6E6, label.getCurrentTextColor());
        // the light text stands on the skin's dark page, on the skin page and on the settings list
        View page = ((ViewGroup) skins.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0xFF161A1F, background(page));
        // The settings page was built before the switch and now also has the dark background, so
        // the skin reaches screens already open.
        assertEquals(0xFF161A1F, background((View) settings.rows.getParent()));
        assertEquals(View.VISIBLE, skins.findViewById(R.id.iv_selected2).getVisibility());
        // Read with true as the default, so false means a value was written for the black choice,
        // not that the key is absent.
        assertFalse(app.spUtils.getBoolean("skin_style", true));

        ((View) skins.findViewById(R.id.iv_selected).getParent()).performClick();
        // Clicking the default option's parent brings the label, the mark and the page back to
        // their default values.
        assertEquals(0xFF333333, label.getCurrentTextColor());
        assertEquals(View.INVISIBLE, skins.findViewById(R.id.iv_selected2).getVisibility());
        assertEquals(0xFFFFFFFF, background(page));
    }

    /**
     * Assumes a plain ColorDrawable background; any other drawable would throw ClassCastException
     * here.
     */
    private static int background(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void blackSkinKeepsTheTextReadableOnTheScreensAUserReaches() throws Exception {
        // The server is kept in the field so that tearDown can stop it.
        server = TradeSession.startServer();
        // waitFor polls until the lambda returns non-null, which happens only once the quote net
        // reports a connection.
        SplashSteps.waitFor("quote connection", () -> NettyManager.getInstance().getHqNet().isConnected() ? app.mHqNet : null);
        // Takes the third contract of the second expiry of the first underlying the local market
        // lists.
        Market.Instrument contract = server.market.chain(server.market.underlyings().get(0),
                server.market.expiriesOf(server.market.underlyings().get(0)).get(1)).get(2);
        ZxStockInfo saved = new ZxStockInfo();
        saved.zqdm = contract.code;
        saved.market = (byte) contract.market;
        // One saved contract makes the watch list hold exactly one row, which the wait below
        // expects.
        app.mZxStockInfos.add(saved);
        app.spUtils.putBoolean("is_risk_remind", false);
        SettingsTab settings = SettingsTab.open();
        SkinChangActivity skins = Robolectric.buildActivity(SkinChangActivity.class, settings.tap("风格切换")).setup().get();
        ((View) skins.findViewById(R.id.iv_selected2).getParent()).performClick();

        // 首页: the grid's labels and the section titles; 自选: the name column
        RadioGroup bar = settings.main.findViewById(R.id.rl_btm);
        // Child 0 of the bottom bar is the home tab and child 1 the watch list; the last child is
        // settings.
        bar.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        // The window is laid out again after each tab switch or data load, before its text is
        // checked.
        TradeSession.layout(settings.main.getWindow().getDecorView(), 1920);
        // findText searches depth first under the given container for a TextView with exactly that
        // text, and returns null if none matches.
        assertReadable(findText(settings.main.findViewById(R.id.view_menu), "期权交易"));
        assertReadable(findText(settings.main.findViewById(R.id.line_qqbxy), "期权学院"));
        bar.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = settings.main.findViewById(R.id.lv_zx);
        // await polls until the watch list's adapter holds the single saved contract.
        TradeSession.await(() -> list.getAdapter().getCount() == 1);
        TradeSession.layout(settings.main.getWindow().getDecorView(), 1920);
        assertReadable(list.getChildAt(0).findViewById(R.id.tv_name));

        // the row's detail: the order book's labels, the ticks, and the fast buy's order confirmation
        list.getChildAt(0).performClick();
        // The row tap starts the detail page; the test builds it from that Intent and keeps its
        // controller, because the page polls until it is paused.
        screens.add(Robolectric.buildActivity(QLTrendKlineActivity.class,
                Shadows.shadowOf(settings.main).getNextStartedActivity()).setup());
        // Index 0 is the detail page, since it is added first; it is used again for the fast buy
        // at the end.
        QLTrendKlineActivity detail = (QLTrendKlineActivity) screens.get(0).get();
        ViewGroup book = detail.findViewById(R.id.ll_bs);
        ListView ticks = detail.findViewById(R.id.ll_detail);
        // Waits for 11 order book children and a non-empty tick list before any text is read.
        TradeSession.await(() -> book.getChildCount() == 11 && ticks.getAdapter() != null && !ticks.getAdapter().isEmpty());
        TradeSession.layout(detail.getWindow().getDecorView(), 1920);
        assertReadable(book.getChildAt(0).findViewById(R.id.tv_item_sub_sell));
        assertReadable(ticks.getChildAt(0).findViewById(R.id.tv_time));

        // the options login, its account home and the day's orders
        Intent start = new Intent(settings.main, LianChuLoginForQQActivity.class).putExtra("from_which_page", 13);
        // The login screen is started directly with an explicit Intent rather than through a menu.
        LianChuLoginForQQActivity login = Robolectric.buildActivity(LianChuLoginForQQActivity.class, start).setup().get();
        for (int id : new int[] {R.id.tv_environment, R.id.tv_loginqq_minute, R.id.et_user, R.id.et_pwd}) {
            assertReadable(login.findViewById(id));
        }
        ((EditText) login.findViewById(R.id.et_user)).setText("880001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        login.findViewById(R.id.btn_login_trade).performClick();
        // A successful login finishes the login page and starts the account home, which the test
        // builds from that started Intent.
        TradeSession.await(login::isFinishing);
        screens.add(Robolectric.buildActivity(TradeActivity.class, Shadows.shadowOf(login).getNextStartedActivity()).setup());
        // The last controller in the list is the one just added.
        TradeActivity optionsHome = (TradeActivity) screens.get(screens.size() - 1).get();
        assertReadable(optionsHome.findViewById(R.id.checkbox_pwd));
        // the last login's echo, on its card
        assertEchoReadable();
        // its 委托设置: a number's dialog on its card
        screens.add(Robolectric.buildActivity(EntrustSetActivity.class).setup());
        screens.get(screens.size() - 1).get().findViewById(R.id.rl_defaultNumber).performClick();
        // The number dialog is taken as the latest dialog shown after the row click.
        Dialog number = ShadowDialog.getLatestDialog();
        for (int id : new int[] {R.id.tv_title, R.id.et_input, R.id.btn_cancel, R.id.btn_confirm}) {
            assertReadable(number.findViewById(id));
        }
        // Dismissed so it is not left showing while the next screens are built.
        number.dismiss();
        // The query_type extra selects the day's options orders page.
        Intent orders = new Intent(settings.main, OptionsQueryManageActivity.class).putExtra("query_type", "opt_期权当日委托");
        OptionsQueryManageActivity query = Robolectric.buildActivity(OptionsQueryManageActivity.class, orders).setup().get();
        for (int id : new int[] {R.id.tv_back, R.id.tv_title, R.id.tv_last_page, R.id.tv_next_page}) {
            assertReadable(query.findViewById(id));
        }
        // the stock login
        Intent stock = new Intent(settings.main, LianChuLoginForGPActivity.class).putExtra("from_which_page", 14);
        LianChuLoginForGPActivity stockLogin = Robolectric.buildActivity(LianChuLoginForGPActivity.class, stock).setup().get();
        for (int id : new int[] {R.id.tv_environment, R.id.tv_logingp_minute, R.id.et_user, R.id.et_pwd}) {
            assertReadable(stockLogin.findViewById(id));
        }
        // its account home (StockOrderTest checks its text) shows the last login's echo on its card
        ((EditText) stockLogin.findViewById(R.id.et_user)).setText("660001");
        ((EditText) stockLogin.findViewById(R.id.et_pwd)).setText("123456");
        stockLogin.findViewById(R.id.btn_login_trade).performClick();
        TradeSession.await(stockLogin::isFinishing);
        screens.add(Robolectric.buildActivity(TradeActivity.class, Shadows.shadowOf(stockLogin).getNextStartedActivity()).setup());
        assertEchoReadable();

        // Waits for the flag to turn false before the next page is built.
        TradeSession.await(() -> !app.isQqReLogin);
        // 涨跌宝: the underlying's name and the volatility rows on the page, a cell's text on its card
        QuoteSession.setTMenu(server);
        screens.add(Robolectric.buildActivity(RiseFallActivity.class).setup());
        RiseFallActivity riseFall = (RiseFallActivity) screens.get(screens.size() - 1).get();
        TextView name = riseFall.findViewById(R.id.tv_name);
        TextView volatility = riseFall.findViewById(R.id.txt_divided);
        // Both fields start empty, so this waits until the page has loaded data into them.
        TradeSession.await(() -> name.length() > 0 && volatility.length() > 0);
        // The volatility value's parent holds its label as child 0, and that label is checked
        // along with the value.
        for (TextView text : new TextView[] {name, (TextView) ((ViewGroup) volatility.getParent()).getChildAt(0), volatility,
                riseFall.findViewById(R.id.cell_rise).findViewById(R.id.tv_strike)}) {
            assertReadable(text);
        }
        // Returns to the detail page built earlier, whose controller is still live.
        detail.findViewById(R.id.btn_fast_buy).performClick();
        ((EditText) detail.findViewById(R.id.et_hand)).setText("1");
        detail.findViewById(R.id.btn_buy).performClick();
        // The fragment is looked up by tag and its dialog is null until it has been created, so
        // both must be present before the checks.
        TradeSession.await(() -> confirm(detail) != null && confirm(detail).getDialog() != null);
        for (int id : new int[] {R.id.tv_title, R.id.tv_tip, R.id.btn_cancel}) {
            assertReadable(confirm(detail).getDialog().findViewById(id));
        }
    }

    /** Waits for the echo of the last login (登录信息回显), checks its title and message on its card and closes it. */
    private static void assertEchoReadable() throws InterruptedException {
        // echo() returns null until a showing dialog titled 登录信息回显 exists, so await polls it.
        TradeSession.await(() -> echo() != null);
        Dialog echo = echo();
        assertReadable(echo.findViewById(R.id.tv_toast_title));
        assertReadable(echo.findViewById(R.id.tv_toast_message));
        // OK is clicked before the caller moves on to the next login, which shows its own echo.
        echo.findViewById(R.id.btn_toast_ok).performClick();
    }

    private static Dialog echo() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The title view is checked for null before the cast, since other shown dialogs may
            // lack it.
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_toast_title) != null
                    && "登录信息回显".contentEquals(((TextView) dialog.findViewById(R.id.tv_toast_title)).getText())) {
                return dialog;
            }
        }
        return null;
    }

    private static DialogFragment confirm(QLTrendKlineActivity detail) {
        // Returns null until the buy click has added the confirmation fragment.
        return (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("orderConfirmDialog");
    }

    private static TextView findText(View view, String text) {
        // contentEquals compares the characters of any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The instanceof test is in the loop condition, so a leaf view skips the loop and returns
        // null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void environmentSwitchSavesTheOtherEnvironment() {
        SettingsTab tab = SettingsTab.open();
        // The returned Intent is ignored, because this row opens a confirm dialog instead of a
        // screen.
        tab.tap("切换至模拟环境");
        Dialog confirm = SettingsTab.dialogWith(R.id.btn_toast_ok);
        assertEquals("确认切换至模拟环境?", ((TextView) confirm.findViewById(R.id.tv_toast_message)).getText().toString());
        confirm.findViewById(R.id.btn_toast_ok).performClick();
        // Idling runs the work posted by the OK click before the saved value is read.
        ShadowLooper.idleMainLooper();

        assertEquals(1, app.spUtils.getInt("environment_name", 0));
        // switched in place (broker 220): the row now offers the way back
        assertEquals(null, tab.row("切换至模拟环境"));
        tab.tap("切换至正式环境");
        // The way back asks for its own confirmation, and confirming it writes 0 again.
        SettingsTab.dialogWith(R.id.btn_toast_ok).findViewById(R.id.btn_toast_ok).performClick();
        assertEquals(0, app.spUtils.getInt("environment_name", 0));
    }

    @Test
    public void cancelLeavesTheEnvironment() {
        SettingsTab.open().tap("切换至模拟环境");
        // Cancel is the btn_toast_no button, so the saved environment stays at its default 0.
        SettingsTab.dialogWith(R.id.btn_toast_no).findViewById(R.id.btn_toast_no).performClick();
        assertEquals(0, app.spUtils.getInt("environment_name", 0));
    }
}
