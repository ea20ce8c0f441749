/*
 * Shared helpers for a trading screen flow, all reading and writing state on the QlMobileApp
 * singleton (its spUtils store, account info and trade connection). Setting getters turn stored
 * split-order and price preferences into numbers that order code uses, with defaults from string
 * resources when nothing usable is stored. getPcBatchOrderBean builds a close-position order from
 * a PositionInfo and the current dpType, while getWtPrice and getPositionInfoNowPrice pick a
 * usable price from StockInfo fields. showDivideOrderProgressDialog must run before
 * updateDivideOrderProgress, because it stores divideAllNum on the dialog that later progress math
 * depends on. tradeLoginOutQQ calls tradeqqNetClose first and then resets the session state.
 */
package com.sellalia.utils

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import cn.seldato.skin.manager.util.StringUtils
import com.google.gson.Gson
import com.sellalia.R
import com.sellalia.common.app.IClickCallBack
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.AccountInfo
import com.sellalia.common.bean.OrderBean
import com.sellalia.common.bean.PositionInfo
import com.sellalia.common.bean.StockInfo
import com.sellalia.common.bean.ZxStockInfo
import com.sellalia.common.constant.SqliteOperation
import com.sellalia.common.net.netty.common.ThreadPoolManager
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener
import com.sellalia.common.reconnect.ReconnectQqNetty
import com.sellalia.common.view.SingleChoiceDialog
import com.sellalia.login.ReLoginForQq
import com.sellalia.utils.rxjava.RxTimer

object TradeUtilQQ {
    @JvmStatic
    val intervalTime: Int
        get() = QlMobileApp.getInstance().spUtils.getInt("dp_time", QlMobileApp.getInstance().context.getString(R.string.txt_split_interval_time_qq).toInt())

    @JvmStatic
    val dpTime: Int
        get() = QlMobileApp.getInstance().spUtils.getInt("dp_time", QlMobileApp.getInstance().context.getString(R.string.txt_split_interval_time).toInt())

    @JvmStatic
    val isXjDivide: Boolean
        get() = QlMobileApp.getInstance().spUtils.getBoolean("dp_is_xj_divide", false)

    @JvmStatic
    val isSjDivide: Boolean
        get() = QlMobileApp.getInstance().spUtils.getBoolean("dp_is_sj_divide", false)

    @JvmStatic
    val dpType: Int
        get() {
            // Returns 1 when no dp_name is stored or it equals "对手价", and 2 for any other stored
            // name; getPcBatchOrderBean copies this into jglb.
            val dpName = QlMobileApp.getInstance().spUtils.getString("dp_name")
            return if (TextUtils.isEmpty(dpName) || TextUtils.equals(dpName, "对手价"))
                1
            else
                2
        }

    @JvmStatic
    val curHyInfo: ZxStockInfo?
        get() {
            val curHyinfo = QlMobileApp.getInstance().spUtils.getString("hyinfo")
            // An empty or missing "hyinfo" entry yields null rather than a parse attempt.
            if (TextUtils.isEmpty(curHyinfo))
                return null
            return Gson().fromJson(curHyinfo, ZxStockInfo::class.java)
        }

