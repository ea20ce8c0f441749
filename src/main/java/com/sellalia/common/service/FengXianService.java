package com.sellalia.common.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.sellalia.R;
import com.sellalia.utils.L;

/**
 * Risk-tip service, started by the launcher when the main ini turns the risk tip on
 * ([HaveRiskTip] riskTip=1). It keeps the app a foreground service while the tip is on; the tips
 * themselves come with the trade replies that the screens show (FengXianView).
 */
public final class FengXianService extends Service {

    private static final String TAG = "FengXianService";
    private static final String CHANNEL_ID = "service_fengxian";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Started with startForegroundService from Android O on, so it must enter the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID).build();
            startForeground(2, notification);
        }
        L.i(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        L.i(TAG, "onDestroy");
        super.onDestroy();
    }
}
