package com.sellalia.common.base;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.AppStatusManager;

import org.robolectric.RuntimeEnvironment;

/** The app state a BaseActivity screen needs, set up as QlApp.initData does behind its signature check
 * and as SplashActivity leaves it. */
public final class ScreenSetup {

    private ScreenSetup() {
    }

    public static QlMobileApp initApp() {
        QlMobileApp app = QlMobileApp.getInstance();
        app.setEnvir("test", "test", 0, true, false, 220);
        app.init(RuntimeEnvironment.getApplication(), 0);
        app.initQlmobileCfg();
        // SplashActivity marks a normal start; without it a screen restarts at the launcher.
        AppStatusManager.getInstance().setAppStatus(AppStatusManager.STATUS_NORMAL);
        return app;
    }
}
