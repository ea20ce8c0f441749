/*
 * Maps a qsId to a comma-joined app id and key string; unknown ids give null.
 */
package com.sellalia.utils

object BuglyAppIDKey {
    private val appIdKeyMap = HashMap<Int, String>()

    fun getAppIdKey(qsId: Int): String? {
        return appIdKeyMap[qsId]
    }

    init {
        appIdKeyMap[85] = "BUGLY_APP_ID_85,BUGLY_APP_KEY_85"
        appIdKeyMap[48] = "BUGLY_APP_ID_48,BUGLY_APP_KEY_48"
    }
}
