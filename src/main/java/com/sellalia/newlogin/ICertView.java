package com.sellalia.newlogin;

import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.UserInfo;

/**
 * View of the cert login [144,6].
 */
public interface ICertView extends IView {
    void certSuccess();

    void certFail(String message);

    /**
     * Phone and password for brokers that log in with them; null when not used.
     */
    UserInfo getUserInfo();
}
