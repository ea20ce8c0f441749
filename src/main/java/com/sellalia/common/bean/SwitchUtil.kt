/*
 * Fetches two remote JSON configurations, a switch config and a common config, and copies their
 * values into the app's shared mConfigInfo and into preferences. Each fetch tries its main URL,
 * then the backup URL once, then the last response cached in preferences.
 * getSwitchSetting(callBack) starts both fetches, and only the switch fetch reports back through
 * the callback. The lookup helpers pick URLs or titles out of a parsed SwitchBean by title or by
 * position. clearAddressAboutData removes the cached switch config and the address lists.
 */
package com.sellalia.common.bean

import android.text.TextUtils
import com.google.gson.Gson
import com.sellalia.common.app.QlMobileApp
import com.sellalia.update.http.IRequestCallback
import com.sellalia.update.http.OkHttpRequestManager
import com.sellalia.utils.Base64Util
import com.sellalia.utils.L
import com.sellalia.utils.SPUtils

object SwitchUtil {

    /**
     * 支持切换环境时清空缓存的配置及地址数据
     */
    @JvmStatic
    fun clearAddressAboutData() {
        // Runs only when mConfigInfo exists and supports changing environment. The removed keys
        // are the ones that decodeConfigInfo and getSwitchSetting write, so a later successful
        // fetch fills them again.
        QlMobileApp.getInstance().apply {
            mConfigInfo?.let {
                if (it.isSupportChangeEnvironment) {
                    spUtils.removeNew("config_info")
                    spUtils.removeNew("addr_attestation_server")
                    spUtils.removeNew("addr_hq_server")
                    spUtils.removeNew("addr_trade_qq_server")
                    spUtils.removeNew("addr_trade_gp_server")
                }
            }
        }
    }

    /**
     * 解析json
     */
    private fun decodeCommonConfigInfo(jsonCommonConfig: String?) {
        if (TextUtils.isEmpty(jsonCommonConfig)) return
        L.d("jsonCommonConfig:$jsonCommonConfig")
        // There is no try here, so a parse failure throws to the caller. In getCommonConfig's
        // success path that exception sends the request to the backup URL or to the cache.
        val holiday: List<String> = Gson().fromJson<Holiday>(jsonCommonConfig, Holiday::class.java).holiday


        // Each successful decode overwrites x.
        QlMobileApp.getInstance().mConfigInfo.x = holiday
    }

    /**
     * 解析json
     */
    private fun decodeConfigInfo(jsonConfig: String?) {
        if (TextUtils.isEmpty(jsonConfig)) return
        try {
            L.d("jsonConfig:$jsonConfig")

            // Exceptions are caught below and only logged. A failing step therefore leaves
            // mConfigInfo updated only up to that point.
            val switchBean = Gson().fromJson<SwitchBean>(jsonConfig, SwitchBean::class.java)
            QlMobileApp.getInstance().mConfigInfo.isRegistration = isRegistration(switchBean)
            QlMobileApp.getInstance().mConfigInfo.isSHBestprice = isSHBestprice(switchBean)
            QlMobileApp.getInstance().mConfigInfo.chargesStandardUrl =
                    getH5PageByTitle(switchBean, "收费标准")
            switchBean.common?.let {
                QlMobileApp.getInstance().mConfigInfo.pwdNotice = it.passwordNotice
                QlMobileApp.getInstance().mConfigInfo.serviceTitles = it.serviceComplaints
                // A grayFilter of 1 turns the gray view on. Any other value leaves isGrayView as
                // it was, because nothing here sets it back to false.
                if (it.grayFilter == 1) {//置灰
                    QlMobileApp.getInstance().isGrayView = true
                }
            }

            // qsId decides which entries are read. Only the else branch copies settingUrlConfig.
            // For example, qsId 45 sets two URLs and leaves settingUrlConfigs untouched.
            when(QlMobileApp.getInstance().mConfigInfo.qsId){
                45->{
                    QlMobileApp.getInstance().mConfigInfo.softwareUrl =
                            getH5PageByTitle(switchBean, "展业系统")
                    QlMobileApp.getInstance().mConfigInfo.accountAnalyzeUrl =
                            getH5PageByTitle(switchBean, "账户分析")
                }
                35 ->{
                    // Both calls read the same "备用委托方式" entry of serviceComplaints. Type 0 returns
                    // its title part, and the default type returns its url part.
                    QlMobileApp.getInstance().mConfigInfo
                            .clearPlaceholder(getCommonByTitle(switchBean, "备用委托方式", 0))
                    QlMobileApp.getInstance().mConfigInfo
                            .clearPlaceholderAlt(getCommonByTitle(switchBean, "备用委托方式"))
                    // mobileVersion gets the matched title (type 0), and clientId gets the url of
                    // the same "重要通告" h5page entry. Either one is "" when no entry matches.
                    QlMobileApp.getInstance().mConfigInfo.mobileVersion =
                            getH5PageByTitle(switchBean, "重要通告", 0)
                    QlMobileApp.getInstance().mConfigInfo.clientId =
                            getH5PageByTitle(switchBean, "重要通告")
                }
                31,220->{
                    QlMobileApp.getInstance().mConfigInfo.mobileVersion =
                            getH5PageByTitle(switchBean, "重要通告",0)
                    QlMobileApp.getInstance().mConfigInfo.clientId =
                            getH5PageByTitle(switchBean, "重要通告")
                }
                63 -> {
                    QlMobileApp.getInstance().mConfigInfo.commissionTaxUrl =
                            getH5PageByTitle(switchBean, "佣金税费")
                    QlMobileApp.getInstance().mConfigInfo.systemAnnouncementUrl =
                            getH5PageByTitle(switchBean,"系统公示")
                    QlMobileApp.getInstance().mConfigInfo.complaintPublicityUrl =
                            getH5PageByTitle(switchBean, "投诉公示")
                }
                else -> {
                    switchBean.common?.settingUrlConfig?.let {
                        QlMobileApp.getInstance().mConfigInfo
                                .settingUrlConfigs = it
                    }
                }
            }

            // The trade list is stored under both trade keys. If server is absent, the stored
            // addresses stay as they were.
            switchBean.server?.apply {
                QlMobileApp.getInstance().spUtils.putList(verify,
                        "addr_attestation_server")
                QlMobileApp.getInstance().spUtils.putList(market,
                        "addr_hq_server")
                QlMobileApp.getInstance().spUtils.putList(trade,
                        "addr_trade_qq_server")
                QlMobileApp.getInstance().spUtils.putList(trade,
                        "addr_trade_gp_server")
            }

        } catch (e: Exception) {
            L.e(e.message)
        }
    }



