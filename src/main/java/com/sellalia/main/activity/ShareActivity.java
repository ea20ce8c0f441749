/*
 * Shows a static share page: initTitleBar finds the back and title texts, initListeners sets the
 * title to "二维码分享", and loadRequestData makes the back text finish the activity.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;

public final class ShareActivity extends BaseActivity {
    private TextView     tv_back;
    private TextView     tv_title;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_share);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
        // tv_title must already have been found by initTitleBar, or this call fails.
        tv_title.setText("二维码分享");
    }

    @Override
    protected void initTitleBar() {
        tv_back = findViewById(R.id.tv_back);
        tv_title = findViewById(R.id.tv_title);
    }

    @Override
    protected void loadRequestData() {
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareActivity.this.finish();
            }
        });
    }

    @Override
    public void handleMessage2(Message message) {
    }
}
