/*
 * Shows one account's suitability menu and opens the risk assessment or electronic signature
 * screen for the account kind taken from the extras. The base activity's hooks set the layout,
 * read the extras in the title bar step and wire the two entries in the listener step; the
 * remaining hooks are empty.
 */
package com.sellalia.sdx;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.activity.OptElectronicSignatureAgreementActivity;

/**
 * Suitability management (适当性管理) of one account: extras "title_name" and "from_where" (1 options,
 * 2 stock), both handed on to the pages it opens.
 */
public class SDXManageActivity extends BaseActivity {

    /**
     * Account kind read from the extras, 1 options or 2 stock, which both click handlers read at
     * the time of the tap.
     */
    private int fromWhere;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_sdx_manage);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        // A missing or empty title falls back to the default page name.
        String title = getIntent().getStringExtra("title_name");
        ((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? "适当性管理" : title);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // Without the extra, the page treats the account as options (1).
        fromWhere = getIntent().getIntExtra("from_where", 1);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.tv_risk_check).setOnClickListener(v -> {
            Intent intent = new Intent(this, RiskCheckActivity.class);
            // The risk test gets the same number unchanged, so it knows which account's paper to
            // fetch.
            intent.putExtra("from_where", fromWhere);
            intent.putExtra("paper_title", "风险测评");
            startActivity(intent);
        });
        findViewById(R.id.tv_esign).setOnClickListener(v -> {
            Intent intent = new Intent(this, OptElectronicSignatureAgreementActivity.class);
            // The signature screen takes a boolean instead of the number: only 2 gives true, and 1
            // or any other value gives false.
            intent.putExtra("is_stock", fromWhere == 2);
            startActivity(intent);
        });
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
