package com.sellalia.org.apache.cordova;

import com.sellalia.org.apache.cordova.engine.SystemWebViewEngine;
import com.sellalia.utils.L;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * CordovaWebView on a SystemWebViewEngine: runs the page's exec calls on their plugins and
 * sends the answers back as script calls.
 */
public class CordovaWebViewImpl implements CordovaWebView {

    private static final String TAG = "CordovaWebViewImpl";

    private final SystemWebViewEngine engine;
    private CordovaInterface cordova;
    private final Map<String, String> pluginEntries = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    public CordovaWebViewImpl(SystemWebViewEngine engine) {
        this.engine = engine;
    }

    @Override
    public void init(CordovaInterface cordova, Map<String, String> pluginEntries, Map<String, String> preferences) {
        this.cordova = cordova;
        this.pluginEntries.putAll(pluginEntries);
        engine.init(this);
    }

    @Override
    public SystemWebViewEngine getEngine() {
        return engine;
    }

    @Override
    public void loadUrl(String url) {
        engine.loadUrl(url);
    }

    /**
     * One exec call from the page, on the main thread. An unknown service or action, or
     * arguments that are not a JSON array, answer with an error.
     */
    public void exec(String service, String action, String callbackId, String arguments) {
        CallbackContext callbackContext = new CallbackContext(callbackId, this);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.error("no plugin for service " + service);
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(arguments), callbackContext)) {
                callbackContext.error("invalid action " + action);
            }
        } catch (JSONException e) {
            L.e(TAG, e.toString());
            callbackContext.error(e.getMessage());
        }
    }

    private CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin != null) return plugin;
        String className = pluginEntries.get(service);
        if (className == null) return null;
        try {
            plugin = (CordovaPlugin) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            L.e(TAG, "cannot create plugin " + className + ": " + e);
            return null;
        }
        plugin.initialize(cordova, this);
        plugins.put(service, plugin);
        return plugin;
    }

    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        boolean ok = result.getStatus() == PluginResult.Status.OK;
        engine.evaluateJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + ","
                + ok + "," + result.getMessage() + "," + result.getKeepCallback() + ");");
    }

    @Override
    public void clearCache() {
        engine.getView().clearCache(true);
    }

    @Override
    public void clearHistory() {
        engine.getView().clearHistory();
    }

    @Override
    public void handleStart() {
        engine.getView().onResume();
    }

    /**
     * Restarts timers a pause stopped and tells the page with a "resume" document event.
     */
    @Override
    public void handleResume(boolean keepRunning) {
        engine.getView().resumeTimers();
        engine.fireDocumentEvent("resume");
    }

    /**
     * Tells the page with a "pause" document event; unless keepRunning, its timers stop too.
     */
    @Override
    public void handlePause(boolean keepRunning) {
        engine.fireDocumentEvent("pause");
        if (!keepRunning) {
            engine.getView().pauseTimers();
        }
    }

    @Override
    public void handleStop() {
        engine.getView().onPause();
    }

    @Override
    public void handleDestroy() {
        plugins.clear();
        engine.destroy();
    }
}
