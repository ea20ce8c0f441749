/*
 * Runs Robolectric checks on a bare FragmentActivity. The first two cover ARouterUtils: a known
 * path starts its activity with the caller's extras and yields a new fragment, and an unknown path
 * does neither. The third covers DialogUtils: its OK button runs the callback and dismisses the
 * dialog. Started activities are not launched; each check reads the intent Robolectric records on
 * the activity's shadow.
 */
package com.sellalia.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.hq.activity.ZxActivity;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The router that stands where ARouter's route table was, and the app's common dialog. */
@RunWith(RobolectricTestRunner.class)
public class RouterAndDialogTest {

    @Test
    public void pathOpensItsActivityAndHandsBackItsFragment() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Intent extras = new Intent().putExtra("from", 1);
        ARouterUtils.navigate("/hq/activity/ZxActivity", extras, activity, -1);
        // getNextStartedActivity takes the recorded intent off the shadow and returns null when
        // none was started, which the next test relies on.
        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(ZxActivity.class.getName(), started.getComponent().getClassName());
        // The default of 0 makes the check fail if the extra was not copied across.
        assertEquals(1, started.getIntExtra("from", 0));

        assertTrue(ARouterUtils.getFragment("/hq/fragment/ZxFragment") instanceof ZxFragment);
    }

    @Test
    public void unknownPathOpensNothing() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An unmapped path must start nothing and must not throw.
        ARouterUtils.navigate("/hq/activity/BDZSActivity", null, activity, -1);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
        assertNull(ARouterUtils.getFragment("/zhht/fragment/WebViewNativeFragment"));
    }

    @Test
    public void dialogOkClosesAndCallsBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<String> calls = new ArrayList<>();
        DialogUtils dialog = new DialogUtils(activity, "提示", "确认退出?", null, true);
        dialog.show();
        // The callback is attached after show, so the test also shows that a late setonClick still
        // takes effect.
        dialog.setonClick(new IClickCallBack() {
            @Override
            public void onClickCancel() {
                calls.add("cancel");
            }

            @Override
            public void onClickOk() {
                calls.add("ok");
            }
        });
        ((Button) dialog.findViewById(R.id.btn_toast_ok)).performClick();
        // Runs the work the click posted to the main looper, so the dismissal has happened before
        // isShowing is read.
        ShadowLooper.idleMainLooper();
        // Comparing with a one-element list proves onClickOk ran exactly once and onClickCancel
        // never ran.
        assertEquals(List.of("ok"), calls);
        assertFalse(dialog.isShowing());
    }
}
