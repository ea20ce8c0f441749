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
 * Picks the default order price (opposite price or queued price), kept under "dp_name".
 */
public final class DefalutPriceActivity extends BaseActivity {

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
        ((TextView) findViewById(R.id.tv_title)).setText("默认委托价格");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        choiceGroup = findViewById(R.id.rg_choice);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        String saved = app.spUtils.getString("dp_name");
        String[] choices = {"对手价", "挂单价"};
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i);
            button.setText(choices[i]);
            button.setMinHeight(getResources().getDimensionPixelSize(R.dimen.main_row_height));
            choiceGroup.addView(button);
            // No stored name means the opposite price, as the order pages read it.
            if (TextUtils.isEmpty(saved) ? i == 0 : TextUtils.equals(saved, choices[i])) {
                button.setChecked(true);
            }
        }
        choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            app.spUtils.putString("dp_name", choices[checkedId]);
            // The settings screen reads the choice back by this result code and extra.
            setResult(101, new Intent().putExtra("dp_name", choices[checkedId]));
            finish();
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
