/*
 * Shows a quote table for the contracts of one chosen underlying and expiry month: two sets of
 * horizontally scrolling columns (TAdapterNew) around a middle list (TZxjAdapter), under a header
 * with the underlying's own quote. Lifecycle callbacks and pickers ask for the underlying quote
 * and the contract list through HqNetProcess. Replies arrive as EventBus events, are filtered in
 * onEvent and dispatched by handleResponse, which refills stockList and rebuilds every adapter
 * through initFields. The chosen underlying (JSON under "TXbj_title") and month index
 * ("TXbj_title_month") are kept in app.spUtils so re-entry restores them. When the config and
 * trade login allow it, each rebuild also queries positions, and handlePositions tints the
 * matching cells.
 */
package com.sellalia.hq.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.router.ARouterUtils;
import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.base.TxbjEvent;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.lisenner.OnLegPolicyDataListener;
import com.sellalia.common.lisenner.OnPolicyDataListener;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.event.Hq26Event;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.hq.activity.TxbjActivity;
import com.sellalia.hq.adapter.TAdapterNew;
import com.sellalia.hq.adapter.TZxjAdapter;
import com.sellalia.hq.views.CustomListView;
import com.sellalia.hq.views.MonthPickerWindow;
import com.sellalia.hq.views.TxbjHsclView;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TextSizeUtils;
import com.sellalia.utils.ValueOfUtils;
import com.sellalia.utils.WaterMarkUtil;
import com.sellalia.widgetmodle.scorllpicker.util.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener and list scroll listener: initData registers it on the month,
 * entry and title views and on all three lists.
 */
public class QLMTxbjFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener {

    private static final String TAG = QLMTxbjFragment.class.getSimpleName();

    private ScrollView scrollView;
    private TextView tvTitle, tvCode, tvMonth;
    private LinearLayout entryLayout;
    private TextView tvNowPrice, tvChange, tvAmplitude, tvName;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;
    private TxbjHsclView leftTitleScroll, leftScroll, rightTitleScroll, rightScroll;
    private CustomListView  leftListView, midListView, rightListView, scrollSource;
    /**
     * initData adds a title scroller then a body scroller to each list, so both lists hold two
     * entries at matching indexes; the show and hide loops walk one list's size and index the
     * other with the same index.
     */
    protected List<TxbjHsclView> leftScrollViews = new ArrayList<>();
    protected List<TxbjHsclView> rightScrollViews = new ArrayList<>();
    private LinearLayout titleLeftLayout, titleRightLayout;
    private RelativeLayout midGroupLayout;
    private TAdapterNew leftAdapter, rightAdapter;
    private TZxjAdapter zxjAdapter;

    /**
     * Row of the middle list to bring into view, or -1 for none. Each rebuild resets it from
     * STD.resetTdatasAndHighLightIndex and hands it to both side adapters.
     */
    public int highlightIndex = -1;         /**中间索引*/
    /**
     * Index into selectedMenu.dateList for the expiry shown. It is saved as "TXbj_title_month" and
     * read back in onResume, and every dateList.get(monthIndex) call needs it to stay below the
     * list size.
     */
    private int monthIndex = 0;

    /**
     * fieldIds comes from app.spUtils in initView and sets the columns on both sides; fieldCount
     * is its size and feeds the scrollOffset formulas.
     */
    private List<Integer> fieldIds;
    private int fieldCount;
    /**
     * Stays true until the next live list reply (what 100, arg1 27). That reply then scrolls the
     * left header fully right, centres the highlighted row and swaps the progress bar for the
     * content.
     */
    private boolean firstLoad = true;
    /**
     * cellWidth is one data column in pixels. scrollOffset is the x position the left scrollers
     * move to so their last columns sit beside the middle list. priceDigits starts at 3, is
     * replaced by the underlying's priceTimes in updatePriceViews, and is handed to the row
     * builder on each rebuild.
     */
    private int cellWidth, scrollOffset, priceDigits = 3;
    /**
     * fromSdk comes from the "IS_SDK_ENTER" intent extra; when true the back button starts
     * QLMainActivity before finishing.
     */
    private boolean fromSdk = false;
    /**
     * When true, opening a contract stores it, posts TxbjEvent and finishes instead of starting a
     * page, and initData hides the title arrow. The arrow is only hidden if this is set before
     * initData runs.
     */
    private boolean returnToCaller = false;

    /**
     * Quote of the underlying, taken from replies whose pageId is 29. It stays null until the
     * first such reply, which is why the entry click and long-click handlers check it.
     */
    private StockInfo selectedStock;
    /**
     * selectedMenu is the underlying whose contracts are listed. savedMenu is the copy parsed from
     * the "TXbj_title" JSON, which initView prefers over the intent extra.
     */
    private TypeTmenu selectedMenu, savedMenu;

    /**
     * Row-aligned lists that the click listeners index by adapter position: left rows use
     * buyStocks, right rows use sellStocks.
     */
    public List<StockInfo> buyStocks = new ArrayList<>();
    public  List<StockInfo> sellStocks = new ArrayList<>();
    /**
     * Replaced as a whole on each list reply (clear, then addAll). The policy listeners read it as
     * pairs, at 2·row and 2·row+1.
     */
    private final CopyOnWriteArrayList<StockInfo> stockList = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<StockItemData> leftItemList = new CopyOnWriteArrayList<>();
    private List<SparseArray<StockItemData>> leftItems = new ArrayList<>();
    /**
     * Keyed by zqdm in stockList order, since LinkedHashMap keeps insertion order. handlePositions
     * colours these entries and copies them into buyItems and sellItems in that same order.
     */
    private LinkedHashMap<String, StockItemData> buyItemMap = new LinkedHashMap<>();
    private List<StockItemData> buyItems = new ArrayList<>();
    private List<SparseArray<StockItemData>> rightItems = new ArrayList<>();
    private LinkedHashMap<String, StockItemData> sellItemMap = new LinkedHashMap<>();
    private List<StockItemData> sellItems = new ArrayList<>();
    /**
     * Rows of the middle column. selectMiddle uses its size as the upper bound for highlightIndex.
     */
    private List<StockItemData> stockItems = new ArrayList<>();

    /**
     * Created once, on the first time the watermark conditions hold; after that it is only shown
     * or hidden.
     */
    private View waterMarkView;

    private RadioGroup tabGroup;
    private ImageView cursorImage;
    private TextView tvRise, tvFall;

    /**
     * Id of the checked tab. initTabs gives each tab its index as id, so this is also the slot
     * number the cursor animation starts from.
     */
    private int currentTab = 0;
    private int columnWidth;
    private final String[] tabTitles = new String[]{"T型报价", "认购期权", "认沽期权"};
    private int cursorOffset;
    /**
     * pendingScroll makes the next live list reply recentre the table after a month change. paused
     * makes handleResponse ignore list replies from onPause until onResume.
     */
    private boolean pendingScroll = false, paused = false;

    /**
     * Read from the "visible_index" extra, default -1. Any value of 0 or more hides the tab bar,
     * picks the column mode in initView and picks which selection listener the middle adapter
     * gets.
     */
    private int visibleIndex = -1;
    private OnLegPolicyDataListener legPolicyListener = null;
    private OnPolicyDataListener policyListener = null;

