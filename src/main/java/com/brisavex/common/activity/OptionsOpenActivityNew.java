/*
 * Shows an account's option positions beside a fund summary, and the column sections of the trade
 * config decide both layouts. onResume requests fund data, using the 16_7 query for brokerType 63
 * and sendTradeBean for other brokers. It also starts a repeating timer that sends the 218
 * position query until onStop. A position reply becomes PositionInfo rows, a quote request for
 * those contracts follows, and hqHandler merges the quotes, may recompute profit and hands the
 * rows to PositionsAdapter. Tapping a row opens a confirm dialog; confirming sends a closing
 * order, split into timed batches when enabled, and counting the 213 replies decides when to
 * report success and query again.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.adapter.PositionsAdapter;
import com.brisavex.views.HScrollViewPosition;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.view.OrderConfirmDialog;
import com.sellalia.common.view.internal.ILoadingLayout;
import com.sellalia.common.view.internal.PullToRefreshBase;
import com.sellalia.common.view.internal.PullToRefreshScrollView;
import com.sellalia.main.activity.RiseFallActivity;
import com.sellalia.options.R;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.TradeUtilQQ;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Option positions screen with the account fund summary.
 */
public class OptionsOpenActivityNew extends BaseActivity implements PositionsAdapter.AdapterItemClickListener {
    /**
     * Tag passed to every L call in this class.
     */
    private static final String TAG16 = OptionsOpenActivityNew.class.getSimpleName();

    /**
     * Receives the header cells that initPositionColumns builds, one cell per column group.
     */
    private LinearLayout titleContainer;
    private ListView listView;
    /**
     * Inflated only for brokerType 31. initListeners adds it under the list when the adapter
     * starts empty, and tapping it opens RiseFallActivity.
     */
    private View footerView;

    /**
     * Pull-to-refresh wrapper. A pull sends the position query through refreshListener, and the
     * 218 branch of handleMessage2 stops the spinner.
     */
    private PullToRefreshScrollView refreshScrollView;
    /**
     * Skin color read in initTitleBar and used as the background of each header cell built in
     * initPositionColumns.
     */
    private int dividerColor;

    // Risk/money columns
    private final List<TextView> moneyLabelViews = new ArrayList<>();
    /**
     * moneyValueViews and moneyLabelViews pair up by index: six pairs come from the layout, plus a
     * seventh for brokerType 31.
     */
    private final List<TextView> moneyValueViews = new ArrayList<>();
    /**
     * Config field key and label of each fund column, filled in the same order by
     * initMoneyColumns. The draw loops index them by label-view position, so the config needs at
     * least as many fund columns as there are label views.
     */
    private final List<Integer> moneyColumnKeys = new ArrayList<>();
    private final List<String> moneyColumnLabels = new ArrayList<>();
    /**
     * Display strings from the latest fund reply, one per configured fund column and rebuilt on
     * each reply. updateFloatProfit overwrites slot 1, and loadPositions redraws from this list
     * when no position rows come back.
     */
    private final List<String> moneyValues = new ArrayList<>();

    // Position columns
    private HScrollViewPosition headerScrollView;
    /**
     * Field key of each configured position column, merged header columns included; loadPositions
     * copies these fields from every row into its reponseValues map.
     */
    protected List<Integer> positionColumnKeys = new ArrayList<>();
    /**
     * Field keys and labels of the detail section; loadPositions copies these fields into
     * reponseValues as well.
     */
    protected ArrayList<Integer> detailColumnKeys = new ArrayList<>();
    protected ArrayList<String> detailColumnLabels = new ArrayList<>();

    /**
     * Field keys of the configured columns whose labels contain 均价, 现价 and 盈亏. hqHandler and
     * updateFloatProfit write computed values into reponseValues under these keys, and a key stays
     * 0 when no label matches.
     */
    private int avgPriceKey;
    private int nowPriceKey;
    private int profitKey;
    /**
     * Field index, read from the ccfx entry, whose integer value loadPositions stores as
     * PositionInfo.type. Type 0 selects the 卖出平仓 side in the row tap and in submitOrder.
     */
    private int positionDirection;

    // Data
    private final List<PositionInfo> positionList = new ArrayList<>();
    private PositionsAdapter positionsAdapter;
    /**
     * Batch settings read in initListeners: the flag comes from dp_is_xj_divide and the size from
     * dp_xj_divide_number_hushi, capped at 10.
     */
    private boolean isDivideEnabled;
    private int divideSize;

    /**
     * Row index toggled by taps, -1 when no row is selected; the adapter is told to redraw after
     * each change.
     */
    private int selectedRow = -1;

    /**
     * The row tap sets selectedPosition and orderTotalCount, and submitOrder reads them.
     * pendingOrderCount is the number of 213 replies still awaited; submitOrder sets it and
     * handleMessage2 counts it down.
     */
    private PositionInfo selectedPosition = null;
    private int pendingOrderCount = 1;
    private int orderTotalCount = 0;

    /**
     * syncScrollPositions moves every registered scroller except this one.
     */
    public HorizontalScrollView mSourceScrollView;
    /**
     * Horizontal scrollers kept in step: the header first, added in initListeners, then each one
     * passed to registerScrollView.
     */
    protected List<HScrollViewPosition> scrollViewList = new ArrayList<>();

