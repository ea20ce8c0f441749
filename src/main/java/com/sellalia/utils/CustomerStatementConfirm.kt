/*
 * Runs a customer statement check before a caller proceeds. request_103b picks the account and
 * trade connection and asks for a stored date, and onEvent handles every reply through EventBus.
 * If that date equals today the listener is told to continue at once; otherwise a dialog is built,
 * the statement is queried, filled into an HTML template and shown, and the confirm button sends a
 * receipt before notifying the listener. The instance registers on EventBus when constructed and
 * unregisters on confirmation or on an error reply, so request_103b must start each pass.
 */
package com.sellalia.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.sellalia.R
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.base.ResponseEvent
import com.sellalia.common.bean.TradeBaseBean
import com.sellalia.common.net.MDBFNew
import com.sellalia.common.net.TradeNetProcess
import com.sellalia.common.net.netty.jy.IOptTradeNetty
import com.sellalia.utils.rxjava.RxTimer
import com.sellalia.utils.rxjava.TimerScheduler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CustomerStatementConfirm(val mContext: Context, val listener: CustomerStatementListener) {
    /**
     * Connection and credentials are chosen by request_103b; request_1046 and request_1049 reuse
     * them, so until request_103b runs they hold null and empty strings.
     */
    private var tradeNet: IOptTradeNetty? = null

    private var zjzh: String = ""
    private var tradePwd: String = ""

    /**
     * Assigned only in initDialog, which runs on the 0x3b reply when the date differs from today;
     * the 0x46 handler reads both, so that reply must come after this path.
     */
    private lateinit var mWebView: WebView
    private lateinit var mDialog: Dialog

    init {
        eventBusRegister()
    }

    /**
     * Null whenever no progress dialog is open; closeProgressDialog cancels, dismisses and clears
     * it, and does nothing when it is already null.
     */
    private var sProgressDialogUtils: ProgressDialogUtils? = null
    private fun closeProgressDialog() {
        if (sProgressDialogUtils != null) {
            sProgressDialogUtils?.cancel()
            sProgressDialogUtils?.dismiss()
            sProgressDialogUtils = null
        }
    }

    /**
     * 103b,查询对账单确认日期
     */
    fun request_103b(isGP: Boolean) {
        showProgressDialog("")

        // isGP selects the gp connection and account, otherwise the qq ones; the credentials are
        // stored now for the later requests.
        if (isGP) {
            tradeNet = QlMobileApp.getInstance().mTradegpNet
            zjzh = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.ZJZH
            tradePwd = QlMobileApp.getInstance().gpAccountInfo.mBasicInfo.PassWord
        } else {
            tradeNet = QlMobileApp.getInstance().mTradeqqNet
            zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH
            tradePwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord
        }

        // Empty request with code 0x3b in group 16; its reply returns through onEvent as arg2 16
        // and arg1 0x3b.
        TradeNetProcess.sendEmptyNew(tradeNet, 16, 0x3b)
    }

    /**
     * 103b,解码对账单确认日期
     */
    private fun decodeData103b(mdbfNnew: MDBFNew?): String {
        return mdbfNnew!!.getString(2285)
    }

    /**
     * 1046,调用交易获取对账单
     */
    private fun request_1046(editText: String) {
        val bean = TradeBaseBean()
        bean.zjzh = zjzh
        bean.tradePwd = tradePwd

        // A non-empty date other than "0" queries only the last trade day as both start and stop;
        // "" or "0" sends an empty start and stop instead.
        if (!TextUtils.isEmpty(editText) && !TextUtils.equals(editText, "0")) {
            bean.dataStart = HqPledgedUtils.getLastTradeDate()
            bean.dataStop = bean.dataStart
        } else {
            bean.dataStart = ""
            bean.dataStop = ""
        }
        bean.quFlag = "0"
        TradeNetProcess.queryHistory(tradeNet, bean, 16, 0x46)
    }

    /**
     * 1046,解码对账单并填入对账单页面模板
     */
    private fun decodeData1046(mdbfNnew: MDBFNew?): String? {
        val customerStatementHtml = CommonUtils.getCustomerStatementHtml()
        val stringBuilder = StringBuilder()
        val d = mdbfNnew!!.recordCount
        // Appends field 559 of every record in row order, then puts the joined text at {content}
        // in the template; zero records replace the placeholder with nothing.
        for (i in 0 until d) {
            mdbfNnew.moveToRow(i)
            stringBuilder.append(mdbfNnew.getString(559))
        }

        val data = stringBuilder.toString()
        return customerStatementHtml.replace("{content}", data.replace("//n", "<br>"))
    }

    /**
     * 1049,已浏览用户认证对账单回执
     */
    private fun request_1049() {
        // Sent without waiting for a reply: the confirm button calls confirm() right after, which
        // unregisters from EventBus, so no 0x49 reply is handled here.
        TradeNetProcess.sendEmptyNew(tradeNet, 16, 0x49)
    }

    private fun initDialog() {
        mDialog = Dialog(mContext, R.style.dialog_translucent)
        mDialog.setContentView(R.layout.dialog_customer_statement)
        mDialog.setCancelable(false)
        mDialog.setCanceledOnTouchOutside(false)

        mWebView = mDialog.findViewById(R.id.webview)!!

        val tvConfirm = mDialog.findViewById<TextView>(R.id.tv_comfirm)!!
        tvConfirm.setOnClickListener {
            request_1049()
            mDialog.dismiss()
            confirm()
        }
        val tvTitle = mDialog.findViewById<TextView>(R.id.tv_title)!!
        tvTitle.text = "对账单确认"

        initWebView()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {
        val webSettings = mWebView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true
        webSettings.allowFileAccess = false
        webSettings.databaseEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        mWebView.scrollBarStyle = View.SCROLLBARS_INSIDE_INSET

        WebviewUrlUtils.removeJavascriptInterface(mWebView)
        WebviewUrlUtils.setMixedContentMode(mWebView)
    }

    private fun showDialog(msg: String) {
        dialogUtils = DialogUtils(mContext, "提示", msg, null, true)
        dialogUtils.show()
    }

    private fun showProgressDialog(msg: String) {
        // An open progress dialog is closed before a new one replaces the field, so only one is
        // referenced at a time.
        if (sProgressDialogUtils?.isShowing == true) {
            closeProgressDialog()
        }
        sProgressDialogUtils = ProgressDialogUtils(mContext, msg)
        sProgressDialogUtils?.show()

        // Fallback close after 30 * 1000 = 30000 ms in case no reply arrives; if the dialog was
        // already closed, closeProgressDialog finds the field null and does nothing.
        RxTimer.timer2(30 * 1000, object : TimerScheduler {
            override fun onSchedule() {
                closeProgressDialog()
            }
        })
    }

    /**
     * Closes progress, stops receiving events, then notifies the listener; called from the confirm
     * button and when the stored date already equals today.
     */
    private fun confirm() {
        closeProgressDialog()
        eventBusUnregister()
        listener.confirm()
    }
    fun eventBusRegister() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    fun eventBusUnregister() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    private lateinit var dialogUtils: DialogUtils
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(response: ResponseEvent) {
        // Only type 1 events are handled: what 100 carries an MDBFNew reply and what 102 an error
        // string, both keyed by arg2 16 and the request code in arg1.
        if (response.type == 1) {
            when (response.what) {
                100 -> {
                    when (response.arg2) {
                        16 -> {
                            val mdbfNnew = response.obj as MDBFNew
                            when (response.arg1) {
                                0x3b -> {//103b,查询对账单确认日期
                                    val data = decodeData103b(mdbfNnew)
                                    // A date different from today leads to showing the statement;
                                    // an equal date skips it and confirms directly.
                                    if (!TextUtils.equals(data, DateUtils.getCurDate())) {
                                        initDialog()
                                        request_1046(data)
                                    } else {
                                        confirm()
                                    }
                                }
                                0x46 -> {//1046,调用交易获取对账单
                                    closeProgressDialog()
                                    val data = decodeData1046(mdbfNnew)
                                    // The statement dialog is shown only when the filled template
                                    // is non-empty; otherwise a prompt reports an empty statement.
                                    if (data!!.isNotEmpty()) {
                                        mWebView.loadDataWithBaseURL(null, data, "text/html", "utf-8", null)
                                        mDialog.show()
                                    } else {
                                        showDialog("客户结算单为空")
                                    }
                                }
                                else -> {
                                }
                            }
                        }
                        else -> {
                        }
                    }
                }
                102 -> when (response.arg2) {
                    16 -> {
                        // Any group-16 error stops event delivery before arg1 is checked, so after
                        // an error this instance receives nothing more and the listener is not
                        // notified.
                        eventBusUnregister()
                        val errorMsg = response.obj as String
                        when (response.arg1) {
                            0x3b,
                            0x46 -> {//103b、1046 请求出错
                                closeProgressDialog()
                                showDialog(errorMsg)
                            }
                            else -> {
                            }
                        }
                    }
                    else -> {
                    }
                }
                else -> {
                }
            }
        }
    }
}
