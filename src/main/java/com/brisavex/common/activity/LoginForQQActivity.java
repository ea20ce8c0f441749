/*
 * Routes a login request to the broker-specific login screen and passes that screen's result code
 * back to whoever started it. onCreate reads the broker id from the app-wide config and picks a
 * target in a chain of branches. Every branch, including the default, starts the same login
 * activity. The incoming intent is reused with its target swapped, so the caller's extras reach
 * the login screen. When that screen returns, the result code is copied onto this activity and it
 * finishes, so it never stays on the back stack.
 */
package com.brisavex.common.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.sellalia.common.app.QlMobileApp;

public class LoginForQQActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A launch without an intent still needs an object for startLoginActivity to retarget, so
        // an empty one is made here.
        if (intent==null) { intent = new Intent(); }
        // The broker id comes from the shared app config singleton, so the config must be loaded
        // before this screen opens.
        int brokerType = QlMobileApp.getInstance().mConfigInfo.getQsId();
        // Branches are tested in order and the first matching id wins; an id not listed falls
        // through to the else branch.
        if (brokerType == 50) {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        } else if (brokerType == 75) {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        } else if (brokerType == 52) {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        } else if (brokerType == 64) {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        } else if (brokerType == 99) {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        } else if (brokerType == 9) {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        } else if (brokerType == 11) {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        } else if (brokerType == 214) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 49) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 78) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 34) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 45) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 59) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 85) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 35) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 205) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 220) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 43) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 13) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 72) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 61) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 218) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 217) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 219) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 63) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 3001) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 3003) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 3002) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else if (brokerType == 31) {
            startLoginActivity(intent, LianChuLoginForQQActivity.class);
        } else {
            startLoginActivity(intent,LianChuLoginForQQActivity.class);
        }
    }

    /**
     * Retargets the caller's intent instead of building a new one, so its extras survive; request
     * code 1 is the only one this activity uses.
     */
    private void startLoginActivity(Intent intent, Class<?> targetClass) {
        intent.setClass(this,targetClass);
        // Launched for a result, so onActivityResult runs when the login screen closes.
        startActivityForResult(intent,1);
    }

    /**
     * Fires for any request code, since this activity starts only one child.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is passed on; the returned data intent is dropped, so callers
        // cannot read extras from the login screen through this activity.
        setResult(resultCode);
        finish();
    }
}