    /**
     * True after a what 101 list reply and false after a what 100 one; initFields passes it to
     * zxjAdapter.setDisplayState.
     */
    private boolean dataFromCache = false;

    /**
     * Centres the tab cursor in the first of three equal slots, treating the cursor as 60dp wide.
     * On a 1080px screen at density 3, columnWidth is 360 and cursorOffset is (360-180)/2 = 90.
     */
    private void updateArrowsDefault() {
        columnWidth = screenWidth / tabTitles.length;
        cursorOffset = (int) ((columnWidth - DensityUtils.dp2px(context, 60)) / 2f);
        Matrix m = new Matrix();
        m.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(m);
    }

    /**
     * Restarts the RequestTmenuInfor singleton with important notices turned off; refreshTmenuData
     * calls this each time the page is shown or resumed.
     */
    private void requestTmenuInfo() {
        RequestTmenuInfor.getInstance(context).setImportantNoticeEnabled(false);
        RequestTmenuInfor.getInstance(context).start();
    }

    /**
     * Shares the screen width minus 100dp among 8 columns in landscape or 4 in portrait. Portrait,
     * 1080px at density 3: (1080-300)/4 = 195 per cell, and 6 fields give scrollOffset (6-2)·195 =
     * 780. adjustLayoutSize then overwrites both values in TxbjActivity or QLMainActivity hosts.
     * Any other orientation leaves them unchanged.
     */
    private void updateLayoutSize() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {/**横屏*/
            cellWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 8;
            scrollOffset = (fieldCount - 4) * cellWidth;
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {/**竖屏*/
            cellWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 4;
            scrollOffset = (fieldCount - 2) * cellWidth;
        }
        adjustLayoutSize();
    }

    /**
     * Both side adapters get the same fieldIds and cellWidth, so this must run after
     * updateLayoutSize. The middle adapter gets the single-pick listener for visibleIndex 0 to 5,
     * the pair listener for 6 to 13, and neither for -1 or any other value.
     */
    private void initAdapters() {
        leftAdapter = new TAdapterNew(context, fieldIds, cellWidth, true);
        rightAdapter = new TAdapterNew(context, fieldIds, cellWidth, false);
        zxjAdapter = new TZxjAdapter(context);
        switch (visibleIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                zxjAdapter.setOnLegPolicySelectListener(legPolicySelectListener);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                zxjAdapter.setOnPolicySelectListener(policySelectListener);
                break;
        }
    }

