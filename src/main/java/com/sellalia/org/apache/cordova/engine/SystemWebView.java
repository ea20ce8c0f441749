/*
 * Plain WebView subclass offering the context-only constructor for creation in code and the
 * attribute constructor used when a layout inflates it.
 */
package com.sellalia.org.apache.cordova.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView a SystemWebViewEngine drives; declared in layouts.
 */
public class SystemWebView extends WebView {

    public SystemWebView(Context context) {
        super(context);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
