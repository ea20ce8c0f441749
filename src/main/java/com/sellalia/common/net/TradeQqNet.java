/*
 * Builds option-trade protocol requests and sends them over a Netty channel, either at once or
 * through a shared queue. Each public sender fills an MDBF or MDBFNew record and passes it to
 * sendRequest, sendNewRequest or their page variants. These refuse the request when the channel is
 * down, or when a re-login window is open and the type is not whitelisted. With CTP caching
 * enabled in the config, most requests go into the static QlMobileApp.mQqCacheBeanList for timers
 * to drain. Sending packs the record behind a 16-byte header gap, encrypts it with encryptKey
 * (except the plain 144/20 and 144/21 types), writes the header and hands the bytes to
 * optTradeNetty. connectNettyServers must run before sending, and connectTrade or connectTradePage
 * replaces encryptKey with a key derived during the handshake.
 */
package com.sellalia.common.net;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.RequestCTPEvent;
import com.sellalia.common.bean.AuthCodeInfo;
import com.sellalia.common.bean.AutoRightBean;
import com.sellalia.common.bean.AutoRightQueryBean;
import com.sellalia.common.bean.BankDataInfo;
import com.sellalia.common.bean.CoveredEntrust;
import com.sellalia.common.bean.DisEntrustBean;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.ModfiyPwdBean;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PermissionOpenBean;
import com.sellalia.common.bean.PermissionQueryBean;
import com.sellalia.common.bean.QuEnableLockAmountBean;
import com.sellalia.common.bean.QuMaxAmount;
import com.sellalia.common.bean.QuerQqinforBean;
import com.sellalia.common.bean.QueryTransferNumBean;
import com.sellalia.common.bean.QuotaBean;
import com.sellalia.common.bean.RequestCacheBean;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZuheXingQuanBean;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.IOptTradeNetty;
import com.sellalia.common.net.netty.jy.qq.OptTradeQqNettyNet;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.utils.BuglyLog;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NetUtils;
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

/**
 * 期权交易协议
 */
public final class TradeQqNet implements IOptTradeNetty {
	/**
	 * Shared application object whose isTradeLogin, isQqReLogin and mConfigInfo steer the error
	 * toasts, the re-login gate and the caching decision.
	 */
	private final QlMobileApp app;
	/**
	 * Overwritten by every packet builder with the main and sub type of the packet sent last,
	 * including queued packets that a timer sends later.
	 */
	public int mainType, subType;
	/**
	 * Seventeen bytes: a 16-byte key followed by a zero; it starts all zero and is filled by
	 * connectTrade or connectTradePage.
	 */
	public byte[] encryptKey;
	public MLZW8192 cipher;//压缩
	/**
	 * Null until connectNettyServers runs; sendBytes and isQqConnected read it, and loginPage
	 * passes it to TradeUtil for the local IP.
	 */
	public IOptTradeNetty optTradeNetty;
	/**
	 * Kept so getHandler can return it even when no channel exists yet.
	 */
	private Handler handler;

	public static KeepActiveThread keepActiveThread;
	/**
	 * Incremented by queryMaxAmountCount and only logged.
	 */
	int queryRequestCount = 0;
	/**
	 * Incremented by queryMaxAmountPage, which queryMaxAmountCount also calls, so one
	 * queryMaxAmountCount call raises both counters.
	 */
	int amountRequestCount = 0;
	/**
	 * Incremented and logged by sendMaxAmountRequest only.
	 */
	private int request1002Count = 0;

    /**
     * Only allocates the key buffer and compressor; no channel exists until connectNettyServers is
     * called.
     */
    public TradeQqNet(QlMobileApp app) {
		this.app = app;
		encryptKey = new byte[16 + 1];
		cipher = new MLZW8192();
	}
	
	/**
	 * Replaces the channel on each call; a handler set earlier through setHandler is not passed to
	 * the new channel here.
	 */
	public void connectNettyServers(List<String> serverList) {
		optTradeNetty = NettyManager.getInstance().connectQqTrade(serverList);
	}
	
	/**
	 * Main type 1 requests built from SdxInfo; 36, 37 and 39 share one builder and differ only in
	 * sub type. The returned value is always 0, since sendRequest returns either 0 or the result
	 * of sendBytes, which is 0.
	 */
	public int sendSdxRequest36(SdxInfo sdxInfo) {
		MDBF mdbf = MakeMdbfPackage.buildSdxDkRequest(sdxInfo);
		return sendRequest(1, 36, mdbf);
	}
	
	public int sendSdxRequest37(SdxInfo sdxInfo) {
		MDBF mdbf = MakeMdbfPackage.buildSdxDkRequest(sdxInfo);
		return sendRequest(1, 37, mdbf);
	}
	
	public int sendSdxRequest39(SdxInfo sdxInfo) {
		MDBF mdbf = MakeMdbfPackage.buildSdxDkRequest(sdxInfo);
		return sendRequest(1, 39, mdbf);
	}

	/**
	 * Sub types 6 and 34 use buildSdxRequest, while sub type 4 below uses buildSdxContractInfo.
	 */
	public int sendSdxRequest6(SdxInfo sdxInfo) {
		MDBF mdbf = MakeMdbfPackage.buildSdxRequest(sdxInfo);
		return sendRequest(1, 6, mdbf);
	}
	
	public int sendSdxRequest34(SdxInfo sdxInfo) {
		MDBF mdbf = MakeMdbfPackage.buildSdxRequest(sdxInfo);
		return sendRequest(1, 34, mdbf);
	}
	
	public int sendSdxRequest4(SdxInfo sdxInfo) {
		MDBF mdbf = MakeMdbfPackage.buildSdxContractInfo(sdxInfo);
		return sendRequest(1, 4, mdbf);
	}
	
	/**
	 * Sends exactly the same request as sendSdxRequest34.
	 */
	public int sendSdxRequest34Copy(SdxInfo sdxInfo) {
		MDBF mdbf = MakeMdbfPackage.buildSdxRequest(sdxInfo);
		return sendRequest(1, 34, mdbf);
	}
	
