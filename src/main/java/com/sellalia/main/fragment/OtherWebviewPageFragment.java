/*
 * Hosts a Cordova-backed WebView in a lazily initialised fragment that shows a web page for the
 * current stock. The fragment arguments supply a view type. A sticky StockChangeEvent delivered
 * over EventBus supplies the stock, and from it the page URL is built and loaded. The fragment
 * registers itself as a JavaScript bridge named "android", so page scripts can jump to a stock
 * detail screen or open another web page. Lifecycle callbacks are forwarded to the Cordova view,
 * EventBus registration follows the fragment being shown or hidden, and load progress is animated
 * on a ProgressBar.
 */
package com.sellalia.main.fragment;

import android.animation.ValueAnimator;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseLazyFragment;
import com.sellalia.event.StockChangeEvent;
import com.sellalia.org.apache.cordova.Config;
import com.sellalia.org.apache.cordova.CordovaInterfaceImpl;
import com.sellalia.org.apache.cordova.CordovaWebView;
import com.sellalia.org.apache.cordova.CordovaWebViewImpl;
import com.sellalia.org.apache.cordova.engine.SystemWebChromeClient;
import com.sellalia.org.apache.cordova.engine.SystemWebView;
import com.sellalia.org.apache.cordova.engine.SystemWebViewClient;
import com.sellalia.org.apache.cordova.engine.SystemWebViewEngine;
import com.sellalia.utils.L;
import com.sellalia.utils.PageSwitchUtils;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.WebviewUrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 显示webview 页面
 */
public class OtherWebviewPageFragment extends BaseLazyFragment {

    private final static String TAG = OtherWebviewPageFragment.class.getSimpleName();
    CordovaWebView cordovaWebView;
    SystemWebView systemWebView;
    private String url;
    private String stockName = "";
    private String stockCode = "";
    /**
     * Copied from each accepted event and read only by openqlwebview to pick the URL path segment;
     * while it is still 0 that method builds an "aStocks/" URL.
     */
    private byte marketType = 0;
    private int viewType;
    /**
     * Passed unchanged to handlePause and handleResume.
     */
    protected boolean keepRunning = true;

    /**
     * Set to true on each load in loadWebviewUrl and cleared in onStart once a URL exists.
     */
    private boolean urlPending = true;

    private ProgressBar progressBar;

