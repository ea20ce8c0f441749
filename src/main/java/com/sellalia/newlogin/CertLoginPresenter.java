/*
 * Drives the certification login over a Netty connection and reacts to network results that arrive
 * as live events. connectNetty reuses the quote connection with id 1 when it is connected and
 * sends the qsdm login at once; otherwise it takes the attestation connection. Results come in
 * through onLiveEvent. On success, the passport and user fields are stored on the app and the
 * route text goes to AddrManager. On failure, the presenter either calls connectNetty again or
 * reports certFail to the view.
 */
package com.sellalia.newlogin;

import android.util.Base64;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.LoginInfo;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;

public class CertLoginPresenter extends BasePresenterNew<ICertView> {

    private static final String TAG = "CertLoginPresenter";

    private OptHqNettyNet hqNet;
    private int retryCount;
    /**
     * Fixed at construction from the configured id; it decides which login message event 108
     * sends.
     */
    private boolean isQsdmLogin = app.mConfigInfo.getQsId() == 40001 || app.mConfigInfo.getQsId() == 3000;
    private boolean isHqLogin = false;
    /**
     * Set by the three-argument constructor when type is 1; failures then go straight to certFail.
     */
    private boolean noRetry = false;

    public CertLoginPresenter(ICertView view, Lifecycle lifecycle) {
        super(lifecycle);
        attachView(view);
    }

    public CertLoginPresenter(ICertView view, Lifecycle lifecycle, int type) {
        super(lifecycle);
        attachView(view);
        if (type == 1) noRetry = true;
    }

    private void retryOrFail(String msg) {
        if (noRetry || app.isSdk) {
            notifyCertFail(msg);
        } else {
            // The count is compared before it is incremented, so retries run while it reads 0 to
            // 5. That gives six reconnects after the first attempt, and the seventh failure
            // reports certFail.
            if (retryCount++ > 5) {
                notifyCertFail(msg);
                return;
            }
            connectNetty();
        }
    }

    private void notifyCertFail(String msg) {
        if (getView() != null) getView().certFail(msg);
    }

    @Override
    public void onLiveEvent(int id, int requestFor, int status, int position, Object params, LiveEventBusInfo info) {
        // Event ids are compared as given: 108 sends a login on the current connection, 109 is
        // treated as a failure, 100 carries a result, and any other id is checked for a failed 144
        // request.
        if (id == 108) {
            if (isQsdmLogin) {
                sendUserLogin();
            } else {
                sendQsdmLogin();
            }
        } else if (id == 109) {
            if (isHqLogin) {
                notifyCertFail("登录失败!");
            } else {
                retryOrFail("认证失败");
            }
        } else if (id == 100) {
            if (requestFor == 144) {
                if (status == 6 || status == 5) {
                    L.i(TAG, "[144,5]认证成功");
                    // Success is acted on only when params is an MDBF. Fields 71, 85 and 36 supply
                    // the passport, the ql18User value and the route string, which is parsed
                    // before the view is told.
                    if (params instanceof MDBF) {
                        MDBF mdbf = (MDBF) params;
                        app.passport = mdbf.getString(71);
                        app.ql18User = mdbf.getString(85);
                        String routers = mdbf.getString(36);
                        AddrManager.getInstance().parseAddrConfig(routers);
                        if (getView() != null) getView().certSuccess();
                    }
                }
            }
        } else {
            //  登录失败
            if (requestFor == 144 && (status == 6 || status == 5)) {
                String msg = "";
                // If params is not a String, the message stays empty.
                if (params instanceof String) msg = (String) params;
                if (isHqLogin) {
                    notifyCertFail(msg);
                } else {
                    // Shows the error first, then retries or fails through retryOrFail.
                    if (getView() != null) getView().showErrorMessage(msg);
                    retryOrFail(msg);
                }
            }
        }
    }

    private void sendQsdmLogin() {
        LoginInfo info = new LoginInfo();
        info.qsdm = app.mConfigInfo.getQsId();
        GlobalNetProcess.sendLogin(hqNet, info);
    }

    private void sendUserLogin() {
        LoginInfo info = new LoginInfo();
        // Uses the view's user info. When that is null, it falls back to the username and the
        // Base64-decoded password from the service, and leaves both unset if no service is
        // returned.
        UserInfo userInfo = getView().getUserInfo();
        if (userInfo != null) {
            info.phone = userInfo.phone;
            info.password = userInfo.password;
        } else {
            MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(service -> {
                info.phone = service.getString("username");
                String userpwd = service.getString("userpwd");
                info.password = new String(Base64.decode(userpwd.getBytes(), Base64.DEFAULT));
            });
        }
        info.qsdm = app.mConfigInfo.getQsId();
        GlobalNetProcess.sendLogin(hqNet, info);
    }

    /**
     * 获取已有的行情连接
     */
    private void initHqNet() {
        hqNet = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(1);
    }

    public void connectNetty() {
        initHqNet();
        // Only an already connected quote connection gets a login sent here; otherwise the
        // attestation connection is taken and nothing is sent yet.
        if (hqNet == null || !hqNet.isConnected()) {
            hqNet = NettyManager.getInstance().getAttestationNet();
        } else {
            sendQsdmLogin();
        }
        if (app.isSdk) QLOptionsSDK.getInstance().isInitSDK = true;
    }

    /**
     * 保存认证得到的通行证
     */
    public void saveCache() {
        // Saves the passport stored by the last successful result event, so it should be called
        // after certification.
        app.spUtils.putString("sjtxz", app.passport);
    }

    /**
     * 清除保存的通行证
     */
    public void clearCache() {
        app.passport = "";
        app.spUtils.putString("sjtxz", "");
    }

    /**
     * 已连接时发送用户登录，否则先建立连接
     */
    public void login() {
        // Unlike connectNetty, this sends the user login rather than the qsdm login when the
        // connection is live.
        initHqNet();
        if (hqNet == null || !hqNet.isConnected()) {
            connectNetty();
        } else {
            sendUserLogin();
        }
    }
}
