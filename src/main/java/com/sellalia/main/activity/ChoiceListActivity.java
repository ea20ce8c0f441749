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
 * A settings page that lists choices as radio buttons, keeps the one picked as text under its key and closes.
 * No stored value checks the first choice.
 */
public abstract class ChoiceListActivity extends BaseActivity {

    private RadioGroup choiceGroup;

    /** The page's title. */
    protected abstract String title();

    /** The preference key the choice is kept under (and the result's extra). */
    protected abstract String key();

    protected abstract String[] choices();

    /** The result code the settings screen reads the choice back by; 0 sends no result. */
    protected int resultCode() {
        return 0;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_choice_list);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText(title());
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        choiceGroup = findViewById(R.id.rg_choice);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        String saved = app.spUtils.getString(key());
        String[] choices = choices();
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i);
            button.setText(choices[i]);
            button.setMinHeight(getResources().getDimensionPixelSize(R.dimen.main_row_height));
            choiceGroup.addView(button);
            if (TextUtils.isEmpty(saved) ? i == 0 : TextUtils.equals(saved, choices[i])) {
                button.setChecked(true);
            }
        }
        choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            app.spUtils.putString(key(), choices[checkedId]);
            if (resultCode() != 0) {
                setResult(resultCode(), new Intent().putExtra(key(), choices[checkedId]));
            }
            finish();
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
