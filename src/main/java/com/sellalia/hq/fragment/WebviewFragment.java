/*
 * Hosts a web page in a WebView with an optional title bar, taking url, JS interface name, title
 * and viewType from its arguments. initData reads them, sets up the WebView and loads the url. A
 * sticky stock change rebuilds the url for the new stock through WebviewUrlUtils and reloads,
 * skipping a repeat of the same code. MyWebChromeClient moves fullscreen custom views into
 * fullscreenContainer and forces landscape, while onConfigurationChanged switches the title bar
 * and window fullscreen flags. The WebView is destroyed and the event bus unregistered in
 * onDestroy.
 */
package com.sellalia.hq.fragment;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.hq.R;
import com.sellalia.utils.L;
import com.sellalia.utils.UIUtils;
import com.sellalia.utils.WebviewUrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 *
 * 加载网页的 Fragment
 */
public class WebviewFragment extends BaseFragment {
    public static final String TAG = WebviewFragment.class.getSimpleName();
    private TextView titleView;
    private ProgressBar progressBar;
    RelativeLayout titleBar;
    private WebView webView;
    /**
     * web js 交互 时的名称
     */
    private String javaScriptName = "Android";
    private String title, url;
    /**
     * Code of the stock last loaded; it starts empty, so the first event with a non-empty code
     * loads.
     */
    private String stockCode = "";
    private FrameLayout fullscreenContainer;

    /**
     * Read with Bundle.getInt, so it is 0 when absent; newInstance never sets it.
     */
    private int viewType;

    private void initFields() {
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new MyWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);  // 允许缩放
        webSettings.setBuiltInZoomControls(true);  // 原网页基础上缩放
        webSettings.setDisplayZoomControls(false);  //隐藏原生的缩放控件
        webSettings.setAllowFileAccess(false);  //禁用文件访问
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setDomStorageEnabled(true); //支持localstorage
        webSettings.setAppCacheMaxSize(1024 * 1024 * 8);  //设置缓存大小为8M
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //关闭webview中缓存
        webSettings.setSavePassword(false); // 不保存密码
        // The interface is added before the first load; the url loads only if an argument supplied
        // one.
        webView.addJavascriptInterface(this, javaScriptName);
        if (!StringUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }


    private void loadWebUrl() {
        L.i(TAG, "lodaWebviewUrl：" + url);
        if (!TextUtils.isEmpty(url)) {
            L.i(TAG, "url:" + url);
            // Each reload also registers this under the fixed name "android", apart from
            // javaScriptName.
            webView.addJavascriptInterface(this, "android");
            webView.loadUrl(url);
        }
    }

    private void updateTitleBar() {
        // Also run on returning to portrait, so a bar hidden in landscape comes back only when a
        // title exists.
        if (StringUtils.isEmpty(title)) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public static WebviewFragment newInstance(String url, String javaScriptName, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("javaScriptName", javaScriptName);
        bundle.putString("title", title);
        WebviewFragment webviewFragment = new WebviewFragment();
        webviewFragment.setArguments(bundle);
        return webviewFragment;
    }

    public void setScreenOrientation(int orientation) {
        // On API 26 and above a translucent or floating activity keeps its orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && UIUtils.isTranslucentOrFloating(getActivity())) {
            // 半透明或浮动窗口在 Android 8.0 上切换横竖屏会崩溃，此时不切换
            L.i(TAG, "api 26 全屏横竖屏切换 crash");
        } else {
            getActivity().setRequestedOrientation(orientation);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape hides the title bar and makes the window fullscreen; portrait reverses the
        // flags. Other orientations change nothing.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                titleBar.setVisibility(View.GONE);
                //横屏
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                //竖屏
                updateTitleBar();
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    public void handleResponse(Message msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_activity_webview_new;
    }

    @Override
    public void initView() {
        // The check avoids EventBus's error on registering the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The base registered before initData: a sticky stock change that came then found no page yet.
        onEvent(EventBus.getDefault().getStickyEvent(StockChangeEvent.class));
    }

    @Override
    public void initData() {
        fullscreenContainer = rootView.findViewById(R.id.mFrameLayout);
        webView = rootView.findViewById(R.id.webview);
        titleBar = rootView.findViewById(R.id.rl_title);
        titleView = rootView.findViewById(R.id.tv_title);
        TextView backButton = rootView.findViewById(R.id.tv_back);
        progressBar = rootView.findViewById(R.id.progressBar);
        // Each argument replaces its default only when non-empty.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (!StringUtils.isEmpty(bundle.getString("javaScriptName"))) {
                javaScriptName = bundle.getString("javaScriptName");
            }
            if (!StringUtils.isEmpty(bundle.getString("url"))) {
                url = bundle.getString("url");
            }
            if (!StringUtils.isEmpty(bundle.getString("title"))) {
                title = bundle.getString("title");
            }
            viewType = bundle.getInt("viewType");
        }
        updateTitleBar();
        initFields();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is torn down in onDestroy, after the view itself is gone.
        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StockChangeEvent event) {
        // The event is null when no sticky StockChangeEvent exists.
        if (event == null || webView == null) {
            return;
        }
        L.i(TAG, "StockChangeEvent--->code:" + event.stockCode + "  stockCode:" + stockCode);
        // The same code is ignored, even when market or name differ.
        if (TextUtils.equals(stockCode, event.stockCode)) {
            return;
        }
        String stockName = event.stockName;
        stockCode = event.stockCode;
        byte marketIndex = event.market;
        // The last argument is true when a non-default skin is active.
        url = WebviewUrlUtils.getUrlWithViewType(viewType, stockCode, marketIndex, event.stockType, stockName, !SkinManager.getInstance().isDefaultSkin());
        loadWebUrl();
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            //加载完成
            super.onPageFinished(view, url);
            // Shown when a page finishes, undoing the hide done for a custom view.
            webView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //加载开始
            L.i(TAG, "onPageStarted=" + url);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this same WebView; returning true stops the WebView handling
            // it again.
            view.loadUrl(url);
            return true;
        }
    }


    private class MyWebChromeClient extends WebChromeClient {
        private View customView;
        private CustomViewCallback customViewCallback;

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            // A second custom view while one is shown is refused by reporting it hidden at once.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            customView = view;
            fullscreenContainer.addView(customView);
            customViewCallback = callback;
            webView.setVisibility(View.GONE);
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            // The WebView is made visible even when no custom view was shown.
            webView.setVisibility(View.VISIBLE);
            if (customView == null) {
                return;
            }
            customView.setVisibility(View.GONE);
            fullscreenContainer.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customView = null;
            // Portrait goes through setScreenOrientation, so the API 26 guard applies here too.
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            super.onHideCustomView();
        }
    }


}
