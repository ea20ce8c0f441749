/*
 * Chains certification and then the quote login on connection 1, acting as the view for both
 * presenters. createPresenters must run before login, and it first releases any previous pair. The
 * cert presenter is built with type 1, so it reports failure without retrying. A certification
 * failure takes the same path as success, so the quote login starts either way. getUserInfo
 * returns null, so the credentials come from the presenter's fallback.
 */
package com.sellalia.newlogin;

import android.os.Message;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.net.netty.NettyManager;

/**
 * 认证、行情 串联登录 工具类
 */

public class CertHqLoginUtil implements ICertView, IHqLoginView {

    private CertLoginPresenter certPresenter;
    private QlghLoginPresenter hqPresenter;

    public void login() {
        certPresenter.init();
        certPresenter.connectNetty();
    }

    /**
     * 创建登录presenters
     */
    public void createPresenters() {
        if (certPresenter != null) certPresenter.release();
        if (hqPresenter != null) hqPresenter.release();
        certPresenter = new CertLoginPresenter(this, null, 1);
        hqPresenter = new QlghLoginPresenter(this, null, QlMobileApp.getInstance().getContext(), 1);
    }

    @Override
    public void certSuccess() {
        NettyManager.getInstance().closeConnect(1);
        certPresenter.release();
        // 认证成功后，走行情登录流程
        hqPresenter.init();
        hqPresenter.connectNetty();
    }

    @Override
    public void certFail(String message) {
        certSuccess();
    }

    @Override
    public void handlerMsg(Message msg) {

    }

    @Override
    public void hqLoginSuccess() {
        hqPresenter.release();
    }

    @Override
    public void hqLoginFail(String message) {
    }

    @Override
    public UserInfo getUserInfo() {
        return null;
    }

    @Override
    public void removeHqPresenter() {
    }

    @Override
    public void showErrorMessage(String msg) {
    }
}
