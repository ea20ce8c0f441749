package cn.seldato.skin.manager.util;

import android.util.Log;

/**
 * Log output of the skin package.
 */
public final class L {
    private static final String TAG = "SkinLoader";

    private L() {
    }

    /**
     * Logs an error text; a null text (an exception without message) is logged as "null".
     */
    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