    /**
     * 是否开启注册功能
     *
     * @param switchBean
     * @return
     */
    @JvmStatic
    fun isRegistration(switchBean: SwitchBean): Boolean {
        // Any exception raised while reading stock is logged, and the method returns false.
        try {
            return booleanResult(switchBean.stock.registration)
        } catch (e: Exception) {
            L.e(e.message)
        }

        return false
    }

    /**
     * 是否六位小数位
     *
     * @param switchBean
     * @return
     */
    @JvmStatic
    fun isSHBestprice(switchBean: SwitchBean): Boolean {
        try {
            return booleanResult(switchBean.stock.shBestprice)
        } catch (e: Exception) {
            L.e(e.message)
        }
        return false
    }

    /**
     * 取h5page控件其中一个title数据，按位置
     *
     * @param switchBean
     * @param index      第几个
     * @param type       @return 0：取标题，否则：取网址
     */
    @JvmStatic
    fun getH5Page(switchBean: SwitchBean, index: Int, type: Int): String {
        // A null h5page returns "", and an out-of-range index throws inside the try and also
        // returns "". With index 1 and type 0, the result is the second entry's title.
        try {
            val h5page = switchBean.h5page
            if (h5page != null) {
                return if (type == 0)
                    h5page[index].title
                else
                    h5page[index].url
            }
        } catch (e: Exception) {
            L.e(e.message)
        }
        return ""
    }

    /**
     * 根据传入的标题显示对应网址或标题
     *
     * @param switchBean
     * @param title      h5page标题
     * @param type       为0时取标题， 否则取网址
     * @return
     */
    @JvmStatic
    fun getH5PageByTitle(switchBean: SwitchBean, title: String, type: Int? = 1): String {
        // Scans the entries in order and stops at the first one whose title equals the given
        // title. Type 0 returns that title, and any other value, including null, returns the url.
        // No match, or a null h5page, gives "".
        val h5page = switchBean.h5page
        if (h5page != null) {
            for (bean in h5page) {
                if (TextUtils.equals(title, bean.title)) {
                    if (type == 0) {
                        return bean.title
                    }
                    return bean.url
                }
            }
        }
        return ""
    }

    /**
     * 从common控件中取一个地址出来,如果控件中有多条数据,请确认取对地址
     *
     * @param switchBean
     * @param title
     * @param type       type 为0时取标题，否则取网址
     * @return
     */
    @JvmStatic
    fun getCommonByTitle(switchBean: SwitchBean, title: String, type: Int? = 1): String {
        val common = switchBean.common
        if (common != null) {
            // Each entry is read as "title||url", so "A||B" splits into ["A", "B"]. Entries
            // without "||" are skipped, and any parts after the second are ignored.
            for (s in common.serviceComplaints) {
                if (s.contains("||")) {
                    val strs = s.split("||")
                    if (strs.size >= 2) {
                        val title1 = strs[0]
                        val url = strs[1]
                        if (TextUtils.equals(title, title1)) {
                            return if (type == 0) {
                                title1
                            } else url
                        }
                    }
                }
            }
        }
        return ""
    }

