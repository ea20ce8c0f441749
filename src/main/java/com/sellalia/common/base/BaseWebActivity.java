package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.WebviewUrlUtils;

/**
 * A titled page of one web view (layout ql_activity_webview): JavaScript on, no saved passwords,
 * links stay in the view. Subclasses give the title and load the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class BaseWebActivity extends BaseActivity {

    protected WebView webView;

    protected abstract String pageTitle();

    /**
     * Loads the page into the prepared web view.
     */
    protected abstract void loadPage(WebView webView);

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText(pageTitle());
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        webView = findViewById(R.id.webview);
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSavePassword(false);
        WebviewUrlUtils.removeJavascriptInterface(webView);
        webView.setWebViewClient(new WebViewClient());
        loadPage(webView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
