// Stand-in for com.tencent.tddiag.TDDiag (Tencent TDDiag SDK, not served by Maven Central).
package com.tencent.tddiag;

import android.content.Context;
import android.util.Log;

/**
 * Diagnostic log upload. This stand-in has no upload service and sends nothing over the network:
 * every upload ends at once with onFailure(UPLOAD_UNAVAILABLE).
 */
public final class TDDiag {

    private static final String TAG = "TDDiag";
    /** Failure code reported by the stand-in, which has nowhere to upload to. */
    private static final int UPLOAD_UNAVAILABLE = -1;
    private static String sUserId;

    private TDDiag() {
    }

    public static void initialize(Context context, TDDiagConfig config) {
        Log.i(TAG, "initialize appId=" + config.appId);
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void upload(UploadParam param) {
        Log.i(TAG, "upload " + param.label + " of " + sUserId + " [" + param.startTime + ", " + param.endTime + "] not sent: no upload service");
        if (param.listener != null) {
            param.listener.onStart();
            param.listener.onFailure(UPLOAD_UNAVAILABLE);
        }
    }
}
