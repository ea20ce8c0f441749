/*
 * Shows the quote, options-trade and stock-trade server addresses the app currently holds, read
 * from the app's shared ConnectAddress. The three text views are found in initTitleBar and filled
 * in onResume, so coming back to the page shows the addresses as they are at that moment.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.ConnectAddress;

/**
 * Shows the servers the app is connected to now: quote, options trade and stock trade.
 */
public final class ConnectServerActivity extends BaseActivity {

    private TextView hqAddressView;
    private TextView qqAddressView;
    private TextView gpAddressView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_connect_server);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("当前连接服务器");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        hqAddressView = findViewById(R.id.tv_hq_address);
        qqAddressView = findViewById(R.id.tv_qq_address);
        gpAddressView = findViewById(R.id.tv_gp_address);
        // Without stock trading the stock row is hidden, as on the server choice page.
        if (iniFile.ReadInt("HaveStock", "isHave", 0) == 1) {
            findViewById(R.id.ll_select_gp).setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume rather than once, so the page follows changes to
        // app.mConnectAddress; the address views must already have been assigned in initTitleBar.
        ConnectAddress address = app.mConnectAddress;
        hqAddressView.setText(showAddress(address.hqAddress));
        qqAddressView.setText(showAddress(address.qqAddress));
        gpAddressView.setText(showAddress(address.gpAddress));
    }

    /**
     * A null or empty address shows as "未连接" (not connected) and any other value is shown
     * unchanged, so an empty gpAddress still gives a readable stock row.
     */
    private String showAddress(String address) {
        return TextUtils.isEmpty(address) ? "未连接" : address;
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
