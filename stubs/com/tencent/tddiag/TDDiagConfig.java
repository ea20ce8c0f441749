// Stand-in for com.tencent.tddiag.TDDiagConfig (Tencent TDDiag SDK, not served by Maven Central).
package com.tencent.tddiag;

import com.tencent.tddiag.protocol.LoggerAdapter;

import java.util.concurrent.TimeUnit;

/**
 * Settings of TDDiag. The stand-in uploads nothing, so it keeps only the app id for its log line.
 */
public class TDDiagConfig {

    final String appId;

    private TDDiagConfig(Builder builder) {
        this.appId = builder.appId;
    }

    public static class Builder {
        private String appId;

        public Builder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setEnvironment(String environment) {
            return this;
        }

        public Builder setLoggerAdapter(LoggerAdapter loggerAdapter) {
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            return this;
        }

        public Builder setImportantLabels(String[] labels) {
            return this;
        }

        public Builder setUploadCountLimit(int count, int duration, TimeUnit unit) {
            return this;
        }

        public TDDiagConfig build() {
            return new TDDiagConfig(this);
        }
    }
}