	/**
	 * No scheduler is applied, so the write runs on the calling thread during subscribe. If
	 * optTradeNetty is null, fromCallable signals a NullPointerException (RxJava 2 rejects null
	 * values). The error consumer then logs it and shows a toast whose text depends on whether the
	 * trade login is active. The return value is 0 whether or not the write succeeded.
	 */
	@Override
	@SuppressLint("CheckResult")
	public int sendBytes(final byte[] buffer, final int index, final int len) {
		Flowable.fromCallable((Callable<IOptTradeNetty>) () ->
				optTradeNetty)
				.subscribe( it -> it.sendBytes(buffer, index, len), (Consumer<Throwable>) throwable -> {
					L.i("TradeQqNet", "期权请求发生异常：" + throwable.getMessage());
					if (app.isTradeLogin) {
						ToastUtils.showRxToast("网络异常,请退出登录重试!");
					} else {
						ToastUtils.showRxToast("网络异常,请重试!");
					}
				});
		return 0;
	}


	/**
	 * Closes connection slot 4 of NettyManager, the same slot isQqConnected falls back to;
	 * synchronized on this instance like disconnectQqNetty.
	 */
	public synchronized void disconnectNetty() {
		NettyManager.getInstance().closeConnect(4);
	}

    /**
     * 断开期权长连接
     */
	public synchronized void disconnectQqNetty() {
		// Unlike disconnectNetty, goes through closeConnectState and passes this class name as a
		// tag.
		NettyManager.getInstance().closeConnectState(4, "TradeQqNet");
	}

	public boolean isQqConnected() {
		// Asks an OptTradeQqNettyNet channel directly; when the channel is null or another
		// IOptTradeNetty implementation, it falls back to the manager's state for slot 4.
		if (optTradeNetty != null){
			if (optTradeNetty instanceof OptTradeQqNettyNet){
				return ((OptTradeQqNettyNet) optTradeNetty).isConnected();
			}
		}
		return NettyManager.getInstance().isConnected(4);
	}

