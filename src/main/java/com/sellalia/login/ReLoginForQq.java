package com.sellalia.login;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.SPUtils;

/**
 * The options login kept for the automatic re-login after a lost connection (stored by the login
 * screens under "qqlogin_info", one copy per environment). Logging out drops it, so no re-login
 * follows.
 */
public class ReLoginForQq {
    private static final String[] KEYS = {"qqlogin_info", "qqlogin_info_fz", "qqlogin_info_zs"};
    private static volatile ReLoginForQq instance;

    private ReLoginForQq() {
    }

    public static ReLoginForQq getInstance() {
        if (instance == null) {
            synchronized (ReLoginForQq.class) {
                if (instance == null) {
                    instance = new ReLoginForQq();
                }
            }
        }
        return instance;
    }

    public void clear() {
        SPUtils spUtils = QlMobileApp.getInstance().spUtils;
        if (spUtils == null) {
            return;
        }
        for (String key : KEYS) {
            spUtils.removeNew(key);
        }
    }
}
