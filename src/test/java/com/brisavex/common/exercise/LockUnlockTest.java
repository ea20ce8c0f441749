package com.brisavex.common.exercise;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import com.brisavex.common.activity.LockUnlockActivity;
import com.sellalia.common.bean.CoveredEnableLock;
import com.sellalia.TradeSession;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.ExerciseHandlers;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.options.R;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * J10: the underlyings of the options account come from the server, a lock lowers the lockable
 * quantity, one locked in full can be unlocked, a zero quantity is refused on the screen; the list's
 * header names each column its rows fill.
 */
@RunWith(RobolectricTestRunner.class)
public class LockUnlockTest {
    private LocalServer server;
    private ActivityController<LockUnlockActivity> controller;
    private LockUnlockActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        TradeSession.loginOptions();
        ExerciseSteps.connectQuotes();
        controller = Robolectric.buildActivity(LockUnlockActivity.class).setup();
        screen = controller.get();
        // the first underlying (50ETF, 100000 shares) is chosen and its lockable quantity asked
        await(() -> "100000".equals(text(R.id.et_kssl)));
        assertEquals("510050", text(R.id.et_zqdm));
        assertEquals("50ETF", text(R.id.et_zqmc));
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TradeSession.stop(server);
    }

    @Test
    public void lockingPartOfTheHeldUnderlyingLowersTheLockableQuantity() throws Exception {
        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("30000");
        screen.findViewById(R.id.btn_perform).performClick();
        confirmAndAwaitReply();

        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        assertEquals(30000, ExerciseHandlers.state(server, account).underlyings.get(0).locked);
        // the screen asks again a second after the order
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> "70000".equals(text(R.id.et_kssl)));
    }

    @Test
    public void anUnderlyingLockedInFullStaysListedAndUnlocks() throws Exception {
        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        ExerciseHandlers.Underlying etf = ExerciseHandlers.state(server, account).underlyings.get(0);
        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("100000");
        screen.findViewById(R.id.btn_perform).performClick();
        confirmAndAwaitReply();
        assertEquals(100000, etf.locked);
        // the list asked again a second after the order still holds it, with nothing left to lock
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView rows = screen.findViewById(R.id.listview);
        await(() -> {
            for (int i = 0; i < rows.getAdapter().getCount(); i++) {
                CoveredEnableLock row = (CoveredEnableLock) rows.getAdapter().getItem(i);
                if ("510050".equals(row.zqdm) && "0".equals(row.reponseValues.get(1781))) {
                    return true;
                }
            }
            return false;
        });

        screen.findViewById(R.id.rbtn_2).performClick();
        await(() -> "100000".equals(text(R.id.et_kssl)));
        assertEquals("可解数量", text(R.id.tv_kssl));
        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("10000");
        screen.findViewById(R.id.btn_perform).performClick();
        confirmAndAwaitReply();
        assertEquals(90000, etf.locked);
    }

    @Test
    public void zeroOrTooLargeQuantitiesAreRefusedBeforeSending() {
        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("0");
        screen.findViewById(R.id.btn_perform).performClick();
        assertEquals("锁定数量不能为0", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_sdsl)).setText("100001");
        screen.findViewById(R.id.btn_perform).performClick();
        assertEquals("锁定数量不能大于可锁数量", ShadowToast.getTextOfLatestToast());

        Accounts.Account account = server.accounts.find(Net.OPTIONS, "880001");
        assertEquals(0, ExerciseHandlers.state(server, account).underlyings.get(0).locked);
    }

    @Test
    public void eachHeaderColumnIsFilledByTheRows() throws Exception {
        ListView rows = screen.findViewById(R.id.listview);
        await(() -> rows.getAdapter().getCount() > 0);
        ViewGroup header = (ViewGroup) screen.findViewById(R.id.tv_filed1).getParent();
        ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
        assertEquals(header.getChildCount(), row.getChildCount());
        assertEquals("市场", text(R.id.tv_filed4));
        // 50ETF held in Shanghai: name and code, locked, lockable, market
        String[] shown = {"510050", "0", "100000", "上海"};
        for (int i = 0; i < shown.length; i++) {
            assertTrue(text(header.getChildAt(i).getId()), TradeSession.shows(row.getChildAt(i), shown[i]));
        }
    }

    /**
     * Confirms the order and waits for the screen's toast with the server's order number: the screen asks again a
     * second after it, so the clock is moved on only once the reply is shown.
     */
    private void confirmAndAwaitReply() throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        ExerciseSteps.confirmOrder(screen.getSupportFragmentManager());
        await(() -> ShadowToast.shownToastCount() > toasts
                && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功！委托编号："));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
