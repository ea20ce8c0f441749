/*
 * Hosts ZxFragment below a title bar with three buttons: back, manage (opens ManageZxActivity) and
 * search (opens SearchActivity). An intent flag marks whether the screen was opened from the trade
 * page. That flag is passed to the fragment and to HqUtil when the back key is pressed.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.ZxFragment;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

/**
 * 自选页面
 */
public class ZxActivity extends BaseActivity implements View.OnClickListener {

    private ImageView searchView;//查找
    private TextView backView;//返回
    private TextView rightView;//管理
    boolean isFromTradePage = false;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_zx);
    }

    @Override
    protected void initViews() {
        // If reading the intent fails, the error is logged and the flag stays false.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                isFromTradePage = intent.getBooleanExtra("isFromHuaRongTradePage", false);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void loadRequestData() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ZxFragment oneFragment = new ZxFragment();
        // The fragment that is added is the value newInstance returns; the trade-page flag is its
        // third argument.
        ft.replace(R.id.fl_content, oneFragment.newInstance(false, false, isFromTradePage, false));
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        //返回
        if (v.getId() == R.id.tv_back) {
            finish();
            //管理
        } else if (v.getId() == R.id.tv_right) {
            startActivity(new Intent(this, ManageZxActivity.class));
            //查找
        } else if (v.getId() == R.id.iv_search) {
            startActivity(new Intent(this, SearchActivity.class));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // HqUtil is called before the default back handling, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            HqUtil.judgeIsNeedCloseHq_HuaRong(isFromTradePage);
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initTitleBar() {
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.ql_title_zx);

        searchView = (ImageView) findViewById(R.id.iv_search);
        backView = (TextView) findViewById(R.id.tv_back);
        rightView = (TextView) findViewById(R.id.tv_right);
        // The manage button is made visible here, and all three listeners are set here rather than
        // in initListeners.
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        backView.setOnClickListener(this);
        searchView.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
