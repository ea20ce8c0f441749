/*
 * Hosts a TradeFragment in fl_content and forwards activity results to it. initTitleBar creates
 * the fragment and sets its selectedIndex from the "trade_index" extra, or 0 when that is absent,
 * before committing it. Exceptions there and in the forwarding are logged through L and not
 * rethrown.
 */
package com.sellalia.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.utils.L;

public final class TradeActivity extends BaseActivity {

    private TradeFragment tradeFragment = null;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_trade);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initTitleBar() {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            tradeFragment = new TradeFragment();
            // Set before the transaction commits, so the fragment already holds the index when it
            // is attached.
            tradeFragment.selectedIndex = getIntent().getIntExtra("trade_index", 0);
            transaction.replace(R.id.fl_content, tradeFragment);
            transaction.commit();
        }catch (Exception e){
            L.e(e.getMessage());
        }
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    public void handleMessage2(Message message) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Every result is passed on, whatever its request code; if tradeFragment is still
            // null, the exception is caught and logged.
            tradeFragment.onActivityResult(requestCode, resultCode, data);
        }catch (Exception e){
            L.e(e.getMessage());
        }
    }
}
