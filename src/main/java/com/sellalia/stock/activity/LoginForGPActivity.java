/*
 * Launches the trading login and relays its result. On creation it forwards its own Intent, extras
 * included, to LianChuLoginForGPActivity with request code 1, then passes the login's result code
 * back to its caller and closes. The broker id from the app config picks a branch, but every
 * branch, including the final else, starts the same activity. It sets no content view of its own.
 * While resumed, it registers itself with the skin manager's active-activity list and the
 * AtyModule tracker, and it undoes both on pause.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.stock.ui.lianchu.login.LianChuLoginForGPActivity;
import com.sellalia.utils.AtyModule;

public final class LoginForGPActivity extends FragmentActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The incoming Intent is reused rather than copied, so any extras the caller put in reach
        // the login screen. An empty Intent is used when there is none.
        Intent intent = getIntent();
        if (intent == null) {
            intent = new Intent();
        }

        // Example: broker id 9 matches its own branch and id 1 falls to the else. Both open
        // LianChuLoginForGPActivity, so the chain gives no id a different target.
        int brokerId = QlMobileApp.getInstance().mConfigInfo.getQsId();
        if (brokerId == 50) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 75) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 52) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 64) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 99) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 9) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 11) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 214) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 49) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 34) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 45) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 59) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 85) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 78) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 35) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 205) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 220) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 43) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 13) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 72) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 61) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 218) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 217) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 219) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 63) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 31) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 3001) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 3003) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else if (brokerId == 3002) {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        } else {
            startTargetActivity(intent, LianChuLoginForGPActivity.class);
        }
    }

    /**
     * Any returning request is treated as the login's outcome. Only resultCode is passed on,
     * without the data Intent, and this activity then finishes so its caller receives that code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(resultCode);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removed on pause and added on resume, so the shared static list holds this activity only
        // while it is in the foreground.
        SkinBaseFragmentActivity.activeActivities.remove(this);
        // The app name string resource is passed along with the activity on both the pause and
        // resume calls.
        AtyModule.getinstance().onPause(this, this.getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBaseFragmentActivity.activeActivities.add(this);
        AtyModule.getinstance().onResume(this, this.getString(R.string.ql_app_name));
    }

    private void startTargetActivity(Intent intent, Class<?> activityClass) {
        // setClass changes only the Intent's target component and keeps its extras. Request code 1
        // is fixed, and onActivityResult does not check it.
        intent.setClass(this, activityClass);
        startActivityForResult(intent, 1);
    }
}
