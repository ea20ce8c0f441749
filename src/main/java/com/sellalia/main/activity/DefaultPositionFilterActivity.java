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
 * Picks whether closed positions stay in the position list for a day, kept under "POSITION_FILTER_SETTINGS".
 */
public final class DefaultPositionFilterActivity extends BaseActivity {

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
        ((TextView) findViewById(R.id.tv_title)).setText("仓位筛选条件");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        choiceGroup = findViewById(R.id.rg_choice);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        String saved = app.spUtils.getString("POSITION_FILTER_SETTINGS");
        String[] choices = {getString(R.string.keep_one_day), getString(R.string.don_not_show)};
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i);
            button.setText(choices[i]);
            button.setMinHeight(getResources().getDimensionPixelSize(R.dimen.main_row_height));
            choiceGroup.addView(button);
            // No stored value means keeping them for one day, the default SPUtils reads.
            if (TextUtils.isEmpty(saved) ? i == 0 : TextUtils.equals(saved, choices[i])) {
                button.setChecked(true);
            }
        }
        choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            app.spUtils.putString("POSITION_FILTER_SETTINGS", choices[checkedId]);
            // The settings screen reads the choice back by this result code and extra.
            setResult(102, new Intent().putExtra("POSITION_FILTER_SETTINGS", choices[checkedId]));
            finish();
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
