package com.sellalia.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Tells a normal start from a process the system recreated after killing it: SplashActivity sets
 * STATUS_NORMAL; a screen restored without going through it finds STATUS_RECYCLE.
 */
public final class AppStatusManager {

    public static final int STATUS_RECYCLE = -1;
    public static final int STATUS_NORMAL = 1;

    private static final AppStatusManager INSTANCE = new AppStatusManager();

    private int appStatus = STATUS_RECYCLE;

    private AppStatusManager() {
    }

    public static AppStatusManager getInstance() {
        return INSTANCE;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    public int getAppStatus() {
        return appStatus;
    }

    /**
     * When the app status is still STATUS_RECYCLE, restarts at the launcher screen in a new task
     * and finishes the activity; returns true in that case.
     */
    public static boolean isAppStatusRecycle(Activity activity, Class<?> launcher) {
        if (INSTANCE.appStatus != STATUS_RECYCLE) {
            return false;
        }
        Intent intent = new Intent(activity, launcher);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }
}
