package com.brisavex.yun.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import com.sellalia.common.base.BaseWebActivity;

/**
 * Web page of the cloud stop-profit / stop-loss settings; the page address comes with the extra
 * "url".
 */
public class YunWebActivity extends BaseWebActivity {

    @Override
    protected String pageTitle() {
        return "止盈止损设置";
    }

    @Override
    protected void loadPage(WebView webView) {
        webView.getSettings().setDomStorageEnabled(true);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
