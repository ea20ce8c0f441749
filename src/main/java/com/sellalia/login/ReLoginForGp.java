package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.SPUtils;

/**
 * The stock login kept for the automatic re-login after a lost connection (stored by the login
 * screen under "gplogin_info", one copy per environment). Logging out stops it by dropping it.
 */
public class ReLoginForGp {
    private static final String[] KEYS = {"gplogin_info", "gplogin_info_fz", "gplogin_info_zs"};
    private static volatile ReLoginForGp instance;

    private ReLoginForGp() {
    }

    public static ReLoginForGp getInstance() {
        if (instance == null) {
            synchronized (ReLoginForGp.class) {
                if (instance == null) {
                    instance = new ReLoginForGp();
                }
            }
        }
        return instance;
    }

    public void stop() {
        SPUtils spUtils = QlMobileApp.getInstance().spUtils;
        if (spUtils == null) {
            return;
        }
        for (String key : KEYS) {
            spUtils.removeNew(key);
        }
    }
}
