/*
 * Shows a web page in a WebView under the app's title bar, set up from the intent extras.
 * initListeners configures the WebView, adds an optional JavaScript bridge and clients that keep
 * navigation inside the view, then loads the url and sets up the consent-withdrawal button. Back
 * presses walk the page history before closing, and the withdrawal path clears the stored privacy
 * consent before leaving.
 */
package com.sellalia.main.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.jsapi.AndroidAndJsInterface;
import com.sellalia.login.LoginEvent;
import com.sellalia.utils.WebviewUrlUtils;
import com.sellalia.widgetmodle.dialog.QlDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Web page opened by PageUtils: extras "title", "url", "isHideTitle" ("0" hides the title bar),
 * "javaScriptName" (name of the JavaScript object the page calls) and "show_recall_view" (offers
 * withdrawing the privacy consent, as the local agreement page does).
 */
@SuppressLint("SetJavaScriptEnabled")
public final class WebViewActivity extends BaseActivity {

    private WebView webView;
    private TextView titleView;
    private String title;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_webview);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initTitleBar() {
        titleView = findViewById(R.id.tv_title);
        // Routed through onBackPressed, so the title bar's back button also steps back through the
        // page history first.
        findViewById(R.id.tv_back).setOnClickListener(v -> onBackPressed());
        webView = findViewById(R.id.webview);
        title = getIntent().getStringExtra("title");
        titleView.setText(title);
        if ("0".equals(getIntent().getStringExtra("isHideTitle"))) {
            findViewById(R.id.re_title).setVisibility(View.GONE);
        }
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(false);
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
        String javaScriptName = getIntent().getStringExtra("javaScriptName");
        // The bridge is added only when a name is given; with a null or empty name the page gets
        // no AndroidAndJsInterface object.
        if (!TextUtils.isEmpty(javaScriptName)) {
            webView.addJavascriptInterface(new AndroidAndJsInterface(this), javaScriptName);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each followed link is loaded in this same view and reported as handled, so
                // navigation stays here instead of going to another app.
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The page's own title shows only when the caller gave none.
                if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(pageTitle)) {
                    titleView.setText(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        initRecallView();
    }

    /**
     * Same withdrawal as the local agreement page: only after consent was given and when the
     * caller asks for it.
     */
    private void initRecallView() {
        // brokerType 61 keeps consent under its own key; the same choice is made again when it is
        // cleared, so reading and clearing stay on one key.
        boolean agreed = app.spUtils.getBoolean(brokerType == 61 ? "yinSiXieYiAndMianZe_CAIFU" : "yinSiXieYiAndMianZe", false);
        // Unless the caller asked for it and consent is stored as given, the button is left as the
        // layout has it; a missing extra reads as false.
        if (!getIntent().getBooleanExtra("show_recall_view", false) || !agreed) {
            return;
        }
        TextView withdrawView = findViewById(R.id.tv_withdraw_exit_app);
        // Broker 49 only withdraws and returns to the login flow; every other broker also closes
        // all activities and exits the app.
        boolean onlyWithdraw = brokerType == 49;
        withdrawView.setText(onlyWithdraw ? "撤回同意" : "撤回同意并退出APP");
        withdrawView.setVisibility(View.VISIBLE);
        withdrawView.setOnClickListener(v -> {
            QlDialog.Builder builder = new QlDialog.Builder(this, onlyWithdraw ? "确定撤回同意?" : "撤回同意并退出APP,我们无法再为您服务");
            builder.setMessageTextColor(getResources().getColor(R.color.ql_text_main));
            builder.setConfirmTextColor(getResources().getColor(R.color.btn_blue_normal));
            builder.setCancelTextColor(getResources().getColor(R.color.btn_blue_normal));
            builder.setConfirmText(onlyWithdraw ? R.string.text_withdraw_exit_1 : R.string.text_withdraw_exit);
            builder.setCancelText(R.string.text_continue_use);
            builder.setOnConfirmListener(() -> {
                // Both consent flags are cleared before either exit path runs, so they are already
                // false when the page or the app goes away.
                app.spUtils.putBooleanNew("login_privacy_checked", false);
                app.spUtils.putBooleanNew(brokerType == 61 ? "yinSiXieYiAndMianZe_CAIFU" : "yinSiXieYiAndMianZe", false);
                if (onlyWithdraw) {
                    // Posted sticky, so a subscriber that registers after this page has closed
                    // still receives LoginEvent(3).
                    EventBus.getDefault().postSticky(new LoginEvent(3));
                    finish();
                } else {
                    // finishAffinity closes this task's activities before app.ExitApp runs.
                    finishAffinity();
                    app.ExitApp();
                }
            });
            builder.show();
        });
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeAllViews then destroy releases the WebView; the null check covers a destroy before
        // initTitleBar found it.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void handleMessage2(Message msg) {
    }
}
