/*
 * Resumes an option-trade action after the trade login it triggered finishes. It keeps the
 * fragment and the id of the pressed control. On success it re-runs fast buy or fast sell, or
 * opens OrderActivity. On failure it shows the login error in the fragment's dialog.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;

import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.hq.R;
import com.sellalia.main.activity.OrderActivity;

//期权交易登录回调，登录成功后继续执行所点按钮的操作
class QLTrendKLineFragmentLoginListener implements QLOptionsSDK.QqTradeLoginListener {
    final QLTrendKLineFragment fragment;
    final int buttonId;

    QLTrendKLineFragmentLoginListener(QLTrendKLineFragment fragment, int buttonId) {
        this.fragment = fragment;
        this.buttonId = buttonId;
    }

    @Override
    public void onLoginSuccess() {
        // Ids other than the three handled here do nothing after login.
        if (buttonId == R.id.btn_fast_buy) {
            fragment.fastBuy(buttonId);
        } else if (buttonId == R.id.btn_fast_sell) {
            fragment.fastSell(buttonId);
        } else if (buttonId == R.id.tv_order) {
            fragment.startActivity(new Intent(fragment.getActivity(), OrderActivity.class));
        }
    }

    @Override
    public void onLoginFail(String msg) {
        // The failure message from the login is appended to a fixed prefix.
        fragment.showErrorDialog("登录期权交易失败:" + msg);
    }
}