    /***
     * 请求公共配置信息，失败时改用备用地址或本地缓存
     */

    @JvmStatic
    fun getCommonConfig(url: String,backupsUrl:String?) {
        // The retry passes null as the backup, so the chain is at most the main URL, then the
        // backup URL, then the cache. If both requests fail, the value stored under
        // "config_info_common" is decoded.
        OkHttpRequestManager.getInstance().get(url, object : IRequestCallback {
            override fun onSuccess(response: String) {
                try {
                    if (TextUtils.isEmpty(response)) return
                    decodeCommonConfigInfo(response)
                    // The response is cached, Base64-encoded, only after it decoded without
                    // throwing.
                    SPUtils.getInstance(QlMobileApp.getInstance().context)
                            .putString("config_info_common", Base64Util.encode(response))
                } catch (e: Exception) {
                    L.e(e.message)
                    // Reached when decoding or caching throws. An empty backup string is handled
                    // the same as no backup.
                    if(!backupsUrl.isNullOrEmpty())
                        getCommonConfig(backupsUrl!!,null)
                    else{
                        val config = SPUtils.getInstance(QlMobileApp.getInstance().context)
                                .getString("config_info_common")
                        decodeCommonConfigInfo(config)
                    }
                }
            }

            override fun onFailure(throwable: Throwable) {
                L.e(throwable.message)
                // A network failure follows the same chain: one retry on the backup URL, then the
                // cached copy.
                if(backupsUrl != null)
                    getCommonConfig(backupsUrl,null)
                else{
                    val config = SPUtils.getInstance(QlMobileApp.getInstance().context)
                            .getString("config_info_common")
                    decodeCommonConfigInfo(config)
                }
            }

        },QlMobileApp.getInstance().context)
    }

    /***
     * 请求开关配置及公共配置信息
     */

    @JvmStatic
    fun getSwitchSetting(callBack: SwitchSettingCallBack?) {

        // The callback belongs only to the switch request. Nothing here waits for the common
        // config to finish.
        getSwitchSetting(callBack, QlMobileApp.getInstance().mConfigInfo.switchUrl, QlMobileApp.getInstance().mConfigInfo.switchBackupsConfigUrl)

        getCommonConfig(QlMobileApp.getInstance().mConfigInfo.commonConfigUrl, QlMobileApp.getInstance().mConfigInfo.switchBackupsCommonConfigUrl)

    }

    @JvmStatic
    fun getSwitchSetting(callBack: SwitchSettingCallBack?, switchUrl: String, switchBackupsUrl: String?) {
        OkHttpRequestManager.getInstance().get(switchUrl, object : IRequestCallback {
            override fun onSuccess(response: String) {
                try {
                    // An empty response returns at once. It is not decoded, not cached, does not
                    // trigger the callback and does not try the backup URL.
                    if (TextUtils.isEmpty(response)) return
                    decodeConfigInfo(response)
                    SPUtils.getInstance(QlMobileApp.getInstance().context)
                            .putString("config_info", Base64Util.encode(response))
                    // The callback runs after the cache write. It fires on success or after the
                    // cache fallback, and not before a retry on the backup URL.
                    callBack?.callBack()
                } catch (e: Exception) {
                    L.e(e.message)
                    // decodeConfigInfo catches its own errors, so this catch is reached when
                    // caching or the callback throws.
                    if(!switchBackupsUrl.isNullOrEmpty())
                    getSwitchSetting(callBack, switchBackupsUrl!!, null)
                    else{
                        val config = SPUtils.getInstance(QlMobileApp.getInstance().context)
                                .getString("config_info")
                        decodeConfigInfo(config)
                        callBack?.callBack()
                    }
                }
            }

            override fun onFailure(throwable: Throwable) {
                L.e(throwable.message)
                if(switchBackupsUrl != null)
                    getSwitchSetting(callBack, switchBackupsUrl, null)
                else{
                    val config = SPUtils.getInstance(QlMobileApp.getInstance().context)
                            .getString("config_info")
                    decodeConfigInfo(config)
                    callBack?.callBack()
                }
            }

        },QlMobileApp.getInstance().context)
    }

    /**
     * 将开关配置值转为Boolean，值为2时为true
     */
    val booleanResult: (Int) -> Boolean = {
        var boolResult = false
        val boolD = it
        if (boolD == 2) {
            // A value of 2 maps to true, while 1 and any other value give false. For example,
            // registration 0 gives false.
            boolResult = true
        } else if (boolD == 1) {
            boolResult = false
        }
        boolResult
    }

}