    @JvmStatic
    fun getDivideNumber(wttype: Int, isSjDivide: Boolean): Int {
        // Starts at 1, so any wttype other than 1, 18, 2 or 19 returns 1 unless isSjDivide is set.
        var number = 1
        if (wttype == 1 || wttype == 18) {
            val Xj_divide_noStr = QlMobileApp.getInstance().spUtils.getString("dp_xj_divide_number_hushi")
            try {
                // A missing or non-numeric stored value makes Integer.valueOf throw
                // NumberFormatException, which falls back to the resource default.
                number = Integer.valueOf(Xj_divide_noStr)!!
            } catch (e: NumberFormatException) {
                number = Integer.valueOf(QlMobileApp.getInstance().context.getString(R.string.text_xianjia_defaultnum_hushi))
            }

        } else if (wttype == 2 || wttype == 19) {
            val Xj_divide_noStr = QlMobileApp.getInstance().spUtils.getString("dp_xj_divide_number_shi")
            try {
                number = Integer.valueOf(Xj_divide_noStr)!!
            } catch (e: NumberFormatException) {
                number = Integer.valueOf(QlMobileApp.getInstance().context.getString(R.string.text_xianjia_defaultnum_shengshi))
            }

        }
        // When isSjDivide is true this value replaces whatever the wttype branch chose, so the
        // market-price setting takes precedence.
        if (isSjDivide) {
            val Sj_divide_noStr = QlMobileApp.getInstance().spUtils.getString("dp_sj_divide_number")
            try {
                number = Integer.valueOf(Sj_divide_noStr)!!
            } catch (e: NumberFormatException) {
                number = Integer.valueOf(QlMobileApp.getInstance().context.getString(R.string.text_xianjia_defaultnum_shengshi))
            }

        }
        return number
    }

    @JvmStatic
    fun <T> getListIndex(list: List<T>, item: T): Int {
        // Linear scan using ==, so it returns the index of the first element equal to item, or -1
        // when none matches or the list is empty.
        var i = 0
        for (element in list) {
            if (item == element) {
                return i
            }
            ++i
        }
        return -1
    }

    /**
     * 分单后显示拆单进度对话框,并处理取消下单的操作
     */
    @JvmStatic
    fun showDivideOrderProgressDialog(mContext: Context, mOrderProgressDialog: ProgressDialog, padateTime: Int,
                                      myHandler: Handler, pmqTime:Long, divideAllNum: Int, cdResultStr: StringBuilder, progressDialogClickListener: ProgressDialogClickListener) {
        //dialog禁止按外面和返回键dismiss
        mOrderProgressDialog.setCanceledOnTouchOutside(false)
        // Neither an outside touch nor the back key can close the dialog, so only the action
        // button or caller code ends it.
        mOrderProgressDialog.setCancelable(false)
        mOrderProgressDialog.show()

        //设置dialog最大进度
        mOrderProgressDialog.setMaxProgress(padateTime)
        mOrderProgressDialog.setProgressTitle("已下单/总笔数")
        mOrderProgressDialog.setProgress(0)
        mOrderProgressDialog.setProgressPercent("0/$divideAllNum")
        mOrderProgressDialog.setTitle("拆单委托中……")
        mOrderProgressDialog.setActionTitle("取消下单")
        mOrderProgressDialog.setActionTextColor(R.color.ql_red_button)
        // Stored on the dialog so updateDivideOrderProgress can compute progress as total minus
        // the remaining count it receives.
        mOrderProgressDialog.divideAllNum = divideAllNum

        mOrderProgressDialog.setActionListener(object : SingleChoiceDialog.IOnClickListener {
            override fun onChoose(which: String, item: Int) {
                // Posts what = -1 with arg1 set to the dialog's curSendNum at once, before the
                // confirmation dialog opens.
                myHandler.obtainMessage().let {
                    it.what = -1
                    it.arg1 = mOrderProgressDialog.curSendNum
                    myHandler.sendMessageDelayed(it, 0)
                }
                val dialogUtils = DialogUtils(mContext, "提示", "还有没有下单的委托,确定要取消吗?",
                        null, false)
                dialogUtils.setCanceledOnTouchOutside(false)
                dialogUtils.setCancelable(false)
                dialogUtils.show()
                dialogUtils.setBtnCancelTitleColor(R.color.btn_blue_normal)
                dialogUtils.setBtnYesTitleColor(R.color.ql_red_button)
                dialogUtils.setBtnYesTitle("取消下单")
                dialogUtils.setBtnCancelTitle("继续下单")
                dialogUtils.setonClick(object : IClickCallBack {
                    override fun onClickCancel() {
                        //继续下单
                        myHandler.sendEmptyMessageDelayed(mOrderProgressDialog.curSendNum, pmqTime)
                    }

                    override fun onClickOk() {
                        //终止发送
                        myHandler.sendEmptyMessageDelayed(0, 0)
                        mOrderProgressDialog.dismiss()
                        // No collected result text means onFail. Otherwise, divideNum equal to
                        // divideAllNum means the shown progress is zero, so it also reports
                        // onFail; any smaller divideNum reports onSuccess.
                        if (!TextUtils.isEmpty(cdResultStr.toString())) {
                            if (divideAllNum == mOrderProgressDialog.divideNum) {
                                progressDialogClickListener.onFail()
                            } else {
                                progressDialogClickListener.onSuccess()
                            }
                        } else {
                            progressDialogClickListener.onFail()
                        }
                    }
                })
                // Gives the confirmation dialog to the caller right after it is shown.
                progressDialogClickListener.onReturnDialogUtils(dialogUtils)
            }
        })
    }

