/*
 * Shows a full-screen landscape quote page for one security whose market, code and type come from
 * the launching intent's "bundle" extra. The page has a header of price fields, a tab row that
 * switches between an intraday trend chart and K-line charts of several periods, and side panels
 * of buy/sell levels and trade details. Requests go out through app.mHqNet or app.mHqNet2 with
 * mainHandler set as their handler. Their replies reach handleMessage2, which routes them by what
 * and arg1 and tells them apart by the page ids pageIdHq, pageIdTrend and pageIdQuanXi. The chosen
 * chart is held in periodId and periodType, and period choices are written to preferences under
 * "k_setingdata". The back key posts sticky EventBus events carrying the chosen page and
 * indicator, then finishes.
 */
package com.sellalia.hq.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.SetTargetIdEvent;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TrendKlinePageEvent;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.hq.presenter.Hq_04_48_104_Presenter;
import com.sellalia.common.hq.viewipl.IHq_04_48_104_View;
import com.sellalia.common.kcbcyb.KcbCybStatusUtil;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.views.KLineFrameLayout;
import com.sellalia.hq.views.TrendLayout;
import com.sellalia.stockmarket.SM_Define;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqPledgedUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.StockUtils;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.rxjava.RxTimer;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LandscapeActivity extends BaseActivity implements IHq_04_48_104_View {
    /**
     * Tag string passed to the L calls throughout this class.
     */
    private static final String TAG9 = LandscapeActivity.class.getSimpleName();
    private byte market;
    private String stockCode;
    /**
     * Decimal places used when formatting detail prices. It starts at 2 and is replaced by
     * stockInfo.priceTimes on each realtime reply that has what 100.
     */
    private int pricePrecision = 2;
    /**
     * Period code sent in K-line requests. It is set through toServerPeriod from a chart position,
     * set directly to 1, 2, 3 or 12 by the day, week, month and year tabs, and set to -1 by the
     * trend tab. With 12 the request asks for 240 bars instead of 100.
     */
    private int periodType = 1;
    /**
     * Chart position taken from the intent, -1 by default. A value of 0 or more makes onResume
     * open the K-line chart instead of the trend chart. onPeriodChanged updates it; the tab
     * handlers and the minute popup leave it unchanged.
     */
    private int periodId = -1;
    /**
     * Indicator position of the K-line chart. It is read from the intent, updated by
     * onTargetChanged, and posted back in a SetTargetIdEvent when the page is left.
     */
    private int targetId = 0;
    /**
     * Trend indicator from the intent, applied to trendLayout 300 ms after each onResume.
     */
    private int trendTargetId = 0;
    private TextView nameView;
    private TextView codeView;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView changePercentView;
    private ProgressBar progressBar;

    private TextView value1View;
    private TextView value2View;
    private TextView value3View;
    private TextView value4View;
    private TextView value5View;
    private TextView value6View;
    private TextView value7View;
    private TextView value8View;

    private TextView name1View;
    private TextView name2View;
    private TextView name3View;
    private TextView name4View;
    private TextView name5View;
    private TextView name6View;
    private TextView name7View;
    private TextView name8View;

    private LinearLayout detailContainer;
    private CheckBox timeTransactionCheckBox;

    private KLineFrameLayout klineView;
    private TextView trendTab;
    private TextView dayTab;
    private TextView weekTab;
    private TextView monthTab;
    private TextView yearTab;
    private TextView minuteTab;
    private TextView selfSelectView;
    private ImageView cursorView;
    private TrendLayout trendLayout;
    private RadioGroup detailsRadioGroup;
    private ListView buySellListView;
    private ListView detailListView;
    /**
     * Tab views in a fixed order: trend, day, week, month, year, minute. toTabIndex results and
     * moveCursor positions index into this order, so a new tab needs both updated.
     */
    private final List<View> tabViews = new ArrayList<>();
    private LinearLayout buySellContainer;
    private ScrollView detailScrollView;
    private LinearLayout rightLayout;
    private LinearLayout rightLayout1;
    private LinearLayout trendContainer;
    private FrameLayout contentFrame;

    /**
     * Last realtime record for pageIdHq. It starts as an empty object so that detail colouring and
     * trend handling can read it before the first reply arrives.
     */
    private StockInfo stockInfo = new StockInfo();
    /**
     * Record for the related security returned by HqUtil.getCurrentTmenu, filled by pageIdTrend
     * replies. requestTrendBd takes its code and market.
     */
    private StockInfo trendStockInfo = new StockInfo();
    /**
     * Regular trend reply, saved only when the extended-session fetch is started. The presenter
     * callbacks redraw it or append to a copy of it.
     */
    private TrendData trendData;
    /**
     * History from the latest K-line reply. Single-bar pushes are merged into its list before the
     * chart is redrawn.
     */
    private KLineData klineData = new KLineData();
    private QuickAdapter<QQDetailResponse> detailAdapter;
    /**
     * Last ex-rights reply for pageIdQuanXi, passed along with each K-line redraw. It stays null
     * until that reply arrives.
     */
    private QuanXiList quanXiList;
    /**
     * Whether the current market and code pair is in app.mZxStockInfos. initListeners sets it and
     * toggleSelfSelect flips it.
     */
    private boolean selfSelected0 = false;
    private int normalTextColor;
    private byte stockType;
    private boolean supportQfq;
    /**
     * True for markets 1 and 2. Detail rows for these colour volume neutrally and compare prices
     * with yesterday instead of ZRJSJ.
     */
    private boolean isIndex = false;
    private Hq_04_48_104_Presenter presenter;
    /**
     * Page ids attached to requests and compared with the pageId or pagerId of replies, so that
     * handleMessage2 can tell apart replies that share the same what and arg1.
     */
    int pageIdHq = 102;
    int pageIdQuanXi = 16;
    int pageIdTrend = 113;
    /**
     * Labels indexed by chart positions 0 to 4. initListeners uses periodId to choose the minute
     * tab text from this array.
     */
    private final String[] periodNames = {"1分钟", "5分钟", "15分钟", "30分钟", "60分钟"};
    private PopupWindow periodPopup = null;
    /**
     * Rows of the minute popup. The row position is passed straight to toServerPeriod and
     * setPeriodId, so the rows must stay in the order of chart positions 0 to 4.
     */
    private List<String> periodItems = new ArrayList<String>() {
        {
            add("1分钟");
            add("5分钟");
            add("15分钟");
            add("30分钟");
            add("60分钟");
        }
    };

    /**
     * Working copy reloaded from preferences before each period change and written back
     * afterwards.
     */
    private KLineSettingInfo klineSetting;
    /**
     * Start of the 3-second window for automatic requestTrend calls.
     */
    private long lastTrendRequestTime = 0;
    /**
     * Start of the 3-second window used by requestTrendBd.
     */
    private long lastDetailRequestTime = 0;

    /**
     * Flips watchlist membership and updates the button text and icon to match. Removal deletes
     * the first entry with the same code and market, then breaks out at once so the for-each
     * iterator is not advanced over the changed list. Adding appends a new entry without searching
     * for an existing one.
     */
    private void toggleSelfSelect() {
        L.d(TAG9, "是否已加入自选:" + selfSelected0);
        if (selfSelected0) {//删自选
            selfSelected0 = false;
            selfSelectView.setText("加自选");
            selfSelectView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.self_add_new, 0, 0, 0);
            for (ZxStockInfo info : app.mZxStockInfos) {
                if (TextUtils.equals(info.zqdm, stockCode) && info.market == market) {
                    app.mZxStockInfos.remove(info);
                    break;
                }
            }
        } else {//加自选
            selfSelected0 = true;
            selfSelectView.setText("删自选");
            selfSelectView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.self_sub_new, 0, 0, 0);
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.market = market;
            zxStockInfo.zqdm = stockCode;
            app.mZxStockInfos.add(zxStockInfo);
        }
        // The whole list is serialized with Gson and stored under "zx_data" after either change.
        app.spUtils.putString("zx_data", new Gson().toJson(app.mZxStockInfos));
    }

    /**
     * Clears periodPopup even when it is not showing, so the next minute-tab click builds a new
     * popup.
     */
    private void dismissPeriodPopup() {
        if (periodPopup != null && periodPopup.isShowing()) {
            periodPopup.dismiss();
        }
        periodPopup = null;
    }

    /**
     * Parses the JSON stored under "k_setingdata" into a KLineSettingInfo. Each period change
     * loads it, sets fields and writes it back through saveKLineSetting.
     */
    private KLineSettingInfo loadKLineSetting() {
        String kline = SPUtils.getInstance(context).getString("k_setingdata");
        return new Gson().fromJson(kline, KLineSettingInfo.class);
    }

    /**
     * Leaves the landscape page. When the config keeps the chart page, the selected tab becomes a
     * TrendKlinePageEvent code from 0 to 5; the minute tab's event also carries its label. The
     * trend indicator is added, and the event is posted sticky so a subscriber that registers
     * later still receives it. The K-line indicator is posted in every case as a sticky
     * SetTargetIdEvent.
     */
    public void initApp() {
        unregisterEventBus();
        if (app.mConfigInfo.isKeepTrendKlinePage()) {
            TrendKlinePageEvent event = null;
            if (trendTab.isSelected()) {
                event = new TrendKlinePageEvent(0);
            } else if (dayTab.isSelected()) {
                event = new TrendKlinePageEvent(1);
            } else if (weekTab.isSelected()) {
                event = new TrendKlinePageEvent(2);
            } else if (monthTab.isSelected()) {
                event = new TrendKlinePageEvent(3);
            } else if (yearTab.isSelected()) {
                event = new TrendKlinePageEvent(4);
            } else if (minuteTab.isSelected()) {
                event = new TrendKlinePageEvent(5, minuteTab.getText().toString().trim());
            }
            // No event is posted when no tab is selected.
            if (event != null) {
                event.trendTargetId = trendLayout.getTargetId();
                EventBus.getDefault().postSticky(event);
            }
        }
        EventBus.getDefault().postSticky(new SetTargetIdEvent(targetId));
        finish();
        // On API 27 and above, portrait is requested after finish() has been called.
        if (Build.VERSION.SDK_INT >= 27) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Releases the presenter created in initListeners. The null check covers a destroy that
     * happens before initListeners has run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    /**
     * Copies a ResponseEvent into a Message with the same what, arg1, arg2 and obj. Only type 1
     * events whose arg2 is 146 are forwarded to handleMessage2; type 0 events and other codes are
     * read and then dropped. For example, type 1 with what 100, arg1 10 and arg2 146 goes on as a
     * realtime quote.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final ResponseEvent event) {
        int type = event.getType();
        int what = event.getWhat();
        int errorCode = 0;
        int bifFlag = event.getArg1();
        Object obj = event.getObj();
        Message msg = new Message();
        msg.arg1 = bifFlag;
        msg.arg2 = event.getArg2();
        msg.obj = obj;
        msg.what = what;
        L.i(TAG9, "onEvent--->type:" + type + "--->[" + what + "," + bifFlag + "]");
        switch (type) {
            case 0:
                errorCode = event.getArg2();
                break;
            case 1:
                errorCode = event.getArg2();
                if (errorCode == 146) {
                    handleMessage2(msg);
                }
                break;
        }
    }

    /**
     * Back is consumed and routed to initApp, so the page state is posted before finishing. Other
     * keys take the default path.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            initApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each resume asks again for the realtime quote and the ex-rights data, then loads the chart
     * chosen by periodId. For a K-line, the intent's indicator and position are applied at once
     * and the request follows 200 ms later. For the trend chart, the trend and detail requests are
     * sent immediately.
     */
    @Override
    protected void onResume() {
        super.onResume();
        requestRealtimeHq();
        requestQuanXi();


        if (periodId >= 0) {
            L.e(TAG9, "targetId: " + targetId + " ,periodId: " + periodId);
            klineView.setTargetId(targetId);
            klineView.setPeriodId(periodId);
            RxTimer.timer2(200, () -> {
                requestKLine();
            });
        } else {
            requestTrend(false);
            requestDetailList();
        }
        // The trend indicator is applied 300 ms later, whichever chart was loaded.
        RxTimer.timer2(300, () -> {
            trendLayout.setTargetData(trendTargetId);
        });
    }

    /**
     * Shifts the cursor image by pos × 60 dp through its image matrix. For example, pos 3 moves it
     * 180 dp, which DensityUtils converts to pixels.
     */
    private void moveCursor(int pos) {
        int offset = (int) DensityUtils.dp2px(context, pos * 60);
        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        cursorView.setImageMatrix(matrix);
    }


    /**
     * Reads the launch parameters from the "bundle" extra, which must be present because its
     * values are used without a null check.
     */
    @Override
    protected void initViews() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        market = bundle.getByte("market");
        stockCode = bundle.getString("zqdm");
        stockType = bundle.getByte("zqlb");
        supportQfq = HqUtil.isSupportQx(market, stockType);
        // Markets 1 and 2 are treated as index markets here and in updateStockHeader.
        isIndex = market == 1 || market == 2;
        periodId = bundle.getInt("periodId", -1);
        targetId = bundle.getInt("targetId");
        trendTargetId = bundle.getInt("trendTargetId");
        // Derives the period code from periodId. The default -1 reaches toServerPeriod's default
        // branch and gives 1.
        periodType = toServerPeriod(periodId);
    }

    /**
     * Depends on initViews for periodId and on initTitleBar for tabViews and the views. It selects
     * the tab for periodId and places the cursor on it, with -1 mapping to tab 0 (trend). Both
     * side panels start hidden until a quote reply calls updateBuySellPanel. Watchlist state is
     * read next, and the presenter is created last.
     */
    @Override
    protected void initListeners() {
        int tabIndex = toTabIndex(periodId);
        tabViews.get(tabIndex).setSelected(true);
        moveCursor(tabIndex);
        // Only positions 0 to 4 reach tab 5, so the periodNames index stays within its five
        // labels. For example, position 2 shows the third label.
        if (tabIndex == 5) {
            minuteTab.setText(periodNames[periodId]);
        }
        rightLayout.setVisibility(View.GONE);
        rightLayout1.setVisibility(View.GONE);
        if (periodId >= 0) {
            klineView.setVisibility(View.VISIBLE);
            trendContainer.setVisibility(View.GONE);
        }
        for (ZxStockInfo zxStockInfo : app.mZxStockInfos) {
            if (TextUtils.equals(zxStockInfo.zqdm, stockCode) && zxStockInfo.market == market) {
                selfSelected0 = true;
                selfSelectView.setText("删自选");
                selfSelectView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.self_sub_new, 0, 0, 0);
                break;
            }
        }
        presenter = new Hq_04_48_104_Presenter(this, null);
        presenter.init();
    }

    /**
     * Binds the views and registers the tabs in the order that toTabIndex and moveCursor depend
     * on. The K-line view is put in landscape mode with its settings, horizontal and period
     * controls hidden, because the tab row here chooses the period.
     */
    @Override
    protected void initTitleBar() {
        nameView = findViewById(R.id.tv_zqmc);
        codeView = findViewById(R.id.tv_zqdm);
        nowPriceView = findViewById(R.id.tv_nowPrice);
        changeView = findViewById(R.id.tv_zd);
        changePercentView = findViewById(R.id.tv_zf);
        progressBar = findViewById(R.id.progressBar);
        value1View = findViewById(R.id.tv_value1);
        value2View = findViewById(R.id.tv_value2);
        value3View = findViewById(R.id.tv_value3);
        value4View = findViewById(R.id.tv_value4);
        value5View = findViewById(R.id.tv_value5);
        value6View = findViewById(R.id.tv_value6);
        value7View = findViewById(R.id.tv_value7);
        value8View = findViewById(R.id.tv_value8);

        name1View = findViewById(R.id.tv_name1);
        name2View = findViewById(R.id.tv_name2);
        name3View = findViewById(R.id.tv_name3);
        name4View = findViewById(R.id.tv_name4);
        name5View = findViewById(R.id.tv_name5);
        name6View = findViewById(R.id.tv_name6);
        name7View = findViewById(R.id.tv_name7);
        name8View = findViewById(R.id.tv_name8);
        klineView = findViewById(R.id.klineview_land);
        klineView.setLandscape(true);
        klineView.setSettingInvisible();
        klineView.setHorizontalInvisible();
        klineView.setPeriodVisible(false);

        trendTab = findViewById(R.id.tv_trend);
        dayTab = findViewById(R.id.tv_kline_day);
        weekTab = findViewById(R.id.tv_kline_week);
        monthTab = findViewById(R.id.tv_kline_month);
        yearTab = findViewById(R.id.tv_kline_year);
        minuteTab = findViewById(R.id.tv_kline_minute);
        selfSelectView = findViewById(R.id.tv_zx);

        tabViews.add(trendTab);
        tabViews.add(dayTab);
        tabViews.add(weekTab);
        tabViews.add(monthTab);
        tabViews.add(yearTab);
        tabViews.add(minuteTab);

        cursorView = findViewById(R.id.cursor);
        trendLayout = findViewById(R.id.trendView);

        detailsRadioGroup = findViewById(R.id.rg_details);
        buySellListView = findViewById(R.id.lv_bs);
        detailListView = findViewById(R.id.lv_detail);
        buySellContainer = findViewById(R.id.ll_bs);
        detailContainer = findViewById(R.id.ll_detail);
        detailScrollView = findViewById(R.id.scroll_detail);
        timeTransactionCheckBox = findViewById(R.id.checkbox_time_transaction);
        rightLayout = findViewById(R.id.ll_rigth);
        rightLayout1 = findViewById(R.id.ll_rigth1);
        trendContainer = findViewById(R.id.ll_trendView);
        contentFrame = findViewById(R.id.fl_content);
        ((RadioButton) detailsRadioGroup.getChildAt(0)).setChecked(true);
        detailsRadioGroup.setOnCheckedChangeListener(detailsCheckedListener);
        // Skin colour read once and used for neutral text in the header and in the rows.
        normalTextColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        Rect outRect = new Rect();
        trendLayout.setHorizontalInvisible();
    }

    /**
     * Only wires listeners. The first requests are sent from onResume.
     */
    @Override
    protected void loadRequestData() {
        // Callbacks from the chart's own controls. onPeriodChanged converts the position to a
        // server code, reselects the matching tab, reloads the K-line and saves period, supportQfq
        // and position. For example, position 6 gives code 2 and tab 2 (week).
        klineView.setOnPeriodClickListener(new KLineFrameLayout.PeriodClickListener() {
            @Override
            public void onTargetChanged(int position) {
                targetId = position;
            }

            @Override
            public void onPeriodChanged(int position) {
                periodType = toServerPeriod(position);
                periodId = position;
                selectTab(tabViews.get(toTabIndex(periodId)));
                requestKLine();
                klineSetting = loadKLineSetting();
                klineSetting.period = periodType;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = periodId;
                saveKLineSetting(klineSetting);
            }
        });
        trendTab.setOnClickListener(tabClickListener);
        dayTab.setOnClickListener(tabClickListener);
        weekTab.setOnClickListener(tabClickListener);
        monthTab.setOnClickListener(tabClickListener);
        yearTab.setOnClickListener(tabClickListener);
        minuteTab.setOnClickListener(tabClickListener);
        selfSelectView.setOnClickListener(tabClickListener);
        timeTransactionCheckBox.setOnCheckedChangeListener(timeCheckedListener);
        detailContainer.setOnClickListener(tabClickListener);
    }

    /**
     * Rebuilds the trade-detail panel from a reply; a null or empty reply leaves the current panel
     * as it is. In simple mode, rows are inflated directly into detailContainer. Otherwise a new
     * adapter is set on detailListView.
     */
    private void updateDetailList(List<QQDetailResponse> detailResponses) {
        if (detailResponses == null || detailResponses.isEmpty()) {
            return;
        }
        // Items are cloned first, so the running sums below change the copies and not the reply's
        // own objects.
        ArrayList<QQDetailResponse> list = new ArrayList<QQDetailResponse>();
        Iterator<QQDetailResponse> iterator = detailResponses.iterator();
        while (iterator.hasNext()) {
            QQDetailResponse item = iterator.next();
            list.add(item.clone());
        }
        // time and price arrive as deltas; accumulate them into absolute values
        Iterator<QQDetailResponse> iterator1 = list.iterator();
        // The totals start at zero, so the first item's time and price count as absolute values.
        // For example, times 34200, 3, 2 become 34200, 34203, 34205, and prices 1050, 2, -1 become
        // 1050, 1052, 1051.
        int time = 0;
        int price = 0;
        while (iterator1.hasNext()) {
            QQDetailResponse item = iterator1.next();
            time += item.timeHms;
            price += item.price;
            item.timeHms = time;
            item.price = price;
        }
        if (isSimpleHqMode()) {
            detailContainer.removeAllViews();
            if (list.size() == 0) {
                return;
            }

            for (int i = 0; i < list.size(); ++i) {
                QQDetailResponse subReq = list.get(i);
                // A null item ends the loop, so no rows are added after it.
                if (subReq == null) {
                    break;
                }

                View view = LayoutInflater.from(this).inflate(R.layout.ql_trend_list_item1, null);
                ViewHolder holder = new ViewHolder();
                RelativeLayout layout = view.findViewById(R.id.rl_sub_lst);
                holder.sellView = view.findViewById(R.id.tv_item_sub_sell);
                holder.numView = view.findViewById(R.id.tv_item_sub_num);
                holder.djView = view.findViewById(R.id.tv_item_sub_dj);
                holder.divider = view.findViewById(R.id.divider);
                // Pushed items format timeHms with timeToString and the others with secToTime, so
                // the same field is read in two different ways.
                String sellStr = subReq.isPush ? DateUtils.timeToString(subReq.timeHms) : DateUtils.secToTime(subReq.timeHms);
                holder.sellView.setText(sellStr);
                holder.numView.setText(NumConverter.Int2Decimal(subReq.price, pricePrecision, pricePrecision));
                holder.djView.setText(String.valueOf(subReq.realVol));
                // The volume colour is neutral for index markets. Otherwise flag 0 uses the rising
                // colour, flag 1 the falling colour, and any other flag the normal colour.
                if (isIndex) {
                    holder.djView.setTextColor(getResources().getColor(R.color.ql_detail_title_text));
                } else if (subReq.flag == 0) {
                    holder.djView.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (subReq.flag == 1) {
                    holder.djView.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    holder.djView.setTextColor(normalTextColor);
                }

                // Price colour compares with yesterday for index markets and with ZRJSJ otherwise.
                // For example, a reference of 1050 with price 1052 is rising and 1049 is falling.
                int zt = isIndex ? stockInfo.yesterday : stockInfo.ZRJSJ;
                int color0 = normalTextColor;

                if (subReq.price > zt) {
                    color0 = getResources().getColor(R.color.ql_price_up);
                } else if (subReq.price < zt) {
                    color0 = getResources().getColor(R.color.ql_price_down);
                }

                holder.numView.setTextColor(color0);
                holder.sellView.setTextColor(normalTextColor);
                setTextSizeDp(holder.sellView, 10);
                setTextSizeDp(holder.numView, 10);
                setTextSizeDp(holder.djView, 10);
                detailContainer.addView(view);
            }
            // Rows are added at the end, so the panel is scrolled down to show them.
            scrollDetailToBottom();
        } else {
            // Adapter mode fits the rows to the content frame. Each row's height is the frame
            // height divided by min(reply size, 10), truncated after subtracting 0.5, then reduced
            // by 2. For example, 600 px and 10 rows give (int)59.5 − 2 = 57 px.
            detailAdapter = new QuickAdapter<QQDetailResponse>(context, R.layout.ql_trend_list_item, list) {
                @Override
                public void convert(BaseAdapterHelper helper, QQDetailResponse subReq) {
                    int lstSize = Math.min(detailResponses.size(), 10);
                    int scrollHeight = (int) (contentFrame.getHeight() * 1.0f / lstSize - 0.5) - 2;
                    AbsListView.LayoutParams param = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, scrollHeight);
                    helper.getView().setLayoutParams(param);

                    String sellStr = subReq.isPush ? DateUtils.timeToString(subReq.timeHms) : DateUtils.secToTime(subReq.timeHms);
                    helper.setText(R.id.tv_item_sub_sell, sellStr);
                    helper.setText(R.id.tv_item_sub_num, NumConverter.Int2Decimal(subReq.price, pricePrecision, pricePrecision));
                    helper.setText(R.id.tv_item_sub_dj, subReq.realVol + "");
                    if (isIndex) {
                        helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_detail_title_text));
                    } else if (subReq.flag == 0) {
                        helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_up));
                    } else if (subReq.flag == 1) {
                        helper.setTextColor(R.id.tv_item_sub_dj, getResources().getColor(R.color.ql_price_down));
                    } else {
                        helper.setTextColor(R.id.tv_item_sub_dj, normalTextColor);
                    }
                    //成交价
                    int zt = isIndex ? stockInfo.yesterday : stockInfo.ZRJSJ;
                    int color0 = normalTextColor;
                    if (subReq.price > zt) {
                        color0 = getResources().getColor(R.color.ql_price_up);
                    } else if (subReq.price < zt) {
                        color0 = getResources().getColor(R.color.ql_price_down);
                    }
                    helper.setTextColor(R.id.tv_item_sub_num, color0);
                    helper.setTextColor(R.id.tv_item_sub_sell, normalTextColor);
                    setTextSizeDp((TextView) helper.getView(R.id.tv_item_sub_sell), 10);
                    setTextSizeDp((TextView) helper.getView(R.id.tv_item_sub_num), 10);
                    setTextSizeDp((TextView) helper.getView(R.id.tv_item_sub_dj), 10);
                }
            };
            detailListView.setAdapter(detailAdapter);
        }
    }

    /**
     * Sends up to two quote requests: one for this security on mHqNet tagged pageIdHq, and one on
     * mHqNet2 tagged pageIdTrend when HqUtil.getCurrentTmenu finds a related entry for it. Market
     * and code are set on the object from getCurHyInfo before that lookup.
     */
    private void requestRealtimeHq() {
        ZxStockInfo zxStockInfo = HqUtil.getCurHyInfo();
        zxStockInfo.market = market;
        zxStockInfo.zqdm = stockCode;
        //请求一次实时行情
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet, market, stockCode, pageIdHq);
        }
        TypeTmenu typeTmenu = HqUtil.getCurrentTmenu(zxStockInfo);
        if (typeTmenu != null) {
            app.mHqNet2.setHandler(mainHandler);
            HqNetProcess.requestStockInfo(app.mHqNet2, typeTmenu.market, typeTmenu.code, pageIdTrend);
        }
    }

    /**
     * Asks for 50 detail rows in simple mode and 10 otherwise. The 10 matches the row-height
     * divisor cap in updateDetailList.
     */
    private void requestDetailList() {
        QQDetailBean detailBean = new QQDetailBean();
        detailBean.code = stockCode;
        detailBean.market = market;
        if (isSimpleHqMode()) {
            detailBean.requestLen = 50;
        } else {
            detailBean.requestLen = 10;
        }
        if (app == null || app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(mainHandler);
        HqNetProcess.requestDetail(app.mHqNet, detailBean, pageIdHq);
    }

    /**
     * The reply arrives with arg1 16 and is only stored; later K-line redraws pass it on.
     */
    private void requestQuanXi() {
        QuanXiBean quanXiBean = new QuanXiBean();
        quanXiBean.code = stockCode;
        quanXiBean.market = market;
        quanXiBean.type = 1;
        quanXiBean.isReturnLastDate = 1;
        if (app == null || app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(mainHandler);
        HqNetProcess.requestQuanXi(app.mHqNet, quanXiBean, pageIdQuanXi);
    }

    /**
     * Shows the progress bar, which the K-line history reply hides again. The bar count is 240 for
     * code 12 and 100 otherwise. It is raised to HqUtil.getKlineMaxNum of the chart's open
     * indicator list when that is larger; for example, code 4 with a result of 150 asks for 150.
     */
    private void requestKLine() {
        progressBar.setVisibility(View.VISIBLE);
        KLineBean kLineBean = new KLineBean();
        kLineBean.code = stockCode;
        kLineBean.market = market;
        kLineBean.zqlb = stockType;
        int num = periodType == 12 ? 240 : 100;
        kLineBean.period = (byte) periodType;
        kLineBean.num = (short) num;
        int kLineNum = HqUtil.getKlineMaxNum(klineView.getKLineView().getOpenItemList());
        if (kLineNum > kLineBean.num) {
            kLineBean.num = (short) kLineNum;
        }
        if (app == null || app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(mainHandler);
        HqNetProcess.requestKLine(app.mHqNet, kLineBean, pageIdHq);
    }

    /**
     * Requests the related security's trend on mHqNet2 tagged pageIdTrend. It runs after each
     * pageIdTrend quote reply, and the 3-second gate stops quick successive replies from each
     * sending a request.
     */
    private void requestTrendBd() {
        if (trendStockInfo == null) {
            return;
        }
        // 查询时间如果小于3s 则不再查询
        if (System.currentTimeMillis() - lastDetailRequestTime < 3 * 1000) {
            return;
        }
        // The timestamp is taken before the app check, so a request skipped for a missing
        // connection still starts a new 3-second window.
        lastDetailRequestTime = System.currentTimeMillis();
        TrendBean trendBd = new TrendBean();
        trendBd.code = trendStockInfo.zqdm;
        trendBd.market = trendStockInfo.market;
        trendBd.startTime = 0;

        if (app == null || app.mHqNet2 == null) {
            return;
        }
        app.mHqNet2.setHandler(mainHandler);
        HqNetProcess.requestTrend(app.mHqNet2, trendBd, pageIdTrend);
    }

    /**
     * Shows either the buy/sell list or the detail list; only two ids are handled.
     */
    private RadioGroup.OnCheckedChangeListener detailsCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rb_buysell) {
                buySellListView.setVisibility(View.VISIBLE);
                detailListView.setVisibility(View.GONE);
            } else if (checkedId == R.id.rb_detail) {
                buySellListView.setVisibility(View.GONE);
                detailListView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One listener serves the six tabs, the watchlist button and the detail container. The day,
     * week, month and year tabs select themselves and set periodType to 1, 2, 3 or 12. They then
     * reload the K-line, set the chart position with toPeriodIndex, save period, supportQfq and
     * position, and reset the minute label.
     */
    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.tv_trend) {
                selectTab(view);
                moveCursor(0);
                // -1 marks trend mode; a K-line request made while it is set would carry -1 as its
                // period byte.
                periodType = -1;
                klineView.setVisibility(View.GONE);
                trendContainer.setVisibility(View.VISIBLE);
                requestTrend(false);
                requestDetailList();
                minuteTab.setText("更多");
                // After the trend is reloaded, its current indicator is reapplied 300 ms later.
                RxTimer.timer2(300, () -> {
                    trendLayout.setTargetData(trendLayout.getTargetId());
                });

            } else if (view.getId() == R.id.tv_kline_day) {
                selectTab(view);
                periodType = 1;
                moveCursor(1);
                requestKLine();
                // toPeriodIndex(1) gives 5, and toTabIndex(5) gives back tab 1, so the chart
                // position and the tab stay in step.
                klineView.setPeriodId(toPeriodIndex(1));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKLineSetting();
                klineSetting.period = periodType;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodIndex(1);
                saveKLineSetting(klineSetting);
                minuteTab.setText("更多");

            } else if (view.getId() == R.id.tv_kline_week) {
                selectTab(view);
                periodType = 2;
                moveCursor(2);
                requestKLine();
                klineView.setPeriodId(toPeriodIndex(2));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKLineSetting();
                klineSetting.period = periodType;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodIndex(2);
                saveKLineSetting(klineSetting);
                minuteTab.setText("更多");

            } else if (view.getId() == R.id.tv_kline_month) {
                selectTab(view);
                periodType = 3;
                moveCursor(3);
                requestKLine();
                klineView.setPeriodId(toPeriodIndex(3));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKLineSetting();
                klineSetting.period = periodType;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodIndex(3);
                saveKLineSetting(klineSetting);
                minuteTab.setText("更多");

            } else if (view.getId() == R.id.tv_kline_year) {
                selectTab(view);
                // Code 12 makes requestKLine ask for 240 bars, and toPeriodIndex(12) gives chart
                // position 8.
                periodType = 12;
                moveCursor(4);
                requestKLine();
                klineView.setPeriodId(toPeriodIndex(12));
                klineView.setVisibility(View.VISIBLE);
                trendContainer.setVisibility(View.GONE);
                klineSetting = loadKLineSetting();
                klineSetting.period = periodType;
                klineSetting.supportQfq = supportQfq;
                klineSetting.periodPositon = toPeriodIndex(12);
                saveKLineSetting(klineSetting);
                minuteTab.setText("更多");

            } else if (view.getId() == R.id.tv_kline_minute) {//多分钟
                // The minute tab only selects itself and opens or closes the popup; the chart
                // changes when a popup row is picked.
                selectTab(view);
                moveCursor(5);
                if (periodPopup != null && periodPopup.isShowing()) {
                    dismissPeriodPopup();
                } else {
                    showPeriodPopup();
                }

            } else if (view.getId() == R.id.tv_zx) {//自选
                toggleSelfSelect();
            }else if(view.getId()==R.id.ll_detail){
                // Tapping the detail area flips the checkbox, and timeCheckedListener then
                // rebuilds the buy/sell rows.
                timeTransactionCheckBox.setChecked(!timeTransactionCheckBox.isChecked());
            }
        }
    };

    /**
     * Rebuilds the rows with two-level data when checked and five-level data otherwise.
     */
    private CompoundButton.OnCheckedChangeListener timeCheckedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            fillBuySellRows(stockInfo, isChecked);
        }
    };

    /**
     * Fills the header and up to eight name/value pairs. The reference price zt is yesterday,
     * except where HqUtil.isQq holds and isQqZsType does not; those cases use ZRJSJ. The layout is
     * chosen in this order: markets 1 and 2, then markets 43 and 45, then isQqZsType, then all
     * remaining securities.
     */
    @SuppressLint("CheckResult")
    private void updateStockHeader(StockInfo stockInfo) {
        nameView.setText(stockInfo.zqmc_qq);
        HqUtil.showBDMarketDrawableLeft(context, nameView, stockInfo.market);
        codeView.setText(stockInfo.zqdm);
        int zt = stockInfo.yesterday;
        if (HqUtil.isQq(stockInfo.market)) {
            zt = HqUtil.isQqZsType(stockInfo.zqlb) ? stockInfo.yesterday : stockInfo.ZRJSJ;
        }
        StockItemData nowItem = STD.getStockItemByPrice(context, stockInfo.now, zt, stockInfo.priceTimes, stockInfo.priceTimes);
        nowPriceView.setText(nowItem.stockItem);
        nowPriceView.setTextColor(nowItem.colorId);
        // compareFlag −2 shows the down arrow and 0 the up arrow. Any other value leaves the
        // previous drawable in place.
        if (nowItem.compareFlag == -2) {
            nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.down, 0);
        } else if (nowItem.compareFlag == 0) {
            nowPriceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.up, 0);
        }
        StockItemData zdItem = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
        changeView.setText(zdItem.stockItem);
        changeView.setTextColor(zdItem.colorId);

        // The change percentage is formatted with 2 decimals and a "%" appended.
        StockItemData changePercentItem = STD.getStockItemByPrice_QQ(stockInfo.zf, 2, 2, true);
        changePercentView.setText(changePercentItem.stockItem + "%");
        changePercentView.setTextColor(changePercentItem.colorId);

        // Values for keys 160 and 6 are fetched once here and reused by the branches below.
        StockItemData chicangItem = HqFiledToObject.byKeyGetValue(context, stockInfo, 160);
        StockItemData zonglangItem = HqFiledToObject.byKeyGetValue(context, stockInfo, 6);

        // 指数类
        if (market == 1 || market == 2) {

            StockItemData item1 = STD.getStockItemByPrice(context, stockInfo.high, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            value1View.setText(item1.stockItem);
            value1View.setTextColor(item1.colorId);
            StockItemData item2 = STD.getStockItemByPrice(context, stockInfo.low, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
            value2View.setText(item2.stockItem);
            value2View.setTextColor(item2.colorId);
            value3View.setText(NumConverter.Int2Decimal(stockInfo.open, stockInfo.priceTimes, stockInfo.priceTimes));
            value3View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            //部分指数没有换手率
            if (stockInfo.hsl == 0) {
                value4View.setText(STD.getHSL(stockInfo.volume, stockInfo.ltgb));
            } else {
                value4View.setText(NumConverter.Int2Decimal(stockInfo.hsl, stockInfo.priceTimes, stockInfo.priceTimes) + "%");
            }
            value4View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            value5View.setText(String.valueOf(zonglangItem.stockItem));
            value5View.setTextColor(zonglangItem.colorId);
            value6View.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stockInfo.amount, 2, 0), 1));
            value6View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            value7View.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stockInfo.zsz, 2, 0), 1));
            value8View.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stockInfo.ltsz, 2, 0), 1));
            value7View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            value8View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            return;
        }
        // Markets 43 and 45 use six pairs. The first pair depends on SM_Define.isPledgedRepo.
        if (stockInfo.market == 43 || stockInfo.market == 45) {
            if(SM_Define.isPledgedRepo(stockInfo.market, stockInfo.zqlb)){
                name1View.setText("息");
                HqPledgedBean info = HqPledgedUtils.getPledgedBean(QlMobileApp.getInstance().getCommonConfigFile(), stockInfo.zqdm);
                HqPledgedUtils.initPledgedDate(info, HqPledgedUtils.getHolidayConfig());
                // Shows the day count that DateUtils.daysBetween returns for the two dates set by
                // initPledgedDate, with "天" appended.
                String pledgedDayStr = DateUtils.daysBetween(info.endFinishDate, info.fristFinishDate) + "天";
                value1View.setText(pledgedDayStr);
            }else{
                name1View.setText("利");
                StockItemData item1 = StockUtils.getStockItemByPrice(stockInfo.mnjz, 4, 3);
                value1View.setText(item1.stockItem);
            }
            name2View.setText("开");
            StockItemData item2 = STD.getStockItemByPrice(context, stockInfo.open, zt, stockInfo.priceTimes, stockInfo.priceTimes);
            value2View.setText(item2.stockItem);
            value2View.setTextColor(item2.colorId);
            name3View.setText("高");
            StockItemData item3 = STD.getStockItemByPrice(context, stockInfo.high, zt, stockInfo.priceTimes, stockInfo.priceTimes);
            value3View.setText(item3.stockItem);
            value3View.setTextColor(item3.colorId);
            name4View.setText("低");
            StockItemData item4 = STD.getStockItemByPrice(context, stockInfo.low, zt, stockInfo.priceTimes, stockInfo.priceTimes);
            value4View.setText(item4.stockItem);
            value4View.setTextColor(item4.colorId);

            name5View.setText("量");
            value5View.setText(zonglangItem.stockItem);
            value5View.setTextColor(zonglangItem.colorId);

            name6View.setText("额");
            value6View.setText(CommonUtils.limitStringWidth(NumConverter.Long2Decimal(stockInfo.amount, 2, 0), 1));

            // Flowable.fromArray with no scheduler emits synchronously on subscribe, so these
            // colour and visibility changes are applied before the method returns.
            Flowable.fromArray(value1View, value6View).subscribe((Consumer<TextView>) tv -> {
                tv.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            });
            // Pairs 7 and 8 are hidden here, and nothing in this class makes them visible again.
            Flowable.fromArray(name7View, name8View, value7View, value8View).subscribe((Consumer<TextView>) tv -> {
                tv.setVisibility(View.GONE);
            });
            return;
        }
        // Layout for isQqZsType records. Its fourth value is the integer difference cc − zrcc,
        // shown without formatting.
        if (HqUtil.isQqZsType(stockInfo.zqlb)) {
            name1View.setText("金额");
            String amount = CommonUtils.limitStringWidth(stockInfo.amount, 100);
            value1View.setText(amount);
            name2View.setText("持仓");
            value2View.setText(chicangItem.stockItem);
            value2View.setTextColor(chicangItem.colorId);
            name3View.setText("总量");
            value3View.setText(zonglangItem.stockItem);
            value3View.setTextColor(zonglangItem.colorId);
            name4View.setText("仓差");
            value4View.setText((stockInfo.cc - stockInfo.zrcc) + "");
            name5View.setText("最高");
            value5View.setText(NumConverter.Int2Decimal(stockInfo.high, stockInfo.priceTimes, stockInfo.priceTimes));
            name6View.setText("最低");
            StockItemData item6 = STD.getStockItemByPrice(context, stockInfo.low, zt, stockInfo.priceTimes, stockInfo.priceTimes);
            value6View.setText(item6.stockItem);
            // Opening price is graded against ZRJSJ, and the average against yesterday with
            // precision 4. Both texts are then shown in the main text colour.
            StockItemData item7 = STD.getStockItemByZRJSJPrice(context, stockInfo.open, stockInfo.ZRJSJ, stockInfo.priceTimes, stockInfo.priceTimes);
            name7View.setText("开盘");
            value7View.setText(item7.stockItem);
            value7View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            StockItemData value7Item = STD.getStockItemByZRJSJPrice(context, stockInfo.average, stockInfo.yesterday, 4, stockInfo.priceTimes);
            name8View.setText("均价");
            value8View.setText(value7Item.stockItem);
            value8View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
        } else {
            // Remaining layout. yjl and xsd are shown as percentages with 2 decimals, coloured
            // rising above zero, falling below zero and normal at zero.
            name1View.setText("隐波");
            value1View.setText(NumConverter.Int2Decimal(stockInfo.yb, 2, 2) + "%");
            value1View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            name2View.setText("持仓");
            value2View.setText(chicangItem.stockItem);
            value2View.setTextColor(chicangItem.colorId);
            name3View.setText("理论");
            value3View.setText(NumConverter.Int2Decimal(stockInfo.llPrice, stockInfo.priceTimes, stockInfo.priceTimes));
            value3View.setTextColor(SkinManager.getInstance().getColor(R.color.ql_text_main));
            name4View.setText("溢价");
            value4View.setText(NumConverter.Int2Decimal(stockInfo.yjl, 2, 2) + "%");
            if (stockInfo.yjl > 0) {
                value4View.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.yjl < 0) {
                value4View.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value4View.setTextColor(normalTextColor);
            }

            name5View.setText("总量");
            value5View.setText(zonglangItem.stockItem);
            value5View.setTextColor(zonglangItem.colorId);

            name6View.setText("虚实");
            value6View.setText(NumConverter.Int2Decimal(stockInfo.xsd, 2, 2) + "%");
            if (stockInfo.xsd > 0) {
                value6View.setTextColor(getResources().getColor(R.color.ql_price_up));
            } else if (stockInfo.xsd < 0) {
                value6View.setTextColor(getResources().getColor(R.color.ql_price_down));
            } else {
                value6View.setTextColor(normalTextColor);
            }
            name7View.setText("内在");
            StockItemData item7 = STD.getStockItemByPrice_QQ(stockInfo.inValue, stockInfo.priceTimes, stockInfo.priceTimes, false);
            value7View.setText(item7.stockItem);
            value7View.setTextColor(item7.colorId);

            name8View.setText("杠杆");
            StockItemData value7Item = STD.getStockItemByPrice_QQ(stockInfo.gg, 4, 3, false);
            value8View.setText(value7Item.stockItem);
            value8View.setTextColor(value7Item.colorId);
        }
    }

    /**
     * Holds the views of one inflated row. Each row gets its own holder, and holders are not
     * reused.
     */
    static class ViewHolder {
        TextView sellView;
        TextView numView;
        TextView djView;
        View divider;
    }

    /**
     * Uses dp units, so these sizes do not follow the user's font scale as sp units would.
     */
    private void setTextSizeDp(TextView textView, int textSize) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    /**
     * A manual call (auto false) shows the progress bar and always sends. Automatic calls from
     * quote replies are limited to one per 3 s. For example, sends at t=0 and t=3100 ms pass,
     * while one at t=2000 ms returns early.
     */
    private void requestTrend(boolean auto) {
        if (!auto) {
            progressBar.setVisibility(View.VISIBLE);
        } else {
            // 查询时间如果小于3s 则不再查询
            if (System.currentTimeMillis() - lastTrendRequestTime < 3 * 1000) {
                return;
            }
            lastTrendRequestTime = System.currentTimeMillis();
        }
        TrendBean trendBean = new TrendBean();
        trendBean.code = stockCode;
        trendBean.market = market;
        trendBean.startTime = 0;
        L.i(TAG9, "zqdm:" + stockCode + ",market:" + market);

        if (app == null || app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(mainHandler);
        HqNetProcess.requestTrend(app.mHqNet, trendBean, pageIdHq);
    }


    /**
     * Leaves only v selected. A view not in tabViews clears all tabs.
     */
    private void selectTab(View v) {
        for (View w : tabViews) {
            if (w == v) {
                w.setSelected(true);
            } else {
                w.setSelected(false);
            }
        }
    }

    /**
     * Stores the settings as JSON under the key that loadKLineSetting reads.
     */
    private void saveKLineSetting(KLineSettingInfo klineSetting) {
        String json = new Gson().toJson(klineSetting);
        SPUtils.getInstance(context).putString("k_setingdata", json);
    }

    /**
     * Returns without showing a panel when zqlb is 1. Otherwise it shows rightLayout1 in simple
     * mode or rightLayout in list mode, then fills it. It runs on every pageIdHq quote reply.
     */
    private void updateBuySellPanel(StockInfo stockInfo) {
        if (stockInfo.zqlb == 1) {
            return;
        }
        if (isSimpleHqMode()) {
            rightLayout1.setVisibility(View.VISIBLE);
        } else {
            rightLayout.setVisibility(View.VISIBLE);
        }
        updateBuySellList(stockInfo);
    }

    /**
     * Simple mode refills the container using the checkbox state. List mode sets a new adapter
     * over five-level data on each call.
     */
    private void updateBuySellList(StockInfo stockInfo) {
        int color = context.getResources().getColor(R.color.azure);
        if (isSimpleHqMode()) {
            fillBuySellRows(stockInfo, timeTransactionCheckBox.isChecked());
        } else {
            List<SingleBuySellInfo> list = KcbCybUtil.loadFiveDatas(context, stockInfo, true);
            QuickAdapter<SingleBuySellInfo> adapter = new QuickAdapter<SingleBuySellInfo>(context, R.layout.ql_trend_list_item, list) {
                @Override
                public void convert(BaseAdapterHelper helper, SingleBuySellInfo item) {

                    float distance = DensityUtils.dp2px(LandscapeActivity.this, 4);
                    // Row height: (frame height − 4 dp divider) / (rows − 1), truncated after
                    // subtracting 0.5, minus 2. For example, 600 px, an 8 px divider and 11 rows
                    // give (int)58.7 − 2 = 56 px.
                    int scrollHeight = (int) ((contentFrame.getHeight() - distance) / (list.size() - 1) - 0.5) - 2;
                    // Row 5 becomes a divider row 4 dp high, with its three texts hidden.
                    if (helper.getPosition() == 5) {// 中间的分割线
                        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, (int) distance);
                        helper.getView().setLayoutParams(param);
                        helper.setVisible(R.id.divider, true);
                        helper.setVisible(R.id.tv_item_sub_sell, false);
                        helper.setVisible(R.id.tv_item_sub_num, false);
                        helper.setVisible(R.id.tv_item_sub_dj, false);

                    } else {
                        AbsListView.LayoutParams param = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, scrollHeight);
                        helper.getView().setLayoutParams(param);

                        helper.setText(R.id.tv_item_sub_sell, item.key);
                        TextView numView = (TextView) helper.getView(R.id.tv_item_sub_num);
                        numView.setText(item.value == null ? "---" : item.value.stockItem);
                        if (item.value != null) {
                            numView.setTextColor(item.value.colorId);
                        }
                        TextView djView = (TextView) helper.getView(R.id.tv_item_sub_dj);
                        // A value2 of "0" shows "----" and an empty value2 keeps the old text. The
                        // azure colour set at the end of this row replaces both the gray and the
                        // gold set here.
                        if ("0".equals(item.value2)) {
                            helper.setText(R.id.tv_item_sub_dj, "----");
                            djView.setTextColor(Color.GRAY);
                        } else if (!TextUtils.isEmpty(item.value2)) {
                            helper.setText(R.id.tv_item_sub_dj, item.value2);
                            djView.setTextColor(Color.rgb(200, 152, 53));
                        }
                        helper.setTextColor(R.id.tv_item_sub_sell, normalTextColor);
                        helper.setTextColor(R.id.tv_item_sub_dj, color);
                    }
                    setTextSizeDp((TextView) helper.getView(R.id.tv_item_sub_sell), 11);
                    setTextSizeDp((TextView) helper.getView(R.id.tv_item_sub_num), 11);
                    setTextSizeDp((TextView) helper.getView(R.id.tv_item_sub_dj), 11);
                }
            };
            buySellListView.setAdapter(adapter);
        }
    }

    /**
     * Rebuilds the buy/sell rows in buySellContainer. With diejia set, two-level data is loaded
     * and the divider goes at row 1; otherwise five-level data is loaded and the divider goes at
     * row 5. The item at the divider index is not displayed, and a null item ends the loop.
     */
    private void fillBuySellRows(StockInfo stockInfo, boolean diejia) {
        int count;
        List<SingleBuySellInfo> list;
        if (diejia) {
            list = KcbCybUtil.loadTwoDatas(context, stockInfo, true);
        } else {
            list = KcbCybUtil.loadFiveDatas(context, stockInfo, true);
        }
        buySellContainer.removeAllViews();
        if (list.size() == 0) {
            return;
        }

        // row index at which the divider is shown
        if (diejia) {
            count = 1;
        } else {
            count = 5;
        }

        for (int i = 0; i < list.size(); ++i) {
            SingleBuySellInfo item = list.get(i);
            if (item == null) {
                break;
            }

            View view = LayoutInflater.from(this).inflate(R.layout.ql_trend_list_item1, null);
            ViewHolder holder = new ViewHolder();
            RelativeLayout layout = view.findViewById(R.id.rl_sub_lst);
            holder.sellView = view.findViewById(R.id.tv_item_sub_sell);
            holder.numView = view.findViewById(R.id.tv_item_sub_num);
            holder.djView = view.findViewById(R.id.tv_item_sub_dj);
            holder.divider = view.findViewById(R.id.divider);


            if (i == count) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.sellView.setVisibility(View.GONE);
                holder.numView.setVisibility(View.GONE);
                holder.djView.setVisibility(View.GONE);
            } else {
                holder.sellView.setText(item.key);
                holder.numView.setText(item.value == null ? "---" : item.value.stockItem);
                if (item.value != null) {
                    holder.numView.setTextColor(item.value.colorId);
                }
                if ("0".equals(item.value2)) {
                    holder.djView.setText("----");
                    holder.djView.setTextColor(Color.GRAY);
                } else if (!TextUtils.isEmpty(item.value2)) {
                    holder.djView.setText(item.value2);
                }
                holder.sellView.setTextColor(normalTextColor);
            }
            // Applied to every row after the branch, so it replaces the gray set for "0" values.
            holder.djView.setTextColor(context.getResources().getColor(R.color.azure));
            setTextSizeDp(holder.sellView, 11);
            setTextSizeDp(holder.numView, 11);
            setTextSizeDp(holder.djView, 11);
            buySellContainer.addView(view);
        }
        // Scrolls the shared detailScrollView after the rows are added.
        scrollDetailToBottom();
    }


    /**
     * The scroll is posted to the current thread's looper, so it runs after the rows just added
     * are laid out; an immediate scroll would use the old content height.
     */
    private void scrollDetailToBottom() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                detailScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    /**
     * Sets the layout, which initTitleBar needs in place before its findViewById calls.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_landscape);
    }

    /**
     * Routes network replies by what and arg1, checks the obj type before each cast, and uses page
     * ids to decide which view receives the data. what 101 carries arg1 10 quotes and arg1 32
     * single-bar K-line pushes. what 100 carries quotes (10), details (14), K-line history (32),
     * trends (33) and ex-rights data (16).
     */
    @Override
    public void handleMessage2(Message msg) {
        L.i(TAG9, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 101:
                if (msg.arg1 == 10) {//行情
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        // A pageIdHq quote refreshes the header, the trend quote and the side
                        // panel, then asks for details again. A throttled trend request is added
                        // while the trend chart is visible. Unlike what 100, it leaves
                        // pricePrecision and the chart's stock unchanged.
                        if (stockInfo.pageId == pageIdHq) {
                            KcbCybUtil.setKcbCybStockUWV(stockInfo);
                            this.stockInfo = stockInfo;
                            updateStockHeader(stockInfo);
                            trendLayout.setRealStock(stockInfo);
                            updateBuySellPanel(stockInfo);
                            requestDetailList();
                            if (trendContainer.getVisibility() == View.VISIBLE) {
                                requestTrend(true);
                            }
                        } else if (stockInfo.pageId == pageIdTrend) {
                            trendStockInfo = stockInfo;
                            trendLayout.setStockInfoBD(stockInfo);
                            requestTrendBd();
                        }
                    }
                } else if (msg.arg1 == 32) {//K线更新一根柱子
                    if (msg.obj instanceof KLineData) {
                        KLineData klineData1 = (KLineData) msg.obj;
                        if (klineData1.pagerId == pageIdHq) {
                            L.i(TAG9, "推送获取K线的最后一条数据并更新K线数据,size:" + klineData1.mKLineInfos.size());

                            // Only a single-bar push is applied. When its time equals the last
                            // stored bar, that bar is replaced and the new one takes the old
                            // yesterday value. When its time is later, it is appended as a new
                            // bar. The chart is then redrawn from the stored data.
                            if (klineData1.mKLineInfos.size() == 1) {
                                // A bar older than the last stored one is neither replaced nor
                                // appended. When no history is stored yet, the push is ignored
                                // entirely.
                                if (klineData != null && !klineData.mKLineInfos.isEmpty()) {
                                    KLineInfo old = klineData.mKLineInfos.get(klineData.mKLineInfos.size() - 1);
                                    KLineInfo kLineInfo0 = klineData1.mKLineInfos.get(0);
                                    if (old.time == kLineInfo0.time) {
                                        klineData.mKLineInfos.remove(klineData.mKLineInfos.size() - 1);
                                        kLineInfo0.yesterday = old.yesterday;
                                        klineData.mKLineInfos.add(kLineInfo0);
                                    } else if (kLineInfo0.time > old.time) {
                                        klineData.mKLineInfos.add(kLineInfo0);
                                    }
                                    // The chart takes the data as JSON, so the merged history is
                                    // serialized again for each redraw.
                                    klineView.refreshData(new Gson().toJson(klineData), quanXiList);
                                }
                            }
                        }
                    }
                }
                break;
            case 100:
                if (msg.arg1 == 10) {//实时行情
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        if (stockInfo.pageId == pageIdHq) {
                            KcbCybUtil.setKcbCybStockUWV(stockInfo);
                            this.stockInfo = stockInfo;
                            updateStockHeader(stockInfo);
                            trendLayout.setRealStock(stockInfo);
                            updateBuySellPanel(stockInfo);
                            klineView.setStockInfo(stockInfo);
                            // Detail prices formatted after this reply use the security's own
                            // precision.
                            pricePrecision = stockInfo.priceTimes;
                            requestDetailList();
                        } else if (stockInfo.pageId == pageIdTrend) {
                            trendStockInfo = stockInfo;
                            trendLayout.setStockInfoBD(stockInfo);
                            requestTrendBd();
                        }
                    }
                } else if (msg.arg1 == 14) {
                    if (msg.obj instanceof QQDetailList) {
                        QQDetailList detailList = (QQDetailList) msg.obj;
                        if (detailList.pagerId == pageIdHq) {
                            updateDetailList(detailList.qqDetails);
                        }
                    }
                } else if (msg.arg1 == 32) {//K线历史数据
                    if (msg.obj instanceof KLineData) {
                        klineData = (KLineData) msg.obj;
                        if (klineData.pagerId == pageIdHq) {
                            progressBar.setVisibility(View.GONE);
                            klineView.refreshData(new Gson().toJson(klineData), quanXiList);
                        }
                    }
                } else if (msg.arg1 == 33) {
                    if (msg.obj instanceof TrendData) {
                        // The progress bar is hidden for a trend reply of any page.
                        progressBar.setVisibility(View.GONE);
                        TrendData trendData0 = (TrendData) msg.obj;
                        if (trendData0.pageId == pageIdHq) {//分时图
                            boolean isKcbStock = KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb);
                            boolean isCybStock = KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb);
                            boolean kcbStatus = KcbCybStatusUtil.isInPhTime(stockInfo.hqtime, stockInfo.kcbStatus);
                            boolean cybStatus = KcbCybStatusUtil.isInPhTime(stockInfo.hqtime, stockInfo.cybStatus);
                            TrendBean trendBean = new TrendBean();
                            trendBean.code = stockInfo.zqdm;
                            // Defaults to 241 points. It rises to 266 when KcbCybUtil marks the
                            // security as KCB or CYB, isShowPHFS is on and isInPhTime holds for
                            // its status. In that case the regular reply is saved and the
                            // presenter fetches the extra part, which showHq04_48_104Info later
                            // appends.
                            stockInfo.minuteCount = 241;
                            trendLayout.setRealStock(stockInfo);
                            trendLayout.setTrendData(trendData0, market);
                            if ((isKcbStock || isCybStock) && QlMobileApp.getInstance().isShowPHFS && (kcbStatus || cybStatus)) {
                                this.trendData = trendData0;
                                stockInfo.minuteCount = 266;
                                trendLayout.setRealStock(stockInfo);
                                if (isKcbStock) {
                                    presenter.requestKcbTrend(trendBean);
                                } else if (isCybStock) {
                                    presenter.requestCybTrend(trendBean);
                                }
                            }
                        } else if (trendData0.pageId == pageIdTrend) {
                            // The related security's trend goes to a separate layer of the same
                            // layout.
                            trendLayout.setTrendDataBD(trendData0);
                        }
                    }
                } else if (msg.arg1 == 16) { //权息数据
                    if (msg.obj instanceof QuanXiList) {
                        QuanXiList list = (QuanXiList) msg.obj;
                        // Ex-rights data is only stored; it takes effect with the next K-line
                        // redraw.
                        if (list.pageId == pageIdQuanXi) {
                            quanXiList = list;
                        }
                    }
                }
                break;
        }
    }

    /**
     * When the extra fetch fails, the chart is drawn again from the saved regular trend.
     */
    @Override
    public void showHq04_48_104Error(String strMsg) {
        trendLayout.setTrendData(trendData, market);
    }

    /**
     * Appends the extra points to a copy of the saved trend list. ArrayList.clone is shallow, so
     * the adds leave trendData's own list unchanged. Each new point takes sjc from the last saved
     * point, and times run from that point's hqTimeInt + 5. For example, 1500 with sjc 1 gives
     * 1506, 1507, 1508. An empty saved list gets nothing appended.
     */
    @Override
    public void showHq04_48_104Info(TrendData trendData0) {
        if (trendData0 == null) {
            return;
        }

        ArrayList<TrendInfo> trendInfos = (ArrayList<TrendInfo>) trendData.mTrendInfos.clone();
        if (!trendInfos.isEmpty()) {
            TrendInfo trendInfo = trendInfos.get(trendInfos.size() - 1);
            int time0 = trendInfo.hqTimeInt + 5;
            for (TrendInfo trendInfo1 : trendData0.mTrendInfos) {
                trendInfo1.sjc = trendInfo.sjc;
                time0 += trendInfo1.sjc;
                trendInfo1.hqTimeInt = time0;
                trendInfo1.hqTime = STD.getTimeSringhhmm(time0);
                trendInfos.add(trendInfo1);
            }
        }

        // The merged data keeps the page id, code and market of the extra reply.
        TrendData data1 = new TrendData();
        data1.pageId = trendData0.pageId;
        data1.zqdm = trendData0.zqdm;
        data1.market = trendData0.market;
        data1.mTrendInfos = trendInfos;

        trendLayout.setRealStock(stockInfo);
        trendLayout.setTrendData(data1, market);
    }

    /**
     * Simple mode requires both config flags to be set.
     */
    private boolean isSimpleHqMode() {
        return app.mConfigInfo.isSimpleHq() && app.mConfigInfo.isSimpleHqDetail();
    }

    /**
     * Builds a popup of periodItems and highlights the row that equals the minute tab's current
     * label. Picking row p sets periodType to toServerPeriod(p), for example row 1 giving 4. It
     * then reloads the K-line, shows the chart at position p, updates the label, saves period and
     * position, and closes the popup.
     */
    private void showPeriodPopup() {
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.ql_view_dropdownlist_popupwindow,
                null,
                false);
        ListView listView = view.findViewById(R.id.listView);
        QuickAdapter<String> adapter = new QuickAdapter<String>(context, R.layout.ql_item_listview_textview, periodItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, String item) {
                helper.setText(R.id.tv_label, item);
                TextView tv = (TextView) helper.getView(R.id.tv_label);
                TextSizeUtils.setTextSize(tv, LandscapeActivity.this.context, R.dimen.page_center_caption_size);
                if (StringUtils.isEqual(minuteTab.getText().toString().trim(), item)) {
                    tv.setTextColor(getResources().getColor(R.color.ql_page_theme_color));
                } else {
                    tv.setTextColor(getResources().getColor(R.color.ql_text_main));
                }
                FrameLayout fl = (FrameLayout) helper.getView(R.id.frame_1);
                fl.setBackgroundColor(getResources().getColor(R.color.ql_page_bg));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view1, position, id) -> {
            periodType = toServerPeriod(position);
            requestKLine();
            klineView.setPeriodId(position);
            klineView.setVisibility(View.VISIBLE);
            trendContainer.setVisibility(View.GONE);
            minuteTab.setText(adapter.getItem(position));
            klineSetting = loadKLineSetting();
            klineSetting.period = periodType;
            klineSetting.periodPositon = position;
            saveKLineSetting(klineSetting);
            dismissPeriodPopup();
        });
        // The popup is 1.1 times the minute tab's width, and the −520 px y offset raises it above
        // the drop-down position.
        periodPopup = new PopupWindow(view, (int) (minuteTab.getWidth() * 1.1), WindowManager.LayoutParams.WRAP_CONTENT);
        periodPopup.setBackgroundDrawable(getResources().getDrawable(R.color.bg_gray));
        periodPopup.setFocusable(true);
        periodPopup.showAsDropDown(minuteTab, 0, -520, Gravity.START);
    }

    /**
     * Converts a chart position to a server code: 0→9, 1→4, 2→6, 3→7, 4→5, 6→2, 7→3, 8→12.
     * Position 5, −1 and any other value give 1. Positions 0 to 4 are the popup rows, and 5 to 8
     * belong to the day, week, month and year tabs.
     */
    private int toServerPeriod(int period) {
        int servicePeriod = 1;
        switch (period) {
            case 0:
                servicePeriod = 9;
                break;
            case 1:
                servicePeriod = 4;
                break;
            case 2:
                servicePeriod = 6;
                break;
            case 3:
                servicePeriod = 7;
                break;
            case 4:
                servicePeriod = 5;
                break;
            case 6:
                servicePeriod = 2;
                break;
            case 7:
                servicePeriod = 3;
                break;
            case 8:
                servicePeriod = 12;
                break;
            default:
                break;
        }
        return servicePeriod;
    }

    /**
     * Maps a server period code to the position passed to klineView.setPeriodId: 1→5, 2→6, 3→7,
     * 5→4, 6→2, 7→3, 12→8, and any other code gives 0. The tab handlers call it with 1, 2, 3 and
     * 12, which give 5, 6, 7 and 8.
     */
    private int toPeriodIndex(int servicePeriod) {
        // This inverts toServerPeriod for positions 5 to 8, for example
        // toServerPeriod(toPeriodIndex(2)) = toServerPeriod(6) = 2. It does not invert the popup
        // codes: 4 gives 0, which toServerPeriod maps to 9.
        int index = 0;
        switch (servicePeriod) {
            case 1:
                index = 5;
                break;
            case 2:
                index = 6;
                break;
            case 3:
                index = 7;
                break;
            case 5:
                index = 4;
                break;
            case 6:
                index = 2;
                break;
            case 7:
                index = 3;
                break;
            case 12:
                index = 8;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Converts a chart position to an index into tabViews: 0 to 4 give 5 (minute), 5→1, 6→2, 7→3,
     * 8→4. Anything else, including −1, gives 0 (trend).
     */
    private int toTabIndex(int periodIndex) {
        int index = 0;
        switch (periodIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                index = 5;
                break;
            case 5:
                index = 1;
                break;
            case 6:
                index = 2;
                break;
            case 7:
                index = 3;
                break;
            case 8:
                index = 4;
                break;
        }
        return index;
    }


}
