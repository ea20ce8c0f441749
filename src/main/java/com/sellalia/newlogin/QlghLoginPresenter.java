/*
 * Runs the market-data (hq) login over Netty client 2 and reports the result to an IHqLoginView.
 * connectNetty sends the login at once if client 2 is connected; otherwise it gets another hq net
 * and waits for its connect event. onLiveEvent handles client-2 events: connect (108) sends the
 * login, reply 100 with 144/7 means success, and 109 or 102 errors go to handleLoginError, which
 * reconnects a limited number of times. A successful reply may carry an update URL, which opens an
 * update dialog in place of reporting success. Once stop() has been called, failed connections are
 * not retried.
 */
package com.sellalia.newlogin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.lifecycle.Lifecycle;

import com.sellalia.R;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.NotificationEvent;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.manager.StockDictManager;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.QqZhhtService;
import com.sellalia.update.activity.UpdateApkActivity;
import com.sellalia.update.view.dialog.CommonDialog;
import com.sellalia.utils.L;
import com.sellalia.utils.MyConsumer;
import com.sellalia.utils.MyOptional;

import org.greenrobot.eventbus.EventBus;

/**
 * 行情登录
 */
public class QlghLoginPresenter extends BasePresenterNew<IHqLoginView> {

    private static final String TAG = "QlghLoginPresenter";
    private CommonDialog dialog;
    private MyConsumer<MDBF> dataConsumer;
    /**
     * Evaluated once per instance; brokers 40001 and 3000 also send a phone number and password.
     */
    private boolean isSpecialQsdm = app.mConfigInfo.getQsId() == 40001 || app.mConfigInfo.getQsId() == 3000; // 需要传递手机号及密码
    private boolean stopped = false;
    private OptHqNettyNet nettyNet;
    /**
     * Counts reconnect attempts made by handleLoginError; nothing in this class resets it.
     */
    private int retryCount;
    private Activity activity;
    private boolean isLocal = false;