    @JvmStatic
    fun setCurHyInfo(entity: ZxStockInfo?) {
        // A null entity is ignored and leaves the previously stored "hyinfo" JSON in place.
        entity?.let {
            val json = Gson().toJson(entity)
            QlMobileApp.getInstance().spUtils.putString("hyinfo", json)
        }
    }

    @JvmStatic
    fun getPcBatchOrderBean(pi: PositionInfo, wtNum: Int): OrderBean {
        // A position with type 0 gets typeFlag 1, which makes mmlb 2; any other type gives mmlb 1.
        val typeFlag = if (pi.type == 0) 1 else 0
        val bean = OrderBean()
        bean.zjzh = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH
        bean.tradePwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord
        bean.gdzh = pi.gdzh
        bean.hydm = pi.hydm
        bean.market = pi.tradeMarket
        // kpcFlag is always 2 and zqType always 0 for orders built here; fund account and password
        // come from the current qqAccountInfo.
        bean.kpcFlag = 2
        bean.bdFlag = pi.bdFlag
        bean.mmlb = if (typeFlag != 0) 2 else 1
        bean.jglb = dpType
        bean.zqType = 0
        // wtNum of -1 means using the whole available quantity kysl. A decimal string such as
        // "12.0" is truncated through Float to 12. A null kysl throws.
        if (wtNum != -1) {
            bean.wtNum = wtNum
        } else {
            val kysl = if (pi.kysl!!.contains(".")) pi.kysl!!.toFloat().toInt() else pi.kysl!!.toInt()
            bean.wtNum = kysl
        }
        // With jglb 1, a type-0 position is priced at buyPrice and other types at sellPrice; jglb
        // 2 swaps them. No other jglb value is possible from dpType, so wtPrice is always set.
        if (bean.jglb == 1) {
            bean.wtPrice = if (typeFlag != 0) pi.buyPrice else pi.sellPrice
        } else if (bean.jglb == 2) {
            bean.wtPrice = if (typeFlag != 0) pi.sellPrice else pi.buyPrice
        }
        return bean
    }

    @JvmStatic
    fun getPositionInfoNowPrice(stockInfo: StockInfo): String {
        // Takes the first positive field in the order jrjsj, now, ZRJSJ, yesterday, scaling it by
        // priceTimes through NumConverter; if none is positive it returns "0".
        return if (stockInfo.jrjsj > 0) {
            NumConverter.Int2Decimal(stockInfo.jrjsj.toDouble(), stockInfo.priceTimes.toInt(), stockInfo.priceTimes.toInt())
        } else if (stockInfo.now > 0) {
            NumConverter.Int2Decimal(stockInfo.now.toDouble(), stockInfo.priceTimes.toInt(), stockInfo.priceTimes.toInt())
        } else if (stockInfo.ZRJSJ > 0) {
            NumConverter.Int2Decimal(stockInfo.ZRJSJ.toDouble(), stockInfo.priceTimes.toInt(), stockInfo.priceTimes.toInt())
        } else if (stockInfo.yesterday > 0) {
            NumConverter.Int2Decimal(stockInfo.yesterday.toDouble(), stockInfo.priceTimes.toInt(), stockInfo.priceTimes.toInt())
        } else {
            "0"
        }
    }

