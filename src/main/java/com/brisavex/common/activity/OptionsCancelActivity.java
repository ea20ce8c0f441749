/*
 * Hosts an OrderCancelFragment for cancelling option orders under a title bar with back,
 * cancel-all and refresh controls. initTitleBar wires the buttons, and initListeners then creates
 * the fragment, sets its flags and places it in fl_content. The cancel-all and refresh clicks pass
 * through to the fragment only while app.isTradeLogin is true. Because initListeners changes the
 * visibility of rightView and refreshView, initTitleBar must have run first.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.fragment.OrderCancelFragment;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.options.R;

public class OptionsCancelActivity extends BaseActivity {

    /**
     * Stays null until initListeners runs; the click handlers check for null so an early tap does
     * nothing.
     */
    private OrderCancelFragment cancelFragment = null;
    TextView titleView;
    TextView rightView;
    ImageView refreshView;

    @Override
    protected void initViews() {

    }

    @Override
    protected void initTitleBar() {
        titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.ce_dan));
        // Only brokerType 9 recolours the title with the skin's main text colour; other brokers
        // keep the layout colour.
        if (brokerType == 9) {
            titleView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        }

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rightView = (TextView) findViewById(R.id.tv_right);
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no trade login, the tap is ignored and the fragment is not touched.
                if (!app.isTradeLogin) return;
                if (cancelFragment != null) {
                    cancelFragment.cancelAllOrders();
                }
            }
        });
        refreshView = (ImageView) findViewById(R.id.iv_refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!app.isTradeLogin) return;
                if (cancelFragment != null) {
                    cancelFragment.queryOrders();
                }
            }
        });
    }

    @Override
    protected void initListeners() {
        cancelFragment = new OrderCancelFragment();
        // Cancel mode 1 is set only when the config both enables and supports it; in that case the
        // bulk-cancel and refresh buttons are hidden, since the fragment runs in that mode.
        if (app.mConfigInfo.isCancelModeEnabled() && app.mConfigInfo.isCancelModeSupported()) {
            cancelFragment.setCancelMode(1);
            rightView.setVisibility(View.GONE);
            refreshView.setVisibility(View.GONE);
        } else {
            rightView.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.VISIBLE);
        }
        // Both flags are set before the transaction commits, so the fragment has them when it
        // attaches.
        cancelFragment.fromOrderPage = true;
        cancelFragment.directCancel = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, cancelFragment);
        transaction.commit();
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_options_cancel);
    }

    @Override
    public void handleMessage2(Message msg) {

    }
}
