package com.sellalia.common.basenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of the splash, main and phone screens. onCreate sets the layout of getLayoutId, then calls
 * restoreSavedState, setupViews, initData and initListener in that order.
 */
public abstract class BaseActivityNew extends SkinBaseFragmentActivity implements IView {
    protected QlMobileApp app;
    protected FragmentActivity activity;
    protected Context context;
    protected MIniFile iniFile;
    protected int brokerType;
    protected int qsid;
    private DialogUtils tipDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = QlMobileApp.getInstance();
        activity = this;
        context = this;
        if (app.mConfigInfo == null) {
            app.initQlmobileCfg();
        }
        iniFile = app.getMIniFile();
        brokerType = app.mConfigInfo.getQsId();
        qsid = app.getQSIDFromMIniFile();
        registerEventBus();
        setContentView(getLayoutId());
        restoreSavedState(savedInstanceState);
        setupViews();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    public abstract int getLayoutId();

    /**
     * Receives the saved state of onCreate (null on a first start).
     */
    public void restoreSavedState(Bundle savedInstanceState) {
    }

    public void setupViews() {
    }

    public void initData() {
    }

    public void initListener() {
    }

    /**
     * Hooks of the splash screen; the base calls neither.
     */
    public void onSplashIdleO() {
    }

    public void onSplashIdleN() {
    }

    /**
     * Connection messages forwarded by LiveEventBusUtils; these screens act on none.
     */
    @Override
    public void handlerMsg(Message message) {
    }

    /**
     * Type 1 carries an error text, shown as a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MultiEvent event) {
        if (event.getType() == 1) {
            showToast((String) event.getData());
        }
    }

    protected void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    protected void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void showToast(String message) {
        ToastUtils.showToast(context, message);
    }

    /**
     * Shows a tip dialog whose buttons go to the callback; with singleButton the cancel button is
     * left out. A tip dialog still showing is closed first.
     */
    public void showTipDialog(String title, String message, boolean singleButton, IClickCallBack callBack) {
        try {
            if (tipDialog != null && tipDialog.isShowing()) {
                tipDialog.dismiss();
            }
            tipDialog = new DialogUtils(activity, title, message, null, singleButton);
            tipDialog.show();
            tipDialog.setonClick(callBack);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Forgets the pages recorded by QlMobileApp.addActivityClassName.
     */
    public void clearHistory() {
        app.activityClassNames.clear();
    }

    /**
     * Leaves EventBus and closes the tip dialog.
     */
    public void releaseResources() {
        unregisterEventBus();
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
        }
        tipDialog = null;
    }
}
