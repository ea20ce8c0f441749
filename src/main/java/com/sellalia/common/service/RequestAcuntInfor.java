package com.sellalia.common.service;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.utils.L;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks the options trade server for the account's holder accounts with their contract accounts
 * (合约账号, field 2072), for brokers that keep a separate contract account per market, and stores
 * them on the logged-in options account.
 */
public final class RequestAcuntInfor {

    private static final String TAG = "RequestAcuntInfor";
    private static final int MAIN_TYPE = 1;
    private static final int SUB_TYPE = 4;

    private static final RequestAcuntInfor INSTANCE = new RequestAcuntInfor();

    private RequestAcuntInfor() {
    }

    public static RequestAcuntInfor getInstance() {
        return INSTANCE;
    }

    /**
     * Sends the account query [1,4] (fund account 148, trade password 2) when the options trade
     * link is logged in; the reply fills the contract accounts.
     */
    public void requestAccountInfo() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.mTradeqqNet == null || !app.isTradeLogin || app.qqAccountInfo == null || app.qqAccountInfo.mBasicInfo == null) {
            return;
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        MDBFNew request = new MDBFNew();
        request.putString(148, basicInfo.ZJZH);
        request.putString(2, basicInfo.PassWord);
        app.mTradeqqNet.sendNewRequest(MAIN_TYPE, SUB_TYPE, request);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getType() != 1 || event.getArg2() != MAIN_TYPE || event.getArg1() != SUB_TYPE) {
            return;
        }
        EventBus.getDefault().unregister(this);
        if (event.getWhat() == 100 && event.getObj() instanceof MDBFNew) {
            QlMobileApp.getInstance().qqAccountInfo.SetQQHyHolderInfo((MDBFNew) event.getObj());
        } else {
            L.e(TAG, "contract account query failed: " + event.getObj());
        }
    }
}
