/*
 * Process-wide mutable settings that ForegroundService reads when building its notification; until
 * foregroundServiceClass is set, the service posts no notification.
 */
package com.sellalia.common.app

import com.sellalia.utils.ArrayListUtil

class ForegroundServiceUtil {

    companion object{
        var appName = "期权宝APP"
        var appVersionName:String? = null
        var appIconId:Int = 0

        var foregroundServiceEnable:Boolean = true
        //退出时是否结束整个APP
        var exitApp = false
        //是否支持前台运行（退出时只退出到后台）的券商
        private val FOREGROUND_BROKER_LIST: ArrayList<Int> = ArrayListUtil.createArrayList(0)

        //已设置吻合的前台类
        var foregroundServiceClass: Class<*>? = null


        fun isBrokerSupported(brokerId:Int):Boolean{
            return true
        }
    }
}
