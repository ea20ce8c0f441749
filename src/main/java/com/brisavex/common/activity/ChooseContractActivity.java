/*
 * Hosts ChooseMineContractFragment in the fl_content container under a title bar whose back button
 * finishes the activity.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.brisavex.common.fragment.ChooseMineContractFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 选择合约：列出自选合约，点选一个后保存为当前合约（"hyinfo"）。按配置打开下单页，
 * 或以结果码 989 返回下单页重新载入合约
 */
public class ChooseContractActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_fragment_host);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("选择合约");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        // The fragment is added only when the container is empty. After the activity is recreated,
        // the fragment restored by the FragmentManager is kept rather than covered by a second
        // copy.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, ChooseMineContractFragment.newInstance())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
