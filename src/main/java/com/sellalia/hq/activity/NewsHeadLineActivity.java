/*
 * Shows a web page whose URL and title come from the starting Intent extras "Url" and "Title",
 * with a back button and a progress bar. initData sets the layout and calls initTitleBar, which
 * binds the views and calls initApp to configure the WebView and load url. initViews reads the
 * extras and initListeners puts the title on screen. The inner clients mostly log events; only
 * page start and finish change the progress bar.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.hq.R;
import com.sellalia.utils.L;
import com.sellalia.utils.WebviewUrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class NewsHeadLineActivity extends BaseActivity {

    /**
     * Log tag used by every log call in this class and its inner clients.
     */
    public static final String TAG10 = NewsHeadLineActivity.class.getSimpleName();

    /**
     * Stays "" until initViews reads the extras; getStringExtra gives null when an extra is
     * absent.
     */
    private String url = "";
    private String pageTitle = "";

    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * Installs the two inner clients, turns on JavaScript, wide viewport, zoom gestures with
     * on-screen controls hidden and DOM storage, turns off file access and caching, and then loads
     * url.
     */
    private void initApp() {
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //禁止访问文件
        webSettings.setAllowFileAccess(false);
        //支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true);
        // 1024 * 1024 * 8 = 8,388,608 bytes.
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSavePassword(false);
        webView.loadUrl(url);
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("Url");
            pageTitle = intent.getStringExtra("Title");
        }
    }

    @Override
    protected void initListeners() {
        titleView.setText(pageTitle);
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a teardown that comes before initTitleBar has bound the WebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own history; only when there is none does the key go to
        // the superclass.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    public void initTitleBar() {
        webView = (WebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initApp();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.activity_newsheadline);
        // Runs after setContentView so the findViewById calls in initTitleBar can find the
        // layout's views.
        initTitleBar();
    }

    /**
     * JavaScript dialogs get the default handling. Progress, title and touch-icon events are only
     * logged, so the page's own title never replaces the one from the Intent.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            L.i(TAG10, newProgress + "");
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            L.i(TAG10, title);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url, boolean precomposed) {
            L.i(TAG10, url);
        }
    }

    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
            L.i(TAG10, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            L.i(TAG10, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            L.i(TAG10, "onPageFinished=" + url);
            // The bar is hidden when a page finishes and shown again when the next one starts.
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            L.i(TAG10, "onPageStarted=" + url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            L.i(TAG10, "shouldOverrideUrlLoading=" + url);

            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                L.e(e.getMessage());
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
