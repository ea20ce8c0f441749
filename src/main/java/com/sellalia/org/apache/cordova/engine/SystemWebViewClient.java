package com.sellalia.org.apache.cordova.engine;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient of a Cordova web view: each finished page gets the script bridge. Subclasses call
 * super.onPageFinished.
 */
public class SystemWebViewClient extends WebViewClient {

    protected final SystemWebViewEngine parentEngine;

    public SystemWebViewClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        parentEngine.onPageFinished();
    }
}
