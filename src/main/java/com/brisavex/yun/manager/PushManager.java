package com.brisavex.yun.manager;

import com.sellalia.common.app.QlMobileApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push messages of the cloud condition orders, kept per options fund account while the app runs.
 */
public final class PushManager {

    private static final PushManager INSTANCE = new PushManager();

    private final Map<String, List<String>> messages = new HashMap<>();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Drops the messages of the account that is logged in now, e.g. after its password changed.
     */
    public synchronized void clear() {
        QlMobileApp app = QlMobileApp.getInstance();
        if (app.qqAccountInfo != null && app.qqAccountInfo.mBasicInfo != null) {
            messages.remove(app.qqAccountInfo.mBasicInfo.ZJZH);
        }
    }

    /**
     * Drops the messages of every account.
     */
    public synchronized void clearAll() {
        messages.clear();
    }
}