    /**
     * type 1 sets local mode: success skips the dictionary request and the update check, and
     * errors fail at once without retrying.
     */
    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context,int type) {
        super(lifecycle);
        if(type==1){
            isLocal = true;
        }
        attachView(view);
    }

    /**
     * Without an activity, the update dialog is never shown and a successful login always reports
     * success.
     */
    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context) {
        super(lifecycle);
        attachView(view);
    }

    public QlghLoginPresenter(IHqLoginView view, Lifecycle lifecycle, Context context, Activity activity) {
        super(lifecycle);
        this.activity = activity;
        attachView(view);
    }

    private void sendLoginInfo() {
        // In SDK mode with broker 4, success is reported without sending anything.
        if (app.isSdk && app.mConfigInfo.getQsId() == 4) {
            getView().hqLoginSuccess();
            return;
        }

        UserInfo userInfo = null;
        if (getView() != null) {
            userInfo = getView().getUserInfo();
        }
        HqLoginInfo mHqLoginInfo = new HqLoginInfo();

        if (isSpecialQsdm) {
            // Credentials come from the view's UserInfo if there is one; otherwise from the router
            // service, whose "userpwd" is Base64-decoded; if the service is absent, phone and
            // password stay unset.
            if (userInfo != null) {
                mHqLoginInfo.phone = userInfo.phone;
                mHqLoginInfo.password = userInfo.password;
            } else {
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(new MyConsumer<QqZhhtService>() {
                    @Override
                    public void accept(QqZhhtService service) {
                        mHqLoginInfo.phone = service.getString("username");
                        String userpwd = service.getString("userpwd");
                        byte[] decode = Base64.decode(userpwd.getBytes(), Base64.DEFAULT);
                        mHqLoginInfo.password = new String(decode);
                    }
                });
            }
        }

        mHqLoginInfo.passport = app.passport;
        app.spUtils.putString("sjtxz",mHqLoginInfo.passport);
        mHqLoginInfo.qsdm = app.mConfigInfo.getQsId();
        mHqLoginInfo.version = app.ql_version;

        // Uses the nettyNet chosen by connectNetty, so connectNetty must have run first.
        GlobalNetProcess.sendHqLogin(nettyNet,mHqLoginInfo);
    }

    @Override
    public void onLiveEvent(int what, int arg1, int arg2, int arg3, Object obj, LiveEventBusInfo eventBusInfo) {
        if (what == 108 && eventBusInfo.clientId == 2) {
            // For broker 75 (read from the ini), success is reported as soon as the connection is
            // up, before the login reply; the later success and error branches skip it.
            if (app.getQSIDFromMIniFile() == 75) {
                getView().hqLoginSuccess();
            }
            sendLoginInfo();
        } else if (what == 100 && eventBusInfo.clientId == 2) {
            if (arg1 == 144 && arg2 == 7) {
                L.i(TAG, "行情登录成功");
                // Copies fields 38 and 74 of the reply into app as notification texts.
                dataConsumer = mdbf -> {
                    app.notificationMsg = mdbf.getString(38);
                    app.fieldPMDTxt = mdbf.getString(74);
                };
                if(isLocal){
                    // In local mode obj is cast without a type check, and a NotificationEvent
                    // tells listeners the texts changed.
                    dataConsumer.accept((MDBF) obj);
                    EventBus.getDefault().post(new NotificationEvent());
                    getView().hqLoginSuccess();
                    return;
                }
                // 请求105数据
                if (!QLOptionsSDK.getInstance().isLoaded105Data) {
                    StockDictManager.getInstance().requestDict();
                }
                if (obj instanceof MDBF) {
                    MDBF mdbf = (MDBF) obj;
                    dataConsumer.accept(mdbf);
                    String url = mdbf.getString(46);
                    L.i(TAG, "版本更新地址:" + url);
                    // 有更新地址且非sdk模式时弹出更新对话框
                    if (!TextUtils.isEmpty(url) && !app.isSdk && !this.stopped && activity != null) {
                        getView().removeHqPresenter();
                        String description = mdbf.getString( 28);
                        app.isUpdate = true;
                        showUpdateDialog("提示", description, url, activity);
                        return;
                    }
                }

                if (app.getQSIDFromMIniFile() != 75) {
                    getView().hqLoginSuccess();
                }
            }
        } else if (what == 109 && eventBusInfo.clientId == 2) {
            if (this.stopped) {
                return;
            }
            handleLoginError("行情连接失败!");
        } else if (what == 102 && eventBusInfo.clientId == 2) {
            String errorMsg = "行情返回结果出错";
            L.i(TAG, errorMsg);
            // Other 102 replies are only logged.
            if (arg1 == 144 && arg2 == 7) {
                if (obj instanceof String) {
                    errorMsg = (String) obj;
                }
                handleLoginError(errorMsg);
            }
        }
    }

    /**
     * 停止：更新对话框弹出后，连接断开不再重试
     */
    public void stop() {
        this.stopped = true;
    }

    public void connectNetty() {
        nettyNet = (OptHqNettyNet) NettyManager.getInstance().getHqNetById(2);
        // If client 2 is not connected, the login waits for the 108 connect event handled in
        // onLiveEvent.
        if (nettyNet != null && nettyNet.isConnected()) {
            if (app.getQSIDFromMIniFile() == 75) {
                getView().hqLoginSuccess();
            }
            sendLoginInfo();
        } else {
            nettyNet = NettyManager.getInstance().getHqNet();
        }
    }


    private void handleLoginError(String errorMsg) {
        L.i(TAG, errorMsg);
        if (app.getQSIDFromMIniFile() == 75) {
            return;
        }
        // After stop(), in local mode or in SDK mode, the error is final; otherwise the
        // post-increment allows six reconnects (counts 0 to 5), and the seventh error, at count 6,
        // fails.
        if (this.stopped || isLocal || app.isSdk) {
            getView().hqLoginFail(errorMsg);
        } else if (this.retryCount++ > 5) {
            getView().hqLoginFail(errorMsg);
        } else {
            this.connectNetty();
        }
    }

    public void showUpdateDialog(String title, String description, String url, Activity activity) {
        // An update is forced when the description contains the force_updata string; then the
        // cancel button is left out (right is null).
        final boolean isForceUpdate = description.contains(activity.getString(R.string.force_updata));
        String right = isForceUpdate ? null : "取消";
        // Any dialog shown earlier is dismissed before the new one is created.
        if (dialog != null) {
            dialog.dismissDialog();
        }

        final CommonDialog commonDialog = new CommonDialog(activity, title, description, "确定", right);
        commonDialog.setOnDialogListener(new CommonDialog.OnDialogListener() {
            @Override
            public void onConfirmClick(View view, DialogInterface dialog, int which) {
                // 下载apk
                if (url.startsWith("http") && url.endsWith(".apk")) {
                    Intent intent = new Intent(activity, UpdateApkActivity.class);
                    intent.putExtra("download_apk_url", url);
                    intent.putExtra("isForceUpdata", isForceUpdate);
                    activity.startActivityForResult(intent, 100);
                }
                dialog.dismiss();
            }

            @Override
            public void onCancelClick(View view, DialogInterface dialog, int which) {
                // released when the splash timed out and went on without it
                if (QlghLoginPresenter.this.getView() != null) QlghLoginPresenter.this.getView().hqLoginSuccess();
                dialog.dismiss();
                QlMobileApp.getInstance().isUpdate = false;
            }
        });
        dialog = commonDialog;
        dialog.showDialog();
    }
}
