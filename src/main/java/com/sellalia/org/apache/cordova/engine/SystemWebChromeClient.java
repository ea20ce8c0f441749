package com.sellalia.org.apache.cordova.engine;

import android.webkit.WebChromeClient;

/**
 * WebChromeClient of a Cordova web view, built on the engine it serves; screens subclass it to
 * follow the loading progress.
 */
public class SystemWebChromeClient extends WebChromeClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
