/*
 * Resolves the important-notice page address for the current broker code. The no-argument getter
 * returns a fixed constant for code 35 and otherwise delegates to the QlMobileApp overload. That
 * overload reads ini keys, URL-decodes the value, lets a non-empty clientId override it, and
 * passes the result through STD.getValue.
 */
package com.sellalia.utils

import android.text.TextUtils
import com.blankj.utilcode.util.EncodeUtils
import com.sellalia.common.app.QlMobileApp

object ImportantNoticeUtils {
    private const val TAG = "PriceAlertUtils"
    private const val ImportantNoticeDonHaiUrl = "http://www.broker.example/main/xywzl/ggqqzl/qqgg/index.html"

    /**
     * 只在这个列表里面的券商代码中获取 important_notice 字段的值 进行展示
     */
    private val needImportantNoticeList = listOf<Int>(35,220, 31, 48)
    /**
     * True only for codes 35, 220, 31 and 48; any other code, such as 36, gives false.
     */
    @JvmStatic
    fun checkBrokerageCodeNeedImportantNoticeUrl(qsDm: Int): Boolean{
        return needImportantNoticeList.contains(qsDm)
    }
    @JvmStatic
    fun getImportantNoticeUrl(): String {
        val qlApp: QlMobileApp = QlMobileApp.getInstance()
        val qsDm = qlApp.getQSIDFromMIniFile()
        // Code 35 never reads the ini file or the config; every other code goes through the
        // overload below.
        return when (qsDm) {
            35 -> { //QSDM=35 固定url
                ImportantNoticeDonHaiUrl
            }
            else -> {
                getImportantNoticeUrl(qlApp)
            }
        }
    }

    //重要通知url
    @JvmStatic
    fun getImportantNoticeUrl(qlApp: QlMobileApp): String {
        var line1 = ""
        val iniFile = qlApp.mIniFile
        val environmentName = qlApp.environmentName
        // Environment 0 prefers important_notice_zs and falls back to important_notice only when
        // that read is null or empty; other environments read important_notice alone.
        val importantNotice: String = if (environmentName == 0) {
            var down_version: String? = iniFile.ReadString("PrivacyProtocol", "important_notice_zs", "")
            if (TextUtils.isEmpty(down_version)) {
                down_version = iniFile.ReadString("PrivacyProtocol", "important_notice", "")
            }

            // Turns a null read into an empty string so the declared String type holds.
            down_version ?: ""
        } else {
            iniFile.ReadString("PrivacyProtocol", "important_notice", "")
        }
        var noticeUrl = EncodeUtils.urlDecode(importantNotice)

        val clientVersion = qlApp.mConfigInfo.clientId
        val mobileVersion = qlApp.mConfigInfo.mobileVersion

        // A non-empty 重要通告 URL from the switch config replaces whatever the ini file supplied;
        // SwitchUtil stores that URL in clientId and its title in mobileVersion.
        if (!TextUtils.isEmpty(clientVersion)) {
            // For example, mobileVersion Notice and clientId abc give Notice,true,abc, which is
            // decoded and then used in place of the ini value.
            line1 = "$mobileVersion,true,$clientVersion"
            line1 = EncodeUtils.urlDecode(line1)
            if (!TextUtils.equals(noticeUrl, line1)) {
                noticeUrl = line1
            }
        }

        var str = STD.getValue(noticeUrl, 3, ',')

        L.i(TAG, "important_notice:$noticeUrl,line1:$line1,url:$str")

        return str
    }
}
