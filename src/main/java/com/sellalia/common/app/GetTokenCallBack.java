package com.sellalia.common.app;

/**
 * Receives the token the host app hands back for the options trade login.
 */
public interface GetTokenCallBack {
    void tokenCallBack(String token);
}
