/*
 * Checks that the margin bubble opens a calculator for the contract in the sticky Hq10Event posted
 * before the bubble is made. Each test builds a bare Activity with the bubble as its content and
 * taps it with raw touch events. The test then reads the margin from the dialog, first at the
 * previous settlement and then at typed prices. tearDown removes all sticky events so a later test
 * cannot pick up an earlier contract.
 */
package com.sellalia.moni.bzj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.event.Hq10Event;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** X1: a tap on the margin bubble opens the calculator for the contract the detail page last posted. */
@RunWith(RobolectricTestRunner.class)
public class MarginBubbleTest {

    @After
    public void tearDown() {
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * priceTimes is 4, so a strike of 30000 stands for 3.000 and a settlement of 1200 for 0.12, as
     * the expected values below use them.
     */
    private static StockInfo option(int type, int strike, double underlying, int settlement) {
        StockInfo info = new StockInfo();
        info.priceTimes = 4;
        info.stockType = type;
        info.zxj = strike;
        info.titleNow = underlying;
        info.ZRJSJ = settlement;
        return info;
    }

    private static Dialog tap(View bubble) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (10, 10) with one timestamp, a tap with no movement.
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the tap left a showing dialog.
        assertTrue(dialog != null && dialog.isShowing());
        return dialog;
    }

    private static String enter(Dialog dialog, String price) {
        ((EditText) dialog.findViewById(R.id.et_price)).setText(price);
        dialog.findViewById(R.id.btn_confirm).performClick();
        // The margin is read after the confirm click recomputes it from the typed price.
        return ((TextView) dialog.findViewById(R.id.tv_bzj)).getText().toString();
    }

    @Test
    public void marginOfTheEnteredPriceByTheOpeningMarginRule() {
        // a 3.000 call with the underlying at 2.900: 0.100 out of the money
        EventBus.getDefault().postSticky(new Hq10Event(option(0, 30000, 2.9, 1200), false));
        // The bubble is made after the sticky event is posted, so that contract is already in
        // place when the bubble is created.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BzjFloFloatingFrameLayoutWindow bubble = new BzjFloFloatingFrameLayoutWindow(activity);
        activity.setContentView(bubble);
        Dialog dialog = tap(bubble);
        // opened at the previous settlement: (0.12 + max(0.348 - 0.1, 0.203)) x 10000
        assertEquals("3680.00", ((TextView) dialog.findViewById(R.id.tv_bzj)).getText().toString());
        // (0.15 + 0.248) x 10000
        assertEquals("3980.00", enter(dialog, "0.15"));
        // Text that does not parse as a price shows "--" rather than a number.
        assertEquals("--", enter(dialog, "abc"));
    }

    @Test
    public void putMarginIsCappedAtTheStrike() {
        // a deep out-of-the-money 2.500 put: 7% of the strike rules; then a price beyond the strike is capped
        EventBus.getDefault().postSticky(new Hq10Event(option(1, 25000, 3.5, 100), false));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BzjFloFloatingFrameLayoutWindow bubble = new BzjFloFloatingFrameLayoutWindow(activity);
        activity.setContentView(bubble);
        Dialog dialog = tap(bubble);
        // 0.01 + max(0.42 - 1.0, 0.175)
        assertEquals("1850.00", ((TextView) dialog.findViewById(R.id.tv_bzj)).getText().toString());
        // At 2.6 the margin would pass the strike, so it shows 2.5 x 10000 = 25000.00.
        assertEquals("25000.00", enter(dialog, "2.6"));
    }
}
