package com.sellalia.org.apache.cordova.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.sellalia.org.apache.cordova.CordovaWebViewImpl;

/**
 * Drives a SystemWebView for a CordovaWebViewImpl. Page scripts call
 * cordova.exec(success, fail, service, action, args); the call reaches the native object
 * "cordovaNative" and runs on the main thread, and answers come back through
 * cordova.callbackFromNative. The script defining both is added to every finished page, which then
 * gets a "deviceready" document event.
 */
public class SystemWebViewEngine {

    private static final String BRIDGE_NAME = "cordovaNative";

    private static final String BRIDGE_SCRIPT = "(function(){"
            + "var c=window.cordova=window.cordova||{};"
            + "if(c.callbackFromNative&&c.exec&&c.exec.bridged)return;"
            + "var callbacks={},nextId=0;"
            + "c.exec=function(success,fail,service,action,args){"
            + "var id=service+(nextId++);"
            + "if(success||fail)callbacks[id]={success:success,fail:fail};"
            + BRIDGE_NAME + ".exec(service,action,id,JSON.stringify(args||[]));};"
            + "c.exec.bridged=true;"
            + "c.callbackFromNative=function(id,ok,message,keep){"
            + "var cb=callbacks[id];if(!cb)return;"
            + "if(!keep)delete callbacks[id];"
            + "var f=ok?cb.success:cb.fail;if(typeof f==='function')f(message);};"
            + "document.dispatchEvent(new Event('deviceready'));"
            + "})();";

    private final SystemWebView webView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CordovaWebViewImpl parentWebView;

    /**
     * Gives the view default clients, so the bridge works when a screen sets none of its own.
     */
    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
        webView.setWebViewClient(new SystemWebViewClient(this));
        webView.setWebChromeClient(new SystemWebChromeClient(this));
    }

    public SystemWebView getView() {
        return webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public void init(CordovaWebViewImpl parentWebView) {
        this.parentWebView = parentWebView;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Runs a script in the page on the main thread; callable from any thread.
     */
    public void evaluateJavascript(final String script) {
        mainHandler.post(() -> webView.evaluateJavascript(script, null));
    }

    public void fireDocumentEvent(String name) {
        evaluateJavascript("document.dispatchEvent(new Event('" + name + "'));");
    }

    void onPageFinished() {
        if (parentWebView != null) {
            evaluateJavascript(BRIDGE_SCRIPT);
        }
    }

    public void destroy() {
        webView.removeJavascriptInterface(BRIDGE_NAME);
        webView.loadUrl("about:blank");
        webView.destroy();
    }

    /**
     * The object page scripts see as cordovaNative. Calls arrive on a WebView thread and are
     * handed to the main thread.
     */
    private class Bridge {
        @JavascriptInterface
        public void exec(final String service, final String action, final String callbackId, final String arguments) {
            mainHandler.post(() -> parentWebView.exec(service, action, callbackId, arguments));
        }
    }
}
