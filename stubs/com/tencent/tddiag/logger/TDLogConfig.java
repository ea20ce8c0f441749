// Stand-in for com.tencent.tddiag.logger.TDLogConfig (Tencent TDDiag SDK, not served by Maven Central).
package com.tencent.tddiag.logger;

import android.content.Context;

/**
 * Settings of TDLog. Only the level is applied here: lines below it are dropped. Lines go to the
 * device log, not to files, so path and sizes have nothing to limit.
 */
public class TDLogConfig {

    final int logLevel;

    private TDLogConfig(Builder builder) {
        this.logLevel = builder.logLevel;
    }

    public static class Builder {
        private int logLevel;

        public Builder(Context context) {
        }

        public Builder setLogPath(String logPath) {
            return this;
        }

        /** The lowest level written, as android.util.Log levels (3 = debug). */
        public Builder setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }

        public Builder setMaxAliveFileSize(long maxAliveFileSize) {
            return this;
        }

        public Builder setMaxFileSize(long maxFileSize) {
            return this;
        }

        public TDLogConfig build() {
            return new TDLogConfig(this);
        }
    }
}