    /**
     * Adds one RadioButton per title with id equal to its index and width screenWidth/3. Those ids
     * are the values TabCheckListener switches on and multiplies by columnWidth.
     */
    private void initTabs() {
        ColorStateList defaultColor = SkinManager.getInstance().getColorStateList(R.color.text_main_red_selector);
        int tabCount = tabTitles.length;
        for (int i = 0; i < tabCount; i++) {
            RadioButton tabButton = new RadioButton(context);
            tabButton.setId(i);
            tabButton.setButtonDrawable(android.R.color.transparent);
            tabButton.setGravity(Gravity.CENTER);
            tabButton.setText(tabTitles[i]);
            tabButton.setTextColor(defaultColor);
            TextSizeUtils.setTextSize(tabButton, context, R.dimen.page_center_default_size);
            tabGroup.addView(tabButton, screenWidth / tabCount, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Runs before initData attaches tabCheckListener, so this first check starts no cursor
        // animation and changes no columns.
        View firstTab = tabGroup.getChildAt(currentTab);
        if (firstTab instanceof RadioButton) {
            ((RadioButton) firstTab).setChecked(true);
        }
    }

    /**
     * 适配界面显示滚动位置
     */
    private void selectMiddle() {
        // Starts by scrolling the outer ScrollView to the top. If the highlighted row has a view,
        // it reads the row's screen y and scrolls by y minus the ScrollView height. A row at y
        // 1500 in a 1200px ScrollView scrolls to 300. A row already inside the height stays at the
        // top. Any exception is only logged.
        try {
            scrollView.scrollTo(0, 0);
            // -1 means there is no highlight. An index equal to the item count gets past this
            // check, but getChildAt then returns null and the null check below stops it.
            if (highlightIndex == -1 || highlightIndex > stockItems.size()) return;
            View targetView = midListView.getChildAt(highlightIndex);
            if (targetView != null) {
                int[] location = new int[2];
                targetView.getLocationOnScreen(location);
                int scrollTo = location[1] - scrollView.getMeasuredHeight();
                if (scrollTo > 0) {
                    scrollView.scrollTo(0, scrollTo);
                }
            }
        } catch (Exception e) {
            L.e(TAG, "selectMiddle:" + e.getMessage());
        }
    }

    /**
     * Dereferences selectedMenu without a check, so callers must have one. The request uses id 29;
     * replies whose pageId is 29 are what handleResponse stores as selectedStock.
     */
    private void requestQuote() {
        byte market = selectedMenu.market;/**市场*/
        String zqdm = selectedMenu.code;/**证券代码*/
        QlMobileApp app = this.app;/**报价*/
        if (app != null && app.mHqNet != null) {
            HqNetProcess.requestStockInfo(app.mHqNet, market, zqdm, 29);
        }
    }

    /**
     * Applies only in TxbjActivity or QLMainActivity hosts. Portrait, 1080px at density 3:
     * (1080-300)/5 = 156 per cell, and 6 fields give (6-3)·156+45 = 513. Landscape keeps 8 columns
     * but takes 50 off the offset.
     */
    private void adjustLayoutSize() {
        if (context instanceof TxbjActivity || context instanceof QLMainActivity) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {/**横屏*/
                cellWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 8;
                scrollOffset = (fieldCount - 4) * cellWidth - 50;
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {/**竖屏*/
                cellWidth = (screenWidth - (int) DensityUtils.dp2px(context, 100)) / 5;
                scrollOffset = (fieldCount - 3) * cellWidth + 45;
            }
        }
    }

    /**
     * Sets the market icon as the left drawable, reads it back, and passes it with the spinner
     * arrow to HqUtil.setTxbjTitleDrawable to build the title's drawables.
     */
    private void updateTitleDrawable() {
        HqUtil.showBDMarketDrawableLeft(context, tvTitle, selectedMenu.market);
        Drawable dw = tvTitle.getCompoundDrawables()[0];
        Drawable arrow = ResourcesCompat.getDrawable(context.getResources(), R.mipmap.arrow_spinner, null);
        if (tvTitle.getCompoundDrawables().length > 1)
            HqUtil.setTxbjTitleDrawable(tvTitle, dw, arrow);
    }

    /**
     * 设置水印显示内容
     */
    private void updateWaterMark() {
        // The watermark shows only when the config enables it, pageType is 220 and environmentName
        // is 1. initData and onHiddenChanged both call this, so the view is built once in fl_main
        // and then only shown or hidden.
        if (app.mConfigInfo.isShowWaterMark() && pageType == 220
                && app.environmentName == 1) {
            if (waterMarkView == null) {
                FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.fl_main);
                waterMarkView = WaterMarkUtil.setWaterMarkView1(requireActivity(), R.mipmap.bg_water_mark_1, fl, 0);
            } else {
                waterMarkView.setVisibility(View.VISIBLE);
            }
        } else {
            if (waterMarkView != null) {
                waterMarkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * In TxbjActivity or QLMainActivity hosts, sets the middle header text and its group to 75dp
     * wide and the header text to 13sp. Other hosts keep the widths from the layout.
     */
    private void adjustTitleWidth() {

        TextView textView = (TextView) rootView.findViewById(R.id.tv_zxj);
        ViewGroup.LayoutParams linearParams = (ViewGroup.LayoutParams) textView.getLayoutParams();
        ViewGroup.LayoutParams linearParamImg = (ViewGroup.LayoutParams) midGroupLayout.getLayoutParams();
        int px = ScreenUtil.dp2px(75);

        if (context instanceof TxbjActivity || context instanceof QLMainActivity) {
            linearParams.width = px;
            linearParamImg.width = px;

            textView.setLayoutParams(linearParams);
            textView.setTextSize(13);
            midGroupLayout.setLayoutParams(linearParamImg);
        }
    }

    /**
     * The row position indexes buyStocks; an out-of-range row or any other failure is caught and
     * logged. It opens the contract with isOutIn true and subId 2.
     */
    AdapterView.OnItemClickListener leftItemClickListener = (adapterView, view, i, l) -> {
        try {
            Adapter adapt = adapterView.getAdapter();
            if (adapt instanceof TAdapterNew) {
                openStockPage(true, 2, buyStocks.get(i));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
    };

    /**
     * Same as the left listener, but it indexes sellStocks.
     */
    AdapterView.OnItemClickListener rightItemClickListener = (adapterView, view, i, l) -> {
        try {
            Adapter adapt = adapterView.getAdapter();
            if (adapt instanceof TAdapterNew) {
                openStockPage(true, 2, sellStocks.get(i));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
    };

    /**
     * Shows both sides and both rise and fall labels. The scrolls are posted 5ms later on the main
     * looper, so they run after this visibility change: left scrollers go to scrollOffset and
     * right ones to 0.
     */
    private void showAllColumns() {
        tvRise.setVisibility(View.VISIBLE);
        tvFall.setVisibility(View.VISIBLE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).setVisibility(View.VISIBLE);
            int finalI = i;
            new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
                leftScrollViews.get(finalI).smoothScrollTo(scrollOffset, 0);
                rightScrollViews.get(finalI).smoothScrollTo(0, 0);
            }, 5);
        }
    }

    /**
     * Hides the left side and tvFall and shows the right side scrolled to its start. Tab 2 uses
     * this, and so does initView for visibleIndex 0, 3, 4, 9 and 10.
     */
    private void showSingleColumn() {
        tvRise.setVisibility(View.VISIBLE);
        tvFall.setVisibility(View.GONE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).setVisibility(View.GONE);
            rightScrollViews.get(i).smoothScrollTo(0, 0);
        }
    }

    /**
     * Runs on resume and whenever the fragment is shown. It asks for the underlying quote and a
     * fresh list (isClear true, id 27), restores the month label and restarts menu info. Without a
     * selectedMenu it does nothing.
     */
    private void refreshTmenuData() {
        if (selectedMenu != null) {
            requestQuote();
            requestStockList(true, 27);
            if (!selectedMenu.dateList.isEmpty()) {
                tvMonth.setText(DateUtils.convertMonth(selectedMenu.dateList.get(monthIndex)));
            }
            requestTmenuInfo();
        }
    }

    /**
     * 加载股票数据
     */
    public void initFields() {
        // Rebuilds all rows from stockList through STD: highlightIndex comes from its return
        // value, and the row lists and stock lists are passed in as arguments. After aligning, it
        // pushes the rows to all three adapters. Any exception is logged, and adapters already
        // updated keep their new data.
        try {
            highlightIndex = STD.resetTdatasAndHighLightIndex(this.getActivity(), stockList, leftItems, rightItems, stockItems, fieldIds, buyStocks, sellStocks, priceDigits);
            STD.aligningData(stockItems, leftItems, rightItems);
            leftAdapter.setData(leftItems, highlightIndex);
            rightAdapter.setData(rightItems, highlightIndex);
            zxjAdapter.setStockItems(stockItems);
            zxjAdapter.setDisplayState(visibleIndex, dataFromCache);

            // Cleared on every rebuild so codes from an earlier month or underlying cannot receive
            // colours. If the condition below is false the maps stay empty and handlePositions
            // finds nothing to colour.
            buyItemMap.clear();
            sellItemMap.clear();
            // Seeds one blank StockItemData per zqdm, stockType 0 in the buy map and all others in
            // the sell map. It then sends the position query; handlePositions later sets colours
            // on these same objects.
            if (app.mConfigInfo.isShowTxbjPosition() && app.isTradeLogin) {/**查询持仓*/
                for (StockInfo stockInfo : stockList) {
                    if (stockInfo.stockType == 0) {
                        buyItemMap.put(stockInfo.zqdm, new StockItemData());
                    } else {
                        sellItemMap.put(stockInfo.zqdm, new StockItemData());
                    }
                }
                queryStockPositions();
            }
        } catch (Exception e) {
            L.e(TAG, "loadTdata--->" + e);
        }
    }

    /**
     * Builds the request from the options account's ZJZH and PassWord and sends it only if the
     * trade connection exists. handleResponse passes MDBF replies with arg1 218 on to
     * handlePositions.
     */
    public void queryStockPositions() {
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition tradePosition = new TradePosition();
        tradePosition.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradePosition.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeQqNet mTradeqqNet = app.mTradeqqNet;
        if (mTradeqqNet != null) {
            mTradeqqNet.sendPositionRequest218(tradePosition);
        }
    }

    /**
     * Every scroller gets both lists and scrollOffset, with true for the left pair and false for
     * the right. scrollOffset is passed as an int, so the scrollers keep the value from binding
     * time; that is why this follows updateLayoutSize. On API 23 and up, outer scroll changes are
     * also forwarded to scrollListener.
     */
    public void bindScrollViews() {
        leftTitleScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, true);
        leftScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, true);
        rightTitleScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, false);
        rightScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, scrollOffset, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener((View.OnScrollChangeListener) (view, i, i1, i2, i3) -> {
                if (QLMTxbjFragment.this.scrollListener != null) {
                    QLMTxbjFragment.this.scrollListener.onScrollChangeCallBack();
                }
            });
        }

    }

