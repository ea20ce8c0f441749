/*
 * Sends stock-trade requests over a netty connection taken from NettyManager. Each public query or
 * order method builds a field record (MDBF or MDBFNew) and passes it to dispatchRequest,
 * dispatchPagedRequest or dispatchNewRequest. When the config enables CTP, most requests go into
 * the static QlMobileApp.mGpCacheBeanList queue, and RxTimer callbacks in processCacheQueue send
 * them one at a time; otherwise they are sent at once. The send methods pack the fields after a
 * 16-byte header gap, pass them through CDataEncrypt.encrypt with encryptKey (except for [144,20]
 * and [144,21]), let CMobileProt add the header, and hand the bytes to sendBytes. loginTrade
 * replaces encryptKey, so requests sent after it use the derived key.
 */
package com.sellalia.common.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.RequestCTPEvent;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.RequestCacheBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.WarnBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TradeGpNet implements IOptTradeNetty {
    /**
     * Supplies mConfigInfo (CTP flag and qsId), isGpLogin for error toasts, and mTradegpNet, the
     * instance that sends queued requests.
     */
    public QlMobileApp app;
    /**
     * mainType and subType hold the last pair sent through sendRequest or sendPagedRequest;
     * sendNewRequest does not update them.
     */
    public int mainType;
    public int subType;
    /**
     * Null until connect runs. sendBytes reads it lazily inside Flowable.fromCallable, and RxJava
     * 2 turns a null result into an error, so a send before connect ends in the error toast.
     */
    public IOptTradeNetty netty;
    /**
     * Holds 16 key bytes plus a trailing zero at index 16, which every key update rewrites.
     */
    public byte[] encryptKey;
    public MLZW8192 dataCodec;
    /**
     * Kept here and also forwarded to netty by setHandler.
     */
    private Handler handler;

    public TradeGpNet(QlMobileApp app) {
        this.app = app;
        this.encryptKey = new byte[17];
        this.dataCodec = new MLZW8192();
    }

    public void connect(List<String> ipList) {
        // setHandler forwards only to the netty that exists when it runs, so a handler set before
        // this call is not passed on to the new connection here.
        netty = NettyManager.getInstance().connectGpTrade(ipList);
    }

    public synchronized void disconnect() {
        // Uses connection index 5, the same index that isConnected checks.
        NettyManager.getInstance().closeConnect(5);
    }

    public synchronized void connectGp() {
        NettyManager.getInstance().closeConnectState(5, "TradeGpNet");
    }

    public void registerEventBus() {
        // Registers at most once and only when CTP is enabled, so onEvent receives nothing while
        // CTP is off.
        if (app.mConfigInfo.isCtpEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 判断股票交易连接是否可用
     */
    public boolean isConnected() {
        return NettyManager.getInstance().isConnected(5);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RequestCTPEvent event) {
        // Only events carrying "sticky_key_gp" are handled; startCtpHeartbeat posts exactly this
        // key, so each heartbeat tick comes back here.
        if (event != null && TextUtils.equals(event.getStickyKey(), "sticky_key_gp")) {
            L.i("RequestCTPEvent>>>股票:" + event.getMainType() + "," + event.getSubType() + ",QlMobileApp.mGpCacheBeanList:"
                    + QlMobileApp.mGpCacheBeanList.size());
            // For qsId 205 each event restarts the heartbeat and sends at most one queued request.
            // For 225, sending is started from enqueueRequest instead.
            if (app.mConfigInfo.getQsId() == 205) {
                startCtpHeartbeat();
                processCacheQueue();
            }
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    /**
     * 登录账户
     */
    public int login(TradeLoginBean bean) {
        NetUtils.setPersonalInfoNum("system_num");
        // Sets the personal-info number before sending the login record as page 0.
        return loginWithPage(bean, 0);
    }

    /*登录账户 实现*/
    public int loginWithPage(TradeLoginBean bean, int pageno) {
        // Replaces bean.ip with the local IP resolved through netty before the record is built.
        // [146,1] is never queued, even under CTP.
        bean.ip = TradeUtil.getLocalIp(netty, bean.ip);
        return dispatchPagedRequest(146, 1, MakeMdbfPackage.buildLogin(bean), pageno);
    }

    /*登录账户 实现*/
    public int loginTrade(String khh) {
        L.i("TradeGpNet", "开始股票交易连接[146,0]");
        // 1024 generated bytes plus a zero terminator at index 1024.
        byte[] key = new byte[1025];
        CDataEncrypt.generateKey(key, 1024);
        key[1024] = (byte) 0;
        MDBF mdbf = new MDBF();
        mdbf.put(20, khh);
        mdbf.put(21, key);
        // Resets encryptKey to the default key before sending. [146,0] always goes straight to
        // sendRequest, which encrypts within this call, so this login packet is built with the
        // default key.
        System.arraycopy(CDataEncrypt.defaultKey, 0, encryptKey, 0, 16);
        encryptKey[16] = 0;
        dispatchRequest(146, 0, mdbf);
        // Only after the packet is built does deriveKey write the 16 session-key bytes from key,
        // so every later request is encrypted with the derived key.
        CDataEncrypt.deriveKey(key, 1024, encryptKey, 16);
        encryptKey[16] = (byte) 0;
        // Returns 0 whatever the send result.
        return 0;
    }

    /*股票交易登录 实现*/
    public int loginTradeWithPage(String khh, int pageno) {
        L.i("TradeGpNet", "开始股票交易连接[146,0]");
        byte[] key = new byte[1025];
        CDataEncrypt.generateKey(key, 1024);
        key[1024] = (byte) 0;
        MDBF mdbf = new MDBF();
        mdbf.put(20, khh);
        mdbf.put(21, key);
        System.arraycopy(CDataEncrypt.defaultKey, 0, encryptKey, 0, 16);
        encryptKey[16] = 0;
        // Same sequence as loginTrade, but pageno reaches the packet header through
        // sendPagedRequest.
        dispatchPagedRequest(146, 0, mdbf, pageno);
        CDataEncrypt.deriveKey(key, 1024, encryptKey, 16);
        encryptKey[16] = (byte) 0;
        return 0;
    }

    public int queryTradeSummary(TradeBaseBean bean) {
        return dispatchRequest(18, 1, MakeMdbfPackage.buildQuotationRequest(bean));
    }

    public int queryStockList(SdxInfo bean) {
        return dispatchRequest(1, 36, MakeMdbfPackage.buildSdxDkRequest(bean));
    }

    public void sendTradeVerify(String authType, int market) {
        MDBF pstTest = new MDBF();
        pstTest.put(20, authType);
        // Market 34 adds four extra fields and uses [150,121]; market 52 uses [146,70]; every
        // other market sends only field 20 as [146,253].
        switch (market) {
            case 34:
                pstTest.put(25, "def");
                pstTest.put(22, "5");
                pstTest.put(21, "xxx[%s]xx");
                pstTest.put(26, "QLSJ");
                dispatchRequest(150, 121, pstTest);
                break;
            case 52:
                dispatchRequest(146, 70, pstTest);
                break;
            default:
                dispatchRequest(146, 253, pstTest);
                break;
        }
    }

    /*获取验证码 实现*/
    public void sendAuthCode(AuthCodeInfo bean, int market) {
        MDBF pstTest = new MDBF();
        pstTest.put(20, bean.phone);
        pstTest.put(21, bean.authCode);
        L.i("phone:" + bean.phone);
        // Markets other than 34 and 52 match no case, so nothing is sent.
        switch (market) {
            case 34:
                pstTest.put(25, "def");
                pstTest.put(24, "60");
                dispatchRequest(150, 122, pstTest);
                break;
            case 52:
                pstTest.put(22, bean.authCodeID);
                dispatchRequest(146, 71, pstTest);
                break;
        }
    }

    public int modifyPassword(ModfiyPwdBean pstModfiyPwd) {
        return dispatchRequest(146, 25, MakeMdbfPackage.buildModifyPwd(pstModfiyPwd));
    }

    public int queryTradeBase(TradeBaseBean bean) {
        return dispatchRequest(18, 0, MakeMdbfPackage.buildQuotationRequest(bean));
    }

    public void queryOrderStatus(OrderBean bean, int orderType, String orderBS) {
        // Rewrites the caller's bean.market in place when isbjsGp is true, so the bean keeps the
        // trading market after this call; the order and position methods below do the same.
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        dispatchRequest(6, 2, MakeMdbfPackage.buildOrderStatusParams(bean, orderType, orderBS));
    }

    /*委托查询 实现*/
    public int queryOrder(OrderBean bean) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        return dispatchRequest(146, 28, MakeMdbfPackage.buildOrderQueryParams(bean));
    }

    public void sendOrderSubmit(OrderBean bean, int type, String orderBS) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        // Under CTP this [3,0] request is queued: the [3,0] bypass exists only in
        // dispatchNewRequest, and dispatchRequest bypasses only [146,0] and [146,1].
        dispatchRequest(3, 0, MakeMdbfPackage.buildOrderSubmitParams(bean, type, orderBS));
    }

    /*委托撤单 实现*/
    public void sendOrderCancel(OrderBean bean, int type, String orderBS) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        dispatchRequest(146, 27, MakeMdbfPackage.buildOrderCancelParams(bean, type, orderBS));
    }

    /*委托改单 实现*/
    public void sendOrderModify(OrderBean bean, int type, String orderBS) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        dispatchRequest(146, 26, MakeMdbfPackage.buildOrderModifyParams(bean, type, orderBS));
    }

    /*委托改单 实现*/
    public void sendOrderModifyPaged(OrderBean bean, int type, String orderBS, int pageno) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        dispatchPagedRequest(146, 26, MakeMdbfPackage.buildOrderModifyParams(bean, type, orderBS), pageno);
    }

    /*持仓查询 实现*/
    public int queryPosition(StockPos bean) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        return dispatchRequest(146, 10, MakeMdbfPackage.buildStockPosParams(bean));
    }

    /*持仓查询 实现*/
    public int queryPositionPaged(StockPos bean, int pageno) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        return dispatchPagedRequest(146, 10, MakeMdbfPackage.buildStockPosParams(bean), pageno);
    }

    /*权证状态查询*/
    public int queryWarnStatus(WarnBean bean) {
        bean.market = StockUtils.isbjsGp(bean.market) ? StockUtils.getBjsTradeMarket() : bean.market;
        // Builds the record directly from five bean fields instead of through MakeMdbfPackage.
        MDBF mdbf = new MDBF();
        mdbf.put(1, bean.zjzh);
        mdbf.put(2, bean.Pwd);
        mdbf.put(7, bean.market);
        mdbf.put(8, bean.zqdm);
        mdbf.put(14, bean.mmlb);
        return dispatchRequest(146, 19, mdbf);
    }

    public void queryStockHolding(StockBaseBean bean, int updateBatchN) {
        // Delegates with page 0.
        queryStockHoldingPaged(bean, updateBatchN, 0);
    }

    public void queryStockHoldingPaged(StockBaseBean bean, int updateBatchN, int pageno) {
        dispatchPagedRequest(146, 2, MakeMdbfPackage.buildStockBaseParams(bean, updateBatchN), pageno);
    }

    /*股票持仓查询 实现*/
    public void queryStockPosition(StockPosition bean, int subType) {
        // The caller chooses the sub type; the main type is fixed at 146.
        dispatchRequest(146, subType, MakeMdbfPackage.buildStockPosition(bean));
    }


    public int queryStockPrice(SdxInfo bean) {
        // queryStockQuote sends the same [1,34] request with the same builder.
        return dispatchRequest(1, 34, MakeMdbfPackage.buildSdxRequest(bean));
    }

    public int queryStockDetail(SdxInfo bean) {
        return dispatchRequest(1, 39, MakeMdbfPackage.buildSdxDkRequest(bean));
    }

    public int queryStockBase(SdxInfo bean) {
        return dispatchRequest(1, 4, MakeMdbfPackage.buildSdxContractInfo(bean));
    }

    public int queryStockQuote(SdxInfo bean) {
        return dispatchRequest(1, 34, MakeMdbfPackage.buildSdxRequest(bean));
    }

    public int queryStockInfo(SdxInfo pstSdxInfo) {
        return dispatchRequest(1, 6, MakeMdbfPackage.buildSdxRequest(pstSdxInfo));
    }

    public int queryStockStatus(SdxInfo bean) {
        return dispatchRequest(1, 37, MakeMdbfPackage.buildSdxDkRequest(bean));
    }

    public void queryBankRecord(BankDataInfo bankDataInfo) {
        dispatchRequest(146, 41, MakeMdbfPackage.buildBankStatusQuery(bankDataInfo));
    }

    public void queryBankList(BankDataInfo bankDataInfo) {
        dispatchRequest(146, 40, MakeMdbfPackage.buildBankQuery(bankDataInfo));
    }

    public void queryBankBalance(BankDataInfo bankDataInfo) {
        dispatchRequest(146, 44, MakeMdbfPackage.buildBankCancel(bankDataInfo));
    }

    public void queryBankTransfer(BankDataInfo bankDataInfo) {
        dispatchRequest(146, 43, MakeMdbfPackage.buildBankTransfer(bankDataInfo));
    }

    public void queryAccountInfo(String fundId) {
        MDBF pstTest = new MDBF();
        // Sends a single field, the fund id under key 20.
        pstTest.put(20, fundId);
        dispatchRequest(146, 72, pstTest);
    }


    /*公有方法区*/

    @Override
    public int dispatchNewRequest(int mainType, int subType, MDBFNew accData) {
        if (QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {
            // Under CTP only [3,0] is sent directly. Everything else is queued with page 0 and
            // returns 0 at once, so callers never see the send result.
            if (mainType == 3 && subType == 0) {    //不进队列，直接发送
                return sendNewRequest(mainType, subType, accData);
            }
            enqueueRequest(mainType, subType, 0, accData);
            return 0;
        } else {
            return sendNewRequest(mainType, subType, accData);
        }
    }

    @Override
    public int dispatchRequest(int mainType, int subType, MDBF accData) {
        if (QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {
            // [146,0] and [146,1], the login requests, skip the queue so that they go out before
            // any queued request. The queued entry gets page 0, not -1, and sendCachedRequest
            // picks sendRequest only for page -1.
            if (mainType == 146 && (subType == 0 || subType == 1)) {    //不进队列，直接发送
                return sendRequest(mainType, subType, accData);
            }
            enqueueRequest(mainType, subType, 0, accData);
            return 0;
        } else {
            return sendRequest(mainType, subType, accData);
        }
    }

    public int dispatchPagedRequest(int mainType, int subType, MDBF accData, int pageno) {
        if (QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {
            if (mainType == 146 && (subType == 0 || subType == 1)) {    //不进队列，直接发送
                return sendPagedRequest(mainType, subType, accData, pageno);
            }
            // Keeps the caller's pageno in the queued entry so that the header gets it when the
            // request is sent later.
            enqueueRequest(mainType, subType, pageno, accData);
            return 0;
        } else {
            return sendPagedRequest(mainType, subType, accData, pageno);
        }
    }

    @Override
    @SuppressLint("CheckResult")
    public int sendBytes(byte[] data, int offset, int len) {
        // With no scheduler given, fromCallable runs on the calling thread. Any error, including a
        // null netty, goes to the error consumer instead of the caller, and the method always
        // returns 0.
        Flowable.fromCallable(new Callable<IOptTradeNetty>() {
            @Override
            public IOptTradeNetty call() throws Exception {
                return netty;
            }
        }).subscribe(new Consumer<IOptTradeNetty>() {
            @Override
            public void accept(IOptTradeNetty optTradeNetty) throws Exception {
                optTradeNetty.sendBytes(data, offset, len);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.e("TradeGpNet", throwable.getMessage());
                // The toast text depends on whether the stock account is logged in.
                if (app.isGpLogin) {
                    ToastUtils.showRxToast("网络异常,请退出登录重试!");
                } else {
                    ToastUtils.showRxToast("网络异常,请重试!");
                }
            }
        });
        return 0;
    }

    /**
     * 清空等待发送的请求队列
     */
    public void clearData() {
        // The queue is static on QlMobileApp, so clearing it drops requests queued by every user
        // of that list.
        QlMobileApp.mGpCacheBeanList.clear();
    }

    public void sendEmptyRequest() {
        // Sends directly and skips the queue. resolveRequestCode returns 0 for [0,1], so this
        // request does not draw a new request code.
        sendNewRequest(0, 1, new MDBFNew());
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
        // Forwards only if a connection already exists.
        if (netty != null)
            netty.setHandler(handler);
    }

    /*私有方法区*/

    //每15秒发送一次股票CTP请求事件
    private void startCtpHeartbeat() {
        // Cancelling first means repeated calls leave one interval running. Each tick posts the
        // RequestCTPEvent that onEvent handles, which for qsId 205 sends one queued request and
        // restarts this timer.
        RxTimer.cancelGpIntervalTimerCTP();
        RxTimer.intervalGpCTP(15000L, 15000L,
                () -> EventBus.getDefault().post(new RequestCTPEvent(-1, -1, "sticky_key_gp")));
    }

    private void processCacheQueue() {
        // For qsId 205 a single timer sends at most one request 1200 ms later, and the rest wait
        // for later RequestCTPEvents. For example, if A, B and C are queued, A goes after 1200 ms,
        // and B and C each need another event. No other qsId except 225 schedules anything here.
        if (app.mConfigInfo.getQsId() == 205) {
            if (!QlMobileApp.mGpCacheBeanList.isEmpty()) {
                RxTimer.timer2(1200L, () -> {
                    try {
                        // Waits up to 500 ms; if the queue was emptied in the meantime, poll
                        // returns null and nothing is sent.
                        RequestCacheBean pstRequestBean = QlMobileApp.mGpCacheBeanList.poll(500, TimeUnit.MILLISECONDS);
                        if (pstRequestBean == null)
                            return;
                        // Sends through app.mTradegpNet, not this instance, so its connection
                        // state and key are the ones used.
                        sendCachedRequest(app.mTradegpNet, pstRequestBean);
                    } catch (InterruptedException e) {
                        L.e(e.getMessage());
                    }
                });
            }
        } else if (app.mConfigInfo.getQsId() == 225) {
            // A running interval means sending is already in progress, so a second interval is not
            // started.
            if (RxTimer.getGpIntervalSubscriptionCTP() != null) return;
            // For qsId 225 a repeating 1200 ms interval takes at most one request per tick until
            // it is cancelled, so three queued requests leave over about 3.6 seconds.
            RxTimer.intervalGpCTP(1200L, 1200L, () -> {
                L.i("TradeGpNet", "requestCTP-GP:" + QlMobileApp.mGpCacheBeanList.size());
                if (!QlMobileApp.mGpCacheBeanList.isEmpty()) {
                    try {
                        RequestCacheBean pstSrcBean = QlMobileApp.mGpCacheBeanList.poll(500, TimeUnit.MILLISECONDS);
                        if (pstSrcBean != null)
                            sendCachedRequest(app.mTradegpNet, pstSrcBean);
                    } catch (InterruptedException e) {
                        L.e(e.getMessage());
                    }
                }
            });
        }
    }

    /*
     * 添加到等待发送的请求队列
     * */
    private void enqueueRequest(int mainType, int subType, int pageno, IMDBF accData) {
        try {
            RequestCacheBean pstRequestBean = null;
            if (accData instanceof MDBF)
                pstRequestBean = new RequestCacheBean(mainType, subType, (MDBF) accData, pageno);
            else if (accData instanceof MDBFNew)
                pstRequestBean = new RequestCacheBean(mainType, subType, true, (MDBFNew) accData, pageno);
            // Only the put that finds the queue empty starts processCacheQueue; later puts rely on
            // the sending already scheduled.
            if (QlMobileApp.mGpCacheBeanList.isEmpty()) {
                QlMobileApp.mGpCacheBeanList.put(pstRequestBean);
                processCacheQueue();
            } else {
                QlMobileApp.mGpCacheBeanList.put(pstRequestBean);
            }
            L.i("TradeGpNet", "股票手机交易协议[" + mainType + "," + subType + "],添加进请求队列,pageId:" + pageno);
        } catch (InterruptedException e) {
            L.e(e.getMessage());
        }
    }


    private void sendCachedRequest(TradeGpNet pstSrcNet, RequestCacheBean pstRequestCacheBean) {
        // A request whose connection is down is dropped: it has already been polled from the queue
        // and is not put back.
        if (pstSrcNet != null && pstSrcNet.isConnected()) {
            try {
                L.i("TradeGpNet", "股票协议[" + pstRequestCacheBean.getMainType() + "," + pstRequestCacheBean.getSubType() + "]发起请求");
                if (pstRequestCacheBean.isNewRequest())
                    pstSrcNet.sendNewRequest(pstRequestCacheBean.getMainType(), pstRequestCacheBean.getSubType(), pstRequestCacheBean.getMDBFNew());
                else {
                    // Page id -1 selects the unpaged send; any other value, including 0, goes into
                    // the paged header.
                    if (pstRequestCacheBean.getPageId() == -1)
                        pstSrcNet.sendRequest(pstRequestCacheBean.getMainType(), pstRequestCacheBean.getSubType(), pstRequestCacheBean.getMDBF());
                    else
                        pstSrcNet.sendPagedRequest(pstRequestCacheBean.getMainType(), pstRequestCacheBean.getSubType(), pstRequestCacheBean.getMDBF(), pstRequestCacheBean.getPageId());
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    private int sendNewRequest(int mainType, int subType, MDBFNew accData) {
        // The first 16 bytes are left free for the header. pack writes every record from index 0
        // onward into the rest of the 2048 bytes.
        byte[] byArrSendBuf = new byte[2048];
        int nLenOffSet = accData.pack(0, accData.getRecordCount(), byArrSendBuf, 16, byArrSendBuf.length - 16);
        // 144 主协议下的 20/21 子协议不做数据加密
        if (mainType == 144 && (subType == 20 || subType == 21)) {
            if (nLenOffSet >= 0) {
                nLenOffSet = CMobileProt.makePlainPacket(mainType, subType, 0, 0, resolveRequestCode(mainType, subType),
                        byArrSendBuf, 0, nLenOffSet + 16, 1);
            }
        } else {
            if (nLenOffSet >= 0) {
                nLenOffSet = CDataEncrypt.encrypt(byArrSendBuf, 16, nLenOffSet, byArrSendBuf, 16,
                        byArrSendBuf.length - 16, encryptKey);
            }
            nLenOffSet = CMobileProt.makePacketNew(mainType, subType, 0, 0, resolveRequestCode(mainType, subType),
                    byArrSendBuf, 0, nLenOffSet + 16, 1);
            L.d("TradeGpNet", "AddRequestNew--->mRequestCode = " + NetRequestCode.stockRequestCode);
        }
        return sendBytes(byArrSendBuf, 0, nLenOffSet);
    }

    private int sendRequest(int mainType, int subType, MDBF accData) {
        byte[] byArrSendBuf = new byte[2048];
        // Unlike sendNewRequest, only record 0 is packed.
        int nLenOffSet = accData.pack(0, 1, byArrSendBuf, 16, byArrSendBuf.length - 16);
        if (mainType == 144 && (subType == 20 || subType == 21)) {
            if (nLenOffSet >= 0) {
                nLenOffSet = CMobileProt.makePlainPacket(mainType, subType, 0, 0, resolveRequestCode(mainType, subType),
                        byArrSendBuf, 0, nLenOffSet + 16, 1);
            }
        } else {
            if (nLenOffSet >= 0) {
                nLenOffSet = CDataEncrypt.encrypt(byArrSendBuf, 16, nLenOffSet, byArrSendBuf, 16,
                        byArrSendBuf.length - 16, encryptKey);
            }
            nLenOffSet = CMobileProt.makePacket(mainType, subType, 0, 0, resolveRequestCode(mainType, subType),
                    byArrSendBuf, 0, nLenOffSet + 16, 1);
            L.d("TradeGpNet", "AddRequest--->mRequestCode = " + NetRequestCode.stockRequestCode);
        }
        // Recorded after the packet is built and before the bytes are handed to sendBytes.
        this.mainType = mainType;
        this.subType = subType;
        return sendBytes(byArrSendBuf, 0, nLenOffSet);
    }

    private int sendPagedRequest(int mainType, int subType, MDBF accData, int pageno) {
        byte[] byArrSendBuf = new byte[2048];
        int nLenOffSet = accData.pack(0, 1, byArrSendBuf, 16, byArrSendBuf.length - 16);
        if (mainType == 144 && (subType == 20 || subType == 21)) {
            if (nLenOffSet >= 0) {
                nLenOffSet = CMobileProt.makePlainPacket(mainType, subType, 0, 0, resolveRequestCode(mainType, subType),
                        byArrSendBuf, 0, nLenOffSet + 16, 1);
            }
        } else {
            if (nLenOffSet >= 0) {
                nLenOffSet = CDataEncrypt.encrypt(byArrSendBuf, 16, nLenOffSet, byArrSendBuf, 16,
                        byArrSendBuf.length - 16, encryptKey);
            }
            // pageno goes in the third header argument. sendRequest passes 0 there, and the plain
            // branch above also passes 0.
            nLenOffSet = CMobileProt.makePacket(mainType, subType, pageno, 0, resolveRequestCode(mainType, subType),
                    byArrSendBuf, 0, nLenOffSet + 16, 1);
            L.d("TradeGpNet", "AddRequest--->mRequestCode = " + NetRequestCode.stockRequestCode);
        }
        this.mainType = mainType;
        this.subType = subType;
        return sendBytes(byArrSendBuf, 0, nLenOffSet);
    }

    private int resolveRequestCode(int mainType, int subType) {
        // [0,1] always gets request code 0; every other request takes the next code from
        // NetRequestCode.nextStockRequestCode.
        if (mainType == 0 && subType == 1)
            return 0;
        return NetRequestCode.nextStockRequestCode();
    }

}
