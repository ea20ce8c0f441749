package com.sellalia.common.app;

import android.content.Context;

/**
 * Implemented by the host app: fetch a token (forced or cached) and pass it to the callback.
 */
public interface QLOptionsSDKGetTokenListener {
    void getToken(Context context, boolean force, GetTokenCallBack callBack);
}
