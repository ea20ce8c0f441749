package com.sellalia.org.apache.cordova;

import com.sellalia.org.apache.cordova.engine.SystemWebViewEngine;

import java.util.Map;

/**
 * A web view whose page scripts reach native plugins, and the host screen's lifecycle calls for it.
 */
public interface CordovaWebView {

    /**
     * Connects the page bridge. pluginEntries maps each service name scripts use to its plugin
     * class; plugins are created on their first call.
     */
    void init(CordovaInterface cordova, Map<String, String> pluginEntries, Map<String, String> preferences);

    SystemWebViewEngine getEngine();

    void loadUrl(String url);

    /**
     * Delivers a plugin's answer to the page callback registered under callbackId.
     */
    void sendPluginResult(PluginResult result, String callbackId);

    void clearCache();

    void clearHistory();

    void handleStart();

    void handleResume(boolean keepRunning);

    void handlePause(boolean keepRunning);

    void handleStop();

    void handleDestroy();
}
