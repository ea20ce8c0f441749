/*
 * Tracks when the app goes to the background. A closed system dialog whose reason is "homekey" or
 * "recentapps", or the screen turning off, stamps the current time into a static field and into
 * the shared Foreground instance, and sets Foreground's appBackground flag. HqReconnectNetty and
 * BaseReconnectNetty read that flag to skip work while the app is in the background.
 */
package com.sellalia.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sellalia.common.app.Foreground;
import com.sellalia.utils.L;

/**
 * 介绍：【应用退到后台的广播监听】
 */
public class HomeReceiver extends BroadcastReceiver {

    /**
     * Epoch-millisecond time of the latest background transition; the same value is copied into
     * Foreground.mLastTime.
     */
    private static long lastBackgroundTime;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        L.i("HomeReceiver", "onReceive: action: " + action);

        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            String reason = intent.getStringExtra("reason");
            L.i("HomeReceiver", "reason: " + reason);
            // Any other reason, or a missing one, leaves the background state unchanged; both the
            // literal-first equals and TextUtils.equals return false for a null reason.
            if ("homekey".equals(reason) || TextUtils.equals("recentapps", reason)) {
                lastBackgroundTime = System.currentTimeMillis();
                Foreground.defaultInstance().mLastTime = lastBackgroundTime;
                Foreground.defaultInstance().appBackground = true;
                //表示按了home键,程序到了后台
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            L.i("HomeReceiver", "homekey");
            // Screen off is treated like the home key, even though no key was pressed.
            lastBackgroundTime = System.currentTimeMillis();
            Foreground.defaultInstance().mLastTime = lastBackgroundTime;
            Foreground.defaultInstance().appBackground = true;
        }
    }
}
