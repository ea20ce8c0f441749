// Stand-in for com.tencent.tddiag.UploadParam (Tencent TDDiag SDK, not served by Maven Central).
package com.tencent.tddiag;

import com.tencent.tddiag.protocol.UploadListener;

/**
 * One log upload request: a label, the time window of the lines to send (epoch seconds) and a
 * listener.
 */
public class UploadParam {

    final String label;
    long startTime;
    long endTime;
    UploadListener listener;

    public UploadParam(String label) {
        this.label = label;
    }

    public UploadParam setTimestamp(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        return this;
    }

    /** The flag asks the SDK to call back on the main thread; this stand-in calls back at once on the caller's thread. */
    public UploadParam setListener(UploadListener listener, boolean callbackOnMainThread) {
        this.listener = listener;
        return this;
    }
}
