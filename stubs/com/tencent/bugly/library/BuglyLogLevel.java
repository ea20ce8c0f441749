// Stand-in for com.tencent.bugly.library.BuglyLogLevel (Tencent Bugly Pro SDK, not served by Maven Central).
package com.tencent.bugly.library;

/**
 * SDK log levels for BuglyBuilder.logLevel.
 */
public final class BuglyLogLevel {

    public static final int LEVEL_DEBUG = 3;

    private BuglyLogLevel() {
    }
}
