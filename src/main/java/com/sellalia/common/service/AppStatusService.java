package com.sellalia.common.service;

import android.app.Activity;

import com.sellalia.utils.AppStatusManager;

/**
 * Start-up check of the launcher: the app went through its normal start (the launcher set the
 * status) and the screen is still alive.
 */
public final class AppStatusService {

    private AppStatusService() {
    }

    public static boolean checkAppStatus(Activity activity) {
        return activity != null && !activity.isFinishing()
                && AppStatusManager.getInstance().getAppStatus() == AppStatusManager.STATUS_NORMAL;
    }
}
