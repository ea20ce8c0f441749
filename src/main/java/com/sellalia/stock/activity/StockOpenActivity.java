package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockOpenFragment;

/**
 * Stock positions screen (stock home "持仓" outside order mode): a title bar over StockOpenFragment,
 * whose row buttons open the order or quote screens (page type 1).
 */
public class StockOpenActivity extends BaseActivity {

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_query);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("股票持仓");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, StockOpenFragment.newInstance(1)).commit();
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