    /**
     * newInstance stores only "viewType", so url stays null unless the caller also put
     * "webview_url" into the bundle; with no bundle both fields keep their defaults.
     */
    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.url = arguments.getString("webview_url");
            this.viewType = arguments.getInt("viewType");
        }
    }

    /**
     * Does nothing while url is null or empty; otherwise starts the load and then attaches this
     * fragment under the name "android", adding it again under the same name on every reload.
     */
    private void loadWebviewUrl() {
        L.i(TAG, "lodaWebviewUrl：" + url);
        if (!TextUtils.isEmpty(url)) {
            L.i(TAG, "url:" + url);
            cordovaWebView.loadUrl(url);
            urlPending = true;
            systemWebView.addJavascriptInterface(this, "android");
        }
    }

    @JavascriptInterface
    public void openqlstockdetails(final String code, final String marker, final String type, String gid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * JavaScript calls arrive off the UI thread, so navigation is posted to it. The market string
     * is shifted by one: marker "0" and type "2" give market 1 and stockType 2. A null or
     * non-numeric value logs the error and returns without navigating.
     */
    @JavascriptInterface
    public void changeqlstockdetails(final String code, final String marker, final String type, String gid) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int market;
                int stockType;
                try {
                    market = Integer.parseInt(marker) + 1;
                    stockType = Integer.parseInt(type);
                } catch (NumberFormatException e) {
                    L.e(e.getMessage());
                    return;
                }
                // Opens the stock detail with an empty stock name.
                PageSwitchUtils.jumpToStockDetail(activity, "", code, market, stockType);
            }
        });
    }

    /**
     * Builds an absolute address as base URL plus segment plus the page's relative url, titled
     * "name(code)". For example, stock "ABC", code "123", marketType 3 and url "x.html" give base
     * + "hkStocks/x.html" with title "ABC(123)". Before any event the title is "()".
     */
    @JavascriptInterface
    public void openqlwebview(final String url) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                L.i(TAG, "openqlwebview");

                String url1;
                if (3 == marketType || 17 == marketType) {
                    url1 = QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl() + "hkStocks/";
                } else {
                    url1 = QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl() + "aStocks/";
                }

                PageUtils.openUrlPageInOrtherWebview(activity, OtherWebviewPageFragment.this.stockName + "(" + OtherWebviewPageFragment.this.stockCode + ")", url1 + url, false);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_webview;
    }

    /**
     * Builds the view only once and keeps it in rootView; later calls, or a layout id of 0, fall
     * through to super. The engine wrapping systemWebView must exist before the clients are set,
     * because both clients take it from cordovaWebView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        if (rootView == null) {
            rootView = inflater.inflate(layoutId, container, false);
            activity = getActivity();
            systemWebView = rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);

            cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(systemWebView));

            progressBar = rootView.findViewById(R.id.progressBar1);
            // Fixing zoom at 100 keeps page text independent of the system font scale.
            systemWebView.getSettings().setTextZoom(100);
            // 禁用密码保存
            systemWebView.getSettings().setSavePassword(false);
            // Calls super first so Cordova's chrome handling still runs before the bar is
            // animated.
            systemWebView.setWebChromeClient(new SystemWebChromeClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    animateProgress(progressBar, newProgress);
                    L.i(TAG, "onProgressChanged：" + newProgress);
                }
            });

            systemWebView.setWebViewClient(new SystemWebViewClient((SystemWebViewEngine) cordovaWebView.getEngine()) {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    L.i(TAG, "onProgressChanged：onPageFinished");
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    L.i(TAG, "onProgressChanged：onPageStarted");
                }
            });

            //初始化Cordova配置
            Config.init(getActivity());
            String packageName = getActivity().getPackageName();
            PackageManager pm = getActivity().getPackageManager();
            try
            {
                ApplicationInfo ai = pm.getApplicationInfo (packageName, PackageManager.GET_META_DATA);
                // Needs both a debuggable build and API 19 or higher, where
                // setWebContentsDebuggingEnabled first exists.
                if (0 != (ai.flags & ApplicationInfo.FLAG_DEBUGGABLE) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    WebView.setWebContentsDebuggingEnabled(true);
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
                L.e (e.getMessage());
            }

            // Must follow Config.init, since the plugin entries and preferences come from
            // Config.parser.
            cordovaWebView.init(new CordovaInterfaceImpl(getActivity()), Config.parser.getPluginEntries(), Config.parser.getPreferences());
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cache and history are cleared before handleDestroy tears the view down.
        if (cordovaWebView != null) {
            cordovaWebView.clearCache();
            cordovaWebView.clearHistory();
            cordovaWebView.handleDestroy();
        }
    }

    /**
     * Because the subscription is sticky, the last posted event is delivered as soon as the
     * fragment registers, even if it was posted earlier. An event whose code equals the current
     * stockCode returns early, so re-registering on show does not reload the same page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(StockChangeEvent event) {
        if (event == null) return;
        L.i(TAG, "StockChangeEvent--->code:" + event.stockCode + "  stockCode:" + stockCode);
        if (TextUtils.equals(this.stockCode, event.stockCode)) return;
        this.stockName = event.stockName;
        this.stockCode = event.stockCode;
        this.marketType = event.market;
        // The last argument is true whenever a non-default skin is active.
        url = WebviewUrlUtils.getUrlWithViewType(viewType, event.stockCode, event.market, event.stockType, event.stockName, !SkinManager.getInstance().isDefaultSkin());
        loadWebviewUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (cordovaWebView != null) {
            cordovaWebView.handlePause(keepRunning);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cordovaWebView == null) return;
        cordovaWebView.handleResume(keepRunning);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (cordovaWebView != null) {
            cordovaWebView.handleStart();
        }
        if (!TextUtils.isEmpty(url) && urlPending) {
            urlPending = false;

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (cordovaWebView == null) return;
        cordovaWebView.handleStop();
    }

    /**
     * Reads the arguments before registering, because registering can immediately deliver the
     * sticky event, which needs viewType to build the URL. The final line turns WebView content
     * debugging off for the whole process.
     */
    @Override
    public void onLazyInit() {
        readArguments();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(OtherWebviewPageFragment.this);
        }
        WebView.setWebContentsDebuggingEnabled(false);
    }

    @Override
    public void onViewHidden()
    {
        super.onViewHidden();
        // The isRegistered checks keep register and unregister balanced; EventBus throws if a
        // subscriber registers twice.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(OtherWebviewPageFragment.this);
        }
    }

    @Override
    public void onViewShown()
    {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(OtherWebviewPageFragment.this);
        }
    }

    @Override
    public void onLazyLoad() {

    }

    /**
     * Only viewType is stored, so the page URL comes from StockChangeEvent.
     */
    public static OtherWebviewPageFragment newInstance(final int viewType) {
        OtherWebviewPageFragment fragment = new OtherWebviewPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("viewType", viewType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Each progress report starts a new two-second animation from 0 up to newProgress, so the bar
     * restarts from zero on every report and several animators can run at once. The bar hides only
     * when an animated value reaches exactly 100: a report of 60 animates 0 to 60 and leaves it
     * visible.
     */
    private void animateProgress(final ProgressBar progressBar, final int newProgress) {
        //属性动画
        ValueAnimator progressAnimator = ValueAnimator.ofInt(0, newProgress);
        progressAnimator.setDuration(2000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                progressBar.setProgress((Integer) valueAnimator.getAnimatedValue());
                if ((Integer) valueAnimator.getAnimatedValue() == 100) {
                    OtherWebviewPageFragment.this.progressBar.setVisibility(View.GONE);
                } else {
                    OtherWebviewPageFragment.this.progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
        progressAnimator.start();
    }
}
