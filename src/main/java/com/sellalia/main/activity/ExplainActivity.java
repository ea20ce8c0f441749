package com.sellalia.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.WebviewUrlUtils;

/**
 * Page behind a home banner: extras "title" and "url". A url without a scheme names a page in the
 * app's assets.
 */
@SuppressLint("SetJavaScriptEnabled")
public final class ExplainActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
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
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.contains("://")) {
            url = "file:///android_asset/" + url;
        }
        webView.loadUrl(url);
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
