package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;

/**
 * Shows the electronic signature agreement (电子签名约定书) of the options account, or of the stock
 * account when the extra "is_stock" is true. Reading it through and confirming returns RESULT_OK.
 */
public final class OptElectronicSignatureAgreementActivity extends BaseActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_esign_agreement);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("电子签名约定书");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        boolean isStock = getIntent().getBooleanExtra("is_stock", false);
        ((TextView) findViewById(R.id.tv_content)).setText(isStock ? R.string.esign_agreement_stock : R.string.esign_agreement_options);
        findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
