package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;

/**
 * Picks how long a trade login lasts in the background, kept under "SETTING_LOGIN_TIME".
 */
public final class DefaultLoginTimeActivity extends BaseActivity {

    private RadioGroup choiceGroup;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_choice_list);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("登录时间设置");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        choiceGroup = findViewById(R.id.rg_choice);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        String saved = app.spUtils.getString("SETTING_LOGIN_TIME");
        String[] choices = {getString(R.string.always_login), getString(R.string.fifteen_minute_exit), getString(R.string.thirty_minute_exit)};
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i);
            button.setText(choices[i]);
            button.setMinHeight(getResources().getDimensionPixelSize(R.dimen.main_row_height));
            choiceGroup.addView(button);
            // No stored value means staying logged in, as the foreground watcher reads it.
            if (TextUtils.isEmpty(saved) ? i == 0 : TextUtils.equals(saved, choices[i])) {
                button.setChecked(true);
            }
        }
        choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            app.spUtils.putString("SETTING_LOGIN_TIME", choices[checkedId]);
            // The settings screen reads the choice back by this result code and extra.
            setResult(103, new Intent().putExtra("SETTING_LOGIN_TIME", choices[checkedId]));
            finish();
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
