/*
 * Hosts a SettingFragment, created with "isshowback" true, in fl_main on a plain FragmentActivity
 * instead of BaseActivity. It adds FLAG_SECURE when the app config forbids screenshots. While
 * resumed, it is listed in SkinBaseFragmentActivity.activeActivities, and it reports pause and
 * resume to AtyModule under the app name.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main.fragment.SettingFragment;
import com.sellalia.utils.AtyModule;

/**
 * 系统设置
 */

@Deprecated
public final class SystemSettingActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_activity_system_setting);
        if (QlMobileApp.getInstance().mConfigInfo.isForbidScreenshot()) { // 获取是否防截屏
            // FLAG_SECURE makes Android block screenshots and screen recording of this window.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle arg = new Bundle();
        arg.putBoolean("isshowback", true);
        transaction.replace(R.id.fl_main, SettingFragment.newInstance(arg));
        transaction.commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This activity is in SkinBaseFragmentActivity.activeActivities only between onResume and onPause, so the
        // add and the remove must stay paired.
        SkinBaseFragmentActivity.activeActivities.remove(this);
        AtyModule.getinstance().onPause(this, getString(R.string.ql_app_name));
    }

    @Override
    protected void onResume() {
        super.onResume();
        SkinBaseFragmentActivity.activeActivities.add(this);
        AtyModule.getinstance().onResume(this, getString(R.string.ql_app_name));
    }
}
