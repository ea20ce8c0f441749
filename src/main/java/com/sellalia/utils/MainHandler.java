/*
 * Android Handler bound to the main looper that holds its Activity only weakly, so queued messages
 * do not keep the Activity alive.
 */
package com.sellalia.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class MainHandler extends Handler {

    private WeakReference<Activity> mParent;

    public MainHandler(Activity parent) {
        super(Looper.getMainLooper());
        mParent = new WeakReference<Activity>(parent);
    }

    @Override
    public void handleMessage(Message msg) {
        // A null referent means the Activity was already collected, so the message is dropped.
        Activity mainActivity = mParent.get();
        if (mainActivity == null) {
            //不能解析此Handler消息
            return;
        }
    }
}
