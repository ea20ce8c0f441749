package com.sellalia.router;

/**
 * Service of the options trade module, initialised once at start (QlApp, QlMobileApp.initARouter).
 */
public interface OptionsTradeService {
    void init();
}
