package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.brisavex.common.fragment.ExerciseFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 行权：承载 ExerciseFragment。可由 Intent 的 "select_item"（OrderQueryInfo）预先选中持仓
 */
public class ExerciseActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_fragment_host);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("行权");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, ExerciseFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