    /**
     * Handles three views. The month label opens the expiry picker, the entry row opens the
     * underlying's page, and the title opens the underlying picker.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_month) {/**月份弹出*/
            // Without an underlying or expiry dates there is nothing to pick, so no picker opens.
            if (selectedMenu == null || selectedMenu.dateList == null || selectedMenu.dateList.isEmpty())
                return;
            // Dismisses any picker already open, so only one month picker is on screen at a time.
            MonthPickerWindow.dismissCurrent();
            MonthPickerWindow spw = MonthPickerWindow.create(getContext(), selectedMenu, "请选择月份");
            // The current entry shows the year and month plus the days from today to that expiry
            // in parentheses.
            spw.setCurrentText(DateUtils.convertYearMonth(selectedMenu.dateList.get(monthIndex)) + "(" + DateUtils.daysBetween(String.valueOf(selectedMenu.dateList.get(monthIndex)), DateUtils.getCurDate()) + "天)");
            // On a new month it resets the middle adapter and saves the index. It then sets
            // pendingScroll and firstLoad, so the next live reply recentres the table and hides
            // the progress bar, and it asks for the new month's list.
            spw.setOnItemSelectListener(position -> {
                if (zxjAdapter != null) {
                    zxjAdapter.reset();
                }
                monthIndex = position;
                app.spUtils.putInt("TXbj_title_month", position);
                tvMonth.setText(DateUtils.convertMonth(selectedMenu.dateList.get(monthIndex)));
                pendingScroll = true;
                firstLoad = true;
                progressBar.setVisibility(View.VISIBLE);
                requestStockList(true, 27);
                StockPickerWindow.reset();
            });
            spw.show(tabGroup);
        } else if (id == R.id.rl_entry) {/**报价布局*/
            if (selectedStock != null) {
                openStockPage(false, 2, selectedStock);
            }
        } else if (id == R.id.tv_title) {/**弹出切换合约工具窗*/
            if (app.mTMenu != null && app.mTMenu.menuList != null && !app.mTMenu.menuList.isEmpty()) {
                StockPickerWindow.reset();
                StockPickerWindow spw = StockPickerWindow.getInstance(getContext(), app.mTMenu.menuList, "请选择标的");
                TypeTmenu currentMenu = selectedMenu != null ? selectedMenu : app.mTMenu.menuList.get(0);
                spw.setSelectedName(currentMenu.name + "(" + currentMenu.code + ")");
                spw.setOnSelectStockListener(typeTmenu -> {
                    // Compares by reference, so re-picking the current object reloads nothing.
                    // monthIndex carries over to the new underlying when it has that many expiry
                    // dates, otherwise it falls back to 0.
                    if (selectedMenu != typeTmenu) {/**更换合约及日期*/
                        if (zxjAdapter != null) {
                            zxjAdapter.reset();
                        }
                        selectedMenu = typeTmenu;
                        if (monthIndex >= selectedMenu.dateList.size()) {
                            monthIndex = 0;
                            app.spUtils.putInt("TXbj_title_month", monthIndex);
                        }
                        firstLoad = true;
                        /**获取更换合约相应的月份*/
                        tvMonth.setText(DateUtils.convertMonth(selectedMenu.dateList.get(monthIndex)));
                        progressBar.setVisibility(View.VISIBLE);
                        tvCode.setText(selectedMenu.code);
                        tvName.setText(selectedMenu.name);
                        tvTitle.setText(selectedMenu.name);
                        // Saves the new underlying as JSON; initView prefers this saved copy over
                        // the intent extra on the next load.
                        app.spUtils.putString("TXbj_title", new Gson().toJson(selectedMenu));
                        updateTitleDrawable();
                        requestQuote();
                        requestStockList(true, 27);
                    }
                    StockPickerWindow.reset();
                });
                spw.show(tabGroup);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * A non-null event becomes a what 100, arg1 26 message with no data, which runs the
     * expiry-date refresh in handleResponse.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Hq26Event event) {
        MyOptional.ofNullable(event).ifPresent(event1 -> {
            Message msg = new Message();
            msg.arg1 = 26;/**pageID*/
            msg.arg2 = 145;/**responseID*/
            msg.what = 100;/**type*/
            handleResponse(msg);
        });
    }

    /**
     * Showing re-registers on EventBus, refreshes data and re-checks the watermark. Hiding
     * unregisters, so no replies are handled while hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {// 当Fragment隐藏或显示时回调该函数
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            refreshTmenuData();
            updateWaterMark();
        } else {
            unregisterEventBus();
        }
    }

    /**
     * Sets paused before unregistering, so list replies already on the way are dropped. It then
     * sends a list request with isClear false and id 28, which also clears app.mStockInfos.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        unregisterEventBus();
        requestStockList(false, 28);
    }

    /**
     * Clears paused and registers again. While visible it re-reads the saved month index before
     * refreshing, so a month chosen elsewhere is picked up. onMultiEvent also calls this.
     */
    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        registerEventBus();
        if (!isHidden()) {
            monthIndex = app.spUtils.getInt("TXbj_title_month", 0);
            refreshTmenuData();
        }
    }

    /**
     * Keeps the three lists aligned by row. It copies the source list's first visible position and
     * the pixel top of its first child to the other two with setSelectionFromTop. A top of -20
     * keeps the same partial row showing 20px cut off.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the list stored in scrollSource passes this check, so scrolls set on the other
        // lists here do not echo back.
        if (view != scrollSource) return;
        int top = scrollSource.getFirstVisiblePosition();
        int y = 0;
        if (scrollSource.getChildAt(0) != null) {
            y = scrollSource.getChildAt(0).getTop();
        }
        if (view == leftListView) {
            midListView.setSelectionFromTop(top, y);
            rightListView.setSelectionFromTop(top, y);
        }
        if (view == midListView) {
            leftListView.setSelectionFromTop(top, y);
            rightListView.setSelectionFromTop(top, y);
        }
        if (view == rightListView) {
            leftListView.setSelectionFromTop(top, y);
            midListView.setSelectionFromTop(top, y);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_txbj;
    }

    /**
     * Reads the intent extras and builds the two header rows, in order: visibleIndex and column
     * mode, fields, underlying, sizes, header cells, then adapters. Adapters and scroll binding
     * depend on the cellWidth and scrollOffset computed before them.
     */
    @Override
    public void initView() {
        MonthPickerWindow.setDismissed(true);
        if (getActivity().getIntent() != null) {/**通过主传递过来的数据，显示想要的数据*/
            try {
                visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);
                // Any non-negative visibleIndex hides the tab bar, fixing the column mode for this
                // host. 1, 2, 5, 8 and 11 show the left side without scrolling it; other values
                // keep the XML default.
                if (visibleIndex >= 0) {
                    rootView.findViewById(R.id.rl_tab).setVisibility(View.GONE);
                }
                switch (visibleIndex) {
                    case 0:
                    case 3:
                    case 4:
                    case 9:
                    case 10:
                        showSingleColumn();
                        break;
                    case 1:
                    case 2:
                    case 8:
                    case 5:
                    case 11:
                        showBuyTab(true);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
        // The saved column selection; its size drives cell and offset sizes below.
        fieldIds = app.spUtils.loadTxbjFiledArray();/**列索引*/
        fieldCount = fieldIds.size();/**所选的列数*/

        try {/**合约实体类*/
            selectedMenu = (TypeTmenu) getActivity().getIntent().getSerializableExtra("sub_index");
            // Precedence: the saved JSON copy beats the "sub_index" extra, which beats the first
            // menu. An empty or null menuList throws inside this try, leaving selectedMenu null
            // and skipping the title setup.
            savedMenu = new Gson().fromJson(app.spUtils.getString("TXbj_title"), TypeTmenu.class);
            if (selectedMenu == null) {
                selectedMenu = app.mTMenu.menuList.get(0);
            }
            if (selectedMenu != null) {
                if (savedMenu != null) {
                    selectedMenu = savedMenu;
                }
                String title = selectedMenu.name;
                String code = selectedMenu.code;
                // Trims only non-empty values, so a null name or code is passed to setText
                // unchanged.
                title = !TextUtils.isEmpty(title) ? title.trim() : title;
                code = !TextUtils.isEmpty(code) ? code.trim() : code;
                tvTitle.setText(title);
                tvCode.setText(code);
                tvName.setText(selectedMenu.name);
                updateTitleDrawable();
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // Must run before the header loops because each header cell takes cellWidth.
        updateLayoutSize();/**初始化标题--添加左侧列标题*/
        // Adds the left headers in reverse field order so the left side mirrors the right around
        // the middle: fields [A, B, C] read C B A on the left and A B C on the right.
        for (int i = fieldCount - 1; i >= 0; i--) {
            String title = FiledToName.byFiledIdGetName(fieldIds.get(i));
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
            tv.setText(title);
            tv.setTextColor(getResources().getColor(R.color.ql_txbj_subscribe_text));
            tv.setBackgroundColor(getResources().getColor(R.color.ql_txbj_subscribe_filed_bg));
            setTitleTextSize(tv);
            titleLeftLayout.addView(tv);
        }
        for (Integer integer : fieldIds) {/**添加右侧列表表头*/
            String title = FiledToName.byFiledIdGetName(integer);
            TextView tv = new TextView(context);
            tv.setLayoutParams(new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            tv.setGravity(Gravity.CENTER);
            tv.setText(title);
            tv.setTextColor(getResources().getColor(R.color.ql_txbj_put_text));
            tv.setBackgroundColor(getResources().getColor(R.color.ql_txbj_put_filed_bg));
            setTitleTextSize(tv);
            titleRightLayout.addView(tv);
        }
        // Needs visibleIndex from above for listener choice and cellWidth from updateLayoutSize.
        initAdapters();
        leftListView.setAdapter(leftAdapter);
        midListView.setAdapter(zxjAdapter);
        rightListView.setAdapter(rightAdapter);

        leftListView.setOnItemClickListener(leftItemClickListener);
        rightListView.setOnItemClickListener(rightItemClickListener);

        leftListView.setOnItemLongClickListener(leftItemLongClickListener);
        rightListView.setOnItemLongClickListener(rightItemLongClickListener);
        // Comes after updateLayoutSize so the scrollers receive the final scrollOffset value.
        bindScrollViews();/**绑定列表滚动联动事件*/
        updateArrowsDefault();
        fromSdk = getActivity().getIntent().getBooleanExtra("IS_SDK_ENTER", false);
    }

    @Override
    public void initData() {
        TextView tvBack = (TextView) rootView.findViewById(R.id.tv_back);
        // Only pageType 4 changes the back button, showing it just under app.isSdk; other page
        // types keep its layout visibility.
        if (pageType == 4) {
            if (app.isSdk) {
                tvBack.setVisibility(View.VISIBLE);
            } else {
                tvBack.setVisibility(View.GONE);
            }
        }
        // With fromSdk it first starts QLMainActivity at position 2. For pageType 4 in SDK mode
        // hosted by QLMainActivity it also calls unInitHq. It always finishes the host activity.
        tvBack.setOnClickListener(view -> {
            if (fromSdk) {
                Intent intent = new Intent(context, QLMainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position", 2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            if (pageType == 4 && app.isSdk && getActivity() instanceof QLMainActivity) {
                if (app.isSdk) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
            }
            requireActivity().finish();
        });

        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvCode = (TextView) rootView.findViewById(R.id.tv_code);
        tvMonth = (TextView) rootView.findViewById(R.id.tv_month);
        entryLayout = (LinearLayout) rootView.findViewById(R.id.rl_entry);
        tvNowPrice = (TextView) rootView.findViewById(R.id.tv_nowPrice);
        tvChange = (TextView) rootView.findViewById(R.id.tv_zd);
        tvAmplitude = (TextView) rootView.findViewById(R.id.tv_fd);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        contentLayout = (LinearLayout) rootView.findViewById(R.id.ll_content);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        leftTitleScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_left);/**绑定滚动视图左侧*/
        leftScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_left);
        // Pairs: index 0 is the title scroller and index 1 the body scroller on each side; the
        // left and right lists must stay the same length for the show and hide loops.
        leftScrollViews.add(leftTitleScroll);
        leftScrollViews.add(leftScroll);/**绑定滚动视图右侧*/
        rightTitleScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_title_right);
        rightScroll = (TxbjHsclView) rootView.findViewById(R.id.hscl_right);
        rightScrollViews.add(rightTitleScroll);
        rightScrollViews.add(rightScroll);/**绑定listView数据三列*/
        leftListView = (CustomListView) rootView.findViewById(R.id.lv_left);/**期权申买*/
        midListView = (CustomListView) rootView.findViewById(R.id.lv_mid);/**报价*/
        rightListView = (CustomListView) rootView.findViewById(R.id.lv_right);/**期权申沽*/
        leftListView.setOnScrollListener(this);/**添加滚动监听同步三个ListView*/
        midListView.setOnScrollListener(this);
        rightListView.setOnScrollListener(this);
        titleLeftLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_left);
        titleRightLayout = (LinearLayout) rootView.findViewById(R.id.ll_title_right);
        LinearLayout llZxj = (LinearLayout) rootView.findViewById(R.id.ll_zxj);
        midGroupLayout = (RelativeLayout) rootView.findViewById(R.id.ll_mid_group);
        tvMonth.setOnClickListener(this);
        entryLayout.setOnClickListener(this);
        // The long-press shortcut on the entry row is attached only when the ini value
        // "HaveStock"/"isHave" is not 1.
        if (app.getMIniFile().ReadInt("HaveStock", "isHave", 0) != 1) {    /**股票报价*/
            entryLayout.setOnLongClickListener(entryLongClickListener);
        }

        tabGroup = (RadioGroup) rootView.findViewById(R.id.rg_qqbd);
        cursorImage = (ImageView) rootView.findViewById(R.id.cursor);
        tvRise = (TextView) rootView.findViewById(R.id.tv_rgu);
        tvFall = (TextView) rootView.findViewById(R.id.tv_rgou);
        initTabs();
        // Attached after initTabs has already checked the first tab, so that initial check runs no
        // listener.
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        tvTitle.setOnClickListener(this);
        adjustTitleWidth();
        // Reads returnToCaller as it stands at this moment, so setReturnToCaller must come first
        // to hide the arrow.
        if (returnToCaller) {
            rootView.findViewById(R.id.iv_arrow).setVisibility(View.GONE);
        }
        updateWaterMark();
    }

    /**
     * The reverse of showSingleColumn: the left side shows and the right side hides. isFirstLoad
     * true, used from initView, skips the scroll; a tab switch passes false and moves the left
     * scrollers to scrollOffset.
     */
    private void showBuyTab(boolean isFirstLoad) {
        tvRise.setVisibility(View.GONE);
        tvFall.setVisibility(View.VISIBLE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.GONE);
            leftScrollViews.get(i).setVisibility(View.VISIBLE);
            if (!isFirstLoad) {
                leftScrollViews.get(i).smoothScrollTo(scrollOffset, 0);
            }
        }
    }

    private final View.OnLongClickListener entryLongClickListener = view -> {
        if (selectedStock == null)/**防止空指针*/
            return false;
        openStockPage(false, 4, selectedStock);
        // Returns false, so the long press is reported as not consumed.
        return false;
    };

    /**
     * Opens the row's buyStocks entry with subId 4. Index failures are caught and logged, and the
     * listener always returns true, so the press counts as consumed.
     */
    AdapterView.OnItemLongClickListener leftItemLongClickListener = (adapterView, view, i, l) -> {
        try {/**左侧长按默认下单页面*/
            Adapter adapt = adapterView.getAdapter();
            if (adapt instanceof TAdapterNew) {
                openStockPage(true, 4, buyStocks.get(i));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };

    /**
     * Same as the left long-press, but it indexes sellStocks.
     */
    AdapterView.OnItemLongClickListener rightItemLongClickListener = (adapterView, view, i, l) -> {
        try {/**右侧长按默认下单页面*/
            Adapter adapt = adapterView.getAdapter();
            if (adapt instanceof TAdapterNew) {
                openStockPage(true, 4, sellStocks.get(i));
            }
        } catch (Exception e) {
            L.d(TAG, "onItemClick: 索引越界异常" + e.getLocalizedMessage());
        }
        return true;
    };

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // The message's what comes from event.getWhat(), arg1 from getArg1 and arg2 from getArg2;
        // getType() is only logged.
        int what = event.getType();
        int type = event.getWhat();
        int responseID = event.getArg2();
        int pageID = event.getArg1();
        Object data = event.getObj();
        Message msg = new Message();
        msg.arg1 = pageID;/**pageID*/
        msg.arg2 = responseID;/**responseID*/
        msg.obj = data;/**返回数据*/
        msg.what = type;/**type*/
        L.i(TAG, TAG + ">>>onEvent--->type:" + what + "--->[" + type + "," + pageID + "]");
        // Only responseID 145 with pageID 27 or 10, or responseID 146 with pageID 218, goes on to
        // handleResponse; all other events are dropped.
        if ((responseID == 145 && (pageID == 27 || pageID == 10)) ||
                (responseID == 146 && pageID == 218)) {
            handleResponse(msg);
        }
    }

    /**
     * Dispatches first on what (101 or 100) and then on arg1. Under what 101, arg1 27 refreshes
     * rows without the first-load scrolling. Under what 100, arg1 27 also runs the first-load and
     * pending scrolls. Any what 100 message with arg1 218 goes to handlePositions.
     */
    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 101:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockInfo) {
                            StockInfo eventInfo = (StockInfo) msg.obj;
                            if (eventInfo.pageId == 29) {
                                selectedStock = eventInfo;
                                updatePriceViews(selectedStock);
                            }
                        }
                        break;
                    case 27:
                        // Returns from the whole method, so nothing else in the message is
                        // processed while paused.
                        if (paused) return;
                        if (msg.obj instanceof StockListData) {
                            // A what 101 reply rebuilds the rows but leaves firstLoad,
                            // pendingScroll and the progress bar alone; only the next what 100
                            // reply finishes the loading state.
                            dataFromCache = true;
                            StockListData stockListData = (StockListData) msg.obj;
                            if (stockListData.pageID != 27) return;
                            stockList.clear();
                            stockList.addAll(stockListData.mStockInfos);
                            initFields();
                        }
                        break;
                }
                break;
            case 100:
                switch (msg.arg1) {
                    case 10:
                        if (msg.obj instanceof StockInfo) {
                            StockInfo eventInfo = (StockInfo) msg.obj;
                            if (eventInfo.pageId == 29) {
                                selectedStock = eventInfo;
                                updatePriceViews(selectedStock);
                            }
                        }
                        break;
                    // Finds the menuList entry with the same code. If its first expiry differs, it
                    // looks for the old month by value in the new list. Example: old [a,b,c] with
                    // index 2 keeps c; new [b,c,d] gives index 1, and if c is gone the index falls
                    // to 0. Otherwise a non-zero saved index is reapplied. Either path copies the
                    // dates, relabels and asks for the list again. Failures are logged.
                    case 26:/**更新到期日数据*/
                        try {
                            for (TypeTmenu tmpMenu : app.mTMenu.menuList) {
                                if (TextUtils.equals(tmpMenu.code, selectedMenu.code)) {
                                    if (!TextUtils.equals("" + selectedMenu.dateList.get(0), "" + tmpMenu.dateList.get(0))) {
                                        // saveMonth is an int, so the comparison below unboxes
                                        // each entry and compares values.
                                        int saveMonth = selectedMenu.dateList.get(monthIndex);
                                        monthIndex = 0;
                                        for (int j = 0; j < tmpMenu.dateList.size(); j++) {
                                            if (tmpMenu.dateList.get(j) == saveMonth) {
                                                monthIndex = j;
                                                break;
                                            }
                                        }
                                        selectedMenu.dateList.clear();
                                        selectedMenu.dateList.addAll(tmpMenu.dateList);
                                        tvMonth.setText(DateUtils.convertMonth(selectedMenu.dateList.get(monthIndex)));
                                        requestStockList(true, 27);
                                        L.i("===T型报价到期日更新");
                                    } else {
                                        // When the first expiry is unchanged, work is redone only
                                        // if a non-zero month was saved; index 0 needs no refresh.
                                        int dateIndex = app.spUtils.getInt("TXbj_title_month", 0);
                                        if (dateIndex != 0) {
                                            monthIndex = dateIndex;
                                            selectedMenu.dateList.clear();
                                            selectedMenu.dateList.addAll(tmpMenu.dateList);
                                            tvMonth.setText(DateUtils.convertMonth(selectedMenu.dateList.get(monthIndex)));
                                            requestStockList(true, 27);
                                        }
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                        break;
                    case 27:
                        if (paused) return;
                        if (msg.obj instanceof StockListData) {
                            dataFromCache = false;
                            StockListData stockListData = (StockListData) msg.obj;
                            if (stockListData.pageID != 27) return;
                            stockList.clear();
                            stockList.addAll(stockListData.mStockInfos);
                            initFields();
                            // Runs after initFields so the rows exist. The left header is scrolled
                            // fully right to match the left body's offset.
                            if (firstLoad) {/**滚动中间一直保持在中间的位置*/
                                leftTitleScroll.fullScroll(ScrollView.FOCUS_RIGHT);
                            }
                            // selectMiddle is posted rather than called, so it measures the rows
                            // after the new data has been laid out.
                            if (pendingScroll) {
                                scrollView.post(this::selectMiddle);
                                pendingScroll = false;
                            }
                            if (firstLoad) {
                                scrollView.post(this::selectMiddle);
                                firstLoad = false;
                                contentLayout.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                        break;
                }
                // Sits outside the arg1 switch, so it is checked for every what 100 message.
                if (msg.arg1 == 218) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) msg.obj;
                        handlePositions(mdbf);
                    }
                }
                break;
        }
    }

    private void updatePriceViews(StockInfo stock) {
        try {
            // Saving priceTimes here means the next rebuild formats prices with the underlying's
            // digit count.
            priceDigits = stock.priceTimes;
            StockItemData nowPriceData = STD.getStockItemByPrice(context, stock.now, stock.yesterday, stock.priceTimes, stock.priceTimes);
            tvNowPrice.setText(nowPriceData.stockItem);
            tvNowPrice.setTextColor(nowPriceData.colorId);
            StockItemData changeData = STD.getStockItemByPrice_QQ(stock.zd, stock.priceTimes, stock.priceTimes, true);
            tvChange.setText(changeData.stockItem);
            tvChange.setTextColor(changeData.colorId);
            // The amplitude always uses 2 decimals and gets a "%" suffix. The change uses the
            // underlying's own price digits.
            StockItemData rangeData = STD.getStockItemByPrice_QQ(stock.zf, 2, 2, true);
            tvAmplitude.setText(rangeData.stockItem + "%");
            tvAmplitude.setTextColor(rangeData.colorId);
            // The quote's name fills the title and name only if they are still empty, so a chosen
            // menu's name is never overwritten.
            if (TextUtils.isEmpty(tvTitle.getText().toString())) {
                tvTitle.setText(stock.zqmc);
            }
            if (TextUtils.isEmpty(tvName.getText().toString())) {
                tvName.setText(stock.zqmc);
            }
        } catch (Exception e) {
            L.e(TAG, "loadMidData--->" + e.getMessage());
        }
    }

    /**
     * Reads each MDBF row's hydm, name, type, bdFlag and sjcc, skipping empty sjcc and, unless
     * isShowPingCangData is on, "0". Then, per hydm, it compares the summed sjcc of matching rows
     * with the sjcc of the type 0 row. Equal gives gray_2; a larger type 0 count gives bg_rise_red
     * (for example 5 against 3); a smaller one gives bg_fall_green.
     */
    public void handlePositions(MDBF mdbf) {
        buyItems.clear();
        sellItems.clear();
        int rowCount = mdbf.getRecordCount();
        HashMap<String, PositionInfo> pcMap = new HashMap<>(16);
        HashMap<String, PositionInfo> sjccMap = new HashMap<>(16);
        HashMap<String, PositionInfo> cjccMap = new HashMap<>(16);
        List<PositionInfo> positionInfos = new ArrayList<>();
        for (int i = 0; i < rowCount; i++) {
            mdbf.moveToRow(i);
            PositionInfo positionInfo = new PositionInfo();
            positionInfo.hyName = mdbf.getString(22);
            positionInfo.hydm = mdbf.getString(20);
            positionInfo.type = mdbf.getInt(26);
            positionInfo.bdFlag = mdbf.getInt(28);
            positionInfo.sjcc = mdbf.getString(34);
            /*空过滤掉，为0时按是否显示平仓数据决定*/
            if (TextUtils.isEmpty(positionInfo.sjcc) || (TextUtils.equals(positionInfo.sjcc, "0") && !SPUtils.getInstance(context).isShowPingCangData())) {
                continue;
            }
            // Per hydm, the last type 0 row wins; its sjcc becomes the cjcc count.
            if (positionInfo.type == 0) {
                cjccMap.put(positionInfo.hydm, positionInfo);
            }
            // Rows with bdFlag 1, or type 1 with bdFlag 0, are summed per hydm: a second row adds
            // its sjcc to the stored one.
            if (positionInfo.bdFlag == 1 || (positionInfo.type == 1 && positionInfo.bdFlag == 0)) {
                PositionInfo position = sjccMap.get(positionInfo.hydm);
                if (position != null) {
                    double sjcc = Double.parseDouble(position.sjcc) + Double.parseDouble(positionInfo.sjcc);
                    position.sjcc = String.valueOf(sjcc);
                    sjccMap.put(positionInfo.hydm, position);
                } else {
                    sjccMap.put(positionInfo.hydm, positionInfo);
                }
            }
            // Keeps one entry per hydm, so each code is coloured at most once.
            pcMap.put(positionInfo.hydm, positionInfo);
        }
        for (Map.Entry<String, PositionInfo> entry : pcMap.entrySet()) {
            positionInfos.add(entry.getValue());
        }
        for (PositionInfo pc : positionInfos) {
            PositionInfo sjcc = sjccMap.get(pc.hydm);
            PositionInfo cjcc = cjccMap.get(pc.hydm);
            int sjccCount = 0;
            int cjccCount = 0;
            if (sjcc != null) {
                sjccCount = ValueOfUtils.intValueof(sjcc.sjcc);
            }
            if (cjcc != null) {
                cjccCount = ValueOfUtils.intValueof(cjcc.sjcc);
            }
            // A code that has neither kind of count gets no colour.
            if (sjcc == null && cjcc == null) {
                continue;
            }
            int colorId = -1;
            if (sjccCount - cjccCount == 0) {/**设置颜色*/
                colorId = getResources().getColor(R.color.gray_2);
            } else if (cjccCount - sjccCount > 0) {
                colorId = getResources().getColor(R.color.bg_rise_red);
            } else if (cjccCount - sjccCount < 0) {
                colorId = getResources().getColor(R.color.bg_fall_green);
            }
            StockItemData item = null;
            // Routes by the contract name: names containing 沽 look in the sell map, names
            // containing 购 in the buy map, and others are skipped. Only codes seeded by initFields
            // for the current list are found.
            if (pc.hyName.contains("沽")) {/**填充期权单元*/
                item = sellItemMap.get(pc.hydm);
            } else if (pc.hyName.contains("购")) {
                item = buyItemMap.get(pc.hydm);
            }
            if (item != null) {
                item.bgColorId = colorId;
            }
        }
        // Builds the position lists in map insertion order, which follows stockList.
        for (Map.Entry<String, StockItemData> entry : buyItemMap.entrySet()) {
            buyItems.add(entry.getValue());
        }
        for (Map.Entry<String, StockItemData> entry : sellItemMap.entrySet()) {
            sellItems.add(entry.getValue());
        }

        // Only a visible side passes its list on; a hidden side gets null.
        if (leftScroll.getVisibility() == View.VISIBLE) {
            zxjAdapter.setBuyPositions(buyItems);
        } else {
            zxjAdapter.setBuyPositions(null);
        }
        if (rightScroll.getVisibility() == View.VISIBLE) {
            zxjAdapter.setSellPositions(sellItems);
        } else {
            zxjAdapter.setSellPositions((List<StockItemData>) null);
        }
    }

    /**
     * 设置是否返回调用方
     */
    public void setReturnToCaller(boolean returnToCaller) {
        this.returnToCaller = returnToCaller;
    }

    /**
     * 请求合约详情列表
     */
    private void requestStockList(boolean isClear, int id) {/**id--27 || 28*/
        // Clears app.mStockInfos even when no underlying is selected. The request carries the
        // menu's market and code, and also its expiry when it has dates, plus startPos 0 and num
        // -1. id is 27 from refreshes and pickers, 28 from onPause.
        app.mStockInfos.clear();
        TypeTmenu menu = new TypeTmenu();
        if (selectedMenu == null) return;
        menu.market = selectedMenu.market;
        menu.code = selectedMenu.code;
        if (!selectedMenu.dateList.isEmpty()) {
            menu.date = selectedMenu.dateList.get(monthIndex);
        }
        menu.startPos = 0;
        menu.num = -1;
        HqNetProcess.requestTStockList(app.mHqNet, menu, fieldIds, id, isClear);
    }

    /**
     * @param isOutIn 外部使用
     */
    private void openStockPage(boolean isOutIn, int subId, StockInfo stockInfo) {
        // A null contract or empty zqdm shows an error dialog. Otherwise it stores a ZxStockInfo
        // as JSON under "hyinfo" and then opens a page.
        if (stockInfo == null || StringUtils.isEmpty(stockInfo.zqdm)) {
            showErrorDialog("无合约信息");
            return;
        }
        // isOutIn is true for table rows. It adds hytype, "C" when stockType is 0 and "P"
        // otherwise, and can return to the caller.
        if (isOutIn) {
            ZxStockInfo si = new ZxStockInfo();
            si.name = stockInfo.zqmc_qq;
            si.market = stockInfo.market;
            si.zqdm = stockInfo.zqdm;
            si.hytype = stockInfo.stockType == 0 ? "C" : "P";
            si.priceTimes = stockInfo.priceTimes;
            si.zqlb = stockInfo.zqlb;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(si));
            // Returning to the caller posts TxbjEvent and finishes; the stored "hyinfo" carries
            // the contract.
            if (returnToCaller) {
                EventBus.getDefault().post(new TxbjEvent());
                requireActivity().finish();
            } else {
                Intent intent1;
                // With the trend-kline config on, subId 4 opens OrderActivity, or the options
                // login route (request code 1, from 13) when not trade-logged-in. Other subIds
                // open QLTrendKlineActivity. With the config off, SubMainActivity gets subId as
                // "sub_index".
                if (QlMobileApp.getInstance().mConfigInfo.isShowTrendKline()) {
                    if (subId != 4) {
                        intent1 = new Intent(context, QLTrendKlineActivity.class);
                    } else if (!QlMobileApp.getInstance().isTradeLogin) {
                        Postcard postcard = ARouterUtils.build("/options/activity/LoginForQQActivity");
                        postcard.withInt("from_which_page", 13);
                        ARouterUtils.navigate(postcard, getActivity(), 1);
                        return;
                    } else {
                        intent1 = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                    }
                } else {
                    intent1 = new Intent(context, SubMainActivity.class);
                    intent1.putExtra("sub_index", subId);
                }
                startActivity(intent1);
            }
        } else {
            // The underlying path does nothing when returning to the caller, and it stores no
            // hytype.
            if (returnToCaller) return;
            ZxStockInfo si = new ZxStockInfo();
            si.name = stockInfo.zqmc_qq;
            si.market = stockInfo.market;
            si.zqdm = stockInfo.zqdm;
            si.priceTimes = stockInfo.priceTimes;
            si.zqlb = stockInfo.zqlb;

            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(si));

            Intent intent;

            // Same routing as for rows, but it checks isGpLogin and uses the stock login route
            // with from 14.
            if (QlMobileApp.getInstance().mConfigInfo.isShowTrendKline()) {
                if (subId != 4) {
                    intent = new Intent(context, QLTrendKlineActivity.class);
                } else if (!QlMobileApp.getInstance().isGpLogin) {
                    Postcard postcard = ARouterUtils.build("/hsstock/activity/LoginForGPActivity");
                    postcard.withInt("from_which_page", 14);
                    ARouterUtils.navigate(postcard, getActivity(), 1);
                    return;
                } else {
                    intent = HqUtil.getIntent(new Intent(context, OrderActivity.class));
                }
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", subId);
            }
            startActivity(intent);
        }
    }

    private final TabCheckListener tabCheckListener = new TabCheckListener();

    private class TabCheckListener implements RadioGroup.OnCheckedChangeListener {

        /**
         * The tab ids are 0 to 2, set in initTabs, so the ids index slots directly.
         */
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Moves the cursor from the old slot to the new one; cursorOffset is already in the
            // image matrix, so only whole slots are added. With columnWidth 360, going from tab 0
            // to tab 2 moves from 0 to 720px. setFillAfter keeps it there.
            Animation animation = new TranslateAnimation(columnWidth * currentTab, columnWidth * checkedId, 0, 0);
            animation.setFillAfter(true);
            animation.setDuration(300);
            cursorImage.startAnimation(animation);
            currentTab = checkedId;
            switch (checkedId) {
                case 0:/**T型报价*/
                    showAllColumns();
                    break;
                case 1:/**认购期权*/
                    showBuyTab(false);
                    break;
                case 2:
                    showSingleColumn();/**认沽期权*/
                    break;
            }
        }
    }

    /**
     * Maps a middle row to a stockList entry. visibleIndex 1, 2 and 5 take index 2·row and 0, 3
     * and 4 take 2·row+1, so row 3 gives 6 or 7. An out-of-range index is caught, and the listener
     * is then not called.
     */
    private final TZxjAdapter.OnLegPolicySelectListener legPolicySelectListener = position -> {
        StockInfo buyStock = null;
        try {
            switch (visibleIndex) {
                case 1:
                case 2:
                case 5:
                    buyStock = stockList.get(position * 2);
                    break;
                case 0:
                case 3:
                case 4:
                    buyStock = stockList.get(position * 2 + 1);
                    break;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        if (legPolicyListener != null && buyStock != null) {
            legPolicyListener.onLegPolicyData(buyStock);
        }
    };

    public void setLegPolicyListener(OnLegPolicyDataListener legPolicyListener) {
        this.legPolicyListener = legPolicyListener;
    }

    public void setPolicyListener(OnPolicyDataListener policyListener) {
        this.policyListener = policyListener;
    }

    /**
     * Maps the left and right rows to a pair of stockList entries. Cases 6, 7, 12 and 13 take an
     * even left and an odd right index. Cases 8 and 11 take even indexes on both sides, and 9 and
     * 10 odd ones, giving null for out-of-range rows.
     */
    private final TZxjAdapter.OnPolicySelectListener policySelectListener = (lPosition, rPosition) -> {
        StockInfo buyStock = null;
        StockInfo sellStock = null;
        try {
            switch (visibleIndex) {
                case 6:
                case 7:
                case 12:
                case 13:
                    buyStock = stockList.get(lPosition * 2);
                    sellStock = stockList.get(rPosition * 2 + 1);
                    break;
                case 8:
                case 11:
                    // The bounds check returns null instead of throwing, so one side can resolve
                    // while the other is null.
                    buyStock = lPosition * 2 < 0 || lPosition * 2 >= stockList.size() ? null : stockList.get(lPosition * 2);
                    sellStock = rPosition * 2 < 0 || rPosition * 2 >= stockList.size() ? null : stockList.get(rPosition * 2);
                    break;
                case 9:
                case 10:
                    buyStock = (lPosition * 2 + 1) < 0 || (lPosition * 2 + 1) >= stockList.size() ? null : stockList.get(lPosition * 2 + 1);
                    sellStock = rPosition * 2 + 1 < 0 || rPosition * 2 + 1 >= stockList.size() ? null : stockList.get(rPosition * 2 + 1);
                    break;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

        // The listener is called even when one or both contracts are null.
        try {
            L.i(TAG, "leftStock:" + buyStock + "\n" + ",rightStock:" + sellStock);
            if (policyListener != null) {
                policyListener.onPolicyData(buyStock, sellStock);
            }
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    };

    @Override
    public void onMultiEvent(MultiEvent multiEvent) {
        super.onMultiEvent(multiEvent);
        // Type 4 with null data reruns onResume: it re-registers, reloads the saved month and
        // refreshes.
        if (multiEvent.getType() == 4) {
            if (multiEvent.getData() == null) {
                onResume();
            }
        }
    }

    /**
     * Uses 13sp only in TxbjActivity or QLMainActivity hosts; otherwise the header cell keeps its
     * default size.
     */
    private void setTitleTextSize(TextView tv) {
        if (tv == null) return;
        if (context instanceof TxbjActivity || context instanceof QLMainActivity) {
            tv.setTextSize(13);
        }
    }

}
