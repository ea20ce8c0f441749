/*
 * Hosts the T-quote fragment in a container. Orientation is locked to portrait when brokerType is
 * 11 and follows the sensor otherwise. Intent extras decide whether back opens the main screen and
 * whether the fragment returns to its caller.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.QLMTxbjFragment;
import com.sellalia.main._new.activity.QLMainActivity;

/**
 * T型报价
 */

public class TxbjActivity extends BaseActivity {

    public QLMTxbjFragment fragment = null;
    private boolean isSdkEnter = false;
    private boolean isFromAutoExercise=false;//是否来自自动行权

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
        // brokerType is inherited from BaseActivity.
        if (brokerType == 11) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    protected void initViews() {
        // Read here and used later by initTitleBar, so this must run before initTitleBar.
        isSdkEnter = getIntent().getBooleanExtra("IS_SDK_ENTER", false);
        isFromAutoExercise = getIntent().getBooleanExtra("isFromAutoExercise", false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // When the screen was entered from the SDK, back opens QLMainActivity with position 2 in
        // its extras, after the default handling.
        if (isSdkEnter) {
            Intent intent = new Intent(context, QLMainActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("position", 2);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initTitleBar() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        fragment = new QLMTxbjFragment();
        ft.replace(R.id.fl_container, fragment);
        ft.commit();
        // Passes to the fragment whether the screen was opened from auto-exercise, a flag read
        // from the intent in initViews.
        fragment.setReturnToCaller(isFromAutoExercise);//设置是否来自自动行权
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
