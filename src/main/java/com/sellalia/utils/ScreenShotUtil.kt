/*
 * Name and configuration checks for login-related screens. They decide privacy checks, screenshot
 * listening, and whether the new privacy broker applies.
 */
package com.sellalia.utils

import com.sellalia.common.app.QlMobileApp

object ScreenShotUtil {
    private val QSDM_SET = setOf<Int>(4)

    @JvmStatic
    fun isPrivacyProtocolCheckClassName(className: String): Boolean {
        return className.contains("LoginForQQ") || className.contains("LoginForAll") || className.contains("LoginForGP")
    }

    @JvmStatic
    fun isScreenShotListenerClassName(mClass: Class<*>) =
        mClass.name.contains("Login") || mClass.name.contains("Transfer") || mClass.name.contains("ModfiyPwd")

    @JvmStatic
    fun isSupportNewPrivacyBroker() =
        !QSDM_SET.contains(QlMobileApp.getInstance().qsidFromMIniFile) && !QlMobileApp.getInstance().isSdk
}
