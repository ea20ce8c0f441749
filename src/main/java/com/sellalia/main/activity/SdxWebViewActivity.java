/*
 * Shows a web page inside the app, built from an address and a token passed in the launching
 * Intent. initData sets the layout and initViews reads the title, page address and token from the
 * extras. initTitleBar then wires the back button, sets the title, configures the WebView, loads
 * the page and shows a progress bar while loading. The extras must be read in initViews before
 * initTitleBar runs, because initTitleBar uses them. onDestroy tears the WebView down.
 */
package com.sellalia.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.utils.L;
import com.sellalia.utils.WebviewUrlUtils;

@SuppressLint("SetJavaScriptEnabled")
public final class SdxWebViewActivity extends BaseActivity {

    private static final String TAG = SdxWebViewActivity.class.getSimpleName();
    /**
     * Page title from the "title" extra; stays null when the Intent is missing.
     */
    private String title;
    /**
     * Base page address from the "ini_url" extra; the token is appended after it as the query
     * string.
     */
    private String iniUrl;
    private WebView webView;
    /**
     * Query string sent with the page, from the "TOKEN_VALUE" extra.
     */
    private String token;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sdx_webview);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            iniUrl = intent.getStringExtra("ini_url");
            token = intent.getStringExtra("TOKEN_VALUE");
            L.i(TAG,"iniUrl--->" + iniUrl);
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is only assigned in initTitleBar, so the null check covers a screen closed
        // before that ran.
        if (webView != null) {
            // Child views are removed first, and then destroy releases the WebView's native
            // resources.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    public void handleMessage2(Message msg) {
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 8 * 1024 * 1024 gives an 8 MiB app-cache ceiling.
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        // 设置允许访问文件数据
        settings.setAllowFileAccess(true);
        // 设置支持数据库
        settings.setDatabaseEnabled(true);
        // 允许 JS 自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置文本编码
        settings.setDefaultTextEncodingName("utf-8");
        // 设置缓存
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Wide viewport plus overview mode lays pages out at their declared width and zooms out to
        // fit the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled through the built-in controls, but the on-screen zoom buttons
        // are hidden.
        settings.setDisplayZoomControls(false);
        settings.setSavePassword(false);

        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);

        // The final address is iniUrl, then "?", then token, so the token must already be a
        // complete query string.
        webView.loadUrl(iniUrl + "?" + token);
        L.i(TAG,"url--->" + iniUrl);
        ProgressBar pb_loading = findViewById(R.id.pb_loading);
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner when a page finishes loading; onPageStarted shows it again for
                // each new page.
                pb_loading.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pb_loading.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true stops the system
                // from handling the navigation itself.
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Hides the spinner on a load error as well, so it does not keep spinning after a
                // failure.
                pb_loading.setVisibility(View.GONE);
            }
        });

    }
}
