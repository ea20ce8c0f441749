package com.sellalia.newlogin;

import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.UserInfo;

/**
 * View of the quote login [144,7].
 */
public interface IHqLoginView extends IView {
    void hqLoginSuccess();

    void hqLoginFail(String message);

    /**
     * Called before the update dialog shows; the view stops its quote presenter.
     */
    void removeHqPresenter();

    UserInfo getUserInfo();
}
