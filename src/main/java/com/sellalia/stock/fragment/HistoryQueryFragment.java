/*
 * Shows a trade history query as a two-part table: the first configured column in a left list, and
 * the other columns in a right list that scrolls sideways together with its title row. The query
 * type argument names a trade config section that gives the columns and the main and sub function
 * codes. requestData and queryWithDates send a paged request through the trade network, and
 * handleResponse fills orderList, which both adapters read. Pull-to-refresh, the page buttons and
 * the activity's query button all move the shared startIndex and currentPage before asking again.
 * For customer statements under function 16/70, the records are joined into HTML and shown in a
 * WebView.
 */
package com.sellalia.stock.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.hstrade.R;
import com.sellalia.stock.activity.StockHistoryQueryActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.WebviewUrlUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryQueryFragment extends BaseFragment implements StockHistoryQueryActivity.OnQueryClickListener{

    /**
     * Both colors stay 0 until initData reads them from the skin, and loadColumns uses them for
     * the title cells.
     */
    private int dividerColor = 0;
    private int textMainColor = 0;
    private String startDate;
    private String endDate;
    /**
     * Both lists share orderList, so left row N and right row N always describe the same record.
     */
    protected ScrollListView leftListView;
    protected ScrollListView rightListView;
    protected LinearLayout titleLayout;
    protected LinearLayout mainTitleLayout;
    protected MQueryAdapter leftAdapter;
    protected MQueryAdapter rightAdapter;
    protected MLinkageHScrollView titleScrollView;
    protected MLinkageHScrollView contentLinkageScrollView;
    protected PullToRefreshScrollView pullToRefreshScrollView;
    protected List<OrderQueryInfo> orderList = new ArrayList<>();
    /**
     * Field ids in config order; index 0 is the left column and indexes 1 onward are the right
     * columns.
     */
    protected List<Integer> columnIds = new ArrayList<>();
    protected TextView titleTextView;
    protected LinearLayout pageLayout;
    protected RelativeLayout bufferLayout;
    private TextView lastPageView;;
    private TextView nextPageView;
    /**
     * Taken from each reply and compared with orderList.size() to decide whether pulling up can
     * load more.
     */
    private int totalCount;
    private int totalPages;
    private SparseArray<String> columnTitles;
    private FrameLayout contentFrame;
    private WebView webView;
    private TextView resultTextView;
    private ProgressBar progressBar;
    /**
     * Set only by queryWithFlag, and then sent with every later request from this fragment.
     */
    private String queryFlag;


    /**
     * Both codes come from the config's func1 entry; if both are 0, no request is sent. A sub code
     * of 20 fetches all records at once and shows only the first column.
     */
    private int mainFunc = 0;
    private int subFunc = 0;
    private String queryType = "";
    private int pageSize = 10;
    /**
     * startIndex is the 1-based index of the first record to request. With pageSize 10, page 3
     * starts at record 21.
     */
    private int startIndex = 1;
    private int currentPage = 1;
    /**
     * When true, fillData adds the reply to orderList instead of replacing it.
     */
    private boolean isLoadingMore;
    //下拉刷新监听
    PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Pulling down goes back to the first page and restores BOTH modes, because a finished
            // pull-up may have left only PULL_FROM_START.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {// 下拉刷新
                pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
                isLoadingMore = false;
                startIndex = 1;
                currentPage = 1;
                requestData();
            } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {// 上拉加载更多
                // For example, with 10 of 25 records loaded, startIndex goes from 1 to 11 and the
                // next ten are added. currentPage is not changed here.
                if (orderList.size() < totalCount) {
                    isLoadingMore = true;
                    startIndex += pageSize;
                    requestData();
                } else {
                    Toast.makeText(context, "没有更多数据", Toast.LENGTH_LONG).show();
                    // No request is sent, so the indicator is closed here, and pulling up stays
                    // off until the next pull-down.
                    pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    pullToRefreshScrollView.onRefreshComplete();
                }
            }
        }
    };


    /**
     * Prepares the WebView that shows the statement HTML: file access off, zooming by gesture with
     * the native buttons hidden, and a wide viewport fitted to the screen. The JavaScript
     * interface and mixed-content settings are left to WebviewUrlUtils.
     */
    private void setupWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);//开启数据库存储
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        webSettings.setUseWideViewPort(true);//设置此属性，任意比例缩放
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);// 设置显示缩放按钮
        webSettings.setDisplayZoomControls(false);//隐藏原生的缩放控件
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_INSET);
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }
    /**
     * 设置刷新标签
     */
    private void setupRefreshLabels() {
        // getLoadingLayoutProxy(true, false) is the header shown when pulling down, and (false,
        // true) is the footer shown when pulling up. Each gets its own labels and no drawable.
        pullToRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        final ILoadingLayout startLabels = pullToRefreshScrollView
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新");// 刚下拉时
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下拉达到一定距离时
        startLabels.setLoadingDrawable(null);
        final ILoadingLayout endLabels = pullToRefreshScrollView
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载");// 刚上拉时
        endLabels.setRefreshingLabel("好嘞! 正在加载...");// 加载时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时
        endLabels.setLoadingDrawable(null);
    }

    protected void initFields() {
        // Without arguments, queryType stays "" and both dates stay null, and these values are
        // sent as they are.
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            startDate = getArguments().getString("startdate");
            endDate = getArguments().getString("enddate");
        }
    }

    protected void requestData() {
        // The handler is set again before each send so the reply reaches this fragment's
        // mainHandler and then handleResponse.
        app.mTradegpNet.setHandler(mainHandler);

        StockPosition stPs = new StockPosition();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        stPs.zjzh = basicInfo.ZJZH;
        stPs.Pwd = basicInfo.PassWord;
        stPs.start = startIndex;
        stPs.requesNum = pageSize;
        stPs.dataStart = startDate;
        stPs.dataStop = endDate;
        stPs.type = queryType;
        stPs.quFlag = queryFlag;
        // The sub code 20 request asks for every record at once, with a count of -1 and a start of
        // 0, whatever the paging state.
        if (subFunc == 20) {
            stPs.requesNum = -1;
            stPs.start = 0;
        }

        // A query type with no function codes never sends anything, so the loading state shown
        // earlier is not ended by a reply.
        if (mainFunc == 0 && subFunc == 0)
            return;

        TradeNetProcess.queryStockPosition(app.mTradegpNet, stPs, mainFunc, subFunc);
    }

    /**
     * 上一页下一页
     */
    protected void bindPageButtons(){
        rootView.findViewById(R.id.tv_last_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back one page from page 3 gives page 2 and startIndex 2*10+1-10 = 11. On
                // page 1, the first page is simply fetched again.
                int page = currentPage - 1;
                isLoadingMore = false;
                if (page >= 1) {
                    startIndex = page * pageSize + 1 - pageSize;
                    currentPage = page;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                } else if (currentPage == 1) {
                    startIndex = 1;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                }
            }
        });
        rootView.findViewById(R.id.tv_next_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int page = currentPage + 1;
                if (page <= totalPages) {
                    // The new start is taken from the current page, so going from page 2 to page 3
                    // gives 2*10+1 = 21. totalPages is 0 until a reply with a non-zero total
                    // arrives, so this button does nothing before then.
                    startIndex = currentPage * pageSize + 1;
                    currentPage = page;
                    isLoadingMore = false;
                    showProgress(getString(R.string.loading_query));
                    requestData();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery2;
    }

    @Override
    public void initView() {
        // Registers this fragment so the activity's query button reaches onQueryClick.
        if (getActivity() instanceof StockHistoryQueryActivity) {
            ((StockHistoryQueryActivity) getActivity()).setOnQueryClickListener((StockHistoryQueryActivity.OnQueryClickListener) this);
        }
        initFields();
        // loadColumns has to run before any rows are drawn, because the adapters build and fill
        // their cells from columnIds. It also uses the views and colors that initData looks up.
        loadColumns(queryType);

        // Mode 1 shows only the first column (left list), and mode 0 shows the rest (right list).
        leftAdapter = new MQueryAdapter(1);
        rightAdapter = new MQueryAdapter(0);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);
        // A customer statement query on page types 225 and 220 hides the table and paging and shows the
        // WebView instead.
        if (showsStatementAsPage() && queryType.contains("客户结算单")){
            mainTitleLayout.setVisibility(View.GONE);
            contentFrame.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            pageLayout.setVisibility(View.GONE);
            setupWebView();
        }
        // The first request uses the argument dates and page 1.
        requestData();
        setupRefreshLabels();
    }

    @Override
    public void initData() {
        leftListView = (ScrollListView) rootView.findViewById(R.id.lv_Left);
        rightListView = (ScrollListView) rootView.findViewById(R.id.lv_right);
        titleScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_title);
        contentLinkageScrollView = (MLinkageHScrollView) rootView.findViewById(R.id.lhsv_Content);
        pullToRefreshScrollView = (PullToRefreshScrollView) rootView.findViewById(R.id.contentScrollView);
        titleTextView = (TextView) rootView.findViewById(R.id.tv_title);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        mainTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_main_title);
        pageLayout = (LinearLayout) rootView.findViewById(R.id.ll_page);
        bufferLayout = (RelativeLayout) rootView.findViewById(R.id.rl_buffer);
        lastPageView = (TextView) rootView.findViewById(R.id.tv_last_page);
        nextPageView = (TextView) rootView.findViewById(R.id.tv_next_page);

        // Each scroll view is linked to the other, so scrolling the title row or the content
        // sideways keeps the columns lined up.
        titleScrollView.setLinkageScrollView(contentLinkageScrollView);
        contentLinkageScrollView.setLinkageScrollView(titleScrollView);
        pullToRefreshScrollView.setOnRefreshListener(refreshListener);

        /** 获得主题内颜色 */
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        textMainColor = SkinManager.getInstance().getColor(R.color.ql_text_main);

        bindPageButtons();

        // showLoadingState, fillData and onQueryClick use these views, so no reply may be handled
        // before this lookup.
        contentFrame = (FrameLayout) rootView.findViewById(R.id.fl_content);
        webView = (WebView) rootView.findViewById(R.id.webview);
        resultTextView = (TextView) rootView.findViewById(R.id.tv_result);
        progressBar = (ProgressBar) rootView.findViewById(R.id.pb);
    }

    /**
     * Reads the config section named by the query type: "cn" is the column count, "func1" holds
     * the main and sub codes separated by a comma, and each "cN" entry gives the title in comma
     * field 1 and, in comma field 3, a colon list whose part 1 is the field id. If two columns
     * share an id, the later title replaces the earlier one in columnTitles, but both stay in
     * columnIds.
     */
    private void loadColumns(String queryType) {
        String columnType = queryType;
        iniFile = app.getTradeCfg();
        columnTitles = new SparseArray<String>();

        int columnCount = iniFile.ReadInt(columnType, "cn", 0);
        String strFunc = iniFile.ReadString(columnType, "func1", "");
        mainFunc = STD.getValueInt(strFunc, 1, ',');
        subFunc = STD.getValueInt(strFunc, 2, ',');

        for (int i = 0; i < columnCount; i++) {
            String colKey = "c" + (i + 1);
            String colValue = iniFile.ReadString(columnType, colKey, "");
            String columnTitle = STD.getValue(colValue, 1, ',');
            String unit = STD.getValue(colValue, 3, ',');
            int fieldID = STD.getValueInt(unit, 1, ':');
            columnIds.add(fieldID);
            columnTitles.put(fieldID, columnTitle);
        }
        // 这里设置列标题
        for (int i = 0; i < columnIds.size(); i++) {
            // The first title goes in the fixed cell above the left list. Each later title is a
            // third of the screen wide, the same width as the right list cells, so headers and
            // values line up.
            if (i == 0) {
                titleTextView.setText(columnTitles.get(columnIds.get(i)));
                titleTextView.setTextColor(textMainColor);
                titleTextView.setBackgroundColor(dividerColor);
                titleTextView.setTextSize(14);
                continue;
            } else {
                TextView textView = new TextView(context);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
                textView.setLayoutParams(layoutParams);
                textView.setGravity(Gravity.CENTER);
                textView.setText(columnTitles.get(columnIds.get(i)));
                textView.setTextColor(textMainColor);
                textView.setPadding(0, 15, 0, 15);
                textView.setTextSize(14);
                textView.setBackgroundColor(dividerColor);
                titleLayout.addView(textView);
            }
        }
        // A sub code 20 query shows a single column with no header row.
        if (subFunc == 20) {
            mainTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置日期请求
     */
    protected void queryWithDates(String startDate, String endDate) {
        // The dates are kept so that later refresh and page requests use the same range. The rest
        // builds the same request as requestData.
        this.startDate = startDate;
        this.endDate = endDate;

        app.mTradegpNet.setHandler(mainHandler);

        StockPosition stPs = new StockPosition();
        AccountInfo.BasicInfo basicInfo = app.gpAccountInfo.mBasicInfo;
        stPs.zjzh = basicInfo.ZJZH;
        stPs.Pwd = basicInfo.PassWord;
        stPs.start = startIndex;
        stPs.requesNum = pageSize;
        stPs.dataStart = startDate;
        stPs.dataStop = endDate;
        stPs.type = queryType;
        stPs.quFlag = queryFlag;
        if (subFunc == 20) {
            stPs.requesNum = -1;
            stPs.start = 0;
        }

        if (mainFunc == 0 && subFunc == 0)
            return;
        TradeNetProcess.queryStockPosition(app.mTradegpNet, stPs, mainFunc, subFunc);
    }

    /**
     * initFields reads "query_type", "startdate" and "enddate" from this bundle.
     */
    public static HistoryQueryFragment newInstance(Bundle bundle) {
        HistoryQueryFragment fragment = new HistoryQueryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void handleResponse(Message msg) {
        // The progress dialog is closed for every message, including ones the switch ignores.
        dismissProgress();
        MDBFNew mdbf;
        switch (msg.what) {
            // 查询结果返回
            case 100:
                // Only a reply for this fragment's own sub code is used, which skips replies to
                // other requests on the shared trade connection.
                if (msg.arg1 == subFunc && msg.obj instanceof MDBFNew) {
                    mdbf = (MDBFNew) msg.obj;
                    fillData(mdbf);
                    // fillData runs before the total is read, so orderList.size() already includes
                    // this reply when the pull-up check compares it with totalCount.
                    totalCount = mdbf.getInt(1831);
                    if (totalCount != 0) {
                        // Rounds up: 25 records with pageSize 10 give 25/10+1 = 3 pages, and 20
                        // give exactly 2.
                        totalPages = totalCount % pageSize > 0 ? totalCount / pageSize + 1 : totalCount / pageSize;
                        if (currentPage == 1) {
                            lastPageView.setText(String.format("首页(第%d页)", currentPage));
                        } else {
                            lastPageView.setText(String.format("上一页(第%d页)", currentPage));
                        }
                        // The labels change only when the total is non-zero, so an empty reply
                        // keeps the labels from the earlier reply.
                        if (currentPage == totalPages) {
                            nextPageView.setText(String.format("末页(共%d页)", totalPages));
                        } else {
                            nextPageView.setText(String.format("下一页(共%d页)", totalPages));
                        }
                    }
                    // showLoadingState reads the size of orderList through rightAdapter, so it
                    // already sees the new rows before the lists are notified.
                    showLoadingState(false, orderList.isEmpty());
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                    pullToRefreshScrollView.onRefreshComplete();

                    // For sub code 20 the right side and paging are hidden, leaving only the first
                    // column.
                    if (subFunc == 20) {
                        contentLinkageScrollView.setVisibility(View.GONE);
                        pageLayout.setVisibility(View.GONE);
                        leftListView.setDividerHeight(0);
                    }
                }
                break;

            case 102:
            case 106:
                // Messages 102 and 106 end loading with the empty state. orderList is kept, so
                // rows already shown stay, and the result text appears only when there are none.
                showLoadingState(false, true);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                pullToRefreshScrollView.onRefreshComplete();

                // Switches a statement query from the WebView back to the frame where the
                // empty-result text is shown.
                if (showsStatementAsPage() && mainFunc == 16 && subFunc == 70) {
                    contentFrame.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                break;
        }
    }

    private void fillData(MDBFNew mdbf) {
        // A reply that arrives after the fragment has left its activity is dropped before any view
        // is touched.
        if (getActivity() == null) {
            return;
        }
        // For a statement, the first configured column of every record is joined into one text. It
        // is put in place of {content} in the common template, with "//n" turned into <br>. An
        // empty result shows the empty state instead of the WebView.
        if (showsStatementAsPage() && mainFunc == 16 && subFunc == 70) {
            String linkStatementHtml = CommonUtils.getCustomerStatementHtml();
            StringBuilder sb = new StringBuilder();
            int resultCode = columnIds.get(0);
            for (int cnt = 0; cnt < mdbf.getRecordCount(); cnt++) {
                mdbf.moveToRow(cnt);
                String content = mdbf.getString(resultCode);
                sb.append(content);
            }
            if (sb.length() == 0) {
                contentFrame.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                showLoadingState(false, true);
            } else {
                showLoadingState(false, false);
                contentFrame.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                String htmlCode = linkStatementHtml.replace("{content}", sb.toString())
                        .replace("//n", "<br>");
                // A null base URL means the page has no origin of its own, and the HTML is read as
                // UTF-8.
                webView.loadDataWithBaseURL(null, htmlCode, "text/html", "utf-8", null);
            }
            return;
        }

        // A page loaded by pulling up is added to the list; any other reply replaces it.
        if (!isLoadingMore) orderList.clear();
        int cnt = mdbf.getRecordCount();
        for (int i = 0; i < cnt; i++) {
            mdbf.moveToRow(i);

            OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
            orderQueryInfo.FiledList.clear();
            // Sub code 20 keeps only the first column, trimmed, and drops records where it is
            // blank. orderList can therefore hold fewer rows than the reply has records.
            if (subFunc == 20) {
                int dzzh = columnIds.get(0);
                String zhValue = mdbf.getString(dzzh);
                zhValue = zhValue.trim();
                if (!TextUtils.isEmpty(zhValue)) {
                    orderQueryInfo.FiledList.put(dzzh, zhValue);
                    orderList.add(orderQueryInfo);
                }
            } else {
                // Every configured field id is stored, keyed by id, so the adapters can look up
                // each cell by its column's id.
                for (int j = 0; j < columnIds.size(); j++) {
                    int id = columnIds.get(j);
                    String value = mdbf.getString(id);
                    orderQueryInfo.FiledList.put(id, value);
                }
                orderList.add(orderQueryInfo);
            }
        }
    }

    /**
     * 查询按钮
     */
    @Override
    public void onQueryClick(String startDate, String endDate) {
        // A new query shows the table frame, clears the old rows at once, and starts again at page
        // 1 before sending.
        contentFrame.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        showLoadingState(true, true);
        orderList.clear();
        isLoadingMore = false;
        startIndex = 1;
        currentPage = 1;
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        // If either date is empty, the request goes through requestData with the dates that were
        // stored before.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            queryWithDates(startDate, endDate);
        } else {
            requestData();
        }
    }

    /**
     * The flag is stored before the query so it is sent with this request and with every later
     * one.
     */
    public void queryWithFlag(String startDate,String endDate,String flag){
        queryFlag = flag;
        onQueryClick(startDate,endDate);
    }

    /**
     * There are three states. While loading, the buffer area shows the progress bar. When finished
     * with the empty flag, the buffer shows the result text only if the right list has no rows.
     * Otherwise the buffer is hidden, and its progress bar is set visible again, ready for the
     * next load.
     */
    private void showLoadingState(boolean isLoading, boolean showProgress) {
        if (isLoading) {
            bufferLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            resultTextView.setVisibility(View.GONE);
        } else {
            if (showProgress) {
                bufferLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (rightAdapter.getCount() > 0) {
                    resultTextView.setVisibility(View.GONE);
                } else {
                    resultTextView.setVisibility(View.VISIBLE);
                }
            } else {
                bufferLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                resultTextView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mode 0 is the right list and mode 1 is the left list. Both read orderList, so their counts
     * and positions always match.
     */
    class MQueryAdapter extends BaseAdapter {

        int mode;

        public MQueryAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public int getCount() {
            if (orderList == null)
                return 0;
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            if (orderList == null)
                return null;
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            ViewHolder holder;

            // Cells are built only when a row view is first made, and recycled views reuse them.
            // The count of cells therefore depends on columnIds being fixed before the first row
            // is drawn.
            if (itemView == null) {
                holder = new ViewHolder();

                // The config flag for short names picks which row layout to inflate. Both layouts
                // have to contain ll_item.
                if (QlMobileApp.getInstance().mConfigInfo.isLongAbbreviation()) {// 是否用于显示缩略名称配置项
                    itemView = LayoutInflater.from(context).inflate(com.sellalia.R.layout.ql_item_mlistview_query_long_abbreviation, parent, false);
                } else {
                    itemView = LayoutInflater.from(context).inflate(com.sellalia.R.layout.ql_item_mlistview_query, parent, false);
                }
                holder.itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_item);

                switch (mode) {
                    // 编辑右表信息
                    case 0:
                        // One cell for each column after the first, each a third of the screen
                        // wide to match the title cells.
                        for (int i = 0; i < columnIds.size() - 1; i++) {
                            TextView textView = new TextView(context);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 3, LinearLayout.LayoutParams.MATCH_PARENT);
                            textView.setLayoutParams(layoutParams);
                            textView.setGravity(Gravity.CENTER);
                            textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                            textView.setTextSize(11);
                            holder.itemLayout.addView(textView);
                        }
                        break;
                    // 编辑左表信息
                    case 1:
                        TextView textView = new TextView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        textView.setLayoutParams(layoutParams);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        textView.setTextSize(11);
                        holder.itemLayout.addView(textView);

                        break;
                }
                itemView.setTag(holder);
            } else {
                holder = (ViewHolder) itemView.getTag();
            }

            switch (mode) {
                // 设置右表信息
                case 0:
                    // Child i-1 shows column i, because the first column is drawn by the left
                    // list. A field missing from the row leaves its cell text null.
                    for (int i = 1; i < columnIds.size(); i++) {
                        TextView textView = (TextView) holder.itemLayout.getChildAt(i - 1);
                        int resultCode = columnIds.get(i);
                        String result = orderList.get(position).FiledList.get(resultCode);
                        textView.setText(result);
                    }
                    break;
                // 设置左表信息
                case 1:
                    TextView textView = (TextView) holder.itemLayout.getChildAt(0);
                    int resultCode = columnIds.get(0);
                    String result = orderList.get(position).FiledList.get(resultCode);
                    textView.setText(result);
                    break;
            }
            return itemView;
        }

        class ViewHolder {
            LinearLayout itemLayout;
        }
    }
}
