/*
 * Wraps crash reporting and diagnostic logging, and guards every SDK call with the shared
 * isBuglyInit flag, so nothing reaches the SDKs before BuglyUtil.initBugly sets it. Custom log
 * lines get a prefix of broker id, app version and masked account, plus the current thread id.
 * They are echoed to L, and reach TDLog only for brokers passing isBuglyProUploadLogBrokers.
 * uploadLog later asks TDDiag to send the lines written within a recent time window and reports
 * the outcome through an optional BuglyLogCallBack.
 */
package com.sellalia.utils

import cn.seldato.skin.manager.util.StringUtils
import com.google.gson.Gson
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.BrokersInfo
import com.tencent.bugly.library.Bugly
import com.tencent.bugly.library.BuglyCustomLog
import com.tencent.tddiag.TDDiag
import com.tencent.tddiag.UploadParam
import com.tencent.tddiag.logger.TDLog
import com.tencent.tddiag.protocol.UploadListener
import kotlin.concurrent.thread

object BuglyLog {
    const val BUGLY_LOG_TAG = "BUGLY_LOG_TAG"
    const val BUGLY_LOG_TAG_TRADE_QQ_REQUEST = "TRADE_QQ_REQUEST"
    const val BUGLY_LOG_TAG_TRADE_QQ_RESPONSE = "TRADE_QQ_RESPONSE"
    const val BUGLY_LOG_TAG_TRADE_QQ_REQUEST_SUCCESS = "TRADE_QQ_REQUEST_SUCCESS"
    const val BUGLY_LOG_TAG_TRADE_QQ_REQUEST_FAIL = "TRADE_QQ_REQUEST_FAIL"
    const val BUGLY_LOG_TAG_TRADE_QQ_HEART = "TRADE_QQ_RESPONSE_HEART"
    const val BUGLY_LOG_TAG_HQ_REQUEST = "HQ_REQUEST"
    const val BUGLY_LOG_TAG_HQ_RESPONSE = "HQ_RESPONSE"
    const val BUGLY_LOG_TAG_HQ_REQUEST_SUCCESS = "HQ_REQUEST_SUCCESS"
    const val BUGLY_LOG_TAG_HQ_REQUEST_FAIL = "HQ_REQUEST_FAIL"
    const val BUGLY_LOG_TAG_HQ_HEART = "HQ_RESPONSE_HEART"

    val gson = Gson()

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        // Calls made before initialization are dropped, not queued; the other level methods follow
        // the same rule.
        if (isBuglyInit) {
            BuglyCustomLog.v(tag, msg)
        }
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        if (isBuglyInit) {
            BuglyCustomLog.d(tag, msg)
        }
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        if (isBuglyInit) {
            BuglyCustomLog.i(tag, msg)
        }
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        if (isBuglyInit) {
            BuglyCustomLog.w(tag, msg)
        }
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        if (isBuglyInit) {
            BuglyCustomLog.e(tag, msg)
        }
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, e: Throwable?) {
        if (isBuglyInit) {
            BuglyCustomLog.e(tag, msg, e)
        }
    }

    @JvmStatic
    fun postException(errorType: String, errorMsg: String, stack: String) {
        if (isBuglyInit) {
            // Each call starts a fresh thread for the post, so the caller does not wait on it.
            thread {
                Bugly.postException(4, errorType, errorMsg, stack, null)

            }
        }
    }

    @JvmStatic
    fun toJson(any: Any): String {
        return gson.toJson(any)
    }

    //写入自定义日志
    @JvmStatic
    fun tdLogE(tag: String?, message: String?, throwable: Throwable?) {
        // For example this builds 【85-version-masked】message【threadId: 12】; a null message appears
        // as the text null, because Kotlin string concatenation turns null into the word null.
        val msg = getLogPrefix() + message + getThreadId()
        // This echo happens even when the SDK is not initialized or the broker is excluded.
        L.i("tdLogE:$msg")
        if (isBuglyInit) {
            if (BrokersInfo.BrokersUtil.isBuglyProUploadLogBrokers()) {
                TDLog.e(tag, msg, throwable)
            }
        }
    }

    //写入自定义日志
    @JvmStatic
    fun tdLogI(tag: String?, msg: String?) {
        val thisMessage = getLogPrefix() + msg + getThreadId()
        L.i("tdLogI:$thisMessage")
        if (isBuglyInit) {
            if (BrokersInfo.BrokersUtil.isBuglyProUploadLogBrokers()) {
                TDLog.i(tag, thisMessage)
            }
        }
    }

    //上传之前的自定义日志
    @JvmStatic
    fun uploadLog(tag: String, time: Int, buglyLogCallBack: BuglyLogCallBack? = null) {
        // time is in minutes and becomes seconds, but any value strictly between 0 and one week is
        // replaced by a fixed hour: time=30 gives 3600, not 1800; time=0 gives 0; time=10080 keeps
        // 604800.
        var timeValue = time * 60
        if (time > 0 && time < 7 * 24 * 60) {
            timeValue = 60 * 60
        }
        if (isBuglyInit) {
            if (BrokersInfo.BrokersUtil.isBuglyProUploadLogBrokers()) {
                // The window ends now, in epoch seconds, and starts timeValue seconds earlier, so
                // a value of 0 gives an empty window.
                val end = System.currentTimeMillis() / 1000
                val start = end - timeValue
                TDDiag.upload(UploadParam(tag)
                    .setTimestamp(start, end) // 自定义日志有效期 [start end] 日志生成时间在[start, end]范围之内 tds sdk才会去进行日志的上报
                    .setListener(object : UploadListener {
                        override fun onStart() {
                        }

                        override fun onSuccess() {
                            buglyLogCallBack?.uploadLogResult("上传成功")

                            L.i(BUGLY_LOG_TAG, "上传成功")
                        }

                        override fun onFailure(code: Int) {
                            buglyLogCallBack?.uploadLogResult("上传失败:$code")
                            L.i(BUGLY_LOG_TAG, "上传失败:$code")
                        }

                        override fun onProgress(index: Int) {
                        }
                    }, true))
            }
        }
    }

    //日志前缀
    @JvmStatic
    fun getLogPrefix(): String {
        // The prefix is rebuilt on every log call, so it reflects whichever account the app holds
        // at that moment.
        val maskAccount = StringUtils.maskAccount(QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH)
        val mConfigInfo = QlMobileApp.getInstance().mConfigInfo
        return "【" + mConfigInfo.qsId + "-" + QlMobileApp.getInstance()
            .ql_version + "-" + maskAccount + "】"
    }

    //日志时间
    @JvmStatic
    fun getLogTime(): String {
        // This wraps the current time from DateUtils in the same brackets as the prefix and thread
        // id.
        return "【${DateUtils.getCurTimeMillisecond()}】"
    }

    //日志线程id
    @JvmStatic
    fun getThreadId(): String {
        val thread = Thread.currentThread()
        return "【threadId: ${thread.id}】"
    }
}
