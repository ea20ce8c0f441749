package com.sellalia.utils;

import android.text.TextUtils;

/**
 * Address the trade login reports as the client's IP. No outside service is asked: the answer is
 * the device's own non-loopback address, given to the callback before getRealIp returns.
 */
public final class QueryIPUtil {

    private QueryIPUtil() {
    }

    public interface IpCallback {

        void doSuccess(String ipAddress);

        void doFailure();
    }

    /**
     * doSuccess with the address, or doFailure when the device has none.
     */
    public static void getRealIp(IpCallback callback) {
        String ip = NetUtils.getLocalIpAddress();
        if (TextUtils.isEmpty(ip)) {
            callback.doFailure();
        } else {
            callback.doSuccess(ip);
        }
    }
}
