package com.sellalia.common.app;

/**
 * Told when QLOptionsSDK.jumpToPage cannot open the requested page.
 */
public interface QLOptionsSDKJumpPageListener {
    void jumpFailed(String msg);
}
