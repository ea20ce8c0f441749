package com.sellalia.common.service;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity last resumed, for code that has no activity of its own (toasts, dialogs).
 */
public final class ActivityManagerUtil {

    private static final ActivityManagerUtil INSTANCE = new ActivityManagerUtil();

    private WeakReference<Activity> current;

    private ActivityManagerUtil() {
    }

    public static ActivityManagerUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Records a resumed activity as the current one.
     */
    public void addActivity(Activity activity) {
        current = activity == null ? null : new WeakReference<>(activity);
    }

    /**
     * The current activity, or null when it is gone or finishing.
     */
    public Activity getCurrentActivity() {
        Activity activity = current == null ? null : current.get();
        return activity == null || activity.isFinishing() ? null : activity;
    }
}
