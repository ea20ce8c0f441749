/*
 * Shows a paged trade history query as a table: the first column sits in a fixed left list and the
 * other columns scroll sideways in a right list, with the header and an optional totals row kept
 * in step. initView reads the dates and the query type from the arguments, loads column ids and
 * two function codes from the trade config section named by the query type, and sends a request
 * through the shared trade network object. handleResponse receives the result, rebuilds orderList
 * through parseResult and recomputes paging, and both adapters render that one list. For function
 * code 0x46 all rows come at once, and when showsStatementAsPage holds they are joined into HTML
 * for the WebView.
 */
package com.brisavex.common.fragment;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.MLinkageHScrollView;
import com.sellalia.common.view.ScrollListView;
import com.sellalia.common.view.autotv.AutofitTextView;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.options.R;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MyConsumer1;
import com.sellalia.utils.MyConsumer3;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.WebviewUrlUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Query screen with a frozen first column (left list) beside horizontally scrolling columns (right
 * list), paged by pageSize rows. pageType 45 adds a totals row and pageTypes 225 and 220 show the
 * statement in a WebView.
 */
public final class QueryFragment2 extends BaseFragment {

    /**
     * Rows of the latest accepted response. Both adapters render from this list, so it is cleared
     * and refilled before they are notified.
     */
    private final List<OrderQueryInfo> orderList = new ArrayList<>();
    /**
     * Field ids of the columns in configured order. Entry 0 is shown in the left list and entries
     * 1 onward in the right list, and each OrderQueryInfo stores its values under these ids.
     */
    private final List<Integer> columnIds = new ArrayList<>();
    /**
     * Same ids as columnIds, used to lay out the totals row so its cells line up under the
     * headers.
     */
    private final List<Integer> summaryColumnIds = new ArrayList<>();

    private MLinkageHScrollView titleScroll;
    private MLinkageHScrollView contentScroll;
    private MLinkageHScrollView summaryScroll;

    private ScrollListView listLeft;
    private ScrollListView listRight;
    private MQueryAdapter leftAdapter;
    private MQueryAdapter rightAdapter;
    private PullToRefreshScrollView refreshScrollView;

    private LinearLayout titleContainer;
    private TextView titleText;
    private LinearLayout summaryContainer;
    private TextView summaryTitleText;
    private RelativeLayout bufferLayout;
    private TextView resultText;
    private ProgressBar progressBar;

    private TextView lastPageText;
    private TextView nextPageText;

    private int funcCode1 = 0;
    private int funcCode2 = 0;

    private String queryType = "";
    private int pageSize = 20;
    /**
     * Record count sent by the totals requests. It stays 0 in this code.
     */
    private int summaryPageSize = 0;
    /**
     * One-based index of the first record of the current page. Previous and next clicks derive it
     * from currentPage and pageSize.
     */
    private int startIndex = 1;

    /**
     * 替换市场
     */
    private TMenu tMenu = null;
    private LinearLayout mainTitleLayout;
    private LinearLayout pageLayout;
    /**
     * One-based page on screen. pageCount is recomputed from the total record count of each
     * response.
     */
    private int currentPage = 1;
    private int pageCount;
    private int totalCount;
    /**
     * Running totals over the rows of one response. They are reset at the start of parseResult.
     */
    private Double sumVolume;
    private Double sumAmount;
    private Double sumCost;
    private Double sumProfit;
    private String startDate;
    private String endDate;
    private String quFlag;

    private String queryTitle;
    private FrameLayout webContainer;
    private WebView webView;
    /**
     * Skin divider color, used as the background of header and totals cells.
     */
    private int dividerColor;
    /**
     * Starts at 1 and rises by one each time buildSummaryRow runs. Once it exceeds 2, parseResult
     * stops updating the totals row, and only a refresh with explicit dates sets it back to 1.
     */
    private int summaryLoadCount = 1;

