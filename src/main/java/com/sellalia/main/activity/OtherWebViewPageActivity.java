/*
 * Hosts a web page whose URL, title and navigation style come from the launching intent, and lets
 * the page's JavaScript call back into the activity. The page asks for a fund analysis through
 * analysisDataRequest, which fires two trade queries. Their replies arrive as ResponseEvent
 * objects in onEvent, are turned into lists of AssetAnalysisBean, serialized with Gson and handed
 * back to the page through window callback functions. openqlwebview lets the page open another
 * relative URL in a new web page. A WebChromeClient swaps the WebView for a fullscreen custom view
 * in landscape and restores it in portrait.
 */
package com.sellalia.main.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AssetAnalysisBean;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.utils.L;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.WebviewUrlUtils;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 该类为与js交互的web界面
 */
public final class OtherWebViewPageActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout titleLayout;
    private WebView webView;
    private TextView backView;
    private TextView titleView;
    /**
     * Holds the intent title only when one was given; it stays "" in the "Yes" navigation style or
     * when no title was passed, and both onReceivedTitle and openqlwebview branch on whether it is
     * empty.
     */
    private String title ="";
    /**
     * Set to "Yes" only when the intent asked for the navigation-bar style; otherwise it stays "".
     */
    private String displayNav = "";
    private FrameLayout videoContainer;
    /**
     * Fullscreen view supplied by onShowCustomView; while it is non-null, further show requests
     * are refused.
     */
    private View customView;
    /**
     * Callback paired with customView; it is told the view is hidden when onHideCustomView removes
     * it.
     */
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * One Gson instance is reused to serialize both result lists.
     */
    private final Gson gson = new Gson();
    /**
     * Buffers reused across responses and cleared before each fill, so a reply to the page holds
     * only the rows of the latest response.
     */
    private final ArrayList<AssetAnalysisBean> depositList = new ArrayList<>();
    private final ArrayList<AssetAnalysisBean> analysisList = new ArrayList<>();


    @Override
    protected void initTitleBar() {

        // Views are looked up in the layout set in initData, so that layout must already be set
        // when this runs.
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        webView = (WebView) findViewById(R.id.webview);
        backView = (TextView) findViewById(R.id.tv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        videoContainer = (FrameLayout) findViewById(R.id.frameLayout);

        backView.setOnClickListener(this);
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    protected void initListeners() {
        if (getIntent() == null)return;
        // A missing extra is treated as "No", so only the exact string "Yes" selects the
        // navigation-bar style; for example "yes" in lower case falls through to the title branch.
        String style = getIntent().getStringExtra("display_nav");
        if (style == null) {
            style = "No";
        }

        if (!TextUtils.isEmpty(style) && "Yes".equals(style)) {
            displayNav = style;
            backView.setVisibility(View.VISIBLE);
            titleView.setText(" ");
        } else {
            // This local title shadows the field; the field is set only when the extra is
            // non-empty, and an empty or missing title hides the whole title bar.
            String title = getIntent().getStringExtra("title");
            if (TextUtils.isEmpty(title)){
                titleLayout.setVisibility(View.GONE);
            }else {
                backView.setVisibility(View.VISIBLE);
                titleView.setText(title);
                this.title = title;
            }
        }

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are needed by the page scripts and by the interfaces
        // registered below.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                webView.loadUrl(s);
                return true;
            }
        });

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        webView.getSettings().setUseWideViewPort(true);//设置此属性，可以使WebView支持<meta>标签的viewport属性
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setBuiltInZoomControls(true);//设置支持缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);//隐藏WebView缩放工具
        webView.getSettings().setSavePassword(false);

        webView.getSettings().setAllowFileAccess(true);         //允许WebView访问文件

        String url = getIntent().getStringExtra("url");

        webView.loadUrl(url);

        //设置与js交互的对象
        webView.addJavascriptInterface(this, "android");
        // The same activity is exposed under two JavaScript names, so the page can reach
        // analysisDataRequest and openqlwebview through either window.android or
        // window.analysisHandler.
        webView.addJavascriptInterface(this, "analysisHandler");
        final WebChromeClient client = new WebChromeClient() {

            @Override
            public void onHideCustomView() {
                webView.setVisibility(View.VISIBLE);
                if (webView.getParent() == null){
                    videoContainer.addView(customView);
                }
                // Nothing is left to restore when no custom view is showing.
                if (customView == null) {
                    return;
                }
                customView.setVisibility(View.GONE);
                videoContainer.removeView(customView);
                // WebView is told the fullscreen view is gone before the reference is dropped;
                // then portrait orientation and the title bar come back, undoing onShowCustomView.
                customViewCallback.onCustomViewHidden();
                customView = null;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                titleLayout.setVisibility(View.VISIBLE);
                super.onHideCustomView();
            }


            @Override
            public void onReceivedTitle(WebView webView, String s) {
                super.onReceivedTitle(webView, s);
                // The page title is shown only when no intent title was stored; with the "Yes"
                // style the blank " " set earlier is replaced, and a null page title becomes "".
                if(titleView != null && TextUtils.isEmpty(title)) {
                    titleView.setText(TextUtils.isEmpty(s) ? "" : s);
                }
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
                // A second show request while one is active is refused by reporting it hidden at
                // once, so the current view stays.
                if (customView != null) {
                    callback.onCustomViewHidden();
                    return;
                }

                // A View can have only one parent and addView throws IllegalStateException
                // otherwise, so the view is detached from any FrameLayout still holding it.
                FrameLayout parent = (FrameLayout) view.getParent();
                if (parent != null) {
                    parent.removeAllViews();
                }

                customView = view;
                webView.setVisibility(View.GONE);
                videoContainer.addView(customView);
                customViewCallback = callback;
                // Fullscreen content is forced to landscape; onConfigurationChanged then adds the
                // fullscreen window flag.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                titleLayout.setVisibility(View.GONE);
            }

        };
        webView.setWebChromeClient(client);
        // This client logs each load error with the failing URL and the error description.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                L.e("WebViewError:" +request.getUrl() + "," + error.getDescription());

            }
        });

        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);

    }

    // 资金分析请求
    @JavascriptInterface
    public void analysisDataRequest(String startDate ,String endDate){
        //不支持资金分析的券商直接返回
        if (!BrokersInfo.BrokersUtil.isShowAssetAnalysisBrokers()){
            return;
        }
        // Called from page JavaScript. Two queries are sent for the same date range, one at once
        // and one scheduled through RxTimer.timer2 with 100, and their replies return separately
        // through onEvent.
        L.i("analysisDataRequest:beginDate:" + startDate + ",endDate:" + endDate);
        requestAssetAnalysis(startDate, endDate);
        RxTimer.timer2(100, () -> requestAssetAnalysisWithType(startDate,endDate));
    }

    @Override
    protected void initViews() {

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_back:
                finish();
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT and 2 is ORIENTATION_LANDSCAPE;
        // portrait brings the status bar back, landscape hides it for fullscreen content, and
        // other values leave the flags unchanged.
        switch (newConfig.orientation) {
            case 1:        //竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case 2:        //横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown detaches the view from its parent, stops loading, disables scripts and blanks
        // the page before destroy; a failure in destroy is only logged.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.getSettings().setDomStorageEnabled(false);
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.removeJavascriptInterface("android");
            try {
                webView.destroy();
            }catch (Throwable t){
                L.e(t.getMessage());
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent response) {
        // The event is accepted only when type is 1 and arg2 is 16; what is 100 on success or 102
        // on failure, and arg1 picks the target: 66 goes to the deposit callback, 137 to the asset
        // callback. Other values are ignored.
        int qsid = response.getType();
        int errorCode = response.getWhat();
        int hsFunc = response.getArg2();
        int functionId = response.getArg1();
        Object object = response.getObj();
        if (qsid != 1){
            return;
        }
        switch (errorCode){
            case 100:        //请求成功
                if(hsFunc == 16){
                    // The payload is cast to MDBFNew only in the success case.
                    MDBFNew maa = (MDBFNew) object;
                    if(functionId == 66) {
                        parseDepositAnalysis(maa);
                    } else if(functionId == 137) {
                        parseAssetAnalysis(maa);
                    }
                }
                break;
            case 102:        //请求失败，返回空数据并提示
                if(hsFunc == 16) {
                    if (functionId == 66) {
                        // On failure the page still receives an empty JSON array so it gets an
                        // answer, and the payload's text is shown as a long toast.
                        sendDepositAnalysisResult("[]");
                    } else if (functionId == 137) {
                        sendAssetAnalysisResult("[]");
                    }
                }
                ToastUtils.showRxLongToast(object.toString());
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Event bus registration is dropped on pause and restored in onResume, so onEvent handles
        // replies only while the activity is in the foreground.
        unregisterEventBus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerEventBus();
    }

    /**
     * 提供与js交互的方法openqlwebview
     * @param url               地址
     */
    @JavascriptInterface
    public void openqlwebview(final String url) {
        // JavaScript interface methods are not called on the UI thread, so opening the next page
        // is posted to it.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context context = OtherWebViewPageActivity.this; // the base's context is the application's
                //打开页面，先按照第1套导航操作
                if (title != null && !title.isEmpty()) {
                    PageUtils.openUrlPageInOrtherWebview(context, title, QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl() + url, false);
                }else {
                    if (!TextUtils.isEmpty(displayNav) && "Yes".equals(displayNav)) {
                        PageUtils.openUrlPageForNavigationBarStyle(context, "Yes", QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl() + url);
                    } else {
                        PageUtils.openUrlPageInOrtherWebview(context, " ", QlMobileApp.getInstance().mConfigInfo.getWebBaseUrl() + url, false);
                    }
                }
            }
        });
    }

    private void requestAssetAnalysis(String startDate,String endDate) {
        // Results come back as events through onEvent, not as return values.
        TradeNetProcess.queryOrderByDateRange(app.mTradeqqNet, startDate,endDate);
    }

    private void requestAssetAnalysisWithType(String startDate,String endDate) {
        TradeNetProcess.queryStockOrderByDateRange(app.mTradeqqNet, "1",startDate,endDate);
    }

    //资金分析结果回调
    private void sendDepositAnalysisResult(String result){
        if (webView != null) {
            // The result is placed between single quotes as a JavaScript string literal, so the
            // page function receives JSON text it must parse; this runs from onEvent on the main
            // thread.
            webView.evaluateJavascript("javascript:window.onAnalysisDataResponseBy1042" + "('" + result + "')", null);
        }
    }

    private void sendAssetAnalysisResult(String result){
        if (webView != null) {
            webView.evaluateJavascript("javascript:window.onAnalysisDataResponseBy1089" + "('" + result + "')", null);
        }
    }

    private void parseAssetAnalysis(MDBFNew mdbf){
        // A zero or negative record count sends "[]" and returns before clearing, so the earlier
        // list contents are not sent.
        int size = mdbf.getRecordCount();
        if ( size <= 0){
            sendAssetAnalysisResult("[]");
            return;
        }
        analysisList.clear();
        for (int i = 0; i < size; i++) {
            // Each row is selected with moveToRow before its columns are read by numeric id, and
            // each row gets its own bean.
            mdbf.moveToRow(i);
            String fundDate = mdbf.getString(250);
            String lastTotalMoney = mdbf.getString(2279);
            String totalMoney = mdbf.getString(462);
            String rightFrozenMoney = mdbf.getString(2280);
            String outMoney = mdbf.getString(1625);
            String inMoney = mdbf.getString(1624);

            AssetAnalysisBean analysisBean = new AssetAnalysisBean();
            analysisBean.setFundDate(fundDate);
            analysisBean.setLastTotalMoney(lastTotalMoney);
            analysisBean.setTotalMoney(totalMoney);
            analysisBean.setRightFrozenMoney(rightFrozenMoney);
            analysisBean.setOutMoney(outMoney);
            analysisBean.setInMoney(inMoney);
            analysisList.add(analysisBean);
        }
        String json = gson.toJson(analysisList);
        sendAssetAnalysisResult(json);
        L.i("0x1089: " + json);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets the layout that initTitleBar looks its views up in.
        setContentView(R.layout.ql_activity_webview_1);
    }

    private void parseDepositAnalysis(MDBFNew mdbf){
        int size = mdbf.getRecordCount();
        if ( size <= 0){
            sendDepositAnalysisResult("[]");
            return;
        }
        depositList.clear();
        for(int i =0; i < size; i++){
            mdbf.moveToRow(i);
            String fundDate = mdbf.getString(250);
            // Deposit rows fill only the date and deposit, unlike the six values read for asset
            // rows.
            String deposite = mdbf.getString(210);
            AssetAnalysisBean analysisBean = new AssetAnalysisBean();
            analysisBean.setFundDate(fundDate);
            analysisBean.setDeposite(deposite);
            depositList.add(analysisBean);
        }
        String json = gson.toJson(depositList);
        sendDepositAnalysisResult(json);
        L.i("0x1042: " + json);
    }

}
