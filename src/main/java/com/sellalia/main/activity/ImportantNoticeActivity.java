/*
 * Shows a notice screen with three tabs: a notice page shown in a WebView, an option reminder list
 * built from trade queries, and a list of all stored reminders. Every network reply arrives
 * through handleMessage2 on mainHandler, which routes it by what, arg1 and arg2 and stores parsed
 * results through SqliteOperation. The option tab runs a chain: stock positions, then quote expiry
 * dates, then trade base, then group deposit, then combination quotes, then per-account debt
 * queries, and finally the filtered reminder list. Each step starts when the previous reply or
 * failure arrives, or when its backup timer fires, whichever is first.
 */
package com.sellalia.main.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ImprotantFileInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.GlobalNetProcess;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.ImportantNoticeUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.WebviewUrlUtils;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public final class ImportantNoticeActivity extends BaseActivity {

    private static final String logTag = ImportantNoticeActivity.class.getSimpleName();

    private ImageView cursorView;
    private ProgressBar progressBar;
    private TextView resultView;
    private SqliteOperation sqliteOperation;

    private WebView webView;
    private RadioGroup tabGroup;

    private QuickAdapter<ItemInfo> noticeAdapter;
    private ListView listView;

    // Horizontal offset of the tab cursor
    private int cursorOffset = 0;
    // Cursor width in dp
    private int cursorWidthDp = 60;
    // Currently selected tab, -1 before the first selection
    private int selectedTabIndex = -1;

    /**
     * Pixel width of one tab: screenWidth divided evenly among the tab titles.
     */
    private int tabWidth = 0;
    /**
     * The order of these titles fixes the RadioButton ids (0, 1, 2) that loadTab switches on.
     */
    private final String[] tabTitles = {"重要通告", "我的期权", " 全部 "};
    /**
     * Set to 1 only while the option tab is loading or shown, and -1 otherwise, so
     * filterOrderResults ignores late replies on other tabs.
     */
    private int currentTab;

    /**
     * Backup timers from startQueryTimers. Each is disposed by its reset method when the chain
     * reaches that step early, and all are disposed in onDestroy so none fire after the screen is
     * gone.
     */
    private Disposable tradeQueryDisposable;
    private Disposable debtQueryDisposable;
    private Disposable groupDepositDisposable;
    private Disposable loginQueryDisposable;

    /**
     * Single-leg positions from the [146,218] reply. Expiry dates are filled in later from quote
     * replies (pageId 50) or from option replies.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();
    /**
     * Option details gathered from the 252 replies; saved and matched to positions once
     * pendingOptionCount reaches zero.
     */
    private final List<OptionInfo> optionList = new ArrayList<>();
    // Number of option replies still expected
    private int pendingOptionCount = -1;
    /**
     * Combination positions from the [114,16] reply. Their expiry dates are filled from quote
     * replies with pageId 49.
     */
    private final List<GroupPositionInfo> groupPositionList = new ArrayList<>();

    /**
     * Text notice from the stored "MESSAGE" preference, or else the reply's own text.
     */
    private String messageText;
    // Passed in when opened from the trade page; decides whether the quote connection is closed on leaving
    private boolean isFromTradePage = false;

    /**
     * Notice body built from 116 replies. Once it is non-empty, later 116 replies are ignored
     * until loadTab resets it for tab 0.
     */
    private String noticeHtml = "";

    // Shareholder accounts whose [18,16] query is still outstanding
    private int remainingShareholderCount = 0;

    /**
     * Centers the cursor image under the first tab. For example, with a 1080 px screen and 3 tabs,
     * tabWidth is 360; at a density of 3, the 60 dp cursor is 180 px, so the offset is (360 - 180)
     * / 2 = 90 px.
     */
    private void initCursor() {
        tabWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((tabWidth - DensityUtils.dp2px(context, cursorWidthDp)) / 2f);
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorView.setImageMatrix(matrix);
    }

    /**
     * The list mixes two row kinds: title rows (view type 1) and content rows (view type 2), each
     * with its own layout. getViewTypeCount must stay at 2 to match.
     */
    private void initAdapter() {
        MultiItemTypeSupport<ItemInfo> multiItemTypeSupport = new MultiItemTypeSupport<ItemInfo>() {

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemInfo itemInfo) {
                return itemInfo.isTitle ? 1 : 2;
            }

            @Override
            public int getLayoutId(int position, ItemInfo itemInfo) {
                int layoutId = (itemInfo.isTitle ? R.layout.ql_item_notice_title : R.layout.ql_item_opquery_content);
                return layoutId;
            }

        };
        noticeAdapter = new QuickAdapter<ItemInfo>(this, multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo itemInfo) {
                // Binds by the layout the helper was inflated with, so each row kind sets only the
                // text view that exists in its layout.
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, itemInfo.label);
                } else if (layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, itemInfo.label);
                }
            }
        };
        listView.setAdapter(noticeAdapter);
    }

    private void loadLocalData() {
        sqliteOperation.release();
    }

    /**
     * Builds one borderless, centered RadioButton per title, each using its index as its view id.
     * The checked-change listener and loadTab rely on these ids being 0, 1 and 2.
     */
    private void initTabs() {
        ColorStateList skinTextColor = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        for (int i = 0, len = tabTitles.length; i < len; i++) {
            RadioButton rb = new RadioButton(context);
            rb.setId(i);
            rb.setBackground(null);
            rb.setButtonDrawable(ResourcesCompat.getDrawable(getResources(), android.R.color.transparent, null));
            rb.setGravity(Gravity.CENTER);
            rb.setText(tabTitles[i]);
            rb.setTextColor(skinTextColor);
            TextSizeUtils.setTextSize(rb, this, R.dimen.dimen_18);
            // Each button gets an equal share of the screen width, which is the same width the
            // cursor animation steps by.
            tabGroup.addView(rb, screenWidth / len, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The listener is attached before the default selection, so checking tab 0 runs the normal
        // animation and the delayed load.
        tabGroup.setOnCheckedChangeListener(new checkedChangeListener());
        // Select the notice tab by default
        setCheckedTab(0);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheMaxSize(8 * 1024 * 1024);
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Loads a URL only when ImportantNoticeUtils returns one. Otherwise the page stays blank
        // until a 116 reply supplies HTML through loadDataWithBaseURL.
        String url = ImportantNoticeUtils.getImportantNoticeUrl(app);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            // Returning true keeps the navigation inside this WebView. An empty URL returns false,
            // so the WebView handles it itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    return false;
                }
                try {
                    // Non-web links are handed to other apps
                    if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                        // Any failure here, such as no app able to handle the scheme, is swallowed
                        // by the catch below. The link is then treated as handled and nothing
                        // opens.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return true;
                }
                view.loadUrl(url);
                return true;
            }
        });
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }

    /**
     * Shows the locally stored reminders when not logged in to trading, otherwise starts the queries.
     */
    private void loadLocalNotices() {
        // Without a trading login, only the locally stored reminders are shown. The network chain
        // needs the trade account details.
        if (app == null || app.isTradeLogin) {
            startQueryTimers();
        } else {
            // The false flag asks for the not-logged-in variant of the stored reminder list.
            // resetLoginQuery passes app.isTradeLogin instead.
            ArrayList<ItemInfo> itemList = sqliteOperation.queryMyQq(false);
            noticeAdapter.replaceAll(itemList);
            showLoadingOrEmpty(false, itemList == null || itemList.isEmpty());
        }
    }


    /**
     * Uses the broker id from the config file to choose the notice source. Brokers with a notice
     * URL get only the WebView, with no spinner; the others connect to the quote and message
     * servers and wait for replies. The WebView is set up in both cases.
     */
    private void initNoticeSource() {
        int qsid = app.getQSIDFromMIniFile();
        boolean isBrokerageCodeNeedImportantNotice = ImportantNoticeUtils.checkBrokerageCodeNeedImportantNoticeUrl(qsid);
        if (isBrokerageCodeNeedImportantNotice) {
            setViewVisibilities(View.GONE, View.VISIBLE, View.GONE);
            showLoadingOrEmpty(false, false);
        } else {
            connectNetworks();
        }
        initWebView();
    }

    /**
     * Starts the query chain; each timer triggers the next query if the previous reply never arrives.
     */
    private void startQueryTimers() {
        // The position query goes out at once. The timers at 10, 15, 20 and 25 seconds each force
        // the next step if the chain has not reached it, since each reset method disposes its
        // timer before running the step.
        queryStockPositions();
        tradeQueryDisposable = RxTimer.timer2(10 * 1000L, this::queryTradeBase);
        groupDepositDisposable = RxTimer.timer2(15 * 1000L, this::queryGroupDeposit);
        debtQueryDisposable = RxTimer.timer2(20 * 1000L, this::queryDebtAndCredit);
        loginQueryDisposable = RxTimer.timer2(25 * 1000L, () -> filterOrderResults(100, sqliteOperation.queryMyQq(app.isTradeLogin)));
    }

    /**
     * Called after a successful 112 register reply. Reads the broker code (qsdm) into brokerType,
     * which requestFile later sends with each file request.
     */
    private void registerMessageServer() {
        app.mMessageNet.setHandler(mainHandler);
        brokerType = app.getMIniFile().ReadInt("login", "qsdm", 0);
        GlobalNetProcess.sendSubscribeRequest(app.mMessageNet, brokerType);
        L.i(logTag, "正在发送145,110 qsdm: " + brokerType);
    }

    /**
     * Shows the spinner and the WebView and hides the list. It then points the quote and message
     * connections at mainHandler so their replies reach handleMessage2.
     */
    private void connectNetworks() {
        try {
            List<String> array = app.spUtils.getArray("addr_message");
            setViewVisibilities(View.VISIBLE, View.VISIBLE, View.GONE);
            if (app.mHqNet != null) {
                app.mHqNet.setHandler(mainHandler);
                GlobalNetProcess.sendBlankRequest(app.mHqNet);
            }
            if (array != null && !array.isEmpty()) {
                app.mMessageNet.setHandler(mainHandler);
                app.initMessageNet(array);
                // The blank request on the message connection is sent from a pool thread after 500
                // ms, which gives initMessageNet time before the first send.
                ThreadPoolManager.getInstance().execute(() -> {
                    SystemClock.sleep(500);
                    GlobalNetProcess.sendBlankRequest(app.mMessageNet);
                });
            }
        } catch (Exception e) {
            L.e(e.getMessage());
            // Any failure while reading addresses or connecting ends in the empty state rather
            // than an endless spinner.
            showLoadingOrEmpty(false, true);
        }
    }

    /**
     * Chain step after trade base: asks for combination positions with an empty combo code. Its
     * [114,16] reply goes to parseGroupPositions, and a failure goes on to the debt query.
     */
    private void queryGroupDeposit() {
        GroupDepositBean bean = new GroupDepositBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        bean.comboCode = "";
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(bean);
        }
    }

    /**
     * Checking the child fires the group's listener, which animates the cursor and loads the tab.
     * Nothing happens before the tabs exist.
     */
    private void setCheckedTab(int index) {
        if (tabGroup == null)
            return;
        View child = tabGroup.getChildAt(index);
        if (child instanceof RadioButton) {
            ((RadioButton) child).setChecked(true);
        }
    }

    /**
     * Chain step after positions: sends [146,226] for orders. A reply stores them and moves on to
     * the group deposit query, and a failure does the same without storing.
     */
    public void queryTradeBase() {
        try {
            TradeBaseBean bean = new TradeBaseBean();
            bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendTradeRequest146_226(bean);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Clears the shared lists and the adapter before each switch, so data from the previous tab is
     * never shown.
     */
    private void loadTab(int index) {
        positionList.clear();
        optionList.clear();
        noticeAdapter.clear();
        currentTab = -1;
        switch (index) {
            case 0:
                // Cleared so that the next 116 reply is accepted again for this tab.
                noticeHtml = "";
                initNoticeSource();
                break;
            case 1:
                currentTab = 1;
                setViewVisibilities(View.VISIBLE, View.GONE, View.VISIBLE);
                loadLocalNotices();
                break;
            case 2:
                setViewVisibilities(View.VISIBLE, View.GONE, View.VISIBLE);
                // The all-reminders tab reads only local storage and sends no network requests.
                ArrayList<ItemInfo> reminderList = sqliteOperation.getMyReminder();
                noticeAdapter.replaceAll(reminderList);
                showLoadingOrEmpty(false, reminderList == null || reminderList.isEmpty());
                break;
            default:
                break;
        }
    }

    /**
     * First step of the chain. The [146,218] reply goes to parsePositions, and a failure also
     * reaches parsePositions with a fresh MDBF so the chain continues.
     */
    public void queryStockPositions() {
        try {
            L.i(logTag, "[146,218] 个股持仓查询");
            StockPosition bean = new StockPosition();
            bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            bean.Pwd =  app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.mTradeqqNet != null){
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendStockPosition(bean);
            }

        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    /**
     * Queries the debts for each shareholder account, starting with the last one.
     */
    public void queryDebtAndCredit() {
        L.i(logTag, "[18,16] 欠资欠券查询");
        // Returns without advancing the chain when the trade connection or account data are
        // missing. In that case only the 25 s login timer can still run the final step.
        if (app == null || app.mTradeqqNet == null || app.qqAccountInfo == null || app.qqAccountInfo.mBasicInfo == null){
            return;
        }
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        String pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        List<AccountInfo.StockHolderInfo> gdzhList = app.qqAccountInfo.gdzhList;
        if (gdzhList == null || gdzhList.isEmpty()) {
            resetLoginQuery();
            return;
        }
        // Accounts are queried one at a time, from the last index down. For example, with 3
        // accounts the first request uses index 2, and each [18,16] reply then sends index 1, then
        // index 0. The third reply brings the count to 0 and runs resetLoginQuery.
        remainingShareholderCount = gdzhList.size();

        app.mTradeqqNet.sendRequest18_16(zjzh, pwd, gdzhList.get(remainingShareholderCount - 1).gdzh);
    }


    @Override
    protected void initViews() {
        try {
            Intent intent = this.getIntent();
            if (intent != null) {
                // Read once when views are built. The back button and the back key pass it to
                // HqUtil when leaving the screen.
                isFromTradePage = intent.getBooleanExtra("isFromHuaRongTradePage", false);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result code of 985 from a started activity restarts the whole query chain from the
        // position query.
        if (resultCode == 985) {
            startQueryTimers();
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing every timer keeps delayed queries from sending requests or touching views
        // after the screen is destroyed.
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
        if (tradeQueryDisposable != null) {
            tradeQueryDisposable.dispose();
        }
        if (groupDepositDisposable != null) {
            groupDepositDisposable.dispose();
        }
        if (debtQueryDisposable != null) {
            debtQueryDisposable.dispose();
        }
        if (loginQueryDisposable != null) {
            loginQueryDisposable.dispose();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the visible page has history, the back key steps back within it instead of leaving. The
        // quote-connection check runs only on the way out.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Runs only on a back press that leaves the screen, mirroring the title-bar back
            // button.
            HqUtil.judgeIsNeedCloseHq_HuaRong(isFromTradePage);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HqUtil.judgeIsNeedCloseHq_HuaRong(isFromTradePage);
                ImportantNoticeActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("通告");

        // All views are looked up before initTabs, because selecting tab 0 there calls
        // showLoadingOrEmpty at once. initAdapter can come last only because the listener delays
        // loadTab by 300 ms.
        tabGroup = findViewById(R.id.rl_notice_tab);
        cursorView = findViewById(R.id.iv_notice_cursor);
        listView = findViewById(R.id.lv_notice_grid);
        listView.setDividerHeight(0);
        progressBar = findViewById(R.id.pb_notice_bar);
        webView = findViewById(R.id.webview);
        resultView = findViewById(R.id.tv_result);
        sqliteOperation = SqliteOperation.getInstance(this);
        initTabs();
        initCursor();
        loadLocalData();
        initAdapter();
    }

    @Override
    protected void loadRequestData() {

    }

    private void handleMessageText(MDBF reader) {
        // The stored preference takes priority; the reply's toString is used only when nothing is
        // stored.
        messageText = app.spUtils.getString("MESSAGE");
        L.i(logTag, "已获取到文本数据: " + messageText);
        if (TextUtils.isEmpty(messageText)) {
            messageText = reader.toString();
        }
    }

    private void handleFileInfo(MDBF reader) {
        ImprotantFileInfo fileInfo = new ImprotantFileInfo();
        // Column 20 holds the file name and column 21 its type. A reply without a file name
        // requests nothing.
        fileInfo.fileName = reader.getString(20);
        fileInfo.fileType = reader.getInt(21);
        L.i(logTag, "fileInfo.fileName: " + fileInfo.fileName + " fileInfo.fileType:" + fileInfo.fileType);
        if (!TextUtils.isEmpty(fileInfo.fileName)) {
            requestFile(fileInfo);
        }
    }

    private void handleRegisterResponse(MDBF reader) {
        // Only errNo 1 (registered) and 0 (failed) are acted on. Any other value is ignored, and
        // no subscription is sent.
        int errNo = reader.getInt(25);
        if (1 == errNo) {
            L.i(logTag, "注册文本资讯服务器成功");
            registerMessageServer();
        } else if (0 == errNo) {
            L.e(logTag, "注册文本资讯服务器失败");
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_notice);
    }

    @Override
    protected void initListeners() {
    }

    @Override
    public void handleMessage2(Message msg) {
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // The codes -100, 102 and 106 are failure replies. Each known request is routed to the
            // step that would have followed its success, so one failure does not stall the chain.
            case -100:
            case 102:
            case 106:
                // Failed request: continue with the next query in the chain
                if (msg.arg1 == 218) {
                    parsePositions(new MDBF());
                } else if (msg.arg1 == 226) {
                    resetGroupDepositQuery();
                } else if (msg.arg1 == 114 && msg.arg2 == 16) {
                    resetDebtQuery();
                } else if (msg.arg2 == 18 && msg.arg1 == 16) {
                    resetLoginQuery();
                }
                break;
            case 100:
                if (msg.arg1 == 218 && msg.obj instanceof MDBF) {
                    parsePositions((MDBF) msg.obj);
                    return;
                } else if (msg.arg1 == 112 && msg.obj instanceof MDBF) {
                    handleRegisterResponse((MDBF) msg.obj);
                    return;
                } else if (msg.arg1 == 110 && msg.obj instanceof MDBF) {
                    handleFileInfo((MDBF) msg.obj);
                    return;
                } else if (msg.arg1 == 111 && msg.obj instanceof MDBF) {
                    handleMessageText((MDBF) msg.obj);
                    return;
                } else if (msg.arg1 == 226 && msg.obj instanceof MDBF) {
                    MDBF reader = (MDBF) msg.obj;
                    List<OrderQueryInfo> orderQueryList = new ArrayList<>();
                    // Each row becomes an order record: contract code (20), name (22), type (23)
                    // and deal date (53). The list replaces the stored order list after the next
                    // step is started.
                    for (int i = 0, len = reader.getRecordCount(); i < len; i++) {
                        reader.moveToRow(i);
                        OrderQueryInfo orderInfo = new OrderQueryInfo();
                        orderInfo.hydm = reader.getString(20);
                        orderInfo.hyName = reader.getString(22);
                        orderInfo.hyType = reader.getString(23);
                        orderInfo.cjDate = reader.getString(53);
                        orderQueryList.add(orderInfo);
                    }
                    resetGroupDepositQuery();
                    sqliteOperation.setOrderQueryList(orderQueryList);
                    return;
                } else if (msg.arg1 == 252 && msg.obj instanceof MDBF) {
                    MDBF reader = (MDBF) msg.obj;
                    // pendingOptionCount counts down once per 252 reply. For example, with 3
                    // positions the replies leave 2, 1 and 0. The first two send requests for
                    // positions 1 and 0, and the third sends nothing and saves the results.
                    pendingOptionCount -= 1;
                    OptionInfo dueInfo = new OptionInfo();
                    dueInfo.hydm = reader.getString(20);
                    dueInfo.zqdm = reader.getString(28);
                    dueInfo.zqmc = reader.getString(29);
                    dueInfo.dqDate = reader.getString(40);
                    // An empty strike-price field is stored as 0 instead of being passed to
                    // parseDouble, which would throw on an empty string.
                    if (TextUtils.isEmpty(reader.getString(27))) {
                        dueInfo.xqj = 0;
                    } else {
                        dueInfo.xqj = Double.parseDouble(reader.getString(27));
                    }
                    dueInfo.market = reader.getInt(7);
                    // Column 23 equal to "C" gives type 0; any other value, including empty, gives
                    // type 1.
                    dueInfo.type = "C".equals(reader.getString(23)) ? 0 : 1;
                    optionList.add(dueInfo);
                    int index = pendingOptionCount - 1;
                    if (index > -1 && !positionList.isEmpty()) {
                        PositionInfo info = positionList.get(index);
                        sendTradeRequest(info.tradeMarket, info.hydm, info.gdzh);
                    }
                    if (pendingOptionCount == 0) {
                        sqliteOperation.setOptionList(optionList);
                        matchDueDates(optionList, positionList);
                        sqliteOperation.setPositionList(positionList);
                        resetTradeBaseQuery();
                    }
                    return;
                } else if (msg.arg1 == 116 && msg.obj instanceof MDBF) {
                    // The first reply with content wins; later 116 replies are dropped until
                    // loadTab clears noticeHtml.
                    if (!TextUtils.isEmpty(noticeHtml)) {
                        return;
                    }
                    MDBF reader = (MDBF) msg.obj;
                    int rows = reader.getRecordCount();
                    StringBuilder builder = new StringBuilder();
                    // The notice is the column-22 text of all rows joined in row order, with no
                    // separator.
                    for (int i = 0; i < rows; i++) {
                        reader.moveToRow(i);
                        String title = reader.getString(22);
                        builder.append(title);
                    }
                    noticeHtml = builder.toString();
                    if (!TextUtils.isEmpty(noticeHtml)) {
                        // Text without an html tag is treated as plain text. Its newlines become
                        // br tags, so a body of "a\nb" shows on two lines.
                        if (!noticeHtml.contains("<html>")) {
                            // Plain text: keep its line breaks in the page
                            if (noticeHtml.contains("\n")) {
                                noticeHtml = noticeHtml.replaceAll("\n", "<br>");
                            }
                            webView.loadDataWithBaseURL(null, noticeHtml, "text/html", "utf-8", null);
                        } else {
                            webView.loadDataWithBaseURL(null, noticeHtml, "text/html", "utf-8", null);
                        }
                        webView.getSettings().setSavePassword(false);
                        builder.setLength(0);
                        showLoadingOrEmpty(false, false);
                    } else {
                        showLoadingOrEmpty(false, true);
                    }
                    return;
                } else if (msg.arg1 == 114 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) {
                    parseGroupPositions((MDBFNew) msg.obj);
                    return;
                } else if (msg.arg1 == 36 && msg.arg2 == 145) {

                    // For the [36,145] quote reply, obj is a List of StockInfo. pageId on the
                    // first entry tells which subscription it answers: 49 for combinations, 50 for
                    // single positions.
                    List<StockInfo> stockInfos = (List<StockInfo>) msg.obj;

                    if (stockInfos != null && !stockInfos.isEmpty()) {

                        if (stockInfos.get(0) != null) {
                            if (stockInfos.get(0).pageId == 49) {
                                // Expiry dates for the combination positions
                                for (GroupPositionInfo info : groupPositionList) {
                                    for (StockInfo stockInfo : stockInfos) {
                                        if (info != null && stockInfo != null && !StringUtils.isEmpty(stockInfo.zqdm)) {
                                            if (!StringUtils.isEmpty(info.LegCode1) && TextUtils.equals(stockInfo.zqdm, info.LegCode1)) {
                                                info.dqDate = stockInfo.dqDate;
                                            } else if (!StringUtils.isEmpty(info.LegCode2) && TextUtils.equals(stockInfo.zqdm, info.LegCode2)) {
                                                info.dqDate = stockInfo.dqDate;
                                            }
                                        }
                                    }
                                }
                                sqliteOperation.setGroupPositionList(groupPositionList);
                                resetDebtQuery();
                            } else if (stockInfos.get(0).pageId == 50) {
                                // Expiry dates for the single positions
                                for (PositionInfo position : positionList) {
                                    for (StockInfo stockInfo : stockInfos) {
                                        if (TextUtils.equals(position.hydm, stockInfo.zqdm)) {
                                            position.dqDate = String.valueOf(stockInfo.dqDate);
                                            break;
                                        }
                                    }
                                }
                                sqliteOperation.setPositionList(positionList);
                                resetTradeBaseQuery();
                            }
                        }
                    } else {
                        // An empty quote list advances to the debt query, whichever subscription
                        // it came from.
                        resetDebtQuery();
                    }

                    return;
                } else if (msg.arg2 == 18 && msg.arg1 == 16 && msg.obj instanceof MDBFNew) {

                    MDBFNew reader = (MDBFNew) msg.obj;
                    // Field 559 is stored as a warning for each account before the count is
                    // decremented and the next account is queried.
                    String retInfo = reader.getString(559);
                    L.i(logTag, "[18,16]返回数据 retInfo:" + retInfo);
                    sqliteOperation.addWarning(retInfo);
                    remainingShareholderCount--;
                    int gdzhIndex = remainingShareholderCount - 1;
                    if (gdzhIndex > -1) {
                        // Query the next shareholder account
                        app.mTradeqqNet.sendRequest18_16(app.qqAccountInfo.mBasicInfo.ZJZH, app.qqAccountInfo.mBasicInfo.PassWord, app.qqAccountInfo.gdzhList.get(gdzhIndex).gdzh);
                    }
                    if (remainingShareholderCount == 0) {
                        resetLoginQuery();
                    }
                    return;
                }
                break;
        }
    }

    /**
     * Builds one combination record per row, numbered from 1, and one quote request per row using
     * leg 1's code, or leg 2's when leg 1 is empty. With no rows the quote step is skipped and the
     * debt query runs at once.
     */
    private void parseGroupPositions(MDBFNew reader) {
        groupPositionList.clear();
        GroupPositionInfo info;
        int rows = reader.getRecordCount();
        List<StockInfo> subscribeList = new ArrayList<>();

        for (int i = 0; i < rows; i++) {
            reader.moveToRow(i);
            info = new GroupPositionInfo();
            info.xuhao = i + 1;
            info.comboName = reader.getString(397);
            info.market = reader.getInt(22);
            info.comboCode = reader.getString(1767);
            info.LegDirect1 = reader.getInt(1770);
            info.LegCode1 = reader.getString(1769);
            info.LegName1 = reader.getString(1729);
            info.LegType1 = reader.getString(1727);
            info.LegDirect2 = reader.getInt(1700);
            info.LegCode2 = reader.getString(1771);
            info.LegName2 = reader.getString(1734);
            info.LegType2 = reader.getString(1732);
            info.kysl = reader.getString(212);
            info.comboId = reader.getString(1768);
            groupPositionList.add(info);

            StockInfo stockInfo = new StockInfo();
            if (!StringUtils.isEmpty(info.LegCode1)) {
                stockInfo.zqdm = info.LegCode1;
            } else {
                stockInfo.zqdm = info.LegCode2;
            }
            int market;
            // Trade market 1 maps to quote market 18 and 2 maps to 19. Other values pass through
            // unchanged and are narrowed to a byte.
            switch (info.market) {
                case 1:
                    market = 18;
                    break;
                case 2:
                    market = 19;
                    break;
                default:
                    market = info.market;
                    break;
            }
            stockInfo.market = (byte) market;
            subscribeList.add(stockInfo);
        }

        if (!subscribeList.isEmpty()) {
            subscribeQuotes(subscribeList, 49);
        } else {
            resetDebtQuery();
        }
    }

    /**
     * Shows the stored reminders only while the option tab is current. Code 102 or an empty or
     * null list shows the empty state.
     */
    private void filterOrderResults(int code, ArrayList<ItemInfo> itemList) {
        if (currentTab == 1) {
            if (code != 102 && itemList != null && !itemList.isEmpty()) {
                boolean fileter = false;
                for (ItemInfo itemInfo : itemList) {
                    // The list replaces the adapter only if some label contains one of the three
                    // marker characters. Otherwise it returns and leaves the list and the spinner
                    // untouched.
                    if (itemInfo.label.contains("购") || itemInfo.label.contains("沽") || itemInfo.label.contains("欠")) {
                        fileter = true;
                        break;
                    }
                }
                if (!fileter) {
                    return;
                }
                noticeAdapter.replaceAll(itemList);
                showLoadingOrEmpty(false, itemList.isEmpty());
            } else {
                showLoadingOrEmpty(false, true);
            }
        }
    }

    /**
     * Arguments are in the order spinner, WebView, list. Callers show either the WebView or the
     * list, never both.
     */
    private void setViewVisibilities(int progressVisibility, int webVisibility, int listVisibility) {
        progressBar.setVisibility(progressVisibility);
        webView.setVisibility(webVisibility);
        listView.setVisibility(listVisibility);
    }

    private void requestFile(ImprotantFileInfo fileInfo) {
        app.mMessageNet.setHandler(mainHandler);
        String filedName = fileInfo.fileName;
        int fileType = fileInfo.fileType;
        // Only file type 0 is requested, as a [145,111] request carrying brokerType. Its 111 reply
        // goes to handleMessageText.
        if (fileType == 0) {
            GlobalNetProcess.sendCodeRequest(app.mMessageNet, filedName, brokerType);
            L.i(logTag, "正在发送145,111 filedName: " + filedName + " qsdm: " + brokerType);
        }
    }

    /**
     * Requests a fixed set of 16 quote fields for the given codes. handleMessage2 routes the
     * [36,145] replies by pageId, matching the 49 or 50 passed here as type.
     */
    private void subscribeQuotes(List<StockInfo> stockInfoList, int type) {
        List<Integer> fieldIdList = new ArrayList<>();
        fieldIdList.add(10);
        fieldIdList.add(30);
        fieldIdList.add(19);
        fieldIdList.add(11);
        fieldIdList.add(5);
        fieldIdList.add(3);
        fieldIdList.add(4);
        fieldIdList.add(32);
        fieldIdList.add(9);
        fieldIdList.add(2);
        fieldIdList.add(170);
        fieldIdList.add(188);
        fieldIdList.add(72);
        fieldIdList.add(73);
        fieldIdList.add(163);
        fieldIdList.add(189);
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet, stockInfoList, fieldIdList, type);
        }
    }

    private void sendTradeRequest(int market, String hydm, String gdzh) {
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSignedRequest(app.qqAccountInfo.mBasicInfo.ZJZH, market, hydm, gdzh);
        }
    }

    /**
     * When loading, only the spinner shows and isShowEmpty is ignored. Otherwise the spinner hides
     * and the empty-result text shows only when isShowEmpty is true.
     */
    private void showLoadingOrEmpty(boolean isShowLoading, boolean isShowEmpty) {
        if (isShowLoading) {
            progressBar.setVisibility(View.VISIBLE);
            resultView.setVisibility(View.GONE);
        } else {
            if (isShowEmpty) {
                progressBar.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
                resultView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the position list from a [146,218] reply and sets pendingOptionCount to the row
     * count for the 252 replies. With no rows it skips ahead to trade base and shows the empty
     * state on the option tab.
     */
    private void parsePositions(MDBF reader) {
        positionList.clear();
        int rows = reader.getRecordCount();
        pendingOptionCount = rows;
        StockInfo stockInfo;
        List<StockInfo> subscribeList = new ArrayList<>();
        PositionInfo info;
        if (rows < 1) {
            try {
                resetTradeBaseQuery();
                filterOrderResults(102, null);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        } else {
            for (int i = 0; i < rows; i++) {
                stockInfo = new StockInfo();
                reader.moveToRow(i);
                info = new PositionInfo();
                info.tradeMarket = reader.getInt(7);
                info.gdzh = reader.getString(5);
                info.bdFlag = reader.getInt(28);
                info.hydm = reader.getString(20);
                // The name is trimmed before storing. Columns 7, 5, 20 and 26 give the market,
                // shareholder account, contract code and type.
                info.hyName = reader.getString(22).trim();
                info.nowPrice = reader.getString(41);
                info.hyType = reader.getString(23);
                info.type = reader.getInt(26);
                positionList.add(info);
                L.i(logTag, "持仓列表:" + info.tradeMarket + "," + info.gdzh + "," + info.hydm + "," + info.hyName);
                {
                    StockInfo sj = new StockInfo();
                    // Market 1 maps to 18 and 2 maps to 19. Other markets leave the new
                    // StockInfo's default market.
                    switch (info.tradeMarket) {
                        case 1:
                            sj.market = 18;
                            break;
                        case 2:
                            sj.market = 19;
                            break;
                        default:
                            break;
                    }
                    sj.zqdm = reader.getString(20);

                    stockInfo.zqdm = sj.zqdm;
                    stockInfo.market = sj.market;
                    subscribeList.add(stockInfo);
                }
            }
            // Positions are saved before their dates are known. The pageId 50 quote reply saves
            // them again with expiry dates.
            sqliteOperation.setPositionList(positionList);
            if (!subscribeList.isEmpty()) {
                subscribeQuotes(subscribeList, 50);
            }
        }
    }

    /**
     * Fills only positions that have no expiry date yet: for each option, the first matching
     * position with an empty date takes the option's date. Dates already set from quotes are kept.
     */
    private void matchDueDates(List<OptionInfo> mOptionInfoList, List<PositionInfo> positionList) {
        if (mOptionInfoList == null || mOptionInfoList.isEmpty() || positionList == null || positionList.isEmpty()) {
            return;
        }
        try {
            for (OptionInfo option : mOptionInfoList) {
                for (PositionInfo position : positionList) {
                    if (TextUtils.equals(option.hydm, position.hydm) && TextUtils.isEmpty(position.dqDate)) {
                        position.dqDate = option.dqDate;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Each reset method cancels its step's backup timer and runs the step at once, so the step is
     * not sent a second time when the timer would have fired.
     */
    private void resetGroupDepositQuery() {
        if (groupDepositDisposable != null) {
            groupDepositDisposable.dispose();
        }
        queryGroupDeposit();
    }

    private void resetDebtQuery() {
        if (debtQueryDisposable != null) {
            debtQueryDisposable.dispose();
        }
        queryDebtAndCredit();
    }

    private void resetTradeBaseQuery() {
        if (tradeQueryDisposable != null) {
            tradeQueryDisposable.dispose();
        }
        queryTradeBase();
    }

    /**
     * Final step: shows the stored reminders, choosing the variant by the current login state.
     */
    private void resetLoginQuery() {
        if (loginQueryDisposable != null) {
            loginQueryDisposable.dispose();
        }
        filterOrderResults(100, sqliteOperation.queryMyQq(app.isTradeLogin));
    }

    /**
     * Moves the cursor from the old tab to the new one over 300 ms. For example, with itemWidth
     * 360, going from tab 0 to tab 2 slides it from 0 to 720 px.
     */
    private final class checkedChangeListener implements RadioGroup.OnCheckedChangeListener {

        private final int itemWidth = screenWidth / tabTitles.length;

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            Animation anim = new TranslateAnimation(itemWidth * selectedTabIndex, itemWidth * checkedId, 0, 0);
            anim.setFillAfter(true);
            anim.setDuration(300);
            cursorView.startAnimation(anim);
            // The tab's content is loaded after the 300 ms animation, and only when the selection
            // actually changed. Re-checking the same tab only replays the animation and shows the
            // spinner.
            if (selectedTabIndex != checkedId) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadTab(checkedId);
                    }
                }, 300);
                selectedTabIndex = checkedId;
            }
            showLoadingOrEmpty(true, true);
        }
    }
}
