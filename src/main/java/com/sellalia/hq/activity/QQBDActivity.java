/*
 * Hosts QQBDFragment in a plain container and passes all intent extras to it as its arguments. A
 * boolean extra read from the intent goes to the fragment through setNeedCloseHq, and HqUtil also
 * receives it when the back key is pressed.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.hq.fragment.QQBDFragment;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;

/**
 * QQ波动
 */
public class QQBDActivity extends BaseActivity {

    	private QQBDFragment qqbdFragment;
        Bundle extras;
        /**
         * Stays false when the intent or the extra is missing.
         */
        boolean fromHuaRongTrade = false;

	@Override
	protected void initData(Bundle savedInstanceState) {

		setContentView(R.layout.ql_activity_contain);
	}

	@Override
	protected void initViews() {
        // initTitleBar builds the fragment from these values, so this must run first; on any
        // exception the error is logged and the defaults stay: null extras and a false flag.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                fromHuaRongTrade = intent.getBooleanExtra("isFromHuaRongTradePage", false);
                extras = intent.getExtras();

            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    	}

	@Override
	protected void loadRequestData() {

	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected void initTitleBar() {
        qqbdFragment = new QQBDFragment();
        qqbdFragment.setNeedCloseHq(fromHuaRongTrade);
        qqbdFragment.setArguments(extras);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.fl_container, qqbdFragment);
        ft.commit();    
    	}

	@Override
	public void handleMessage2(Message msg) {

	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // 关闭行情HqService
                HqUtil.judgeIsNeedCloseHq_HuaRong(fromHuaRongTrade);
                // break rather than return, so super.onKeyDown still does the normal back
                // handling.
                break;

            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
