/*
 * Shows the saved order-button style as a checked radio button and writes the new style back as
 * soon as the user picks another one. Stored values and buttons map one to one, with 1 as the
 * fallback in both directions.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 委托风格：选择下单页的按钮样式（0 传统、1 三键、2 四键），存于 "entrust_btn_style_seting"，
 * 下单页每次显示按钮时读取
 */
public class EntrustBtnStyleActivity extends BaseActivity {
    private static final String KEY_STYLE = "entrust_btn_style_seting";

    private RadioGroup styleGroup;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrust_btn_style);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        styleGroup = findViewById(R.id.rg_style);
        ((TextView) findViewById(R.id.tv_title)).setText("委托风格");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
        // With nothing saved the default is 1, so the three-button option is checked. Any stored
        // value other than 0 or 2, such as 5, also shows as three-button.
        int style = app.spUtils.getInt(KEY_STYLE, 1);
        if (style == 0) {
            styleGroup.check(R.id.rbtn_traditional);
        } else if (style == 2) {
            styleGroup.check(R.id.rbtn_four);
        } else {
            styleGroup.check(R.id.rbtn_three);
        }
    }

    @Override
    protected void initListeners() {
        styleGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int style;
            if (checkedId == R.id.rbtn_traditional) {
                style = 0;
            } else if (checkedId == R.id.rbtn_four) {
                style = 2;
            } else {
                style = 1;
            }
            // Each change is saved at once, with no confirm step. setResult(RESULT_OK) tells a
            // caller that started this screen for a result that the style may have changed.
            app.spUtils.putInt(KEY_STYLE, style);
            setResult(RESULT_OK);
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
