package com.sellalia.main.activity;

import android.webkit.WebView;

import com.sellalia.common.base.BaseWebActivity;

/**
 * Page behind a home banner: extras "title" and "url". A url without a scheme names a page in the
 * app's assets.
 */
public final class ExplainActivity extends BaseWebActivity {

    @Override
    protected String pageTitle() {
        return getIntent().getStringExtra("title");
    }

    @Override
    protected void loadPage(WebView webView) {
        String url = getIntent().getStringExtra("url");
        if (url != null && !url.contains("://")) {
            url = "file:///android_asset/" + url;
        }
        webView.loadUrl(url);
    }
}
