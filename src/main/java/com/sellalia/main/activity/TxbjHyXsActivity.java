package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;

/**
 * Picks which contracts the T-quote shows; the choice is kept under "Tmenu_price_choice", which
 * the settings list shows beside its row.
 */
public final class TxbjHyXsActivity extends BaseActivity {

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
        String title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        choiceGroup = findViewById(R.id.rg_choice);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        String saved = app.spUtils.getString("Tmenu_price_choice");
        String[] choices = getResources().getStringArray(R.array.txbj_hy_choices);
        for (int i = 0; i < choices.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i);
            button.setText(choices[i]);
            button.setMinHeight(getResources().getDimensionPixelSize(R.dimen.main_row_height));
            choiceGroup.addView(button);
            // No stored choice means the first entry, which is "all".
            if (TextUtils.isEmpty(saved) ? i == 0 : TextUtils.equals(saved, choices[i])) {
                button.setChecked(true);
            }
        }
        choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
            app.spUtils.putString("Tmenu_price_choice", choices[checkedId]);
            finish();
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
