// Stand-in for com.tencent.tddiag.logger.TDLog (Tencent TDDiag SDK, not served by Maven Central).
package com.tencent.tddiag.logger;

import android.content.Context;
import android.util.Log;

import com.tencent.tddiag.protocol.LoggerAdapter;

/**
 * Diagnostic log. Lines at or above the configured level go to the device log; nothing is kept
 * for upload. Calls before initialize are dropped.
 */
public final class TDLog {

    private static LoggerAdapter sLogImpl;

    private TDLog() {
    }

    public static void initialize(Context context, TDLogConfig config) {
        final int level = config.logLevel;
        sLogImpl = new LoggerAdapter() {
            @Override
            public void i(String tag, String msg) {
                if (Log.INFO >= level) {
                    Log.i(tag, String.valueOf(msg));
                }
            }

            @Override
            public void e(String tag, String msg, Throwable throwable) {
                if (Log.ERROR >= level) {
                    Log.e(tag, String.valueOf(msg), throwable);
                }
            }
        };
    }

    public static LoggerAdapter getLogImpl() {
        return sLogImpl;
    }

    public static void i(String tag, String msg) {
        if (sLogImpl != null) {
            sLogImpl.i(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable throwable) {
        if (sLogImpl != null) {
            sLogImpl.e(tag, msg, throwable);
        }
    }
}