	/**
	 * 重连登录成功后调用：结束重新登录的限制窗口，使界面随后的请求可以发出
	 */
	public void onReconnected() {
		// Ends the window opened by connectTradePage before its 10-second timer does, so requests
		// outside isRetryAllowed pass again.
		app.isQqReLogin = false;
	}
	
	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
		if (optTradeNetty != null) {
			optTradeNetty.setHandler(handler);
		}
	}
	
	@Override
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 注册期权请求事件
	 */
	public void registerBus(){
		// Registration happens only with CTP caching enabled, and the isRegistered check keeps a
		// second call from registering twice, which EventBus rejects with an exception.
		if (QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {//启用了期权缓存功能
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		}
	}

	/**
	 * 借助RxTimer发送心跳及请求
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(RequestCTPEvent event) {
		// Runs on the main thread for events keyed "sticky_key_qq" and acts only for broker id
		// 205. It restarts the 15-second timer and drains one queued request. The timer posts this
		// same event again, so each event rearms it and each tick sends at most one more cached
		// request, beyond those started by sendCachedRequest.
		if (event != null && (TextUtils.equals(event.getStickyKey(), "sticky_key_qq"))) {
			L.i("RequestCTPEvent>>>期权:" + event.getSubType() + "," + event.getMainType() + ",QlMobileApp.mQqCacheBeanList:" + QlMobileApp.mQqCacheBeanList.size());
			if (app.mConfigInfo.getQsId() == 205){
				scheduleQqHeartbeat();
				drainRequestQueue();
			}
		}
	}


	/**
	 * Fields 148, 2 and 200 carry the bean's zjzh, tradePwd and bz; sendTradeRequest16_15 sends
	 * the same three fields under sub type 15, and sendTradeRequest16_7 omits 200.
	 */
	public void sendTradeRequest16_50(TradeBaseBean bean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, bean.zjzh);
		mdbfNew.putString(2, bean.tradePwd);
		mdbfNew.putString(200, bean.bz);
		sendNewRequest(16, 50, mdbfNew);
	}

	public void sendTradeRequest16_7(TradeBaseBean bean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, bean.zjzh);
		mdbfNew.putString(2, bean.tradePwd);
		sendNewRequest(16, 7, mdbfNew);
	}

	public void sendTradeRequest16_15(TradeBaseBean bean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, bean.zjzh);
		mdbfNew.putString(2, bean.tradePwd);
		mdbfNew.putString(200, bean.bz);
		sendNewRequest(16, 15, mdbfNew);
	}

	/**
	 * Despite its name, sends main type 16, sub type 55 with the account and password in fields
	 * 148 and 2.
	 */
	public void sendRequest55(String zjzh,String passwd){
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, zjzh);
		mdbfNew.putString(2, passwd);
		sendNewRequest(16, 55, mdbfNew);
	}

	/**
	 * Bank requests all use main type 146; sub types 43, 44, 40 and 41 each use their own
	 * MakeMdbfPackage builder.
	 */
	public void sendBankRequest43(BankDataInfo bankDataBean) {
		MDBF mdbf = MakeMdbfPackage.buildBankTransfer(bankDataBean);
		sendRequest(146, 43, mdbf);
	}

	public void sendBankRequest44(BankDataInfo bankDataBean) {
		MDBF mdbf = MakeMdbfPackage.buildBankCancel(bankDataBean);
		sendRequest(146, 44, mdbf);
	}

	public void sendBankRequest40(BankDataInfo bankDataBean) {
		MDBF mdbf = MakeMdbfPackage.buildBankQuery(bankDataBean);
		sendRequest(146, 40, mdbf);
	}

	public void sendBankRequest41(BankDataInfo bankDataBean) {
		MDBF mdbf = MakeMdbfPackage.buildBankStatusQuery(bankDataBean);
		sendRequest(146, 41, mdbf);
	}

	/**
	 * The sub type is chosen by the caller; with caching on it is queued unless it is 0, 1 or 213.
	 */
	public void sendEntrustRequest(DisEntrustBean disEntrustBean, int subType) {
		MDBF mdbf = MakeMdbfPackage.buildDisEntrust(disEntrustBean);
		sendRequest(146, subType, mdbf);
	}

	public void sendPositionRequest218(TradePosition position) {
		MDBF mdbf = MakeMdbfPackage.buildTradePosition(position);
		sendRequest(146, 218, mdbf);
	}

	/**
	 * Sent as 146/212 with no page id; the result is always 0, as traced for sendRequest.
	 */
	public int queryMaxAmount(QuMaxAmount bean) {
		MDBF mdbf = MakeMdbfPackage.buildMaxAmountQuery(bean);
		return sendRequest(146, 212, mdbf);
	}

	/**
	 * Counts the call in amountRequestCount before sending with the given page id.
	 */
	public int queryMaxAmountPage(QuMaxAmount bean, int pageId) {
		MDBF mdbf = MakeMdbfPackage.buildMaxAmountQuery(bean);
		amountRequestCount++;
		return sendRequestPage(146, 212, mdbf, pageId);
	}

	/**
	 * Delegates with page 0.
	 */
	public int placeOrder(OrderBean orderBean) {
		return placeOrderPage(orderBean, 0);
	}

	/**
	 * 下单
	 */
	public int placeOrderPage(OrderBean orderBean, int pageId) {
		// 146/213 is one of the three 146 sub types that bypass the CTP queue, so an order is
		// written at once even with caching on.
		L.i("TradeQqNet", "下单bean--->" + orderBean.toString());
		return sendRequestPage(146, 213, MakeMdbfPackage.buildPlaceOrder(orderBean), pageId);
	}

	/**
	 * Main and sub type come from the caller, so whether the order bypasses the queue depends on
	 * them.
	 */
	public void sendOrder(int mainType, int subType, OrderBean orderBean) {
		MDBF mdbf = MakeMdbfPackage.buildPlaceOrder(orderBean);
		sendRequest(mainType, subType, mdbf);
	}

	public void sendStockPosition(StockPosition stockPositionBean) {
		MDBF mdbf = MakeMdbfPackage.buildStockPosition(stockPositionBean);
		sendRequest(146, 218, mdbf);
	}

	public void sendComboRequest(int mainType, int subType, ZuheXingQuanBean bean) {
		MDBF mdbfManager = MakeMdbfPackage.buildComboExercise(bean);
		sendRequest(mainType, subType, mdbfManager);
	}

	/**
	 * Both use buildEntrustQuery and differ only in sub type 226 or 245; sendTradeRequestPage uses
	 * the same builder with 217.
	 */
	public void sendTradeRequest146_226(TradeBaseBean baseBean) {
		sendRequest(146, 226, MakeMdbfPackage.buildEntrustQuery(baseBean));
	}

	public void sendTradeRequest146_245(TradeBaseBean baseBean) {
		sendRequest(146, 245, MakeMdbfPackage.buildEntrustQuery(baseBean));
	}

	/**
	 * Sends every combo field unconditionally, including both legs; sendGroupDeposit113 sends the
	 * same set plus field 360.
	 */
	public void sendGroupDeposit112(GroupDepositBean bean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, bean.zjzh);
		mdbfNew.putString(2, bean.passWord);
		mdbfNew.putString(190, bean.gdzh);
		mdbfNew.putInt(22, bean.market);
		mdbfNew.putString(1767, bean.comboCode);
		mdbfNew.putString(1768, bean.comboId);
		mdbfNew.putInt(219, bean.type);
		mdbfNew.putString(1769, bean.LegCode1);
		mdbfNew.putInt(1770, bean.LegDirect1);
		mdbfNew.putString(1771, bean.LegCode2);
		mdbfNew.putInt(1700, bean.LegDirect2);
		sendNewRequest(16, 112, mdbfNew);
	}

	/**
	 * Sent as 16/1; hydm and hymc go in fields 736 and 737, and contractID in 1758.
	 */
	public void queryQqInfo(QuerQqinforBean querQuanQinBean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, querQuanQinBean.zjzh);
		mdbfNew.putString(2, querQuanQinBean.tradePwd);
		mdbfNew.putString(190, querQuanQinBean.gdzh);
		mdbfNew.putString(736, querQuanQinBean.hydm);
		mdbfNew.putString(737, querQuanQinBean.hymc);
		mdbfNew.putInt(22, querQuanQinBean.market);
		mdbfNew.putString(1758, querQuanQinBean.contractID);
		sendNewRequest(16, 1, mdbfNew);
	}

	public void queryEnableLockAmount(QuEnableLockAmountBean bean) {
		MDBF mdbf = MakeMdbfPackage.buildEnableLockAmount(bean);
		sendRequest(146, 228, mdbf);
	}

	public void queryTransferNum(QueryTransferNumBean bean) {
		MDBF mdbf = MakeMdbfPackage.buildTransferNum(bean);
		sendRequest(146, 215, mdbf);
	}

	public void sendCoveredEntrust(CoveredEntrust ct) {
		MDBF mdbf = MakeMdbfPackage.buildCoveredEntrust(ct);
		sendRequest(146, 216, mdbf);
	}

	public void queryPermission(PermissionQueryBean bean) {
		MDBF mdbf = MakeMdbfPackage.buildPermissionQuery(bean);
		sendRequest(146, 21, mdbf);
	}

	public void openPermission(PermissionOpenBean bean) {
		MDBF mdbf = MakeMdbfPackage.buildPermissionOpen(bean);
		sendRequest(146, 22, mdbf);
	}

	public void sendAutoRight(AutoRightBean autoRightBean) {
		MDBF mdbf = MakeMdbfPackage.buildAutoRight(autoRightBean);
		sendRequest(146, 231, mdbf);
	}

	/**
	 * Same fields as queryQqInfo without hymc and contractID, sent as 16/21.
	 */
	public void queryAutoRight(AutoRightQueryBean queryBean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, queryBean.zjzh);
		mdbfNew.putString(2, queryBean.tradePwd);
		mdbfNew.putString(190, queryBean.gdzh);
		mdbfNew.putString(736, queryBean.hydm);
		mdbfNew.putInt(22, queryBean.market);
		sendNewRequest(16, 21, mdbfNew);
	}

	public void sendTradeRequest(int mainType, int subType, TradeBaseBean baseBean) {
		MDBF mdbf = MakeMdbfPackage.buildTradeRequest(baseBean);
		sendRequest(mainType, subType, mdbf);
	}

	/**
	 * Among the quotation senders only this one returns the result, which is always 0.
	 */
	public int sendTradeRequest18_0(TradeBaseBean dataBean) {
		MDBF mdbf = MakeMdbfPackage.buildQuotationRequest(dataBean);
		return sendRequest(18, 0, mdbf);
	}

	public void sendTradeRequest18_1(TradeBaseBean dataBean) {
		MDBF mdbf = MakeMdbfPackage.buildQuotationRequest(dataBean);
		sendRequest(18,
				1, mdbf);
	}

	/**
	 * buildQuota output goes to 18/6 here and to 16/84 in sendQuotaRequest84.
	 */
	public void sendQuotaRequest6(QuotaBean quotaBean) {
		MDBF mdbf = MakeMdbfPackage.buildQuota(quotaBean);
		sendRequest(18, 6, mdbf);
	}

	public void sendEntrustRequestPage(DisEntrustBean disEntrustBean, int mainType, int subType) {
		MDBF mdbf = MakeMdbfPackage.buildDisEntrust(disEntrustBean);
		sendRequest(mainType, subType, mdbf);
	}

	/**
	 * Counts and logs each call before sending with caller-chosen types.
	 */
	public void sendMaxAmountRequest(int mainType, int subType, QuMaxAmount maxAmount) {
		request1002Count++;
		L.i("TradeQqNet", "Request1002: " + request1002Count);
		MDBF mdbf = MakeMdbfPackage.buildMaxAmountQuery(maxAmount);
		sendRequest(mainType, subType, mdbf);
	}

	public void sendMaxAmountRequestPage(int mainType, int subType, QuMaxAmount maxAmount, int pageId) {
		MDBF mdbf = MakeMdbfPackage.buildMaxAmountQuery(maxAmount);
		sendRequestPage(mainType, subType, mdbf, pageId);
	}

	public void sendQuotaRequest84(QuotaBean quotaBean) {
		MDBF mdbf = MakeMdbfPackage.buildQuota(quotaBean);
		sendRequest(16, 84, mdbf);
	}

	/**
	 * Fields are optional. 2184 is set to 1 only when openFlavor is 11, market is omitted when it
	 * is -1, and comboCode is omitted when empty. So a bean with market -1 and no comboCode
	 * carries only the account and password, plus 2184 for flavor 11.
	 */
	public void sendGroupDeposit114(GroupDepositBean depositBean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, depositBean.zjzh);
		mdbfNew.putString(2, depositBean.passWord);
		if (QlMobileApp.getInstance().openFlavor == 11) {
			mdbfNew.putInt(2184, 1);
		}
		if (depositBean.market != -1) {
			mdbfNew.putInt(22, depositBean.market);
		}
		if (!StringUtils.isEmpty(depositBean.comboCode)) {
			mdbfNew.putString(1767, depositBean.comboCode);
		}
		sendNewRequest(16, 114, mdbfNew);
	}

	public void sendGroupDeposit113(GroupDepositBean depositBean) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, depositBean.zjzh);
		mdbfNew.putString(2, depositBean.passWord);
		mdbfNew.putString(190, depositBean.gdzh);
		mdbfNew.putInt(22, depositBean.market);
		mdbfNew.putString(1767, depositBean.comboCode);
		mdbfNew.putString(1768, depositBean.comboId);
		mdbfNew.putInt(219, depositBean.type);
		mdbfNew.putString(1769, depositBean.LegCode1);
		mdbfNew.putInt(1770, depositBean.LegDirect1);
		mdbfNew.putString(1771, depositBean.LegCode2);
		mdbfNew.putInt(1700, depositBean.LegDirect2);
		mdbfNew.putString(360, depositBean.wtNum);
		sendNewRequest(16, 113, mdbfNew);
	}

	/**
	 * The mac string goes in field 20 of a plain MDBF and is sent as 146/72.
	 */
	public void sendRequest72(String mac) {
		MDBF mdbf = new MDBF();
		mdbf.put(20,mac);
		sendRequest(146, 72, mdbf);
	}

	/**
	 * Wraps a single caller-built string in field 2020.
	 */
	public void sendStringRequest(int mainType, int subType, String params) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(2020, params);
		sendNewRequest(mainType, subType, mdbfNew);
	}

	/**
	 * Increments queryRequestCount here, and queryMaxAmountPage then increments
	 * amountRequestCount, so both counters rise by one per call.
	 */
	public int queryMaxAmountCount(QuMaxAmount maxAmount, int pageId) {
		queryRequestCount++;
		L.i("TradeQqNet", "Request_146_212_2: " + queryRequestCount + ",wtPrice:" + maxAmount.wtPrice + ",mPageId:" + pageId);
		return queryMaxAmountPage(maxAmount, pageId);
	}

	/**
	 * The page id picks the target: 34 sends 150/121 with four extra fields, 52 sends 146/70, and
	 * any other value sends 146/253. All three types are listed in isRetryAllowed, so this request
	 * passes even during the re-login window.
	 */
	public void queryPageRequest(String mac, int pageId) {
		MDBF mdbf = new MDBF();
		mdbf.put(20, mac);
		if (pageId == 34) {
			mdbf.put(25,"def");
			mdbf.put(22,"5");
			mdbf.put(21,"xxx[%s]xx");
			mdbf.put(26,"QLSJ");
			sendRequest(150, 121, mdbf);
		} else if (pageId == 52) {
			sendRequest(146, 70, mdbf);
		} else {
			sendRequest(146, 253, mdbf);
		}
	}

	public void sendSignedRequest(String action, int signErrorId, String signErrorText, String confirmContent) {
		sendSignedRequestPage(action, signErrorId, signErrorText, confirmContent, 0);
	}

	/**
	 * Sign-error reply sent as 146/252; sendSignedRequest uses page 0. 146/252 is not whitelisted,
	 * so it is refused while isQqReLogin is set.
	 */
	public void sendSignedRequestPage(String action, int signErrorId, String signErrorText, String confirmContent, int pageId) {
		MDBF mdbf = MakeMdbfPackage.buildSignError(action, signErrorId, signErrorText, confirmContent);
		sendRequestPage(146, 252, mdbf, pageId);
	}

	public void sendAuthCode(AuthCodeInfo authCode, int pageId) {
		MDBF mdbf = new MDBF();
		mdbf.put(20,authCode.phone);
		mdbf.put(21,authCode.authCode);
        L.i("phone:" + authCode.phone);
		// Page 34 sends 150/122 with fields 25 and 24 added; page 52 adds authCodeID in field 22
		// and sends 146/71; any other page id sends nothing. Of the two, only 146/71 is allowed
		// during the re-login window.
		if (pageId == 34) {
			mdbf.put(25,"def");
			mdbf.put(24,"60");
			sendRequest(150, 122, mdbf);
		} else if (pageId == 52) {
            mdbf.put(22, authCode.authCodeID);
			sendRequest(146, 71, mdbf);
		}
	}

	public int login(TradeLoginBean bean) {
		// Sets the personal-info number before delegating with page 0.
		NetUtils.setPersonalInfoNum("system_num");
		return loginPage(bean, 0);
	}

	public int loginPage(TradeLoginBean bean, int pageId) {
		// bean.ip is replaced with what TradeUtil reads from the channel, with the current value
		// also passed in; for broker id 4 an empty phone gets a fixed value. 146/1 bypasses the
		// queue and is whitelisted, so the login goes out at once.
		bean.ip = TradeUtil.getLocalIp(optTradeNetty, bean.ip);
		if (QlMobileApp.getInstance().mConfigInfo.getQsId() == 4) {
			bean.phone = TextUtils.isEmpty(bean.phone) ? "13433333333" : bean.phone;
		}
		MDBF mdbf = MakeMdbfPackage.buildLogin(bean);
		L.e("TradeQqNet", "Request_Login pageId: " + pageId);
		return sendRequestPage(146, 1, mdbf, pageId);
	}

	/**
	 * 连接
	 */
	public int connectTrade(String mac) {
		// Handshake: 1024 generated bytes plus a trailing zero travel in field 21, with the mac in
		// field 20. encryptKey is reset to the default 16-byte key before sending, and 146/0
		// bypasses the queue, so sendPacket encrypts the handshake with the default key before
		// returning. Only then does deriveKey turn the generated bytes into the key used by every
		// later packet. deriveKey runs even when sendRequest refused the send.
		L.i("TradeQqNet", "开始期权交易连接[146,0]");
		byte[] aesKey = new byte[1025];
		CDataEncrypt.generateKey(aesKey, 1024);
		aesKey[1024] = '\0';
		MDBF mdbf = new MDBF();
		mdbf.put(20,mac);
		mdbf.put(21,aesKey);
		System.arraycopy(CDataEncrypt.defaultKey, 0, encryptKey, 0, 16);
		encryptKey[16] = 0;
		sendRequest(146, 0, mdbf);
		CDataEncrypt.deriveKey(aesKey, 1024, encryptKey, 16);
		encryptKey[16] = 0;
		return 0;
	}

	/**
	 * 连接
	 */
	public int connectTradePage(String mac, final int pageId) {
		// Same as connectTrade, but it also sets isQqReLogin before sending, so only
		// isRetryAllowed types pass until onReconnected runs or the 10000 ms timer clears the
		// flag. 146/0 itself is whitelisted, so the flag does not block this handshake. Timers
		// from earlier calls are not cancelled, so two calls 8 s apart leave the second window
		// open for only about 2 s.
		L.i("TradeQqNet", "开始期权交易连接[146,0]");
		byte[] aesKey = new byte[1025];
		CDataEncrypt.generateKey(aesKey, 1024);
		aesKey[1024] = '\0';
		MDBF mdbf = new MDBF();
		mdbf.put(20,mac);
		mdbf.put(21,aesKey);
		System.arraycopy(CDataEncrypt.defaultKey, 0, encryptKey, 0, 16);
		encryptKey[16] = 0;
        L.i("TradeQqNet", "Request_Connect pageId: " + pageId);
        QlMobileApp.getInstance().isQqReLogin = true;
		sendRequestPage(146, 0, mdbf, pageId);
		CDataEncrypt.deriveKey(aesKey, 1024, encryptKey, 16);
		encryptKey[16] = 0;
        RxTimer.timer2(10000L, () -> QlMobileApp.getInstance().isQqReLogin = false);
		return 0;
	}


	public void sendRequest18_16(String zjzh,String passwd,String gddm){
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, zjzh);
		mdbfNew.putString(2, passwd);
		mdbfNew.putString(190, gddm);
		sendNewRequest(18, 16, mdbfNew);
	}

	public void sendRequest16_50(String zjzh,String passwd){
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, zjzh);
		mdbfNew.putString(2, passwd);
		sendNewRequest(16, 50, mdbfNew);
	}

	@Override
	public int dispatchRequest(int mainType, int subType, MDBF mdbf) {
		return sendRequest(mainType, subType, mdbf);
	}

	@Override
	public int dispatchNewRequest(int mainType, int subType, MDBFNew mdbfNew) {
		return sendNewRequest(mainType, subType, mdbfNew);
	}

	@SuppressLint("CheckResult")
	public int sendRequest(int mainType, int childType, MDBF reqMDBF) {
		if (!ensureNettyConnected() || (app.isQqReLogin && !isRetryAllowed(mainType, childType))) {
			BuglyLog.tdLogE("TRADE_QQ_REQUEST","期权交易协议请求发送失败(AddRequest-1):" + BuglyLog.toJson(new NetRequestCode.NetRequestBean(0, "【" + mainType + "、" + childType + "】", 0, DateUtils.getCurTimeMillisecond())) + ",isQqReLogin: " + app.isQqReLogin, null);
			return 0;
		}

		if (!QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {
			return sendPacket(mainType, childType, reqMDBF);//未开启期权缓存，直接发送
		} else {
			if (mainType == 146) {
				switch (childType) {
					case 0:
					case 1:
					case 213:
						return sendPacket(mainType, childType, reqMDBF);//直接发送
					default:
						break;
				}
			}
			sendCachedRequest(mainType, childType, 0, reqMDBF);//放入缓存发送
		}
		return 0;
	}

	@SuppressLint("CheckResult")
	public int sendNewRequest(int mainType, int subType, MDBFNew reqMDBFNew) {
		if (!ensureNettyConnected() || (app.isQqReLogin && !isRetryAllowed(mainType, subType))) {
			BuglyLog.tdLogE("TRADE_QQ_REQUEST","期权交易协议请求发送失败(AddRequestNew-1):" + BuglyLog.toJson(new NetRequestCode.NetRequestBean(0, "【" + mainType + "、" + subType + "】", 0, DateUtils.getCurTimeMillisecond())) + ",isQqReLogin: " + app.isQqReLogin, null);
			return 0;
		}
		if (!QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {
			return sendNewPacket(mainType, subType, reqMDBFNew);//未开启期权缓存，直接发送
		} else {
			if (mainType == 16 && subType == 3) {
				return sendNewPacket(mainType, subType, reqMDBFNew);//直接发送
			}
			sendCachedRequest(mainType, subType, 0, reqMDBFNew);//放入缓存发送
		}
		return 0;
	}

	@SuppressLint("CheckResult")
	public int sendRequestPage(int mainType, int childType, MDBF reqMDBF, int pageId) {
		if (!ensureNettyConnected() || (app.isQqReLogin && !isRetryAllowed(mainType, childType))) {
			BuglyLog.tdLogE("TRADE_QQ_REQUEST","期权交易协议请求发送失败(AddRequest-2):" + BuglyLog.toJson(new NetRequestCode.NetRequestBean(0, "【" + mainType + "、" + childType + "】", 0, DateUtils.getCurTimeMillisecond())) + ",isQqReLogin: " + app.isQqReLogin, null);
			return 0;
		}
		if (!QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {
			return sendPacketPage(mainType, childType, reqMDBF, pageId);
		} else {
			if (mainType == 146) {
				switch (childType) {
					case 0:
					case 1:
					case 213:
						return sendPacketPage(mainType, childType, reqMDBF, pageId);
					default:
						break;
				}
			}
			sendCachedRequest(mainType, childType, pageId, reqMDBF);
		}
		return 0;
	}

	@SuppressLint("CheckResult")
	public int sendNewRequestPage(int mainType, int subType, MDBFNew reqMDBFNew, int pageId) {
		if (!ensureNettyConnected() || (app.isQqReLogin && !isRetryAllowed(mainType, subType))) {
			BuglyLog.tdLogE("TRADE_QQ_REQUEST","期权交易协议请求发送失败(AddRequestNew-2):" + BuglyLog.toJson(new NetRequestCode.NetRequestBean(0, "【" + mainType + "、" + subType + "】", 0, DateUtils.getCurTimeMillisecond())) + ",isQqReLogin: " + app.isQqReLogin, null);
			return 0;
		}
		if (!QlMobileApp.getInstance().mConfigInfo.isCtpEnabled()) {
			return sendNewPacketPage(mainType, subType, reqMDBFNew, pageId);//未开启期权缓存
		} else {
			if (mainType == 16 && subType == 3) {
				return sendNewPacketPage(mainType, subType, reqMDBFNew, pageId);
			}
			sendCachedRequest(mainType, subType, pageId, reqMDBFNew);
		}
		return 0;
	}

	/**
	 * 探活包[0,1]不使用请求码
	 */
	private int resolveRequestCode(int mainType, int subType) {
		// The keep-alive 0/1 carries request code 0, so it takes no number from the NetRequestCode
		// sequence.
		if (mainType == 0 && subType == 1) {
			return 0;
		}
		return NetRequestCode.nextOptionRequestCode();
	}

	/**
	 * Skips the connection check, the re-login gate and the queue, and writes at once. A non-zero
	 * requestCode is used as given; 0 makes sendNewPacketRaw resolve one, which for 0/1 is again
	 * 0.
	 */
	public void sendHeartbeatPage(int pageId, int requestCode) {
		MDBFNew mdbfNew = new MDBFNew();
		sendNewPacketRaw(0, 1, mdbfNew, pageId, requestCode);
	}

	private int sendPacket(int mainType, int childType, MDBF reqMDBF) {
		// The packed record starts at offset 16 so the header can later be written in front of it,
		// leaving 2032 bytes for the body. pack returns the body length, and encryption is skipped
		// when that is negative.
		byte[] buffer = new byte[2048];
		int postion = 0;
		postion = reqMDBF.pack(postion, 1,  buffer, postion + 16, buffer.length - postion - 16);
		// 144/20 and 144/21 go out unencrypted and take no request code; the sub type fills the
		// slot that makePacket uses for the request code.
		if ((mainType == 144) && ((childType == 20) || (childType == 21))) {
			if (postion >= 0) {//明文数据报文
				postion = CMobileProt.makePlainPacket(mainType, childType, 0, 0, childType,buffer, 0,postion + 16, 1);
			}
		} else {//加密数据报文
			if (postion >= 0) {
				// Encrypts in place over the same region, so the encrypted length, not the packed
				// length, sets the frame size of postion plus 16.
				postion = CDataEncrypt.encrypt(buffer, 16, postion, 
					buffer, 16, buffer.length - 16, encryptKey);//用密钥encryptKey加密MDBF包
			}
			int requestCode = resolveRequestCode(mainType, childType);
			postion = CMobileProt.makePacket(mainType, childType, 0, 0, requestCode, buffer, 0, postion + 16, 1);
		}
		// Recorded after building, so these fields name the last packet handed to sendBytes,
		// whether it came directly or from the queue.
		this.subType = childType;
		this.mainType = mainType;
		return sendBytes(buffer,0,postion);
	}

	/**
	 * Identical to sendPacket except that pageId goes into the header instead of 0.
	 */
	private int sendPacketPage(int mainType, int childType, MDBF reqMDBF, int pageId) {
		byte[] buffer = new byte[2048];
		int postion = 0;
		postion = reqMDBF.pack(postion, 1,  buffer, postion + 16, buffer.length - postion - 16);
		if ((mainType == 144) && ((childType == 20) || (childType == 21))) {
			if (postion >= 0) {//明文数据报文
				postion = CMobileProt.makePlainPacket(mainType, childType, pageId, 0, childType,buffer, 0,postion + 16, 1);
			}
		} else {//加密数据报文
			if (postion >= 0) {
				postion = CDataEncrypt.encrypt(buffer, 16, postion,
					buffer, 16, buffer.length - 16, encryptKey);//用密钥encryptKey加密MDBF包
			}
			int requestCode = resolveRequestCode(mainType, childType);
			postion = CMobileProt.makePacket(mainType, childType, pageId, 0, requestCode, buffer, 0, postion + 16, 1);
		}
		this.subType = childType;
		this.mainType = mainType;
		return sendBytes(buffer,0,postion);
	}

	/**
	 * Unlike the MDBF path, the record count comes from the MDBFNew itself, and the header comes
	 * from makePacketNew.
	 */
	private int sendNewPacket(int mainType, int subType, MDBFNew reqMDBFNew) {
		byte[] buffer = new byte[2048];
		int pas = 0;
		pas = reqMDBFNew.pack(pas, reqMDBFNew.getRecordCount(), buffer, pas+16, buffer.length - pas - 16);
		if ((mainType == 144) && ((subType == 20) || (subType == 21))) {
			if (pas >= 0) {//明文数据报文
				pas = CMobileProt.makePlainPacket(mainType, subType, 0, 0, subType,buffer, 0,pas + 16, 1);
			}
		} else {//加密数据报文
			if (pas >= 0) {
				pas = CDataEncrypt.encrypt(buffer, 16, pas,
						buffer, 16, buffer.length - 16,encryptKey);//用密钥encryptKey加密MDBF包
			}
			int requestCode = resolveRequestCode(mainType, subType);
			pas = CMobileProt.makePacketNew(mainType, subType, 0, 0,requestCode,buffer,0,pas+16,1);
		}
		this.subType = subType;
		this.mainType = mainType;

		return sendBytes(buffer,0,pas);
	}

	private int sendNewPacketPage(int mainType, int subType, MDBFNew reqMDBFNew, int pageId) {
		// Delegates with request code 0, so a code is resolved on each send.
		return sendNewPacketRaw(mainType, subType, reqMDBFNew, pageId, 0);
	}

	/**
	 * Same steps as sendNewPacket with the page id in the header, and requestCode 0 means resolve
	 * one here. For example, sendHeartbeatPage(3, 0) ends in resolveRequestCode(0, 1) and a header
	 * code of 0.
	 */
	private int sendNewPacketRaw(int mainType, int subType, MDBFNew reqMDBFNew, int pageId, int requestCode) {
		byte[] buffer = new byte[2048];
		int pas = 0;
		pas = reqMDBFNew.pack(pas, reqMDBFNew.getRecordCount(), buffer, pas+16, buffer.length - pas - 16);
		if ((mainType == 144) && ((subType == 20) || (subType == 21))) {
			if (pas >= 0) {//明文数据报文
				pas = CMobileProt.makePlainPacket(mainType, subType, pageId, 0, subType,buffer, 0,pas + 16, 1);
			}
		} else {//加密数据报文
			if (pas >= 0) {
				pas = CDataEncrypt.encrypt(buffer, 16, pas,
						buffer, 16, buffer.length - 16,encryptKey);//用密钥encryptKey加密MDBF包
			}
			if (requestCode == 0) {
				requestCode = resolveRequestCode(mainType, subType);
			}
			pas = CMobileProt.makePacketNew(mainType, subType, pageId, 0,requestCode,buffer,0,pas+16,1);
		}
		this.subType = subType;
		this.mainType = mainType;

		return sendBytes(buffer,0,pas);
	}

	/**
	 * 1.读取期权请求缓存（队列）
	 * 2.发起期权请求
	 */
	private void drainRequestQueue() {
		// For broker 205, if the queue has items, a one-shot timer after 1000 ms polls one request
		// (waiting up to 500 ms) and sends it. The rest wait for the next call, from onEvent or
		// from sendCachedRequest putting into an empty queue. For broker 225, one repeating timer
		// polls one request per second. Other broker ids start no timer here. Sends go through
		// app.mTradeqqNet, not necessarily this instance.
		if (app.mConfigInfo.getQsId() == 205) {
			if (!QlMobileApp.mQqCacheBeanList.isEmpty()) {
				RxTimer.timer2(1000L, () -> {
					try {
						RequestCacheBean requestCacheBean = QlMobileApp.mQqCacheBeanList.poll(500L, TimeUnit.MILLISECONDS);
						if (requestCacheBean == null) {
							return;
						}
						sendCachedBean(app.mTradeqqNet, requestCacheBean);
					} catch (InterruptedException e) {
						L.e(e.getMessage());
					}
				});
			}
		} else if (app.mConfigInfo.getQsId() == 225) {
			if (RxTimer.getQqIntervalSubscriptionCTP() != null) {//判断避免定时器重复创建
				return;
			}
			RxTimer.intervalQqCTP(1000L, 1000L, () -> {
				L.i("TradeQqNet", "requestCTP-QQ:" + QlMobileApp.mQqCacheBeanList.size());
				if (!QlMobileApp.mQqCacheBeanList.isEmpty()) {
					try {
						RequestCacheBean requestCacheBean = QlMobileApp.mQqCacheBeanList.poll(500L, TimeUnit.MILLISECONDS);
						if (requestCacheBean == null) {
							return;
						}
						sendCachedBean(app.mTradeqqNet, requestCacheBean);
					} catch (InterruptedException e) {
						L.e(e.getMessage());
					}
				}
			});
		}
	}

	/**
	 * 每15秒发送一次期权请求事件
	 */
	private void scheduleQqHeartbeat() {
		// Cancels the CTP interval timer before starting a new one; each tick posts a
		// RequestCTPEvent with -1 types that re-enters onEvent.
		RxTimer.cancelQqIntervalTimerCTP();
		RxTimer.intervalQqCTP(15000L, 15000L, () -> EventBus.getDefault().post(new RequestCTPEvent(-1, -1, "sticky_key_qq")));
	}

	private void sendCachedBean(TradeQqNet tradeNet, RequestCacheBean requestCacheBean) {
		// A request that arrives here while disconnected has already been polled from the queue
		// and is not put back. Encryption and request codes are applied now, so a queued request
		// uses the key current at send time. Requests queued through sendRequest carry page 0 and
		// take the page variants, giving the same header as the non-page senders. Exceptions are
		// logged and kept from escaping the timer callback.
		if (tradeNet == null || !tradeNet.isQqConnected()) {
			return;
		}
		try {
			L.i("TradeQqNet", "期权协议[" + requestCacheBean.getMainType() + "," + requestCacheBean.getSubType() + "]发起请求");
			if (requestCacheBean.isNewRequest()) {
				if (requestCacheBean.getPageId() == -1) {
					tradeNet.sendNewPacket(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBFNew());
				} else {
					tradeNet.sendNewPacketPage(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBFNew(), requestCacheBean.getPageId());
				}
			} else {
				if (requestCacheBean.getPageId() == -1) {
					tradeNet.sendPacket(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBF());
				} else {
					tradeNet.sendPacketPage(requestCacheBean.getMainType(), requestCacheBean.getSubType(), requestCacheBean.getMDBF(), requestCacheBean.getPageId());
				}
			}
		} catch (Exception e) {
			L.e(e.getMessage());
		}
	}

	/**
	 * 清空缓存请求
	 */
	public void clearRequestCache(){
		// Drops every queued request; a running drain timer then finds the queue empty.
		if (!QlMobileApp.mQqCacheBeanList.isEmpty()) {
			QlMobileApp.mQqCacheBeanList.clear();
		}
	}

	/**
	 * 期权发送前判断是否已经建立连接
	 */
	private boolean ensureNettyConnected() {
		// The reconnect check is only started; the current request is still refused and is not
		// retried here.
		boolean connected = isQqConnected();
		if (!connected) {
			ReconnectQqNetty.getInstance().checkReconnect();
		}
		return connected;
	}

	private boolean isRetryAllowed(int mainType, int subType) {
		// Types allowed while isQqReLogin is set: 146/0 from connectTrade, 146/1 from loginPage,
		// 146/25 from changePassword, 146/253, 146/70 and 146/71 from the page requests, plus
		// 150/121 and 108/151.
		return (mainType == 146 && (subType == 0 || subType == 1
				|| subType == 253
				|| subType == 70 || subType == 71 || subType == 25))
				|| (mainType == 150 && subType == 121)
				|| (mainType == 108 && subType == 151);
	}

	/**
	 * Page 0 shortcut; both methods send buildEntrustQuery as 146/217.
	 */
	public void sendTradeBean(TradeBaseBean tradeBean) {
		sendTradeRequestPage(tradeBean, 0);
	}

	public void sendTradeRequestPage(TradeBaseBean tradeBean, int pageId) {
		sendRequestPage(146, 217, MakeMdbfPackage.buildEntrustQuery(tradeBean), pageId);
	}

	/**
	 * Position query sent as 16/8, with the bean flag in field 434.
	 */
	public void sendPositionQuery(TradePosition tradePosition) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, tradePosition.zjzh);
		mdbfNew.putString(2, tradePosition.tradePwd);
		mdbfNew.putInt(434, tradePosition.flag);
		sendNewRequest(16, 8, mdbfNew);
	}

    /**
     * Despite the name, there is no page id: the caller's sub type is used with main type 146.
     */
    public void sendPositionRequestPage(TradePosition tradePosition, int subType) {
        sendRequest(146, subType, MakeMdbfPackage.buildTradePosition(tradePosition));
    }

	/**
	 * Sends an empty MDBF as 146/73 and always returns 0.
	 */
	public int queryAsset73() {
		return sendRequest(146, 73, new MDBF());
	}

	/**
	 * Sends the two arguments in fields 148 and 2 as 18/2.
	 */
	public void sendLegacyCredentials(String userid, String root_rsa) {
		MDBFNew mdbfNew = new MDBFNew();
		mdbfNew.putString(148, userid);
		mdbfNew.putString(2, root_rsa);
		sendNewRequest(18, 2, mdbfNew);
	}

	/**
	 * 146/25 is whitelisted, so a password change passes during the re-login window; the result is
	 * always 0.
	 */
	public int changePassword(ModfiyPwdBean modfiyPwdBean) {
		MDBF mdbf = MakeMdbfPackage.buildModifyPwd(modfiyPwdBean);
		return sendRequest(146, 25, mdbf);
	}

	/**
	 * 探活包
	 * 不需要请求码
	 */
	public void sendKeepActive() {
		// Unlike sendHeartbeatPage, this path goes through the connection check and the re-login
		// gate, where 0/1 is not whitelisted, and is queued when caching is on.
		sendNewRequest(0, 1, new MDBFNew());
	}

	public void stopKeepActive() {
		if (keepActiveThread != null) {
			keepActiveThread.setActive(false);
			throw null;
		}
	}

	/**
	 * Same steps as sendOrder with differently named parameters.
	 */
	public void sendOrderRequest(int mainId, int deputyId, OrderBean order) {
		MDBF mdbf = MakeMdbfPackage.buildPlaceOrder(order);
		sendRequest(mainId, deputyId, mdbf);
	}

	/**
	 * 加入期权请求缓存队列
	 */
	private void sendCachedRequest(int mainType, int childType, int pageId, IMDBF mdbf) {
		// An MDBF becomes a plain cache bean and an MDBFNew one flagged as new, which
		// sendCachedBean reads to pick the packet builder. The drain is started only when the
		// queue was empty before this put, because later drains come from the running 225 timer or
		// from onEvent for 205. put blocks on a full bounded queue; if interrupted, the request is
		// logged and not queued.
		RequestCacheBean requestCache = null;
		try {
			if (mdbf instanceof MDBF){
				MDBF reqMDBF = (MDBF)mdbf;
				requestCache = new RequestCacheBean(mainType, childType, reqMDBF, pageId);
			}else if (mdbf instanceof MDBFNew){
				MDBFNew reqMDBF = (MDBFNew)mdbf;
				requestCache = new RequestCacheBean(mainType, childType, true, reqMDBF, pageId);
			}
			if (QlMobileApp.mQqCacheBeanList.isEmpty()) {
				QlMobileApp.mQqCacheBeanList.put(requestCache);
				drainRequestQueue();//开启定时器执行
			} else {
				QlMobileApp.mQqCacheBeanList.put(requestCache);
			}
			L.i("TradeQqNet", "期权交易协议[" + mainType + "," + childType + "],添加进请求队列,pageId:" + pageId);
		} catch (InterruptedException e) {
			L.e(e.getMessage());
		}
	}

	private final class KeepActiveThread extends Thread {
		public void setActive(boolean active) {
			throw null;
		}
	}
}