    @Override
    protected void initTitleBar() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getString(R.string.chi_cang));

        // Header scroller; initListeners adds it to scrollViewList.
        headerScrollView = (HScrollViewPosition) findViewById(R.id.hsvc);

        // Layout slot order decides where each fund column is drawn: config column i goes into
        // slot i.
        moneyValueViews.add((TextView) findViewById(R.id.tv_zzc));
        moneyValueViews.add((TextView) findViewById(R.id.tv_fdyk));
        moneyValueViews.add((TextView) findViewById(R.id.tv_zsz));
        moneyValueViews.add((TextView) findViewById(R.id.tv_yzybzj));
        moneyValueViews.add((TextView) findViewById(R.id.tv_kyzj));
        moneyValueViews.add((TextView) findViewById(R.id.tv_fxd));

        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label1));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label2));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label3));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label4));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label5));
        moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label6));

        // brokerType 31 adds a seventh label and value pair and shows its line. Every loop over
        // moneyLabelViews then needs seven fund columns in the config.
        if (brokerType == 31) {
            moneyValueViews.add((TextView) findViewById(R.id.tv_drpcyk));
            moneyLabelViews.add((TextView) findViewById(R.id.tv_money_label7));
            findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
        }

        titleContainer = (LinearLayout) findViewById(R.id.ll_title_group);
        listView = (ListView) findViewById(R.id.listview);

        // The footer exists only for brokerType 31; for other brokers footerView stays null and
        // initListeners skips it.
        if (brokerType == 31) {
            footerView = getLayoutInflater().inflate(R.layout.ql_fragment_entry_zdb, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(OptionsOpenActivityNew.this, RiseFallActivity.class);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            });
        }

        dividerColor = SkinManager.getInstance().getColor(R.color.ql_divider);
        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.contentScrollView);
        refreshScrollView.setOnRefreshListener(refreshListener);
    }

    /**
     * Left empty; the views are looked up in initTitleBar.
     */
    @Override
    protected void initViews() {

    }

    /**
     * Left empty; requests go out from onResume, the timer and pull-to-refresh.
     */
    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        // The header goes in first, so the first row passed to registerScrollView takes its
        // horizontal offset from the header.
        scrollViewList.add(headerScrollView);

        // initMoneyColumns writes into the label views and initPositionColumns adds cells to
        // titleContainer, so both depend on the views bound in initTitleBar.
        initMoneyColumns();
        initPositionColumns();
        initDetailColumns();

        // Replaces brokerType with the qsdm entry of the login section, or 0 when that entry is
        // absent; later broker checks use this value.
        brokerType = app.getMIniFile().ReadInt("login", "qsdm", 0);
        isDivideEnabled = app.spUtils.getBoolean("dp_is_xj_divide", false);
        String divideStr = app.spUtils.getString("dp_xj_divide_number_hushi");
        // An empty setting means 10, and any value above 10 is cut to 10: "25" gives 10 and "4"
        // gives 4.
        divideSize = Integer.parseInt(TextUtils.isEmpty(divideStr) ? "10" : divideStr);
        if (divideSize >= 10) divideSize = 10;

        positionsAdapter = new PositionsAdapter(context, this, this);
        listView.setAdapter(positionsAdapter);
        // The footer is added at most once, and only when brokerType is 31, the footer was
        // inflated, the new adapter has no rows and no footer is attached yet.
        if (positionsAdapter.getCount() <= 0) {
            if (brokerType == 31) {
                if (listView.getFooterViewsCount() == 0) {
                    if (footerView != null) {
                        listView.addFooterView(footerView);
                    }
                }
            }
        }
        // Tapping a row opens the closing-order dialog; setupRefreshLabels sets the texts shown
        // while pulling.
        listView.setOnItemClickListener(rowClickListener);
        setupRefreshLabels();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets the layout whose views initTitleBar looks up by id.
        setContentView(R.layout.ql_activity_options_open_new);
    }


    // ---------------- Binding & mapping from iniFile ----------------

    private void initMoneyColumns() {
        iniFile = app.getTradeCfg();
        // Reads the cn count of the fund section, then entries c1 to cN. Each entry gives a label
        // (comma part 1) and a reply field key (colon part 1 of comma part 3). When cn is missing
        // there are no columns, and the label views keep their layout text.
        int count = iniFile.ReadInt("opt_期权持仓资金", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String label = iniFile.ReadString("opt_期权持仓资金", key, "");
            String labelType = STD.getValue(label, 1, ',');
            moneyColumnLabels.add(labelType);
            // Labels beyond the number of views are still kept, because the risk choice in the
            // apply methods can show them in the last slot.
            if (i < moneyLabelViews.size()) {
                moneyLabelViews.get(i).setText(labelType);
            }
            String typeStr = STD.getValue(label, 3, ',');
            int filedKey = STD.getValueInt(typeStr, 1, ':');
            L.i(TAG16, "filedKey:" + filedKey);
            moneyColumnKeys.add(Integer.valueOf(filedKey));
        }
    }

    private void initPositionColumns() {
        iniFile = app.getTradeCfg();
        // Uses the same entry format as the fund section; ccfx names the field that holds the
        // position direction.
        int count = iniFile.ReadInt("opt_期权持仓列表", "cn", 0);
        positionDirection = iniFile.ReadInt("opt_期权持仓列表", "ccfx", 0);
        StringBuilder colLabel = new StringBuilder();
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String label = iniFile.ReadString("opt_期权持仓列表", key, "");
            String columnText = STD.getValue(label, 1, ',');
            String typeStr = STD.getValue(label, 3, ',');
            int filedKey = STD.getValueInt(typeStr, 1, ':');
            L.i(TAG16, "filedKey:" + filedKey + " label:" + columnText);

            // Map known columns to their field keys
            if (columnText.contains("合约名称")) {
                // not used directly here
            }
            // Labels are matched by substring in column order, so a later column containing 均价, 现价
            // or 盈亏 replaces the key that an earlier column set.
            if (columnText.contains("均价")) {
                avgPriceKey = filedKey;
            }
            if (columnText.contains("现价")) {
                nowPriceKey = filedKey;
            }
            if (columnText.contains("盈亏")) {
                profitKey = filedKey;
            }

            colLabel.append(columnText);
            // Columns at zero-based index 1 and 3 get no cell of their own: their text plus "/" is
            // carried into the next column's cell. With six columns the header reads c1 | c2/c3 |
            // c4/c5 | c6.
            if (i == 1 || i == 3) {
                colLabel.append("/");
            } else {
                LinearLayout.LayoutParams params;
                TextView headerTv = new TextView(context);
                // The first cell takes a third of the screen and each later cell two ninths, so
                // six columns (four cells) fill about one screen width: 3/9 + 3 × 2/9.
                if (i == 0) {
                    params = new LinearLayout.LayoutParams(screenWidth / 3, ViewGroup.LayoutParams.MATCH_PARENT);
                } else {
                    params = new LinearLayout.LayoutParams((screenWidth * 2) / 9, ViewGroup.LayoutParams.MATCH_PARENT);
                }
                headerTv.setLayoutParams(params);
                headerTv.setGravity(Gravity.CENTER);
                headerTv.setText(colLabel.toString());
                headerTv.setTextColor(getResources().getColor(R.color.text_gray));
                TextSizeUtils.setTextSize(headerTv, context, R.dimen.page_center_list_control_size);
                headerTv.setBackgroundColor(dividerColor);
                titleContainer.addView(headerTv);
                // Clearing the builder after each cell stops a merged label from carrying into the
                // next cell.
                colLabel.delete(0, colLabel.length());
            }

            // Every column's key is kept, merged columns included, so each row stores a value for
            // both halves of a merged header.
            positionColumnKeys.add(Integer.valueOf(filedKey));
        }
    }

    private void initDetailColumns() {
        iniFile = app.getTradeCfg();
        // Detail columns keep their labels next to their keys; this method draws nothing.
        int count = iniFile.ReadInt("opt_期权详情", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String label = iniFile.ReadString("opt_期权详情", key, "");
            String columnText = STD.getValue(label, 1, ',');
            String typeStr = STD.getValue(label, 3, ',');
            int filedKey = STD.getValueInt(typeStr, 1, ':');
            L.i(TAG16, "filedKey:" + filedKey);
            detailColumnKeys.add(Integer.valueOf(filedKey));
            detailColumnLabels.add(columnText);
        }
    }

    // ---------------- Actions / network ----------------

    // Submits the order for the selected position, split into batches when enabled
    private void submitOrder() {
        // Returns before the progress text is shown when there is no trade connection.
        if (app == null || app.mTradeqqNet == null) return;
        showProgress("委托中，请稍后...");
        // Registers mainHandler before sending, the same handler the query methods register.
        app.mTradeqqNet.setHandler(mainHandler);

        final OrderBean order = new OrderBean();
        // Account id and password come from the logged-in option account; contract, holder account
        // and market come from the tapped row.
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        order.zjzh = info.ZJZH;
        order.tradePwd = info.PassWord;
        order.gdzh = selectedPosition.gdzh;
        order.hydm = selectedPosition.hydm;
        order.market = selectedPosition.tradeMarket;
        // Every order sent here has kpcFlag 2 and jglb 1. mmlb is 2 for type 0 rows and 1 for
        // other rows, matching the dialog title chosen at the row tap.
        order.kpcFlag = 2;
        order.bdFlag = selectedPosition.bdFlag;
        order.mmlb = selectedPosition.type == 0 ? 2 : 1;
        // orderPriceText is the bid or ask captured when the row was tapped, not a fresh quote.
        order.wtPrice = orderPriceText;
        order.jglb = 1;

        int totalNum = orderTotalCount;
        // Splitting happens only when it is enabled and the lot count exceeds one batch; 10 lots
        // with a batch size of 10 go out as one order.
        if (isDivideEnabled && totalNum > divideSize) {
            // Ceiling division: 25 lots in batches of 10 give 2 + 1 = 3 batches, while 30 lots
            // give exactly 3.
            pendingOrderCount = totalNum % divideSize > 0 ? totalNum / divideSize + 1 : totalNum / divideSize;
            // Gap between batches from dp_time, 200 ms when unset; with three batches the timer
            // runs (3 + 1) × 200 = 800 ms.
            long delayMillis = app.spUtils.getInt("dp_time", 200);
            // Runs one interval longer than the batch count and sends one order per tick, up to
            // the batch count. The single OrderBean is reused, so wtNum is overwritten before
            // every placeOrder.
            final int batchCount = pendingOrderCount;
            CountDownTimer timer = new CountDownTimer(delayMillis * (pendingOrderCount) + delayMillis, delayMillis) {
                private int sentCount = 0;

                @Override
                public void onTick(long remaining) {
                    // Ticks after the last batch send nothing.
                    if (sentCount >= batchCount) return;
                    sentCount++;
                    order.wtNum = divideSize;
                    // The last batch carries the remainder instead of a full batch, e.g. 5 lots
                    // when 25 are split by 10.
                    if (sentCount == batchCount && totalNum % divideSize != 0) {
                        order.wtNum = totalNum % divideSize;
                    }
                    // handleMessage2 counts pendingOrderCount down once per 213 reply, so success
                    // is reported only after as many replies as there were batches.
                    app.mTradeqqNet.placeOrder(order);
                }

                @Override
                public void onFinish() {}
            };
            timer.start();
        } else {
            // An unsplit order sends all lots at once and waits for a single reply.
            order.wtNum = totalNum;
            pendingOrderCount = 1;
            app.mTradeqqNet.placeOrder(order);
        }
    }

    private void setupRefreshLabels() {
        // Only the top edge can be pulled; the three texts are the prompts for pulling, refreshing
        // and releasing.
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ILoadingLayout start = refreshScrollView.getLoadingLayoutProxy(true, false);
        start.setPullLabel("下拉刷新");
        start.setRefreshingLabel("正在刷新...");
        start.setReleaseLabel("松开刷新");
    }

    // ---------------- Lifecycle ----------------

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the is_pingcang preference each time the screen resumes.
        SPUtils.getInstance(context).putBoolean("is_pingcang",false);
        // brokerType 63 fetches funds with the 16_7 query; other brokers use sendTradeBean.
        if (brokerType == 63) {
            queryFundFlow();
        } else {
            initApp();
        }
        // The timer starts with no delay, so the first position query goes out at once and repeats
        // every refresh period until onStop cancels it.
        startRefreshTimer();
    }

    private void startRefreshTimer() {
        // Despite its name, initScreenSize sends the 218 position query, so this interval is the
        // periodic position refresh.
        RxTimer.interval(0L,
                RxTimer.TimeDelay.getTimeRefreshPeriod(),
                ()->{ initScreenSize(); });
    }

    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        // Only type 3 events matter, and among those only the DisconnectQQSucceed string flag
        // triggers anything.
        if (event.getType() != 3) {
            return;
        }
        if (event.getData() instanceof String) {
            String flag = (String) event.getData();
            if (TextUtils.equals("DisconnectQQSucceed", flag)) {
                // Funds are queried again only while trade login is set and this screen is
                // resumed, using the same broker choice as onResume.
                if (app.isTradeLogin && isResumed) {
                    if (brokerType == 63) {
                        queryFundFlow();
                    } else {
                        initApp();
                    }
                }
            }
        }
    }

    // ---------------- Network message handling ----------------
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getRequestCode();
        int what = event.getWhat();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        // Only arg1 218 and 36 pass through. They are repacked into a Message so handleMessage2
        // reads them the same way as any other Message.
        if (arg1 == 218 || arg1 == 36) {
            Message message = new Message();
            message.arg1 = arg1;
            message.arg2 = arg2;
            message.obj = event.getObj();
            message.what = what;
            handleMessage2(message);
        }
    }

    @Override
    public void handleMessage2(Message message) {
        L.i(TAG16, "what:" + message.what + " arg1:" + message.arg1);
        // Only what 100 is acted on; each branch also checks the payload type, so an object of the
        // wrong type is ignored.
        if (message.what == 100) {
            if (message.arg1 == 218 && message.obj instanceof MDBF) {
                // The pull spinner stops on any 218 reply, whether or not a pull caused it.
                refreshScrollView.onRefreshComplete();
                loadPositions((MDBF) message.obj);
            } else if (message.arg1 == 217
                    && message.obj instanceof MDBF) {
                MDBF reader = (MDBF) message.obj;
                // For brokerType 63 the data in the 217 reply is not used; the 16_7 query is sent
                // instead, and the arg1 7 / arg2 16 branch applies its MDBFNew data.
                if (brokerType == 63) {
                    queryFundFlow();
                } else {
                    applyMoneyFromMdbf(reader);
                }
            } else if (message.arg1 == 7
                    && message.arg2 == 16
                    && message.obj instanceof MDBFNew) {
                applyMoneyFromNew((MDBFNew) message.obj);
            } else if (message.arg1 == 213
                    && message.obj instanceof String) {
                // Each 213 string reply counts one batch down. Only the reply that reaches zero
                // shows 委托成功 and queries positions again, so a three-batch order shows the toast
                // once.
                pendingOrderCount--;
                if (pendingOrderCount == 0) {
                    showShortToast("委托成功");
                    initScreenSize();
                }
            }
        }
    }

    private void applyMoneyFromMdbf(MDBF replyData) {
        moneyValues.clear();
        // Field 21 chooses the path; an empty value counts as 0.
        String brokerIncome = replyData.getString(21);
        if (TextUtils.isEmpty(brokerIncome)) {
            brokerIncome = "0.0";
        }
        double zzbl = Double.parseDouble(brokerIncome);
        // With field 21 zero and brokerType 208, the values are computed by fillValuesFromMdbf and
        // shown in their views by index.
        if (zzbl == 0.0 && brokerType == 208) {
            fillValuesFromMdbf(moneyValues, moneyColumnKeys, replyData);
            // The loop stops at the shorter of the views and the values, so surplus columns are
            // ignored on this path.
            for (int i = 0; i < moneyLabelViews.size() && i < moneyValues.size(); i++) {
                moneyLabelViews.get(i).setText(moneyColumnLabels.get(i));
                // When total profit is calculated locally, columns whose label contains 盈亏 are
                // left alone here and updateFloatProfit fills them.
                if (!app.mConfigInfo.isCalcTotalProfit() || !moneyColumnLabels.get(i).contains("盈亏")) {
                    moneyValueViews.get(i).setText(moneyValues.get(i));
                }
            }
        } else {
            // Default path
            int helde = 0;
            // helde is the index of the current column. crfxdzd and currentRiskIndex record the
            // last column labelled with 风险度 and with 实时风险度; both stay 0 when no such column
            // exists.
            int crfxdzd = 0;
            int currentRiskIndex = 0;
            for (Integer colKey : moneyColumnKeys) {
                String value = replyData.getString(colKey.intValue());
                L.i(TAG16, "key:" + colKey + "  " + value);
                String label = moneyColumnLabels.get(helde);
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        currentRiskIndex = helde;
                    } else {
                        crfxdzd = helde;
                    }
                }
                // ensure risk ends with %
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        value = Float.parseFloat(value) + "%";
                    } catch (Exception e) {
                        L.e(TAG16, e.toString());
                    }
                }
                // This runs after the percent step, so an empty risk value ends up as "0.0"
                // without a sign.
                if (TextUtils.isEmpty(value)) value = "0.0";
                moneyValues.add(value);
                helde++;
            }

            int i = 0;
            for (TextView label : moneyLabelViews) {
                // Only the column labelled exactly 浮动盈亏 is colored: text_red when the value has no
                // minus sign, and text_blue otherwise, including when it is empty.
                if (TextUtils.equals("浮动盈亏", moneyColumnLabels.get(i))) {
                    int color;
                    if (!TextUtils.isEmpty(moneyValues.get(i)) && !moneyValues.get(i).contains("-")) {
                        color = getResources().getColor(R.color.text_red);
                    } else {
                        color = getResources().getColor(R.color.text_blue);
                    }
                    moneyValueViews.get(i).setTextColor(color);
                }
                // With more fund columns than views, the last view shows the larger of the two
                // risk figures, comparing the numbers before "%". For example, 80.0% against a
                // real-time 95.0% shows the real-time pair, and a tie also shows the real-time
                // pair.
                if (moneyValues.size() > moneyLabelViews.size()) {
                    if (i >= moneyLabelViews.size() - 1) {
                        float crfxdzdf = Float.parseFloat(moneyValues.get(crfxdzd).split("%")[0]);
                        float currentRisk = Float.parseFloat(moneyValues.get(currentRiskIndex).split("%")[0]);
                        if (crfxdzdf <= currentRisk) {
                            label.setText(moneyColumnLabels.get(currentRiskIndex));
                            moneyValueViews.get(i).setText(moneyValues.get(currentRiskIndex));
                        } else {
                            label.setText(moneyColumnLabels.get(crfxdzd));
                            moneyValueViews.get(i).setText(moneyValues.get(crfxdzd));
                        }
                    } else {
                        label.setText(moneyColumnLabels.get(i));
                        moneyValueViews.get(i).setText(moneyValues.get(i));
                    }
                } else {
                    // With no surplus columns every view shows its own column, following the same
                    // rule as the field 21 branch.
                    label.setText(moneyColumnLabels.get(i));
                    if (!app.mConfigInfo.isCalcTotalProfit() || !moneyColumnLabels.get(i).contains("盈亏")) {
                        moneyValueViews.get(i).setText(moneyValues.get(i));
                    }
                }
                i++;
            }
        }
    }

    private void applyMoneyFromNew(MDBFNew mdbfNew) {
        moneyValues.clear();
        // Mirrors applyMoneyFromMdbf for MDBFNew replies: field 198 chooses the path, and
        // fillValuesFromNew fills the values on the 208 branch.
        String brokerIncome = mdbfNew.getString(198);
        if (TextUtils.isEmpty(brokerIncome)) {
            brokerIncome = "0.0";
        }
        double zzbl = Double.parseDouble(brokerIncome);
        if (zzbl == 0.0 && brokerType == 208) {
            fillValuesFromNew(moneyValues, moneyColumnKeys, mdbfNew);
            for (int i = 0; i < moneyLabelViews.size() && i < moneyValues.size(); i++) {
                moneyLabelViews.get(i).setText(moneyColumnLabels.get(i));
                if (!app.mConfigInfo.isCalcTotalProfit() || !moneyColumnLabels.get(i).contains("盈亏")) {
                    moneyValueViews.get(i).setText(moneyValues.get(i));
                }
            }
        } else {
            // Default path
            int helde = 0;
            int crfxdzd = 0;
            int currentRiskIndex = 0;
            for (Integer colKey : moneyColumnKeys) {
                String value = mdbfNew.getString(colKey.intValue());
                L.i(TAG16, "key:" + colKey + "  " + value);
                // For brokerType 63, the value of field 1748 is replaced by TradeUtil.getBzj over
                // the whole reply.
                if (colKey.intValue() == 1748 && brokerType == 63) {
                    value = TradeUtil.getBzj(mdbfNew);
                }
                String label = moneyColumnLabels.get(helde);
                if (label.contains("风险度")) {
                    if (label.contains("实时风险度")) {
                        currentRiskIndex = helde;
                    } else {
                        crfxdzd = helde;
                    }
                }
                // ensure risk ends with %
                if (label.contains("风险度") && !value.contains("%")) {
                    try {
                        value = Float.parseFloat(value) + "%";
                    } catch (Exception e) {
                        L.e(TAG16, e.toString());
                    }
                }
                if (TextUtils.isEmpty(value)) value = "0.0";
                moneyValues.add(value);
                helde++;
            }

            int i = 0;
            for (TextView label : moneyLabelViews) {
                if (TextUtils.equals("浮动盈亏", moneyColumnLabels.get(i))) {
                    int color;
                    if (!TextUtils.isEmpty(moneyValues.get(i)) && !moneyValues.get(i).contains("-")) {
                        color = getResources().getColor(R.color.text_red);
                    } else {
                        color = getResources().getColor(R.color.text_blue);
                    }
                    moneyValueViews.get(i).setTextColor(color);
                }
                // The same risk choice as in applyMoneyFromMdbf: the last view shows whichever
                // risk figure is higher, and a tie goes to the real-time one.
                if (moneyValues.size() > moneyLabelViews.size()) {
                    if (i >= moneyLabelViews.size() - 1) {
                        float crfxdzdf = Float.parseFloat(moneyValues.get(crfxdzd).split("%")[0]);
                        float currentRisk = Float.parseFloat(moneyValues.get(currentRiskIndex).split("%")[0]);
                        if (crfxdzdf <= currentRisk) {
                            label.setText(moneyColumnLabels.get(currentRiskIndex));
                            moneyValueViews.get(i).setText(moneyValues.get(currentRiskIndex));
                        } else {
                            label.setText(moneyColumnLabels.get(crfxdzd));
                            moneyValueViews.get(i).setText(moneyValues.get(crfxdzd));
                        }
                    } else {
                        label.setText(moneyColumnLabels.get(i));
                        moneyValueViews.get(i).setText(moneyValues.get(i));
                    }
                } else {
                    label.setText(moneyColumnLabels.get(i));
                    if (!app.mConfigInfo.isCalcTotalProfit() || !moneyColumnLabels.get(i).contains("盈亏")) {
                        moneyValueViews.get(i).setText(moneyValues.get(i));
                    }
                }
                i++;
            }
        }
    }

    private void fillValuesFromNew(List<String> out, List<Integer> keys, MDBFNew data) {
        // Fields 1781 and 210 feed the ratio; an empty field counts as 0.
        String crfxdzd = data.getString(1781);
        String zzbl = data.getString(210);
        if (TextUtils.isEmpty(crfxdzd)) crfxdzd = "0.0";
        if (TextUtils.isEmpty(zzbl)) zzbl = "0.0";
        for (Integer k : keys) {
            int kk = k;
            // Column 1747 is not read from the reply but computed as 1781 / 210 × 100, rounded
            // half-up to one decimal: 30 over 120 gives "25.0%". A zero divisor or two equal
            // values give "0.0%".
            if (kk == 1747) {
                double denom = Double.parseDouble(zzbl);
                double value = (denom == 0.0 || Double.parseDouble(crfxdzd) == Double.parseDouble(zzbl))
                        ? 0.0
                        : BigDecimal.valueOf(Double.parseDouble(crfxdzd) / Double.parseDouble(zzbl) * 100)
                                .setScale(1, java.math.RoundingMode.HALF_UP).doubleValue();
                out.add(value + "%");
            } else {
                // Other columns are copied as they are, empty values included, and the 208 branch
                // shows them unchanged.
                out.add(data.getString(kk));
            }
        }
    }

    private void fillValuesFromMdbf(List<String> out, List<Integer> keys, MDBF data) {
        // Same rule as fillValuesFromNew, with fields 46 and 23 and computed column 53: 46 over 23
        // × 100, one decimal.
        String crfxdzd = data.getString(46);
        String zzbl = data.getString(23);
        if (TextUtils.isEmpty(crfxdzd)) crfxdzd = "0.0";
        if (TextUtils.isEmpty(zzbl)) zzbl = "0.0";
        for (Integer k : keys) {
            int kk = k;
            if (kk == 53) {
                double denom = Double.parseDouble(zzbl);
                double value = (denom == 0.0 || Double.parseDouble(crfxdzd) == Double.parseDouble(zzbl))
                        ? 0.0
                        : BigDecimal.valueOf(Double.parseDouble(crfxdzd) / Double.parseDouble(zzbl) * 100)
                                .setScale(1, java.math.RoundingMode.HALF_UP).doubleValue();
                out.add(value + "%");
            } else {
                out.add(data.getString(kk));
            }
        }
    }

    private void updateFloatProfit(List<StockInfo> priceDataList) {
        // Without quotes nothing changes, and the money views keep their last values.
        if (priceDataList == null || priceDataList.size() < 1) return;
        double totalProfit = 0;
        // Per-row profit is worked out only when position profit calculation is on; otherwise
        // totalProfit stays 0.
        if (app.mConfigInfo.isCalcPositionProfit()) {
            for (PositionInfo info : positionList) {
                for (StockInfo price : priceDataList) {
                    if (price == null || info == null) continue;
                    if (StringUtils.isEmpty(info.hydm)) continue;
                    if (StringUtils.isEmpty(price.zqdm)) continue;
                    if (TextUtils.equals(info.hydm, price.zqdm)) {
                        try {
                            double fdyk;
                            // Type 0 rows earn (now − CBJ) × num × VOLUNIT, other rows (|CBJ| −
                            // now) × num × VOLUNIT, rounded to two places. For example, type 0
                            // with now 0.15, CBJ 0.12, num 3 and VOLUNIT 10000 gives 900.0.
                            if (info.type == 0) {
                                fdyk = BigDecimal.valueOf((Double.parseDouble(info.nowPrice) - Double.parseDouble(info.CBJ)) * Integer.parseInt(info.num) * price.VOLUNIT)
                                        .setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
                            } else {
                                fdyk = BigDecimal.valueOf((Math.abs(Double.parseDouble(info.CBJ)) - Double.parseDouble(info.nowPrice)) * Integer.parseInt(info.num) * price.VOLUNIT)
                                        .setScale(2, java.math.RoundingMode.HALF_UP).doubleValue();
                            }
                            // A row whose numbers fail to parse throws before this line, so it
                            // adds nothing to the total and keeps its previous fdyk.
                            totalProfit = totalProfit + Double.parseDouble(String.valueOf(fdyk));
                            if (app.mConfigInfo.isCalcPositionProfit()) {
                                info.fdyk = String.valueOf(fdyk);
                                // Stored under the 盈亏 column key, so the row shows the recomputed
                                // figure instead of the one from the reply.
                                info.reponseValues.put(profitKey, "" + fdyk);
                            }
                        } catch (Exception err) {
                            L.e(err.getMessage());
                        }
                    }

                }
            }
        }

        if (app.mConfigInfo.isCalcTotalProfit()) {

            if (app.mConfigInfo.isCalcTotalProfit() && moneyValues.size() > 1) {
                int index = 0;
                // The total goes into slot 1 whatever its label, once moneyValues holds at least
                // two entries from a fund reply. When position profit is not calculated,
                // the total stays 0.
                moneyValues.set(1, "" + BigDecimal.valueOf(totalProfit).setScale(2, RoundingMode.HALF_UP).doubleValue());
                // After the total is stored, every view is redrawn, and each label containing 盈亏
                // is colored by the sign of its value.
                for (TextView moneyValue : moneyLabelViews) {
                    if (moneyColumnLabels.get(index).contains("盈亏")) {
                        int color;
                        if (!TextUtils.isEmpty(moneyValues.get(index)) && !moneyValues.get(index).contains("-")) {
                            color = getResources().getColor(R.color.text_red);
                        } else {
                            color = getResources().getColor(R.color.text_blue);
                        }
                        moneyValueViews.get(index).setTextColor(color);
                    }
                    moneyLabelViews.get(index).setText(moneyColumnLabels.get(index));
                    moneyValueViews.get(index).setText(moneyValues.get(index));
                    index++;
                }
            }
        }
    }

    public void initApp() {
        // Builds the request from the option account's id and password and sends it with
        // sendTradeBean after registering mainHandler; nothing is sent without a trade connection.
        TradeBaseBean tradeBean = new TradeBaseBean();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        tradeBean.zjzh = info.ZJZH;
        tradeBean.tradePwd = info.PassWord;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendTradeBean(tradeBean);
            }
        }
    }

    public void initScreenSize() {
        L.i(TAG16, "[146,218] 个股持仓查询");
        // Sends the 218 position query used by the timer, by pull-to-refresh and after the last
        // order reply; the 218 branch of handleMessage2 loads the result.
        TradePosition bean = new TradePosition();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        bean.zjzh = info.ZJZH;
        bean.tradePwd = info.PassWord;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendPositionRequest218(bean);
            }
        }
    }

    public void queryFundFlow() {
        // Sends the same credentials as the 16_7 query; brokerType 63 uses this in place of
        // initApp.
        TradeBaseBean tradeBean = new TradeBaseBean();
        AccountInfo.BasicInfo info = app.qqAccountInfo.mBasicInfo;
        tradeBean.zjzh = info.ZJZH;
        tradeBean.tradePwd = info.PassWord;
        if (null != app) {
            if (null != app.mTradeqqNet) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendTradeRequest16_7(tradeBean);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the polling started in onResume, so position queries run only between onResume and
        // onStop.
        RxTimer.cancelIntervalTimer();
    }

    // ---------------- Position list update ----------------

    public void loadPositions(MDBF positionsReader) {
        // The list is cleared before parsing; the adapter gets it again only from hqHandler or,
        // when there are no rows, from the else branch below.
        positionList.clear();
        int count = positionsReader.getRecordCount();
        final List<StockInfo> priceDataList = new ArrayList<>();
        if (count != 0) {
            for (int i = 0; i < count; i++) {
                // Each row must be selected with moveToRow before its fields are read.
                positionsReader.moveToRow(i);
                PositionInfo info = new PositionInfo();
                info.tradeMarket = positionsReader.getInt(7);
                info.gdzh = positionsReader.getString(5);
                info.hyName = positionsReader.getString(22);
                info.hydm = positionsReader.getString(20);
                info.typeName = positionsReader.getString(27);
                info.kysl = positionsReader.getString(31);
                info.fdyk = positionsReader.getString(32);
                info.isHasPosition = true;
                // num and sjcc both come from field 34, and xj and nowPrice both from field 41;
                // hqHandler later replaces nowPrice with the quote.
                info.num = positionsReader.getString(34);
                info.hyType = positionsReader.getString(23);
                info.bdFlag = positionsReader.getInt(28);
                info.bdName = positionsReader.getString(29);
                info.bdNum = positionsReader.getString(54);
                info.sjcc = positionsReader.getString(34);
                info.cjsz = positionsReader.getString(35);
                info.CBJ = positionsReader.getString(40);
                info.bzj = positionsReader.getString(33);
                info.xqyk = positionsReader.getString(52);
                info.totalloss = positionsReader.getString(37);
                info.drpcyk = positionsReader.getString(38);
                info.ljpcyk = positionsReader.getString(39);
                info.buyCb = positionsReader.getString(36);
                // The direction is read from the configured ccfx field, not from a fixed one.
                info.type = positionsReader.getInt(positionDirection);
                info.xj = positionsReader.getString(41);
                info.nowPrice = positionsReader.getString(41);
                info.ccjj = positionsReader.getString(48);
                positionsReader.getString(32);
                // Configured detail fields and list fields are copied, trimmed, into reponseValues
                // by field key; a key that appears in both lists just writes the same value twice.
                for (Integer key : detailColumnKeys) {
                    int intKey = key;
                    info.reponseValues.put(intKey, positionsReader.getString(intKey).trim());
                }
                for (Integer key : positionColumnKeys) {
                    int intKey = key;
                    info.reponseValues.put(intKey, positionsReader.getString(intKey).trim());
                }

                // When isShowPingCangData is true every row is kept. Otherwise only rows whose
                // sjcc is numeric and above 0 are kept: "3" stays, while "0" and "" are dropped.
                if (SPUtils.getInstance(context).isShowPingCangData()) {
                    positionList.add(info);
                    StockInfo data = new StockInfo();
                    data.zqdm = info.hydm;
                    // Each kept row also adds a quote item; its market is 18 when tradeMarket is 1
                    // and 19 otherwise.
                    data.market = (byte) (info.tradeMarket == 1 ? 18 : 19);
                    priceDataList.add(data);
                } else {
                    if (!StringUtils.isEmpty(info.sjcc) && StringUtils.isNumeric(info.sjcc)) {
                        if (Double.parseDouble(info.sjcc) > 0) {
                            positionList.add(info);
                            StockInfo data = new StockInfo();
                            data.zqdm = info.hydm;
                            data.market = (byte) (info.tradeMarket == 1 ? 18 : 19);
                            priceDataList.add(data);
                        }
                    }
                }
            }

            // Fixed quote field keys sent along with the contract list.
            List<Integer> keys = new ArrayList<Integer>();
            keys.add(10);
            keys.add(32);
            keys.add(19);
            keys.add(188);
            keys.add(5);
            keys.add(72);
            keys.add(73);
            keys.add(163);
            keys.add(160);
            keys.add(189);
            keys.add(172);
            keys.add(173);
            keys.add(174);
            keys.add(175);
            keys.add(176);
            keys.add(160);

            // hqHandler is set just before the request; its what 100 / arg1 36 branch merges quote
            // lists into positionList by contract code.
            if (null != app) {
                IOptHqNetty mHqNet = app.mHqNet;
                if (null != mHqNet) {
                    mHqNet.setHandler(hqHandler);
                    HqNetProcess.requestStockQuotes(app.mHqNet, priceDataList, keys, 0);
                }
            }
        } else {
            // With no rows, no quote is requested (its reply hands the list to the adapter), so the
            // emptied list goes to the adapter here. The money views are redrawn from the last
            // stored values, empty ones as "0", so moneyValues must cover every label view.
            positionsAdapter.setData(positionList);
            int index = 0;
            for (TextView moneyValue : moneyLabelViews) {
                if (moneyColumnLabels.get(index).contains("盈亏")) {
                    int color;
                    if (!TextUtils.isEmpty(moneyValues.get(index)) && !moneyValues.get(index).contains("-")) {
                        color = getResources().getColor(R.color.text_red);
                    } else {
                        color = getResources().getColor(R.color.text_blue);
                    }
                    moneyValueViews.get(index).setTextColor(color);
                }
                moneyLabelViews.get(index).setText(moneyColumnLabels.get(index));
                moneyValueViews.get(index).setText(StringUtils.isEmpty(moneyValues.get(index)) ? "0" : moneyValues.get(index));
                index++;
            }
        }
    }

    // ---------------- Scrolling coordination ----------------

    public void registerScrollView(final HScrollViewPosition scrollViewPosition) {
        // A new scroller takes the offset of the scroller registered last, posted to run later
        // through the list. Nothing is posted when that offset is 0.
        if (!scrollViewList.isEmpty()) {
            int positionIndex = scrollViewList.size();
            final int x = scrollViewList.get(positionIndex - 1).getScrollX();
            if (x != 0) {
                listView.post(new Runnable() {
                    public void run() {
                        scrollViewPosition.scrollTo(x, 0);
                    }
                });
            }
        }
        scrollViewList.add(scrollViewPosition);
    }

    /**
     * Moves every registered scroller except mSourceScrollView to the given offset.
     */
    public void syncScrollPositions(int l, int t, int oldl, int oldt) {
        for (HScrollViewPosition scrollView : scrollViewList) {
            if (mSourceScrollView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    // ---------------- Listeners ----------------

    private PullToRefreshBase.OnRefreshListener refreshListener = refreshView -> initScreenSize();

    /**
     * Merges quote replies into the rows of positionList and then hands the rows to the adapter.
     */
    @SuppressLint("HandlerLeak")
    private Handler hqHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.i(TAG16, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                    // Contracts are matched on hydm against zqdm. Price, settlement and Greek
                    // fields are converted with NumConverter.Int2Decimal using the quote's
                    // priceTimes.
                    if (msg.arg1 == 36) {
                        List<StockInfo> list = (List<StockInfo>) msg.obj;
                        for (PositionInfo info : positionList) {
                            for (StockInfo price : list) {
                                if (price == null || info == null) continue;
                                if (StringUtils.isEmpty(info.hydm)) continue;
                                if (StringUtils.isEmpty(price.zqdm)) continue;
                                if (TextUtils.equals(info.hydm, price.zqdm)) {
                                    info.buyPrice = NumConverter.Int2Decimal(price.buy, price.priceTimes, price.priceTimes);
                                    info.sellPrice = NumConverter.Int2Decimal(price.sell, price.priceTimes, price.priceTimes);
                                    info.zrjsjPrice = NumConverter.Int2Decimal(price.ZRJSJ, price.priceTimes, price.priceTimes);
                                    info.dqDate = String.valueOf(price.dqDate);
                                    SimpleDateFormat formatter = new SimpleDateFormat("yy-MM-dd");
                                    // dqDays is computed by DateUtils.daysBetween from the quote's
                                    // dqDate and the current date.
                                    info.dqDays = DateUtils.daysBetween(String.valueOf(price.dqDate), DateUtils.getCurDate());

                                    info.delta = NumConverter.Int2Decimal(price.Delta, price.priceTimes, price.priceTimes);
                                    info.gamma = NumConverter.Int2Decimal(price.Gamma, price.priceTimes, price.priceTimes);
                                    info.vega = NumConverter.Int2Decimal(price.Vega, price.priceTimes, price.priceTimes);

                                    info.theta = NumConverter.Int2Decimal(price.Theta, price.priceTimes, price.priceTimes);
                                    info.rho = NumConverter.Int2Decimal(price.Rho, price.priceTimes, price.priceTimes);

                                    info.nowPrice = TradeUtilQQ.getPositionInfoNowPrice(price);
                                    String pr = info.reponseValues.get(nowPriceKey);
                                    // The configured current-price column keeps the value from the
                                    // reply unless that value is empty or not above 0.
                                    if (TextUtils.isEmpty(pr) || Double.parseDouble(pr) <= 0) {
                                        info.reponseValues.put(nowPriceKey, info.nowPrice);
                                    }
                                    // An empty average-price column is filled with buyCb / (num ×
                                    // VOLUNIT) at priceTimes decimals: 3600 over 3 × 10000 at four
                                    // places gives "0.1200". A num of 0 makes the quotient
                                    // infinite, which BigDecimal.valueOf rejects, and the catch
                                    // writes "0.00".
                                    if (TextUtils.isEmpty(info.reponseValues.get(avgPriceKey))) {
                                        try {
                                            String cbj = BigDecimal.valueOf(Float.parseFloat(info.buyCb) / (Float.parseFloat(info.num) * price.VOLUNIT))
                                                    .setScale(price.priceTimes, java.math.RoundingMode.HALF_UP).toString();
                                            info.reponseValues.put(avgPriceKey, cbj);
                                        } catch (Exception e) {
                                            info.reponseValues.put(avgPriceKey, "0.00");
                                        }
                                    }
                                }

                            }
                        }
                        // Profit is recomputed before the rows are handed over, so the adapter
                        // receives the new figures.
                        if (app.mConfigInfo.isCalcTotalProfit() || app.mConfigInfo.isCalcPositionProfit()) {
                            updateFloatProfit(list);
                        }
                        positionsAdapter.setData(positionList);
                    }
                    break;
                // These codes hand over the parsed rows without quote data, so the positions still
                // appear.
                case -100:
                case 102:
                case 106:
                    if (msg.arg1 == 36) {
                        positionsAdapter.setData(positionList);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener rowClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the same row again clears the selection, but the dialog opens on every tap.
            if (selectedRow == position) {
                selectedRow = -1;
            } else {
                selectedRow = position;
            }
            positionsAdapter.notifyDataSetChanged();
            // The tapped position is closed whole at the opposite best price, once confirmed.
            selectedPosition = (PositionInfo) positionsAdapter.getItem(position);
            // The whole kysl count is offered in a single confirm.
            orderTotalCount = Integer.parseInt(selectedPosition.kysl);
            orderPriceText = selectedPosition.type == 0 ? selectedPosition.buyPrice : selectedPosition.sellPrice;
            Bundle bundle = new Bundle();
            // Type 0 rows are titled 卖出平仓 and priced at buyPrice, other rows 买入平仓 at sellPrice;
            // submitOrder sets mmlb from the same type.
            bundle.putString("order_name", selectedPosition.type == 0 ? "卖出平仓" : "买入平仓");
            bundle.putStringArrayList("order_content", new ArrayList<>(Arrays.asList("合约名称：" + selectedPosition.hyName,
                    "委托价格：" + orderPriceText, "委托数量：" + orderTotalCount)));
            OrderConfirmDialog dialog = OrderConfirmDialog.newInstance(bundle);
            dialog.setOrderConfirmListener(confirmListerner);
            // The order goes out only from onConfirm below.
            dialog.show(getSupportFragmentManager(), "orderConfirmDialog");
        }
    };

    private OrderConfirmDialog.OrderConfirmListerner confirmListerner = new OrderConfirmDialog.OrderConfirmListerner() {
        @Override
        public void onConfirm() {
            submitOrder();
        }
    };

    /**
     * Set by the row tap and read by submitOrder as wtPrice; null until a row has been tapped.
     */
    private String orderPriceText = null;

}
