package com.sellalia.org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Base of the native plugins that page scripts call through cordova.exec(success, fail, service,
 * action, args). One instance per service lives as long as its web view.
 */
public class CordovaPlugin {

    public CordovaInterface cordova;
    public CordovaWebView webView;

    /**
     * Called once, before the first execute.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * Runs one action on the main thread. The plugin answers through callbackContext, now or
     * later; returning false reports an unknown action to the page.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }
}
