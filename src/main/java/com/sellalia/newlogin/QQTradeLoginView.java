package com.sellalia.newlogin;

import com.sellalia.common.basenew.IView;

/**
 * View of the SDK options trade login.
 */
public interface QQTradeLoginView extends IView {
    void qqLoginSuccess();

    void qqLoginFail(String message);
}
