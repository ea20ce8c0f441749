/*
 * Hosts the shared settings screen: initTitleBar puts a SettingFragment, created with "isshowback"
 * set to true, into fl_container, and the other lifecycle hooks do nothing.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.SettingFragment;

/**
 * 通用设置
 */

public final class SettingActivity extends BaseActivity {

    /**
     * Public, and null until initTitleBar builds the fragment.
     */
    public SettingFragment settingFragment = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_contain);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initTitleBar() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle arg = new Bundle();
        arg.putBoolean("isshowback", true);
        settingFragment = SettingFragment.newInstance(arg);
        // replace, not add, removes any fragment already added to fl_container, so the container
        // holds this one SettingFragment.
        transaction.replace(R.id.fl_container, settingFragment);
        transaction.commit();
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    public void handleMessage2(Message message) {
    }
}
