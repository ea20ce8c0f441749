package com.sellalia.common.app;

import android.app.Application;
import android.content.Context;

import com.sellalia.common.liveeventbus.LiveEventBusUtils;

/**
 * Start-up for the SDK entry (QLOptionsSDK.initSdkData), which skips QlApp's full start: the
 * connection event keys, the app state with the address lists of the environment, and the config
 * from qlmobile.cfg.
 */
public final class OutIniteSdkData {

    private OutIniteSdkData() {
    }

    public static void init(Context context, int environmentName) {
        LiveEventBusUtils.registerStickyKeys();
        QlMobileApp app = QlMobileApp.getInstance();
        app.init((Application) context.getApplicationContext(), environmentName);
        app.initQlmobileCfg();
    }
}