    /**
     * Reads the query type, date range and flag from the arguments. Config id 11 always generates
     * its dates: one day back to today, or today only for the intraday fund flow query. Id 73 uses
     * two days back to one day back for the two named history queries. These generated cases also
     * push the dates to the host activity's date views, formatted as yyyy年MM月dd日. Every other case
     * takes startdate and enddate from the arguments as given.
     */
    private void initFields() {
        if (getArguments() != null) {
            queryType = getArguments().getString("query_type");
            MyConsumer3<String, String> convertor = date -> DateUtils.convertorDate(date, "yyyyMMdd", "yyyy年MM月dd日");
            // Writes the chosen range back only when the host is an OptionsQueryManageActivity, so
            // its date fields show what is requested.
            MyConsumer1<String> setText = (s, s2) -> {
                if (getActivity() instanceof OptionsQueryManageActivity) {
                    ((OptionsQueryManageActivity) getActivity()).startDate = s;
                    ((OptionsQueryManageActivity) getActivity()).endDate = s2;
                    ((OptionsQueryManageActivity) getActivity()).startDateView.setText(convertor.accept(s));
                    ((OptionsQueryManageActivity) getActivity()).endDateView.setText(convertor.accept(s2));
                }
            };
            if (app.mConfigInfo.getQsId() == 11) {
                startDate = DateUtils.getLastDayDate(1, "yyyyMMdd");
                endDate = DateUtils.getCurDate();
                if (queryType.contains("当日资金业务流水")) {
                    // The intraday fund flow query covers a single day, so start equals end.
                    startDate = endDate;
                }
                setText.accept(startDate, endDate);
            } else if (app.mConfigInfo.getQsId() == 73
                    && (queryType.contains("历史风险通知")
                    || queryType.contains("历史成交"))) {
                startDate = DateUtils.getLastDayDate(2, "yyyyMMdd");
                endDate = DateUtils.getLastDayDate(1, "yyyyMMdd");
                setText.accept(startDate, endDate);
            } else {
                startDate = getArguments().getString("startdate");
                endDate = getArguments().getString("enddate");
            }
            quFlag = getArguments().getString("qu_flag");
        }
    }

