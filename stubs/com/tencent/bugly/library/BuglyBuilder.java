// Stand-in for com.tencent.bugly.library.BuglyBuilder (Tencent Bugly Pro SDK, not served by Maven Central).
package com.tencent.bugly.library;

/**
 * Settings handed to Bugly.init: the app id and key plus the device, version and crash options.
 */
public class BuglyBuilder {

    public final String appId;
    public final String appKey;
    public String uniqueId;
    public String userId;
    public String deviceModel;
    public String appVersion;
    public String buildNumber;
    public String appVersionType;
    public int logLevel;
    public boolean debugMode;
    public boolean enableAllThreadStackCrash;
    public boolean enableAllThreadStackAnr;
    public boolean enableCrashProtect;

    public BuglyBuilder(String appId, String appKey) {
        this.appId = appId;
        this.appKey = appKey;
    }
}
