package com.sellalia.common.bean

import java.util.ArrayList

/**
 * 所有的通用设置
 */
data class CommonBean(
    val passwordNotice: String,
    val bundleIdentifier: String,
    val serviceComplaints: ArrayList<String>,
    val settingUrlConfig: ArrayList<SettingUrlConfig>,
    val grayFilter: Int
)