    @JvmStatic
    fun updateDivideOrderProgress(dialog: ProgressDialog?, pos: Int) {
        // Nothing happens when no dialog exists.
        if (dialog == null) return
        //设置分单进度
        dialog.divideNum = pos
        // pos is treated as the count still left: with divideAllNum 10 and pos 3, progress is 7
        // and the text reads "7/10".
        val progress = dialog.divideAllNum - pos
        dialog.setProgress(progress)
        dialog.setProgressPercent(progress.toString() + "/" + dialog.divideAllNum)
    }

    @JvmStatic
    fun tradeLoginOutQQ() {
        tradeqqNetClose()
        // All reset steps share one try, so an exception in any step is logged and skips every
        // later step.
        try {
            QlMobileApp.getInstance().qqAccountInfo = AccountInfo()
            QlMobileApp.getInstance().isTradeLogin = false
            QlMobileApp.getInstance().isQqReLogin = false
            ReLoginForQq.getInstance().clear()
            ReconnectQqNetty.getInstance().unregisterEventBus()
            ThreadPoolManager.getInstance().stopAll()
            SqliteOperation.getInstance(QlMobileApp.getInstance().context).clearAll()
            RxTimer.cancelIntervalForegroundTimerQQ()
            RxTimer.cancelQqIntervalTimerCTP()
            RxTimer.cancelTimerRequestCodeQQ()
            QlMobileApp.getInstance().tradeQQRequestCodeMap.clear()
        } catch (e: Exception) {
            L.e(e.message)
        }

    }

    @JvmStatic
    fun tradeqqNetClose() {
        try {
            if (QlMobileApp.getInstance().mTradeqqNet != null) {
                // Both casts throw ClassCastException if the connection objects have other types;
                // the catch below logs it and skips the disconnect.
                val butTradeNetty = QlMobileApp.getInstance().mTradeqqNet.optTradeNetty as BaseOptTradeNettyNet
                val tradeMDBFRespListener = butTradeNetty.listener as OptTradeMDBFRespListener
                // Clears the response listener before disconnecting and clearing the request
                // cache.
                tradeMDBFRespListener.setListener(null)
                QlMobileApp.getInstance().mTradeqqNet.isQqConnected
                QlMobileApp.getInstance().mTradeqqNet.disconnectNetty()
                QlMobileApp.getInstance().mTradeqqNet.clearRequestCache()
            }
        } catch (e: Exception) {
            L.e(e.message)
        }

    }

    /**
     * 根据预设价格类型 对 委托价格 进行特殊处理
     * @param wtPrice 委托价格
     * @param wtPriceType 委托价格类别
     * @return 特殊处理后的委托价格
     */
    @JvmStatic
    fun getWtPrice(wtPrice: String, wtPriceType: String, info: StockInfo?): String? {
        var WTJG: String? = wtPrice
        // The given price is kept unless it is non-numeric or not above zero.
        if (!StringUtils.isNumeric(wtPrice) || NumberUtil.parseDouble(wtPrice) <= 0) {
            if (!TextUtils.isEmpty(wtPriceType)) {
                when (wtPriceType) {
                    "挂单价", "对手价", "涨停价", "跌停价" -> if (info != null) {
                        if (info.now > 0)
                            WTJG = NumConverter.Int2Decimal(info.now.toDouble(), info.priceTimes.toInt(), info.priceTimes.toInt())
                        else
                            WTJG = NumConverter.Int2Decimal(info.ZRJSJ.toDouble(), info.priceTimes.toInt(), info.priceTimes.toInt())
                    } else {
                        WTJG = null
                    }
                }
            }
        }
        return WTJG
    }
}
