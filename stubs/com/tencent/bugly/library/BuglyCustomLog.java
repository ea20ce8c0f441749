// Stand-in for com.tencent.bugly.library.BuglyCustomLog (Tencent Bugly Pro SDK, not served by Maven Central).
package com.tencent.bugly.library;

import android.util.Log;

/**
 * Custom log lines that Bugly would attach to crash reports; here they go to the device log.
 */
public final class BuglyCustomLog {

    private BuglyCustomLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, String.valueOf(msg), throwable);
    }
}
