package com.sellalia.common.app;

/**
 * Success/error form of QLOptionsSDK.QqTradeLoginListener, so it can be passed where that
 * listener is expected.
 */
public interface QlOptionsSdkCallback extends QLOptionsSDK.QqTradeLoginListener {
    void onResponseError(String msg);

    void onResponseSuccess(String msg);

    @Override
    default void onLoginSuccess() {
        onResponseSuccess("");
    }

    @Override
    default void onLoginFail(String msg) {
        onResponseError(msg);
    }
}