    /**
     * Prepares the WebView for the statement HTML. Content fits the screen width, zoom works by
     * gesture without on-screen buttons, and file access is off. WebviewUrlUtils is then applied
     * to the view.
     */
    private void configWebView() {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setDatabaseEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过js打开新窗口
        settings.setDefaultTextEncodingName("utf-8");//设置编码格式
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);// 设置此属性,让WebView的内容适配屏幕。
        settings.setSupportZoom(true);// 设置是否可以缩放
        settings.setBuiltInZoomControls(true);
        /**
         * 不显示缩放按钮
         * 注意：这个方法是当setBuiltInZoomControls设置为true时才有效的。
         */
        settings.setDisplayZoomControls(false);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
        WebviewUrlUtils.removeJavascriptInterface(webView);
        WebviewUrlUtils.setMixedContentMode(webView);
    }

    /**
     * Builds a request from the logged-in account and the current page window and sends it.
     * mainHandler is attached to the shared net object first so the response reaches this
     * fragment's handleResponse. Example: startIndex 21 with pageSize 20 asks for records 21 to
     * 40.
     */
    private void requestPage() {
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean tb = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tb.zjzh = basicInfo.ZJZH;
        tb.tradePwd = basicInfo.PassWord;
        tb.start = startIndex;
        tb.requesNum = pageSize;
        // For function code 0x46 the request sends count -1 from start 0 instead of a page window,
        // and the paging bar is hidden for that code.
        if (funcCode2 == 0x46) {
            tb.requesNum = -1;
            tb.start = 0;
        }
        tb.dataStart = startDate;
        tb.dataStop = endDate;
        L.d("dataStart==" + startDate + ",dataStop==" + endDate);
        tb.type = queryType;
        tb.quFlag = quFlag;
        // When both codes are still zero, no request is sent.
        if (funcCode1 == 0 && funcCode2 == 0) {
            return;
        }
        TradeNetProcess.queryHistory(app.mTradeqqNet, tb, funcCode1, funcCode2);
    }

    /**
     * Same as requestPage except that the count is summaryPageSize. It is sent only for pageType
     * 45, and handleResponse accepts its result on the same function code as a page result.
     */
    private void requestSummary() {
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean tb = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tb.zjzh = basicInfo.ZJZH;
        tb.tradePwd = basicInfo.PassWord;
        tb.start = startIndex;
        tb.requesNum = summaryPageSize;
        if (funcCode2 == 0x46) {
            tb.requesNum = -1;
            tb.start = 0;
        }
        tb.dataStart = startDate;
        tb.dataStop = endDate;
        L.d("dataStart==" + startDate + ",dataStop==" + endDate);
        tb.type = queryType;
        tb.quFlag = quFlag;
        if (funcCode1 == 0 && funcCode2 == 0) {
            return;
        }
        TradeNetProcess.queryHistory(app.mTradeqqNet, tb, funcCode1, funcCode2);
    }

    /**
     * Wires the paging bar; currentPage changes before the response arrives. On previous,
     * startIndex becomes the first record of page pre: with currentPage 3 and pageSize 20, pre is
     * 2 and startIndex is 2*20+1-20 = 21. On page 1 the same page is fetched again from record 1.
     * On next, nothing is requested once next passes pageCount. From page 2, startIndex becomes
     * 2*20+1 = 41 and currentPage becomes 3.
     */
    private void bindPagingListeners() {
        // 点击上一页
        rootView.findViewById(R.id.tv_last_page).setOnClickListener(v -> {
            int pre = currentPage - 1;
            if (pre >= 1) {
                startIndex = pre * pageSize + 1 - pageSize;
                currentPage = pre;
                showProgress(getString(R.string.loading_query));
                requestPage();
            } else if (currentPage == 1) {
                startIndex = 1;
                showProgress(getString(R.string.loading_query));
                requestPage();
            }
        });
        // 点击下一页
        rootView.findViewById(R.id.tv_next_page).setOnClickListener(v -> {
            int next = currentPage + 1;
            if (next <= pageCount) {
                startIndex = currentPage * pageSize + 1;
                currentPage = next;
                showProgress(getString(R.string.loading_query));
                requestPage();
            }
        });
    }

    /**
     * Pull to refresh is set to DISABLED, so these labels show only if the mode is changed.
     */
    private void setupRefreshLabels() {
        refreshScrollView.setMode(PullToRefreshBase.Mode.DISABLED);
        ILoadingLayout startLabels = refreshScrollView.getLoadingLayoutProxy(true, false);// 下拉标签设置
        startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在刷新...");// 刷新时
        startLabels.setReleaseLabel("松开刷新");// 下来达到一定距离时，显示的提示
        startLabels.setLoadingDrawable(null);// 不显示箭头
        ILoadingLayout endLabels = refreshScrollView.getLoadingLayoutProxy(false, true);// 上拉标签设置
        endLabels.setPullLabel("上拉加载");
        endLabels.setRefreshingLabel("好嘞! 正在加载...");
        endLabels.setReleaseLabel("松开加载");
        endLabels.setLoadingDrawable(null);
    }

    /**
     * Loads the table layout from the trade config section named r. cn gives the column count,
     * func1 holds the two function codes as comma-separated values, and c_title becomes the
     * activity title. Each entry c1 to cN supplies a display name and a numeric field id. The ids
     * are appended to columnIds and summaryColumnIds in order, and the names feed the header row.
     * The id lists are not cleared here.
     */
    private void loadColumns(String r) {
        String tempString;
        int colCount;
        int mSizeId;
        String columnsValue;
        iniFile = app.getTradeCfg();
        SparseArray<String> arrEx = new SparseArray<>();
        colCount = iniFile.ReadInt(r, "cn", 0);
        tempString = iniFile.ReadString(r, "func1", "");
        queryTitle = iniFile.ReadString(r, "c_title", "");
        funcCode1 = STD.getValueInt(tempString, 1, ',');
        funcCode2 = STD.getValueInt(tempString, 2, ',');

        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText(queryTitle);
        }
        for (int i = 0; i < colCount; i++) {
            columnsValue = iniFile.ReadString(r, "c" + (i + 1), "");
            String name = STD.getValue(columnsValue, 1, ',');
            // The field id is the first colon-separated part of the third comma-separated part of
            // the entry.
            int flag = STD.getValueInt(STD.getValue(columnsValue, 3, ','), 1, ':');
            columnIds.add(flag);
            summaryColumnIds.add(flag);
            // Names are looked up by id, so two columns with the same id both show the name of the
            // later entry.
            arrEx.put(flag, name);
        }
        for (int i = 0, size = columnIds.size(); i < size; i++) {
            String colName = arrEx.get(columnIds.get(i));
            // The first header is the fixed left title. Each later header is a new cell one fifth
            // of the screen wide, the same width as the right list's cells, so headers stay above
            // their values.
            if (i == 0) {
                titleText.setText(colName);
                titleText.setTextColor(getResources().getColor(R.color.text_gray));
                titleText.setBackgroundColor(dividerColor);
                TextSizeUtils.setTextSize(titleText, context, R.dimen.page_center_list_control_size);
            } else {
                TextView headTitle = new TextView(context);
                headTitle.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                headTitle.setGravity(Gravity.CENTER);
                headTitle.setText(colName);
                headTitle.setTextColor(getResources().getColor(R.color.text_gray));
                headTitle.setPadding(0, 5, 0, 5);
                // Names longer than four characters use the caption size so they fit the narrow
                // cell.
                mSizeId = colName.length() > 4 ? R.dimen.page_center_caption_size : R.dimen.page_center_list_control_size;
                TextSizeUtils.setTextSize(headTitle, context, mSizeId);
                headTitle.setBackgroundColor(dividerColor);
                titleContainer.addView(headTitle);
            }
        }
        // The 0x46 statement layout shows no header row.
        if (funcCode2 == 0x46) {
            mainTitleLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_item_mlistview_base_orderquery2;
    }

    /**
     * Relies on the views found in initData, since it writes to the header views and the lists.
     * The order matters: initFields sets queryType, loadColumns uses it to find the function
     * codes, and only then can requestPage send anything. The market menu comes from the app, or
     * from the JSON saved under txbj_menu when the app's list is empty. Later lookups check tMenu
     * for null.
     */
    @Override
    public void initView() {
        initFields();
        loadColumns(queryType);
        leftAdapter = new MQueryAdapter(1);
        rightAdapter = new MQueryAdapter(0);
        listLeft.setAdapter(leftAdapter);
        listRight.setAdapter(rightAdapter);
        if (app.mTMenu.menuList.isEmpty()) {
            tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        } else {
            tMenu = app.mTMenu;
        }
        //客户结算单
        if (showsStatementAsPage() && queryType.contains("客户结算单")) {
            webContainer.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            pageLayout.setVisibility(View.GONE);
            configWebView();
        }
        requestPage();
        // The totals row needs its own request, and both requests go out together.
        if (pageType == 45) {
            requestSummary();
        }
        setupRefreshLabels();
    }

    /**
     * Finds the views and links the horizontal scroll views. With the totals row (pageType 45),
     * title, totals and content are linked in a ring: title to totals, totals to content, content
     * back to title. Otherwise title and content are linked to each other.
     */
    @Override
    public void initData() {
        listLeft = rootView.findViewById(R.id.lv_Left);
        listRight = rootView.findViewById(R.id.lv_right);
        titleScroll = rootView.findViewById(R.id.lhsv_title);
        contentScroll = rootView.findViewById(R.id.lhsv_Content);
        summaryScroll = rootView.findViewById(R.id.lhsv_huiZong);
        LinearLayout huiZongLayout = rootView.findViewById(R.id.ll_huiZong);
        refreshScrollView = rootView.findViewById(R.id.contentScrollView);
        titleText = rootView.findViewById(R.id.tv_title);
        summaryTitleText = rootView.findViewById(R.id.tv_huiZongtitle);
        titleContainer = rootView.findViewById(R.id.ll_title);
        summaryContainer = rootView.findViewById(R.id.ll_huiZongtitle);
        bufferLayout = rootView.findViewById(R.id.rl_buffer);
        resultText = rootView.findViewById(R.id.tv_result);
        progressBar = rootView.findViewById(R.id.pb);
        lastPageText = rootView.findViewById(R.id.tv_last_page);
        nextPageText = rootView.findViewById(R.id.tv_next_page);
        mainTitleLayout = rootView.findViewById(R.id.ll_main_title);
        pageLayout = rootView.findViewById(R.id.ll_page);
        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        ImageView ivFloat = rootView.findViewById(R.id.floatingIcon);
        bindPagingListeners();
        // 汇总处理
        if (pageType == 45) {
            huiZongLayout.setVisibility(View.VISIBLE);
            titleScroll.setLinkageScrollView(summaryScroll);
            contentScroll.setLinkageScrollView(titleScroll);
            summaryScroll.setLinkageScrollView(contentScroll);
        } else {
            huiZongLayout.setVisibility(View.GONE);
            titleScroll.setLinkageScrollView(contentScroll);
            contentScroll.setLinkageScrollView(titleScroll);
        }
        webContainer = rootView.findViewById(R.id.fl_content);
        webView = rootView.findViewById(R.id.webview);
    }

    /**
     * Creates the fragment with the bundle that initFields reads: query_type, startdate, enddate
     * and qu_flag.
     */
    public static QueryFragment2 newInstance(Bundle bundle) {
        QueryFragment2 orderQueryFragment2 = new QueryFragment2();
        orderQueryFragment2.setArguments(bundle);
        return orderQueryFragment2;
    }

    /**
     * Turns one response into rows of orderList in one of three ways. Codes 0x10 with 0x40 give
     * buy quota records, 0x10 with 0x46 give an HTML statement when showsStatementAsPage holds,
     * and anything else gives table rows. Table rows add fields 221, 223, 360 and 757 into the
     * totals, which go into the totals row for pageType 45. The caller clears orderList first.
     */
    private void parseResult(MDBFNew n) {
        int column;
        String fname;
        sumVolume = 0.0;
        sumAmount = 0.0;
        sumCost = 0.0;
        sumProfit = 0.0;
        Map<Integer, String> mapSumHash = new HashMap<>();
        SparseArray<String> paramsHash = new SparseArray<>();
        OrderQueryInfo info = null;
        if (funcCode2 == 0x40 && funcCode1 == 0x10) {
            parseFundRecords(n);
        } else if (showsStatementAsPage() && funcCode1 == 0x10 && funcCode2 == 0x46) {//客户结算单
            String html = CommonUtils.getCustomerStatementHtml();
            StringBuilder sb = new StringBuilder();
            column = columnIds.get(0);
            // Only the first configured column is read. Its values from every row are joined with
            // no separator.
            for (int i = 0; i < n.getRecordCount(); i++) {
                n.moveToRow(i);
                sb.append(n.getString(column));
            }
            // When the joined text is empty there is no statement, so the placeholder container
            // and the empty state replace the WebView.
            if (sb.toString().length() == 0) {
                webContainer.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                updateLoadingState(false, true);
            } else {
                updateLoadingState(false, false);
                webContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                // The joined text replaces {content} in the template, and each literal //n becomes
                // an HTML line break.
                html = html.replace("{content}", sb.toString()).replace("//n", "<br>");
                webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            }
        } else {
            for (int i = 0; i < n.getRecordCount(); i++) {
                n.moveToRow(i);
                info = new OrderQueryInfo();
                // Field 22 holds the market code that the adapter passes to HqUtil for the market
                // icon.
                info.market = n.getInt(22);
                info.FiledList.clear();
                // Statement rows keep only the first column. Rows whose text is blank after
                // trimming are dropped.
                if (funcCode2 == 0x46) {
                    column = columnIds.get(0);
                    fname = n.getString(column).trim();
                    if (!TextUtils.isEmpty(fname)) {
                        info.FiledList.put(column, fname);
                        orderList.add(info);
                    }
                } else {
                    //每个column
                    for (int j = 0; j < columnIds.size(); j++) {
                        column = columnIds.get(j);
                        fname = n.getString(column).trim();
                        info.FiledList.put(column, fname);
                        // Columns 220 and 1590 without 开仓 or 平仓 in their text get a suffix. The
                        // suffix is field 1998, or, when StringUtils.isEmpty(cj) is true, a label picked
                        // by the code in field 1750.
                        if (column == 220 || column == 1590) {
                            // Example: fname "买入" with field 1998 empty and field 1750 "1" gives
                            // "买入开仓". With 1750 "G" the text is cleared, so only "合约持仓调整" remains.
                            // Any other code leaves cj as read from field 1998.
                            if (!fname.contains("开仓") && !fname.contains("平仓")) {
                                String cj = n.getString(1998);
                                if (StringUtils.isEmpty(cj)) {
                                    String jgbj = n.getString(1750);
                                    switch (jgbj) {
                                        case "1": {
                                            cj = "开仓";
                                        }
                                        break;
                                        case "2": {
                                            cj = "平仓";
                                        }
                                        break;
                                        case "G": {
                                            cj = "合约持仓调整";
                                            fname = "";
                                        }
                                        break;
                                    }
                                }
                                info.FiledList.put(column, fname + cj);
                            }
                        }
                        // 替换市场
                        if (column == 737) {
                            // A blank contract name in field 737 is filled from the menu entry
                            // whose code equals field 183, and info.hyName gets the same name. The
                            // loop does not stop at a match, so the last matching entry wins.
                            if (TextUtils.isEmpty(fname) || TextUtils.isEmpty(fname.trim())) {
                                if (tMenu != null && tMenu.menuList.size() > 0) {
                                    for (TypeTmenu m : tMenu.menuList) {
                                        if (m.code.equals(n.getString(183))) {
                                            info.hyName = m.name;
                                            info.FiledList.put(737, m.name);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Missing or empty values go through nullIfEmpty before
                    // NumberUtil.parseDouble. Example: two rows with field 221 of "3" and "5" give
                    // sumVolume 8.0.
                    sumVolume += NumberUtil.parseDouble(nullIfEmpty(info.FiledList.get(221)));
                    sumAmount += NumberUtil.parseDouble(nullIfEmpty(info.FiledList.get(223)));
                    sumCost += NumberUtil.parseDouble(nullIfEmpty(info.FiledList.get(360)));
                    sumProfit += NumberUtil.parseDouble(nullIfEmpty(info.FiledList.get(757)));
                    orderList.add(info);
                }
            }
            // After two totals rows have been built, later responses leave the totals row as it
            // is.
            if (summaryLoadCount > 2) {
                return;
            }
            if (pageType == 45) {
                // The amount uses format2 and the other totals use format0. Only totals whose ids
                // are among the configured columns reach the row.
                mapSumHash.put(221, DecimalFormatUtil.format0(sumVolume));
                mapSumHash.put(223, DecimalFormatUtil.format2(sumAmount));
                mapSumHash.put(360, DecimalFormatUtil.format0(sumCost));
                mapSumHash.put(757, DecimalFormatUtil.format0(sumProfit));
                for (int j = 0; j < summaryColumnIds.size(); j++) {
                    int flag = summaryColumnIds.get(j);
                    if (mapSumHash.containsKey(flag)) {
                        paramsHash.put(flag, mapSumHash.get(flag));
                    }
                }
                buildSummaryRow(paramsHash);
            }
        }
    }

    /**
     * Same as requestPage, but it stores the given range first so later page clicks and events
     * reuse it.
     */
    private void requestForDates(String start, String end)
    {
        this.startDate = start;
        this.endDate = end;
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean tb = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tb.zjzh = basicInfo.ZJZH;
        tb.tradePwd = basicInfo.PassWord;
        tb.start = startIndex;
        tb.requesNum = pageSize;
        if (funcCode2 == 0x46) {
            tb.requesNum = -1;
            tb.start = 0;
        }
        tb.dataStart = start;
        tb.dataStop = end;
        L.d("dataStart==" + start + ",dataStop==" + end);
        tb.type = queryType;
        tb.quFlag = quFlag;
        if (funcCode1 == 0 && funcCode2 == 0) {
            return;
        }
        TradeNetProcess.queryHistory(app.mTradeqqNet, tb, funcCode1, funcCode2);
    }

    /**
     * Totals counterpart of requestForDates. It stores the range and sends summaryPageSize as the
     * count.
     */
    private void requestSummaryForDates(String start, String end)
    {
        this.startDate = start;
        this.endDate = end;
        if (mainHandler == null) {
            initMainHandler();
        }
        app.mTradeqqNet.setHandler(mainHandler);
        TradeBaseBean tb = new TradeBaseBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        tb.zjzh = basicInfo.ZJZH;
        tb.tradePwd = basicInfo.PassWord;
        tb.start = startIndex;
        tb.requesNum = summaryPageSize;
        if (funcCode2 == 0x46) {
            tb.requesNum = -1;
            tb.start = 0;
        }
        tb.dataStart = start;
        tb.dataStop = end;
        L.d("dataStart==" + start + ",dataStop==" + end);
        tb.type = queryType;
        tb.quFlag = quFlag;
        if (funcCode1 == 0 && funcCode2 == 0) {
            return;
        }
        TradeNetProcess.queryHistory(app.mTradeqqNet, tb, funcCode1, funcCode2);
    }

    /**
     * Starts a new query from page 1. The placeholder container replaces the WebView, the spinner
     * shows, and the adapters are notified at once so old rows vanish before the response. With
     * both dates empty the stored range is reused. Otherwise the new range is stored and sent, and
     * the totals row counter restarts.
     */
    public void refreshWithDates(String start, String end) {
        webContainer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        updateLoadingState(true, true);
        orderList.clear();
        startIndex = 1;
        currentPage = 1;
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
            requestPage();
            if (pageType == 45) {
                requestSummary();
            }
        } else {
            requestForDates(start, end);
            if (pageType == 45) {
                requestSummaryForDates(start, end);
            }
            summaryLoadCount = 1;
        }
    }

    /**
     * Maps null and empty strings to null, so the totals code treats both alike.
     */
    public String nullIfEmpty(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return s;
    }

    /**
     * The progress dialog is dismissed for every message. Code 100 is taken only when arg1 equals
     * funcCode2 and obj is an MDBFNew. It rebuilds the rows, recomputes paging and updates the
     * loading state. Codes 102 and 106 show the empty state and leave orderList as it is.
     */
    @Override
    public void handleResponse(Message msg) {
        dismissProgress();
        switch (msg.what) {
            case 100:
                if (msg.arg1 != funcCode2 || !(msg.obj instanceof MDBFNew)) {
                    return;
                }
                MDBFNew n = (MDBFNew) msg.obj;
                applyResult(n);
                // A total of zero leaves pageCount and the paging labels from the previous
                // response.
                totalCount = n.getInt(0x727);
                if (totalCount != 0) {
                    // Ceiling of totalCount / pageSize. With 45 records at 20 per page, 45 / 20 is
                    // 2, plus 1 for the remainder 5, giving 3 pages. With 40 records it is exactly
                    // 2.
                    pageCount = totalCount % pageSize > 0 ? totalCount / pageSize + 1 : totalCount / pageSize;
                    // The left label names the first page when currentPage is 1. The right label
                    // names the last page when currentPage equals pageCount.
                    if (currentPage == 1) {
                        lastPageText.setText(String.format("首页(第%d页)", currentPage));
                    } else {
                        lastPageText.setText(String.format("上一页(第%d页)", currentPage));
                    }
                    if (currentPage == pageCount) {
                        nextPageText.setText(String.format("末页(共%d页)", pageCount));
                    } else {
                        nextPageText.setText(String.format("下一页(共%d页)", pageCount));
                    }
                }
                updateLoadingState(false, orderList.isEmpty());
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                // Any exception from completing the refresh is logged and swallowed, so the 0x46
                // layout changes below still run.
                try {
                    refreshScrollView.onRefreshComplete();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                // The 0x46 statement uses the left list alone: the right columns and the paging
                // bar are hidden and the list dividers are removed.
                if (funcCode2 == 0x46) {
                    contentScroll.setVisibility(View.GONE);
                    pageLayout.setVisibility(View.GONE);
                    listLeft.setDividerHeight(0);
                }
                break;
            case 102:
            case 106:
                updateLoadingState(false, true);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.notifyDataSetChanged();
                refreshScrollView.onRefreshComplete();
                // For a failed or empty statement, the placeholder container replaces the WebView.
                if (showsStatementAsPage() && funcCode1 == 0x10 && funcCode2 == 0x46) {
                    webContainer.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 只保留买入额度相关的记录
     */
    private void parseFundRecords(MDBFNew n) {
        // A row is kept when field 0x882 contains "买入额度", field 0x884 contains "占用买入额度" or field
        // 0x886 contains "剩余买入额度". Each of the three tests skips a field that StringUtils reports
        // empty.
        int column;
        String fname;
        String begzjye, dqblye, cjje;
        for (int i = 0; i < n.getRecordCount(); i++) {
            n.moveToRow(i);
            OrderQueryInfo info = new OrderQueryInfo();
            info.FiledList.clear();
            begzjye = n.getString(0x882);
            dqblye = n.getString(0x884);
            cjje = n.getString(0x886);
            if ((!StringUtils.isEmpty(begzjye) && begzjye.contains("买入额度"))
                    || (!StringUtils.isEmpty(dqblye) && dqblye.contains("占用买入额度"))
                    || (!StringUtils.isEmpty(cjje) && cjje.contains("剩余买入额度"))) {
                for (int j = 0; j < columnIds.size(); j++) {
                    column = columnIds.get(j);
                    // Column 24 is replaced by a region name. It becomes "上海" when any of the
                    // three fields contains "沪", else "深证" when one contains "深", else empty text.
                    // Other columns are copied untrimmed.
                    if (column == 24) {
                        fname = "";
                        if ((!StringUtils.isEmpty(begzjye) && begzjye.contains("沪"))
                                || (!StringUtils.isEmpty(dqblye) && dqblye.contains("沪"))
                                || (!StringUtils.isEmpty(cjje) && cjje.contains("沪"))) {
                            fname = "上海";
                        } else if ((!StringUtils.isEmpty(begzjye) && begzjye.contains("深"))
                                || (!StringUtils.isEmpty(dqblye) && dqblye.contains("深"))
                                || (!StringUtils.isEmpty(cjje) && cjje.contains("深"))) {
                            fname = "深证";
                        }
                    } else {
                        fname = n.getString(column);
                    }
                    info.FiledList.put(column, fname);
                }
                orderList.add(info);
            }
        }
    }

    /**
     * When isBegin is true, the spinner shows inside the buffer layout and the message is hidden.
     * Otherwise, a true second argument keeps the buffer layout with the spinner hidden and shows
     * the result message only when rightAdapter has no rows. A false second argument hides the
     * buffer layout. handleResponse passes orderList.isEmpty() as that flag.
     */
    private void updateLoadingState(boolean isBegin, boolean notEmpty) {
        if (isBegin) {
            bufferLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            resultText.setVisibility(View.GONE);
        } else {
            if (notEmpty) {
                bufferLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (rightAdapter.getCount() > 0) {
                    resultText.setVisibility(View.GONE);
                } else {
                    resultText.setVisibility(View.VISIBLE);
                }
            } else {
                bufferLayout.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops the response when getActivity is null. Otherwise it replaces the rows with those
     * parsed from n.
     */
    private void applyResult(MDBFNew n) {
        if (getActivity() == null) return;

        orderList.clear();
        parseResult(n);
    }

    /**
     * Stores the new flag before refreshing, so every request built afterwards carries it.
     */
    public void refreshWithFlag(String start, String end, String quFlag) {
        this.quFlag = quFlag;
        refreshWithDates(start, end);
    }

    /**
     * Rebuilds the totals row. Previous cells are removed, and the first column shows 总计 in the
     * fixed title. Each later column gets a cell one fifth of the screen wide holding its total
     * from paramsHash, or no value when that column has none. Each call also raises the counter
     * that parseResult checks.
     */
    public void buildSummaryRow(SparseArray<String> paramsHash) {
        summaryContainer.removeAllViews();
        summaryLoadCount++;
        for (int i = 0; i < summaryColumnIds.size(); i++) {
            if (i == 0) {
                summaryTitleText.setText("总计");
                summaryTitleText.setTextColor(getResources().getColor(R.color.text_gray));
                summaryTitleText.setBackgroundColor(dividerColor);
                TextSizeUtils.setTextSize(summaryTitleText, context, R.dimen.page_center_list_control_size);
            } else {
                TextView textView = new TextView(context);
                textView.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
                textView.setGravity(Gravity.CENTER);
                textView.setText(paramsHash.get(summaryColumnIds.get(i)));
                textView.setTextColor(getResources().getColor(R.color.text_gray));
                textView.setPadding(0, 15, 0, 15);
                TextSizeUtils.setTextSize(textView, context, R.dimen.page_center_list_control_size);
                textView.setBackgroundColor(dividerColor);
                summaryContainer.addView(textView);
            }
        }
    }

    /**
     * Ignored while the fragment is hidden. Event type 8 reloads the current page with the stored
     * range and window.
     */
    @Override
    public void onMultiEvent(MultiEvent event) {
        super.onMultiEvent(event);
        if (isHidden()) {
            return;
        }
        switch (event.getType()) {
            case 8:
                requestPage();
                break;
        }
    }

    /**
     * Renders orderList for one side of the table. Mode 1 is the left list, with one full-width
     * cell for columnIds entry 0. Mode 0 is the right list, with one cell per remaining column.
     * Cells are created only when a row view is inflated and are then reused through ViewHolder,
     * so their count must match columnIds when rows are bound.
     */
    private class MQueryAdapter extends BaseAdapter {
        int mode;

        public MQueryAdapter(int mode) {
            super();
            this.mode = mode;
        }

        @Override
        public int getCount() {
            return orderList.size();
        }

        @Override
        public Object getItem(int position) {
            return orderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view;
            OrderQueryInfo info = orderList.get(position);

            if (convertView == null) {
                holder = new ViewHolder();
                // A config flag picks between two row layouts, and both are read through ll_item.
                if (QlMobileApp.getInstance().mConfigInfo.isLongAbbreviation()) {
                    view = LayoutInflater.from(context).inflate(com.sellalia.R.layout.ql_item_mlistview_query_long_abbreviation, parent, false);
                } else {
                    view = LayoutInflater.from(context).inflate(com.sellalia.R.layout.ql_item_mlistview_query, parent, false);
                }
                //如果是左列表 这里添加TextView  有几列就加几个
                holder.itemLayout = view.findViewById(R.id.ll_item);
                switch (mode) {
                    case 0:
                        // One cell fewer than the columns, since the first column lives in the
                        // left list. Each cell is screenWidth / 5 wide, like the headers.
                        for (int i = 0; i < columnIds.size() - 1; i++) {
                            TextView mTextView = new AutofitTextView(context);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT);
                            mTextView.setLayoutParams(layoutParams);
                            mTextView.setGravity(Gravity.CENTER);
                            mTextView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                            TextSizeUtils.setTextSize(mTextView, context, R.dimen.page_center_second_size);
                            holder.itemLayout.addView(mTextView);
                        }
                        break;
                    case 1:
                        TextView mTextView = new AutofitTextView(context);
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        mTextView.setLayoutParams(layoutParams);
                        mTextView.setGravity(Gravity.CENTER);
                        mTextView.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
                        TextSizeUtils.setTextSize(mTextView, getContext(), R.dimen.page_center_second_size);
                        holder.itemLayout.addView(mTextView);
                        break;
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            //这里赋值
            switch (mode) {
                case 0:
                    // Child i-1 shows column i. The market icon goes on columns 22 and 737, and on
                    // 183 when it is the first right column and the left column is not 184.
                    for (int i = 1; i < columnIds.size(); i++) {
                        TextView textView = (TextView) holder.itemLayout.getChildAt(i - 1);
                        int column_1 = columnIds.get(i);
                        textView.setText(orderList.get(position).FiledList.get(column_1));
                        if (column_1 == 22 || column_1 == 737 || (i == 1 && column_1 == 183 && columnIds.get(0) != 184)) {
                            HqUtil.showBDMarketDrawableLeft(context, textView, info.market);
                        }
                    }
                    break;
                case 1:
                    TextView textView = (TextView) holder.itemLayout.getChildAt(0);
                    int column_1 = columnIds.get(0);
                    String name = orderList.get(position).FiledList.get(column_1);
                    String hysz = orderList.get(position).FiledList.get(183);
                    // The size is reset on every bind because a reused cell may keep the smaller
                    // size set for an earlier long name.
                    TextSizeUtils.setTextSize(textView, getContext(), R.dimen.page_center_second_size);
                    // When StringUtils.isEmpty(name) is true, the name is taken from the first menu
                    // entry whose code equals the row's zqdm or field 183.
                    if (StringUtils.isEmpty(name)) {
                        // The empty name is set first, so a reused cell does not keep the previous
                        // row's text when no menu entry matches.
                        textView.setText(name);
                        if (tMenu != null) {
                            for (TypeTmenu m : tMenu.menuList) {
                                if (m.code.equals(orderList.get(position).zqdm) || TextUtils.equals(m.code, hysz)) {
                                    textView.setText(m.name);
                                    break;
                                }
                            }
                        }
                    } else {
                        textView.setText(name);
                        // Names over 20 characters drop to dimen_10 to fit the fixed left column.
                        if (name.length() > 20)
                            TextSizeUtils.setTextSize(textView, getContext(), R.dimen.dimen_10);
                    }
                    // Unlike the right list, the left column shows the icon for 183 and 184 in
                    // every case.
                    if (column_1 == 22 || column_1 == 737 || column_1 == 183 || column_1 == 184) {
                        HqUtil.showBDMarketDrawableLeft(context, textView, info.market);
                    }
                    break;
            }
            return view;
        }

        class ViewHolder {
            LinearLayout itemLayout;
        }
    }
}
