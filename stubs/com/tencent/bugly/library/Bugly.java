// Stand-in for com.tencent.bugly.library.Bugly (Tencent Bugly Pro SDK, not served by Maven Central).
package com.tencent.bugly.library;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Crash reporting entry. This stand-in reports nothing over the network: posted exceptions go to
 * the device log.
 */
public final class Bugly {

    private static final String TAG = "Bugly";

    private Bugly() {
    }

    public static void init(Context context, BuglyBuilder builder) {
        Log.i(TAG, "init appId=" + builder.appId + " version=" + builder.appVersion + " (" + builder.appVersionType + ")");
    }

    public static void postException(int category, String errorType, String errorMsg, String stack, Map<String, String> extraInfo) {
        Log.e(TAG, "exception " + category + " " + errorType + ": " + errorMsg + "\n" + stack
                + (extraInfo == null ? "" : "\n" + extraInfo));
    }
}
