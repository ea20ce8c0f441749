/*
 * Holds one exec call's callback id and passes each answer to its web view, which turns it into a
 * script call. The finished flag, guarded by the object's lock, closes the callback after the
 * first answer sent without keepCallback.
 */
package com.sellalia.org.apache.cordova;

import com.sellalia.utils.L;

import org.json.JSONObject;

/**
 * The page callback of one exec call. It takes one answer, or several while each keeps the
 * callback; answers after the last one are dropped.
 */
public class CallbackContext {

    private static final String TAG = "CallbackContext";

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                L.w(TAG, "callback " + callbackId + " already answered");
                return;
            }
            // Set inside the lock so two answers racing at once cannot both go out as final; the
            // send itself runs outside the lock.
            finished = !result.getKeepCallback();
        }
        webView.sendPluginResult(result, callbackId);
    }

    public void success() {
        // An OK whose message is the script literal null.
        sendPluginResult(new PluginResult(PluginResult.Status.OK));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    @Override
    public String toString() {
        return " callbackId:" + callbackId;
    }
}
