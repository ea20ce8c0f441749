/*
 * Hosts a Cordova web app inside the app's standard title bar page. initListeners builds the
 * Cordova view on the layout's SystemWebView, initializes it with the plugin entries and
 * preferences of the Cordova config and loads the url. The lifecycle overrides then pass resume,
 * pause and destroy on to Cordova.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.org.apache.cordova.Config;
import com.sellalia.org.apache.cordova.CordovaInterfaceImpl;
import com.sellalia.org.apache.cordova.CordovaWebViewImpl;
import com.sellalia.org.apache.cordova.engine.SystemWebView;
import com.sellalia.org.apache.cordova.engine.SystemWebViewEngine;

/**
 * Page of the local Cordova web app. A url that is not a full address (e.g. "#/changePwd") is a
 * route inside the app's launch page. Extras as for the plain web page: "title", "url",
 * "isHideTitle".
 */
public final class CordovaWebViewActivity extends BaseActivity {

    private CordovaWebViewImpl cordovaWebView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_cordova_webview);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        // Only the exact string "0" hides the title bar; a missing extra or any other value leaves
        // it shown.
        if ("0".equals(getIntent().getStringExtra("isHideTitle"))) {
            findViewById(R.id.re_title).setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        SystemWebView systemWebView = findViewById(R.id.webview);
        // Keeps the WebView from offering to store passwords typed into the page.
        systemWebView.getSettings().setSavePassword(false);
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));
        // The plugin entries and preferences come from the Cordova config read here.
        Config.init(this);
        // Relies on Config.init above having filled Config.parser.
        cordovaWebView.init(new CordovaInterfaceImpl(this), Config.parser.getPluginEntries(), Config.parser.getPreferences());
        String url = getIntent().getStringExtra("url");
        // A url containing "://" is loaded as given, and a null url is passed on unchanged; any
        // other value is appended to the config's launch url, so the route becomes a fragment or
        // path of the launch page.
        if (url != null && !url.contains("://")) {
            url = Config.parser.getLaunchUrl() + url;
        }
        cordovaWebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null checks cover lifecycle calls that arrive before initListeners has created the
        // Cordova view, so none of them is forwarded until it exists.
        if (cordovaWebView != null) cordovaWebView.handleResume(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (cordovaWebView != null) cordovaWebView.handlePause(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cordovaWebView != null) cordovaWebView.handleDestroy();
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
