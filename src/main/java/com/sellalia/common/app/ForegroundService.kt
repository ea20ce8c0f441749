/*
 * Keeps the app process in the foreground by posting an ongoing notification that reopens the app
 * when tapped. onStartCommand builds the notification from the values held in
 * ForegroundServiceUtil and calls startForeground; if no target class is set, the service runs
 * without a foreground notification. The service stops itself when its task is removed and drops
 * the notification in onDestroy.
 */
package com.sellalia.common.app

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.IBinder
import com.sellalia.utils.L

/**
 * 前台服务
 * 将应用进程设置为前台进程
 */
class ForegroundService : Service() {

    companion object {
        private const val NOTIFICATION_ID = 100000
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        //任务移除时服务自己结束
        stopSelf()
    }

    /**
     * 在onStartCommand中调用startForeground，将服务置为前台
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Any exception while building or posting is only logged, and START_NOT_STICKY means
            // the system will not recreate the service after killing it.
            createNotification()?.let {
                startForeground(NOTIFICATION_ID, it)
            }
        } catch (ex: Exception) {
            L.e(ex.message)
        }
        return START_NOT_STICKY
    }

    private fun createNotification(): Notification? {
        //获取前台服务通知栏的展示内容
        if (ForegroundServiceUtil.foregroundServiceClass == null)
            return null

        //Intent使用显式设置
        val intent = Intent(this, ForegroundServiceUtil.foregroundServiceClass)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)
        intent.action = Intent.ACTION_MAIN
        // The launcher action and category with these flags bring an existing task forward instead
        // of starting a fresh one.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED

        //添加点击事件
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val notificationManager =
            getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel id is the package name; creating a channel that already exists does not
        // change its importance, and IMPORTANCE_LOW keeps it silent.
        notificationManager.createNotificationChannel(
            NotificationChannel(
                packageName,
                ForegroundServiceUtil.appName,
                NotificationManager.IMPORTANCE_LOW
            )
        )
        val builder = Notification.Builder(
            this,
            packageName
        )

        val bm = BitmapFactory.decodeResource(resources, ForegroundServiceUtil.appIconId)
        val notification: Notification = builder.setLargeIcon(
            bm
        )  //设置下拉列表中的图标(大图标)
            .setSmallIcon(ForegroundServiceUtil.appIconId) //设置小图标
            .setContentTitle(ForegroundServiceUtil.appVersionName) //设置下拉列表里的标题
            .setContentText("期权宝APP进入后台运行中...点击可返回") //设置上下文内容
            .setContentIntent(pendingIntent)
            .setOnlyAlertOnce(true)
            .build()
        return notification
    }

    override fun onDestroy() {
        super.onDestroy()
        // Passing true also removes the notification.
        stopForeground(true)
    }
}
