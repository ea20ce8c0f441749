/*
 * Sets up crash reporting and diagnostic logging for the current broker id. That id selects an app
 * id and key from BuglyAppIDKey. When there is no entry, nothing is set up and isBuglyInit stays
 * false, so BuglyLog stays silent. The Bugly SDK, TDLog file logging and TDDiag upload start only
 * for brokers passing isBuglyProUploadLogBrokers, yet the flag is set for every broker that has a
 * key.
 */
package com.sellalia.utils

import android.app.Application
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.BrokersInfo
import com.tencent.bugly.library.Bugly
import com.tencent.bugly.library.BuglyBuilder
import com.tencent.bugly.library.BuglyLogLevel
import com.tencent.tddiag.TDDiag
import com.tencent.tddiag.TDDiagConfig
import com.tencent.tddiag.logger.TDLog
import com.tencent.tddiag.logger.TDLogConfig
import com.tencent.tddiag.protocol.LoggerAdapter
import java.util.concurrent.TimeUnit

object BuglyUtil {

    @JvmStatic
    fun initBugly(context: Application) {
        val configInfo = QlMobileApp.getInstance().mConfigInfo
        val qsId = configInfo.qsId
        // The stored value must hold the id, a comma, then the key: index 0 becomes the id and
        // index 1 the key.
        val appIdKey = BuglyAppIDKey.getAppIdKey(qsId)?.split(",")
        appIdKey?.let {
            val appld = it[0]
            val appKey = it[1]
            val builder = BuglyBuilder(appld, appKey)
            // The same device UUID serves as both the unique id and the user id, and again as
            // TDDiag's user id below.
            builder.uniqueId = NetUtils.getUUID(context)
            builder.userId = NetUtils.getUUID(context)
            builder.deviceModel = android.os.Build.MODEL
            builder.appVersion = QlMobileApp.getInstance().ql_version
            builder.buildNumber = QlMobileApp.getInstance().versionCode.toString() + ""
            builder.logLevel = BuglyLogLevel.LEVEL_DEBUG

            builder.enableAllThreadStackCrash = true //异常堆栈包含线程信息
            builder.enableAllThreadStackAnr = true //ANR包含线程信息
            builder.enableCrashProtect = true //是否开启Crash防护
            // The app's debug flag chooses both the reported version type and the SDK's debug
            // mode.
            if ((QlMobileApp.getInstance().isDebug)) {
                builder.appVersionType = "Debug"
                builder.debugMode = true
            } else {
                builder.appVersionType = "Release"
                builder.debugMode = false
            }
            if (BrokersInfo.BrokersUtil.isBuglyProUploadLogBrokers()) {
                /** 初始化 Bugly SDK , 用于接管 Crash 日志上报 */
                Bugly.init(context, builder)
                // Each log file is capped at 5 * 1024 * 1024 = 5,242,880 bytes, and the kept total
                // at forty times that, 209,715,200 bytes, under filesDir/bugly.
                val config = TDLogConfig.Builder(context)
                    .setLogPath(context.filesDir.absolutePath + "/bugly")
                    .setLogLevel(3)
                    .setMaxAliveFileSize((5 * 1024 * 1024 * 40).toLong())
                    .setMaxFileSize((5 * 1024 * 1024).toLong())
                    .build()
                TDLog.initialize(context, config)

                val diagConfig = TDDiagConfig.Builder()
                    .setAppId(appld) //Bugly 应用ID
                    .setAppKey(appKey) //Bugly 应用Key
                    .setEnvironment("https://pro.bugly.qq.com/")
                    .setLoggerAdapter(TDLog.getLogImpl() as LoggerAdapter)
                    .setAppVersion(QlMobileApp.getInstance().ql_version)
                    .setImportantLabels(arrayOf(BuglyLog.BUGLY_LOG_TAG))
                    .setUploadCountLimit(1, 1, TimeUnit.DAYS)
                    .build()
                TDDiag.initialize(context, diagConfig)
                val id = NetUtils.getUUID(context)
                TDDiag.setUserId(id)
            }
            isBuglyInit = true
        }
    }
}
