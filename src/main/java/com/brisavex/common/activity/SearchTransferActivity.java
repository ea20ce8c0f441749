/*
 * Hosts BankQueryFragment1 for the transfer history and picks the account from the Intent extra.
 * The extra is saved to the "transferType" preference and is also passed to the fragment as a
 * boolean argument.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.brisavex.common.fragment.BankQueryFragment1;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

/**
 * 转账查询：承载出入金流水列表。Intent 的 "transfer_type" 为 "transfer_type_qq" 时查期权账户的银衍记录，
 * 缺省（股票转账页打开）查股票账户的银证记录。列表按偏好 "transferType" 选账户，故先写入该值
 */
public class SearchTransferActivity extends BaseActivity {

    private boolean isQq;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_fragment_host);
    }

    @Override
    protected void initViews() {
        String transferType = getIntent().getStringExtra("transfer_type");
        if (TextUtils.isEmpty(transferType)) {
            // A missing or empty extra falls back to "transfer_type".
            transferType = "transfer_type";
        }
        // Only the exact value "transfer_type_qq" sets isQq. Any other value, such as "abc", gives
        // false but is still written to the preference as it is.
        isQq = "transfer_type_qq".equals(transferType);
        app.spUtils.putString("transferType", transferType);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("转账查询");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        // The fragment is added only when the container is empty, so a restored fragment is kept
        // instead of a second one being added.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_content) == null) {
            Bundle args = new Bundle();
            // isQq is passed under the key "isBank".
            args.putBoolean("isBank", isQq);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, BankQueryFragment1.newInstance(args))
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
