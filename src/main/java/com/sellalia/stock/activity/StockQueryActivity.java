/*
 * Hosts the stock query menu. initData sets the layout, initTitleBar sets the title and back
 * button, and initListeners places the menu fragment into fl_content; the other hooks do nothing.
 * Because replace is used, the container holds one menu fragment and does not stack a new one on
 * top of an old one.
 */
package com.sellalia.stock.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hstrade.R;
import com.sellalia.stock.fragment.StockQueryFragment;

/**
 * Stock query menu screen (stock home "查询" outside order mode): a title bar over
 * StockQueryFragment, whose rows open the configured query activities.
 */
public class StockQueryActivity extends BaseActivity {

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_query);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("股票查询");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, new StockQueryFragment());
        transaction.commit();
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
