package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Broker (qsid) facts: display name and the SHA1 fingerprint its release APK must be signed with.
 */
public final class QsInforUtils {

    /**
     * SHA1 of each broker's release signing certificate, keyed by qsid. The source records none,
     * so the map is empty and every broker gets "": SignCheck then finds no match and the app
     * exits, which keeps the signature check in force. A broker's fingerprint belongs here only
     * when it is taken from that broker's release certificate.
     */
    private static final Map<Integer, String> SIGN_FILE_SHA1 = new HashMap<>();

    private QsInforUtils() {
    }

    public static String getSighnFileSha1(int qsid) {
        String sha1 = SIGN_FILE_SHA1.get(qsid);
        return sha1 == null ? "" : sha1;
    }

    /**
     * The broker name chosen at trade login (BrokersInfo), when it belongs to qsid; otherwise "".
     */
    public static String getQsName(int qsid) {
        BrokersInfo info = QlMobileApp.getInstance().mBrokersInfo;
        if (info != null && info.qsdm == qsid && info.qsName != null) {
            return info.qsName;
        }
        return "";
    }
}
