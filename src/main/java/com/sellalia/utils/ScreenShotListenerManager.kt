package com.sellalia.utils

import android.app.Activity
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * Warns about screenshots on screens that show account data (login, transfer, password): a new
 * image in the media store while such a screen is in front is taken as a screenshot.
 */
class ScreenShotListenerManager private constructor(private val activity: Activity) {

    private var observer: ContentObserver? = null

    companion object {
        /**
         * Creates the manager and starts listening when the activity is one of those screens.
         */
        fun creator(activity: Activity): ScreenShotListenerManager {
            val manager = ScreenShotListenerManager(activity)
            if (ScreenShotUtil.isScreenShotListenerClassName(activity.javaClass)) {
                manager.startListener()
            }
            return manager
        }
    }

    private fun startListener() {
        val contentObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
            override fun onChange(selfChange: Boolean, uri: Uri?) {
                if (!activity.isFinishing) {
                    ToastUtils.showToast(activity, "检测到截屏，请注意保护账户信息安全")
                }
            }
        }
        activity.contentResolver.registerContentObserver(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver
        )
        observer = contentObserver
    }

    fun stopListener() {
        observer?.let { activity.contentResolver.unregisterContentObserver(it) }
        observer = null
    }
}
