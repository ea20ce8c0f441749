package com.sellalia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brisavex.common.activity.LoginForQQActivity;
import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.HttpPages;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.ui.lianchu.login.LianChuLoginForGPActivity;
import com.sellalia.utils.AppStatusManager;
import com.sellalia.utils.MIniFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Instant;
import java.time.ZoneId;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Steps the trade tests share: a local server at a fixed trading minute with the app's address lists pointed at it,
 * the options and stock logins through broker 220's screens, and waiting on the main looper.
 */
public final class TradeSession {
    public static final Clock TRADING_MINUTE = Clock.fixed(Instant.parse("2025-06-18T02:30:00Z"), ZoneId.of("Asia/Shanghai"));

    private TradeSession() {
    }

    /** Starts the local server on free ports and points the quote, options and stock address lists at it. */
    public static LocalServer startServer() throws Exception {
        return startServer(TRADING_MINUTE);
    }

    /** Starts it with the server's clock at the given time. */
    public static LocalServer startServer(Clock clock) throws Exception {
        restartMainPoster();
        LocalServer server = start(new LocalServer(clock));
        QlMobileApp app = QlMobileApp.getInstance();
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.OPTIONS, "本机")), "addr_trade_qq");
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.STOCK, "本机")), "addr_trade_gp");
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return server;
    }

    /**
     * Starts the server on free ports below the range the system hands out for port 0 and outgoing connections, so that
     * while a test has it stopped (a dropped link) nothing else, in this JVM or another, takes one of its ports.
     */
    public static LocalServer start(LocalServer server) throws IOException {
        Random random = new Random();
        for (int attempt = 1; ; attempt++) {
            int base = 20000 + random.nextInt(2400) * 5;
            try {
                return server.start(base, base + 1, base + 2, base + 3, base + 4);
            } catch (BindException e) {
                if (attempt == 20) {
                    throw e;
                }
            }
        }
    }

    /**
     * Robolectric empties the main looper between tests while EventBus (a static) lives on: a message its main-thread
     * poster had queued there when the last test ended (a reply still on its way) is gone, and the poster, still
     * marked active, never posts again, so no reply from the network threads reaches a screen through the bus (the
     * order page's [146,213] result only comes that way). A message to the poster runs it and clears its mark.
     */
    public static void restartMainPoster() throws ReflectiveOperationException {
        Field field = EventBus.class.getDeclaredField("mainThreadPoster");
        field.setAccessible(true);
        Handler poster = (Handler) field.get(EventBus.getDefault());
        poster.sendMessage(poster.obtainMessage());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Points the main config's web addresses (the HTTP side's default port 17006) at the server's HTTP side, as a
     * config pushed by the server would be loaded; returns its base URL.
     */
    public static String pointPagesAt(LocalServer server) {
        String base = HttpPages.of(server).base();
        MIniFile ini = QlMobileApp.getInstance().getMIniFile();
        ini.setData(ini.getFromAssets(RuntimeEnvironment.getApplication(), "qlmobile.cfg").replace("http://127.0.0.1:17006", base));
        return base;
    }

    /** Measures and lays the view out 1080 px wide and the given height, as a screen would before its rows are read. */
    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** Measures and lays the view out at the screen's size (the width and height the qualifiers name), as its window would. */
    public static void layoutOnScreen(View view) {
        DisplayMetrics screen = view.getResources().getDisplayMetrics();
        view.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /**
     * On the risk questionnaire (three questions of four choices, then the submit row), picks the choices (counted from
     * 1) and submits.
     */
    public static void answerQuestionnaire(Activity check, int... choices) throws InterruptedException {
        RecyclerView list = check.findViewById(R.id.recyclerView);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        layout(list, 4000);
        for (int i = 0; i < choices.length; i++) {
            RadioGroup group = list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rg_check_datas);
            assertEquals(4, group.getChildCount());
            ((RadioButton) group.getChildAt(choices[i] - 1)).setChecked(true);
        }
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.button_submit).performClick();
    }

    /** The page at the address, as a WebView given it would show it (Robolectric's WebView draws nothing). */
    public static String fetch(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Logs out, closes the trade and quote links and stops the server. */
    public static void stop(LocalServer server) {
        QlMobileApp app = QlMobileApp.getInstance();
        app.isTradeLogin = false;
        app.isGpLogin = false;
        for (int net = 2; net <= 5; net++) {
            NettyManager.getInstance().closeConnect(net);
        }
        server.stop();
    }

    /**
     * Logs in to the options account 880001 through broker 220's login screen, as the trade page opens it
     * (from_which_page 9), and waits out the 10 s after the handshake in which the app holds requests back.
     */
    public static void loginOptions() throws InterruptedException {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LianChuLoginForQQActivity.class)
                .putExtra("from_which_page", 9);
        login(Robolectric.buildActivity(LianChuLoginForQQActivity.class, start).setup().get(), "880001");
        await(() -> QlMobileApp.getInstance().isTradeLogin && !QlMobileApp.getInstance().isQqReLogin);
    }

    /**
     * Logs in to the options account 880001 as a user does from the login gate the intent opens: the gate, the login
     * dispatcher and broker 220's login screen. Returns the screen the login opens next.
     */
    public static Intent loginOptionsThrough(Intent gate) throws InterruptedException {
        Activity gateScreen = Robolectric.buildActivity(QLLoginForAllActivity.class, gate).setup().get();
        Activity dispatcher = Robolectric.buildActivity(LoginForQQActivity.class,
                Shadows.shadowOf(gateScreen).getNextStartedActivity()).setup().get();
        Activity screen = Robolectric.buildActivity(LianChuLoginForQQActivity.class,
                Shadows.shadowOf(dispatcher).getNextStartedActivityForResult().intent).setup().get();
        login(screen, "880001");
        await(() -> !QlMobileApp.getInstance().isQqReLogin);
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Logs in to the stock account 660001 as a user does from the main screen: the home grid's 股票交易, the login gate,
     * the login dispatcher and broker 220's login screen. Returns the screen the login opens next (the stock home).
     */
    public static Intent loginStockFromHome() throws InterruptedException {
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        tapHomeItem(main, "股票交易");
        Intent gate = Shadows.shadowOf(main).getNextStartedActivity();
        Activity gateScreen = Robolectric.buildActivity(QLLoginForAllActivity.class, gate).setup().get();
        Activity dispatcher = Robolectric.buildActivity(LoginForGPActivity.class,
                Shadows.shadowOf(gateScreen).getNextStartedActivity()).setup().get();
        Activity screen = Robolectric.buildActivity(LianChuLoginForGPActivity.class,
                Shadows.shadowOf(dispatcher).getNextStartedActivityForResult().intent).setup().get();
        login(screen, "660001");
        return Shadows.shadowOf(screen).getNextStartedActivity();
    }

    /** Taps the main screen's home grid item with the label, on whichever page of the grid holds it. */
    public static void tapHomeItem(Activity screen, String label) {
        GridView grid = menuWith(screen.getWindow().getDecorView(), label);
        assertNotNull(label, grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (label.equals(((ImgInfo) grid.getAdapter().getItem(i)).label)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
    }

    private static GridView menuWith(View view, String label) {
        if (view instanceof GridView && ((GridView) view).getAdapter() != null) {
            GridView grid = (GridView) view;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                Object item = grid.getAdapter().getItem(i);
                if (item instanceof ImgInfo && label.equals(((ImgInfo) item).label)) {
                    return grid;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView found = menuWith(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the account and the password into a broker 220 login screen, taps login and waits until it finishes. */
    private static void login(Activity screen, String account) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_user)).setText(account);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("123456");
        screen.findViewById(R.id.btn_login_trade).performClick();
        await(screen::isFinishing);
    }

    /** Runs the main looper until the condition holds (60 s at most: a loaded machine runs slowly). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Whether the view or one of its children shows the text. */
    public static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The text (a hint where the field is empty) stands out 3:1 or more from the first background behind it (in the
     * colour of its view's background tint, where it has one).
     */
    public static void assertReadable(TextView text) {
        int colour = text.getText().length() == 0 && text.getHint() != null ? text.getCurrentHintTextColor() : text.getCurrentTextColor();
        View view = text;
        Drawable back = null;
        ColorStateList tint = null;
        while (back == null) {
            back = view.getBackground() instanceof ColorDrawable || view.getBackground() instanceof GradientDrawable ? view.getBackground() : null;
            tint = view.getBackgroundTintList();
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        int paper = tint != null ? tint.getDefaultColor() : back instanceof ColorDrawable ? ((ColorDrawable) back).getColor()
                : ((GradientDrawable) back).getColor().getDefaultColor();
        double a = luminance(colour) + 0.05;
        double b = luminance(paper) + 0.05;
        assertTrue(text.getText() + " " + Integer.toHexString(colour) + " on " + Integer.toHexString(paper),
                Math.max(a, b) / Math.min(a, b) >= 3);
    }

    private static double luminance(int colour) {
        double[] rgb = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        for (int i = 0; i < 3; i++) {
            rgb[i] /= 255;
            rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }

    /** Whether the home screen's college grid shows all the server's videos, each with its cover loaded. */
    public static boolean coversLoaded(GridView grid, LocalServer server) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (((ImageView) grid.getChildAt(i).findViewById(R.id.iv_video)).getDrawable() == null) {
                return false;
            }
        }
        return grid.getChildCount() == HttpPages.of(server).videos.size();
    }

    /**
     * On a broker 220 login screen, a wrong password first: the server's refusal shows in a dialog, the screen stays
     * open and the account is not logged in; then the right password logs in.
     */
    public static void loginAfterWrongPassword(Activity screen, String account, BooleanSupplier loggedIn)
            throws InterruptedException {
        ((EditText) screen.findViewById(R.id.et_user)).setText(account);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("000000");
        screen.findViewById(R.id.btn_login_trade).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "交易密码错误"));
        assertFalse(screen.isFinishing());
        assertFalse(loggedIn.getAsBoolean());
        ShadowDialog.getLatestDialog().dismiss();
        login(screen, account);
        assertTrue(loggedIn.getAsBoolean());
    }

    /** The account's total assets: its balance plus its positions' value at the server's prices (short ones count against). */
    public static double totalAssets(LocalServer server, Net net, String account) {
        Accounts.Account holder = server.accounts.find(net, account);
        double total = holder.balance;
        for (Accounts.Position position : holder.positions) {
            Market.Instrument instrument = position.instrument;
            double value = server.market.quote(instrument).now * position.quantity * (instrument.isOption() ? instrument.unit : 1);
            total += position.side == 0 ? value : -value;
        }
        return total;
    }

    /**
     * Refreshes the trade page until its home shows the account's total assets (the first polls can fall in the 10 s
     * after the options handshake, when the app holds requests back).
     */
    public static void awaitTotalAssets(TradeActivity screen, LocalServer server, Net net, String account)
            throws InterruptedException {
        String total = String.format(Locale.ROOT, "%.2f", totalAssets(server, net, account));
        TextView shown = screen.findViewById(R.id.tv_zzc);
        await(() -> !QlMobileApp.getInstance().isQqReLogin);
        long end = System.currentTimeMillis() + 60000;
        while (!total.equals(shown.getText().toString())) {
            assertTrue("timed out: " + shown.getText(), System.currentTimeMillis() < end);
            screen.findViewById(R.id.iv_refresh).performClick();
            Thread.sleep(300);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The page shown in the fragment manager's fl_content, null if none. */
    public static Fragment shownPage(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.getId() == R.id.fl_content && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }
}
