package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.SubPositionFragmentNew;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

/**
 * Order lists of the day in SubPositionFragmentNew: the cancellable orders (stock home "撤单",
 * list [146,7]), or, opened from the stock query menu with "query_type", the list its section's
 * func1 names ([146,5] today's orders, [146,3] today's deals) under the section's c_title.
 */
public class StockWithdrawActivity extends BaseActivity {
    private int childType = 7;
    private String title = "撤单";

    @Override
    protected void initViews() {
        String queryType = getIntent().getStringExtra("query_type");
        if (!TextUtils.isEmpty(queryType)) {
            MIniFile tradeCfg = QlMobileApp.getInstance().getTradeCfg();
            childType = STD.getValueInt(tradeCfg.ReadString(queryType, "func1", ""), 2, ',');
            title = tradeCfg.ReadString(queryType, "c_title", queryType.replace("tra_股票", ""));
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_query);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        Bundle bundle = new Bundle();
        bundle.putInt("sub_child_type", childType);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, SubPositionFragmentNew.newInstance(null, bundle, 0)).commit();
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
