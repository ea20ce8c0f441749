package com.sellalia.main.activity;

import com.sellalia.R;

/**
 * Picks how long a trade login lasts in the background, kept under "SETTING_LOGIN_TIME";
 * no stored value means staying logged in, as the foreground watcher reads it.
 */
public final class DefaultLoginTimeActivity extends ChoiceListActivity {

    @Override
    protected String title() {
        return "登录时间设置";
    }

    @Override
    protected String key() {
        return "SETTING_LOGIN_TIME";
    }

    @Override
    protected String[] choices() {
        return new String[]{getString(R.string.always_login), getString(R.string.fifteen_minute_exit), getString(R.string.thirty_minute_exit)};
    }

    @Override
    protected int resultCode() {
        return 103;
    }
}
