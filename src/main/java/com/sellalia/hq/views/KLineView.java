/*
 * Draws a candlestick chart with moving-average lines, an indicator pane picked by chartType (0
 * volume, 1 MACD, 2 K/D/J, 3 RSI) and a touch crosshair. setKLineData merges parsed bars by time
 * into two lists: sourceKLines keeps raw values, and allKLines is the copy that applyRights
 * overwrites index by index with rights-adjusted values. recomputeVisibleRange cuts the screen
 * window from visibleCount and moveNum, derives the price range and labels, then
 * updateCrosshairSelection refreshes the indicators and schedules onDraw. Drags shift moveNum one
 * bar per move event; near the oldest bar an older page is requested, and its reply runs through
 * onMessage and appendKLineData back into recomputeVisibleRange.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.seldato.skin.manager.loader.SkinManager;

import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.app.ScrollEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.RiskView;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.AnalyFunc;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

/**
 * K线视图控件
 * 负责展示K线图表，支持十字线、缩放、滚动以及多种技术指标
 */
public final class KLineView extends KLineBgView {
    private static final String TAG = KLineView.class.getSimpleName();

    /**
     * Dialog handle that dismissProgress cancels, dismisses and then clears; the handler's -100
     * and 102 cases call dismissProgress before they show any message.
     */
    public ProgressDialogUtils progressDialog;

    /**
     * Selects what the indicator pane shows: 0 volume bars, 1 MACD, 2 the K, D and J lines, 3
     * three RSI lines. updateIndicators and drawIndicatorLines both switch on it, and any other
     * value leaves the pane empty.
     */
    public int chartType;
    private Resources resources;

    // 颜色对应的ma线
    private List<KLineMA> maLines1 = new ArrayList<>();
    private List<KLineMA> maLines2 = new ArrayList<>();
    private List<KLineMA> maLines3 = new ArrayList<>();
    private List<KLineMA> maLines4 = new ArrayList<>();
    private List<KLineMA> maLines5 = new ArrayList<>();
    private List<KLineMA> maLines6 = new ArrayList<>();

    /**
     * Value range of the indicator pane for chartType 0 to 2, rebuilt by updateIndicators on every
     * selection change and turned into pixels by drawIndicatorLines as indicatorHeight / (yMax -
     * yMin); the RSI lines are scaled by rsiMax and rsiMin instead.
     */
    public double yMax = 0;
    public double yMin = 0;
    /**
     * Index into allKLines of the last bar on screen; while the crosshair is off, legends and the
     * move listener report this bar.
     */
    private int lastIndex = 0;
    /**
     * Snapshot of allKLines.size() taken in recomputeVisibleRange; the indicator arrays are sized
     * to it and selectedIndex is clamped to it.
     */
    public int totalCount = 0;

    /**
     * Index into allKLines of the leftmost visible bar, equal to totalCount - visibleCount -
     * moveNum after each recompute.
     */
    private int startPos;
    /**
     * K, D and J series indexed like allKLines; updateIndicators fills them only from startPos
     * onward, so slots before the window keep 0.
     */
    private double[] kLine;
    private double[] dLine;
    private double[] jLine;
    /**
     * Touch anchor: set on ACTION_DOWN and replaced by the current x during a long-press drag so
     * the crosshair tracks the finger; the long-click listener tests it against kLineRect.
     */
    public float touchDownX;
    public float touchDownY;
    /**
     * Pixel width of one candle body; initView loads it from a dimension resource and every
     * recompute replaces it with gridWidth / visibleCount - candleSpacing.
     */
    public float candleWidth = 20f;
    private float candleSpacing = 2f;
    /**
     * Number of bars scrolled back from the newest one: 0 keeps the latest bar at the right edge,
     * and onScrollDistance keeps it between 0 and allKLines.size() - visibleCount.
     */
    private int moveNum = 0;
    /**
     * True while a long press is active; onDraw then paints the crosshair, and legends read the
     * selected bar instead of the last visible one.
     */
    public boolean isCrosshair = false;

    /**
     * 移动监听器接口
     */
    public interface MoveListener {
        /**
         * 十字线移动回调
         * @param isSelected 是否处于十字线状态
         * @param kLineInfo K线数据
         * @param x 横坐标
         */
        void onMove(boolean isSelected, KLineInfo kLineInfo, float x, float h, float i);
    }
    /**
     * updateCrosshairSelection calls this listener without a null check, so it has to be set
     * before bars are loaded or the crosshair is used.
     */
    private MoveListener moveListener;

    public void setOnMoveListener(MoveListener listener) {
        this.moveListener = listener;
    }

    /**
     * selectedColumn is a 1-based column inside the window and selectedIndex a 1-based index into
     * allKLines; getCurrentKLine, the indicator legends and the MA legend each subtract 1 before
     * indexing.
     */
    private int selectedColumn = 0;
    private int selectedIndex = -1;

    public Context context;

    /**
     * 价格小数位数
     */
    public int priceDecimals;

    /**
     * 证券类型
     */
    public byte priceType;

    /**
     * Close of the previous visible bar, used only to colour a volume bar whose open equals its
     * close.
     */
    private int prevClose;
    // J线贴近底部时的偏移
    private static final int indicatorDis = 20;
    /**
     * Per-bar raw stochastic values for the K line, stored as percent times 10000, so 100 percent
     * is 1,000,000 and 50 percent is 500000.
     */
    private double[] kValues;
    /**
     * Three rows of RSI values for the 6, 12 and 24 bar periods, in the same percent-times-10000
     * scale and indexed like allKLines.
     */
    private double[][] rsiValues;

    /**
     * Highest high and lowest low of the visible window in integer price units; candles, MA lines
     * and price labels all map maxHigh to chartTop and minLow to the bottom of the price area.
     */
    private int maxHigh = 0;
    private int minLow = 0;

    private long maxVolume = 0;
    private long minVolume = 0;
    /**
     * Digit count passed to NumConverter.Int2Decimal when the K, D, J and RSI values, held in the
     * times-10000 scale, are formatted for the legend.
     */
    public int decimalDigits = 4;

    /**
     * Code of the shown security; setStockCode clears both bar lists when it changes, so bars of
     * two codes are not merged.
     */
    private String stockCode;

    /**
     * Set once a drag outside the chart passes 30 px, so a single gesture posts at most one
     * ScrollEvent; ACTION_DOWN and ACTION_UP reset it.
     */
    boolean isScrolling = false;                                // 界面滚动
    /**
     * requestKLineData sets it only when a request actually goes out, and onScrollDistance sends
     * nothing while it is true; onMessage clears it on an empty or overlapping page and after
     * message 111.
     */
    public boolean isLoading = false;                           // 是否下载数据中
    /**
     * Set by the long-click listener inside the chart; while true, moves inside the chart drag the
     * crosshair instead of scrolling the bars.
     */
    private boolean isLongPressing;

    /**
     * Bars as drawn, ascending by time and possibly rights-adjusted in place; every window index,
     * indicator array and selection refers to this list.
     */
    private List<KLineInfo> allKLines = new ArrayList<>();
    /**
     * Raw bars in the same order and length as allKLines; rights adjustment reads bar i here and
     * writes bar i of allKLines, so the two lists must hold distinct objects and stay aligned.
     */
    private List<KLineInfo> sourceKLines = new ArrayList<>();
    /**
     * Events from allRights that pass isRightsApplicable for the current market; the adjustment
     * loops iterate this list, not allRights.
     */
    private List<QuanXiInfo> rightsList = new ArrayList<>();
    /**
     * Every rights event from the last setKLineData call; appendKLineData checks it to decide
     * whether newly merged bars need adjusting.
     */
    private List<QuanXiInfo> allRights = new ArrayList<>();
    /**
     * Bars currently on screen, from startPos for visibleCount bars; drawing code indexes it by
     * column.
     */
    private List<KLineInfo> visibleKLines = new ArrayList<>();

    /**
     * Entry point for a full or extra page of bars: the JSON is parsed into both lists, minute
     * bars get a date, the raw list is saved to preferences, and the events in rightsData are
     * filtered and applied before the window is recomputed. The stored period setting decides
     * whether the page replaces or is merged with the bars already held.
     */
    public void setKLineData(String data, QuanXiList rightsData) {
        KLineData klineData = new Gson().fromJson(data, KLineData.class);
        // Gson yields null for empty input, so an empty string, like a page with no bars, returns
        // here and leaves every list and field unchanged.
        if (klineData == null || klineData.mKLineInfos.isEmpty()) {
            return;
        }
        // A stored period different from the one last shown means a new series and the lists are
        // replaced; the same period means this page is merged with what is held.
        settingInfo = getKlineSetingInfor();
        if (period != settingInfo.period) {
            // Each list gets its own fromJson call so they hold separate KLineInfo objects;
            // adjusting allKLines in place then leaves the raw values in sourceKLines intact.
            sourceKLines = new Gson().fromJson(data, KLineData.class).mKLineInfos;
            allKLines = new Gson().fromJson(data, KLineData.class).mKLineInfos;
        } else {
            List<KLineInfo> newData = new Gson().fromJson(data, KLineData.class).mKLineInfos;
            sourceKLines.addAll(newData);
            // A TreeMap keyed by time sorts ascending and keeps one bar per time, the last one
            // put; held bars go in first, so a new bar replaces a held one with the same time.
            // Example: held 100, 200 plus new 200, 300 give 100, 200 (new), 300.
            Map<Object, KLineInfo> klineMap = new TreeMap<>();// map按key排序
            for (KLineInfo m : sourceKLines) {
                klineMap.put(m.time, m);
            }
            sourceKLines.clear();
            sourceKLines.addAll(klineMap.values());

            // Parsed again, so the bars merged into allKLines are not the same objects as those
            // merged into sourceKLines.
            List<KLineInfo> newData2 = new Gson().fromJson(data, KLineData.class).mKLineInfos;
            allKLines.addAll(newData2);
            klineMap.clear();
            for (KLineInfo m : allKLines) {
                klineMap.put(m.time, m);
            }
            allKLines.clear();
            allKLines.addAll(klineMap.values());
        }

        // These codes are the minute periods in getOpenItemList (9, 4, 6, 7, 5 for 1, 5, 15, 30
        // and 60 minutes); their date is filled from time so rights comparisons use the date. Only
        // sourceKLines receives it, which is where the adjustment loops read it.
        if (period == 4 || period == 6 || period == 7 || period == 5 || period == 9) {
            for (KLineInfo info : sourceKLines) {
                info.date = Integer.parseInt(DateUtils.convert2DataYMD(info.time));
            }
        }

        KLineData klineData2 = new KLineData();
        klineData2.mKLineInfos = sourceKLines;
        // The merged raw bars are stored as JSON under "k_linedata".
        SPUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(klineData2));
        // Recorded only after the comparison above, so the next call with an unchanged setting
        // merges instead of replacing.
        period = settingInfo.period;
        // Provisional value; recomputeVisibleRange sets the final one from the window.
        lastIndex = allKLines.size() - 1;
        // Rights are applied only when rightsData carries events; otherwise allKLines keeps
        // whatever values it holds and only the window is recomputed. The market type of the
        // security saved under "hyinfo" decides which events pass the filter.
        if (rightsData != null && !(rightsData.qxDetails == null || rightsData.qxDetails.isEmpty())) {
            allRights.clear();
            allRights.addAll(rightsData.qxDetails);
            rightsList.clear();
            // 先过滤权息
            ZxStockInfo zxStockInfo = new Gson().fromJson(QlMobileApp.getInstance().spUtils.getString("hyinfo"),
                    ZxStockInfo.class);
            for (int r = 0; r < allRights.size(); r++) {
                if (isRightsApplicable(allRights.get(r), zxStockInfo.market)) {
                    rightsList.add(allRights.get(r));
                }
            }
            // applyRights ends with recomputeVisibleRange, so both branches finish with a fresh
            // window and labels.
            applyRights();
        } else {
            recomputeVisibleRange();
        }
    }
    /**
     * Period code of the bars held; setKLineData compares it with the stored setting, and
     * onScrollDistance checks it before loading older bars.
     */
    private int period;                              // 当前K线周期
    /**
     * Bars per screen after the zoom clamps and the cap at totalCount; 0 until the first
     * recompute, for which getShowKlineNum substitutes a default.
     */
    private int visibleCount = 0;                  // 一屏将要显示K线数目
    /**
     * Cached settings; several methods re-read them from preferences before use, so a setting
     * saved elsewhere takes effect on the next call.
     */
    private KLineSettingInfo settingInfo;        // K线设置信息

    private final QlMobileApp app = QlMobileApp.getInstance();

    /**
     * Created on the first request by initHandler and handed to the network object, so replies are
     * delivered here.
     */
    private MainHandler handler = null;

    /**
     * Each constructor rebuilds the lists and runs initView, which reads the candle dimensions and
     * installs the long-press listener.
     */
    public KLineView(Context context) {
        super(context);
        allKLines = new ArrayList<>();
        sourceKLines = new ArrayList<>();
        rightsList = new ArrayList<>();
        allRights = new ArrayList<>();
        visibleKLines = new ArrayList<>();
        initView(context);
    }

    public KLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        allKLines = new ArrayList<>();
        sourceKLines = new ArrayList<>();
        rightsList = new ArrayList<>();
        allRights = new ArrayList<>();
        visibleKLines = new ArrayList<>();
        initView(context);

    }

    public KLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        allKLines = new ArrayList<>();
        sourceKLines = new ArrayList<>();
        rightsList = new ArrayList<>();
        allRights = new ArrayList<>();
        visibleKLines = new ArrayList<>();
        initView(context);
    }

    /** 指标表 */
    List<Mybeen> indicatorItems = new ArrayList<>();

    /**
     * Range of the RSI pane over the visible window; rsiMin starts at 0, so the pane bottom is 0
     * unless a value is negative.
     */
    public double rsiMax = 0;
    public double rsiMin = 0;

    /**
     * 初始化视图
     */
    private void initView(Context context) {
        this.context = context;
        resources = context.getResources();
        // Starting sizes only; the first recomputeVisibleRange replaces candleWidth with a width
        // fitted to gridWidth and the bar count.
        candleWidth = context.getResources().getDimension(R.dimen.SPACE_9);
        candleSpacing = context.getResources().getDimension(R.dimen.SPACE_1);
        // A long press turns into the crosshair only if it started inside the candle area and
        // QlMobileApp.isMove is false; the listener returns false, leaving the long click
        // unconsumed.
        setOnLongClickListener(view -> {
            if (kLineRect.contains((int) touchDownX, (int) touchDownY) && !QlMobileApp.isMove) {
                isLongPressing = true;
                isCrosshair = true;
                updateCrosshairSelection();
            }
            return false;
        });
    }

    /**
     * 一屏K线数目范围
     */
    public int maxVisibleNum = 80;    // 一屏显示的最大K线数目
    public int minVisibleNum = 20;    // 一屏显示的最小K线数目
    public int zoomStep = 5;         // 一次缩放K线数目

    /**
     * Five price labels from top to bottom; drawPriceLabels draws nothing unless exactly five are
     * present.
     */
    private final List<String> priceLabels = new ArrayList<String>();
    private int zoomMode = -1;            // 缩放模式 -1:默认 0:减少K线数目 1:增加K线数目
    /**
     * Bar count that zoom steps change; it survives between calls so steps accumulate, and
     * zoomMode -1 resets it to 40 in portrait or 60 in LandscapeActivity.
     */
    public int visibleNumTarget = 40;

    /**
     * 设置缩放模式
     *
     * @param mode 缩放模式 0:减少K线数目 1:增加K线数目
     * @param step 缩放步长
     */
    public void setZoom(int mode, int step) {
        // zoomStep is used by a single recompute and then zeroed, so later recomputes from
        // scrolling or new data keep the same zoomMode without zooming further. Example: target 40
        // and setZoom(0, 5) give 35, and a following scroll leaves it at 35.
        zoomMode = mode;
        zoomStep = step;
        recomputeVisibleRange();
        zoomStep = 0;
    }

    /**
     * Falls back to 40 bars, or 60 in LandscapeActivity, when no window has been computed yet, and
     * stores that default in visibleCount.
     */
    public int getShowKlineNum() {
        if (visibleCount == 0) {
            visibleCount = 40;
            if (context instanceof LandscapeActivity) {
                visibleCount = 60;
            }
        }
        return visibleCount;
    }

    /**
     * 更新十字线选中状态
     */
    public void updateCrosshairSelection() {
        // Without bars the listener is not called and no redraw is posted.
        if (allKLines.isEmpty()) {
            return;
        }
        if (isCrosshair) {
            float downX = touchDownX;
            // The column pitch is candleSpacing + candleWidth, and 1-based bar k ends at chartLeft
            // + k × pitch. Example: chartLeft 10, width 18, spacing 2 and a touch at 75: 65 / 20
            // gives 3 with offset 5, which is at least 1, so the column becomes 4, the bar
            // spanning 72 to 90.
            selectedColumn = (int) ((downX - chartLeft) / (candleSpacing + candleWidth));
            float columnOffset = downX - ((candleSpacing + candleWidth) * selectedColumn + chartLeft);
            if (selectedColumn < 0) {
                selectedColumn = 0;
            }
            // Any offset past half the gap advances the column, which turns the floor above into
            // the 1-based number of the bar under the finger.
            if (columnOffset >= candleSpacing / 2) {
                selectedColumn++;
            }
            // Converts the column into a 1-based index into allKLines and clamps both into range,
            // so a touch past the last bar selects the last one and a touch at the left edge
            // selects the first.
            selectedIndex = startPos + selectedColumn;
            if (selectedIndex >= totalCount) {
                selectedIndex = totalCount;
            }
            if (selectedColumn >= visibleCount) {
                selectedColumn = visibleCount;
            }

            if (selectedIndex < 1) {
                selectedIndex = 1;
            }
            if (selectedColumn <= 1) {
                selectedColumn = 1;
            }
            // Centre x of the selected column, the same formula drawCrosshair uses for its
            // vertical line.
            float mdownX = (candleSpacing + candleWidth) * selectedColumn - candleWidth / 2 + chartLeft;
            KLineInfo kLineInfo = getCurrentKLine();
            if (kLineInfo != null) {
                // Selecting the first bar sets isFirstKLine on it, which makes the volume
                // colouring measure its change from the open instead of yesterday's close.
                if (selectedIndex <= 1) {
                    kLineInfo.isFirstKLine = true;
                }
                // floatBoxTop and floatBoxBottom come from the base class and tell the listener
                // where its floating box may be placed.
                moveListener.onMove(isCrosshair, kLineInfo, mdownX, floatBoxTop, KLineBgView.floatBoxBottom);
                L.i(TAG, "显示悬浮框mdownX=" + mdownX);
            }
        } else {
            // With the crosshair off the selection falls back to the newest visible bar, which is
            // reported with x 0.
            selectedColumn = 0;
            selectedIndex = lastIndex + 1;
            KLineInfo kLineInfo = getCurrentKLine();
            if (kLineInfo != null) {
                moveListener.onMove(isCrosshair, kLineInfo, 0, floatBoxTop, KLineBgView.floatBoxBottom);
            }
        }
        // Indicator legends depend on the selection, so they are rebuilt here; postInvalidate lets
        // this run from a non-UI thread as well.
        updateIndicators();
        postInvalidate();
    }

    /**
     * 请求重绘
     */
    public void onDataChanged(long time) {
        // Only schedules a redraw; the window and indicators are not recomputed.
        postInvalidate();
    }


    /**
     * 计算最大值和最小值，ma指标等
     */
    public void recomputeVisibleRange() {
        // 判空
        if (allKLines.isEmpty()) {
            return;
        }
        // 横屏时的最大、最小K线数目
        if (context instanceof LandscapeActivity) {
            // Landscape widens the zoom limits to 40 through 130 bars.
            maxVisibleNum = 130;
            minVisibleNum = 40;
        }
        /*
         * 根据手势改变显示的K线数目
         */
        if (zoomMode == -1) {// 默认一屏40个K线
            visibleNumTarget = 40;
            if (context instanceof LandscapeActivity) {
                visibleNumTarget = 60;
            }
        } else if (zoomMode == 0) {// 减少K线数目
            // Example: target 22, minimum 20, step 5 gives 17, which is clamped up to 20.
            visibleNumTarget -= zoomStep;
            if (visibleNumTarget < minVisibleNum) {
                visibleNumTarget = minVisibleNum;
            }
        } else if (zoomMode == 1) {// 增加K线数目
            // Growing is clamped at maxVisibleNum the same way, e.g. 78 plus 5 stops at 80 in
            // portrait.
            visibleNumTarget += zoomStep;
            if (visibleNumTarget > maxVisibleNum) {
                visibleNumTarget = maxVisibleNum;
            }
        }
        visibleCount = visibleNumTarget;
        // The width is fitted to the target before the target is capped by totalCount below, so a
        // short series keeps target-width bars and fills only part of the grid. Example: gridWidth
        // 800, 40 bars and spacing 2 give 18 px.
        candleWidth = gridWidth / visibleCount - candleSpacing;
        L.d(TAG, "mshowKLineNum:" + visibleCount + ",rectW:" + candleWidth);
        totalCount = allKLines.size();// 最新股票信息的个数
        // With fewer bars than the target all of them are shown and the scroll offset is reset.
        if (visibleCount > totalCount) {
            moveNum = 0;// 不滚动
            visibleCount = totalCount;
        }
        L.i("mshowKLineNum:" + visibleCount + ",GRID_W:" + gridWidth + ",rectW:" + candleWidth + ",rectSpacing:"
                + candleSpacing + ",totalNum:" + totalCount + ",mTotalKLines.get(0):" + allKLines.get(0).close);
        // Runs before startPos is reassigned below; onDraw computes the MA lists again with the
        // final window before drawing them.
        updateMaLines();// 计算ma指标线

        // Example: 300 bars, 40 on screen and moveNum 10 give startPos 250, showing indices 250 to
        // 289.
        startPos = totalCount - visibleCount - moveNum; // 找到数据中一屏最开始的点
        // A negative start, possible after zooming out while scrolled far back, snaps back to the
        // newest window.
        if (startPos < 0) { // 移动时出现的特殊情况
            moveNum = 0;
            startPos = totalCount - visibleCount - moveNum;
        }
        // 一屏最后一根K线的位置
        lastIndex = startPos + visibleCount - 1;
        if (lastIndex >= totalCount - 1) {
            lastIndex = totalCount - 1;
        }


        L.i(TAG, "mTotalKLines.size():" + totalCount + ",startPos:" + startPos + " mshowKLineNum:"
                + visibleCount + " moveNum:" + moveNum);
        List<KLineInfo> visibleList = new ArrayList<KLineInfo>();
        // The loop also stops at the last bar when startPos + visibleCount would run past it.
        for (int i = startPos; i < startPos + visibleCount && i <= totalCount - 1; i++) {
            visibleList.add(allKLines.get(i));
        }
        L.i(TAG, "一屏展示的K线数：" + visibleCount);

        // An empty window returns before the range scan, which seeds its values from element 0.
        if (visibleList.size() == 0) {
            return;
        }
        // The range is seeded from the first visible bar and then widened by every bar in the
        // window.
        maxHigh = visibleList.get(0).high;
        minLow = visibleList.get(0).low;

        maxVolume = visibleList.get(0).volume_s;
        // 根据股票一屏显示出来的数据量，进行最大vol，最大最小值K线坐标计算
        for (KLineInfo o : visibleList) {
            maxHigh = Math.max(maxHigh, o.high);
            minLow = Math.min(minLow, o.low);

            maxVolume = Math.max(maxVolume, o.volume_s);
            minVolume = Math.min(minVolume, o.volume_s);
        }
        visibleKLines = visibleList;

        /*k线立柱*/
        // 高度（价格）范围
        int heightRange = maxHigh - minLow;
        // 对价格也就是K线柱状图纵坐标 进行处理
        int divisor = NumConverter.divide(heightRange, 4);// 对高度4除

        // Labels step down from maxHigh by a quarter of the range; the fifth is minLow itself, so
        // a remainder of the division never shifts the bottom label. Example: maxHigh 1200, minLow
        // 1000 and a divisor of 50 give 1200, 1150, 1100, 1050, 1000.
        priceLabels.clear();
        for (int i = 0; i <= 3; i++) {
            priceLabels.add(NumConverter.Int2Decimal((float) (maxHigh - divisor * i), priceDecimals, priceDecimals));
        }
        priceLabels.add(NumConverter.Int2Decimal((float) minLow, priceDecimals, priceDecimals));
        // Every recompute ends by refreshing selection, indicators and a redraw, so legends stay
        // in step with the new window.
        updateCrosshairSelection();
    }

    /**
     * 应用权息数据
     */
    public void applyRights() {
        // Forward adjustment walks bars newest to oldest; each starts from its raw values in
        // sourceKLines, takes every event in rightsList dated after the bar in list order, and the
        // rounded result is written into allKLines. Because it always starts from raw values,
        // calling it again does not compound earlier adjustments.
        if ("1".equals(settingInfo.powerType)) {// 前复权
            for (int i = allKLines.size() - 1; i >= 0; i--) {
                try {
                    KLineInfo info = sourceKLines.get(i);
                    double open = info.open;
                    double close = info.close;
                    double ref = info.yesterday;
                    double high = info.high;
                    double low = info.low;
                    double startValue = info.volume;
                    long amount = info.amount;
                    double endValue = info.ccl;
                    double jsj = info.jsj;
                    double mvolumeS = info.volume_s;
                    allKLines.get(i).volume_s = info.volume_s;
                    // 用这个数据不为0的日期和除权日期对比
                    for (int j = 0; j < rightsList.size(); j++) {
                        QuanXiInfo model = rightsList.get(j);
                        // The bar's time is compared unless a nonzero date was set, which
                        // setKLineData does for the minute periods.
                        boolean quanXi = info.time < model.data;
                        if (info.date != 0) {
                            quanXi = info.date < model.data;
                        }
                        if (quanXi) {
                            open = restorePriceByRights(open, priceDecimals, priceType, model);
                            close = restorePriceByRights(close, priceDecimals, priceType, model);
                            ref = restorePriceByRights(ref, priceDecimals, priceType, model);
                            high = restorePriceByRights(high, priceDecimals, priceType, model);
                            low = restorePriceByRights(low, priceDecimals, priceType, model);
                            jsj = restorePriceByRights(jsj, priceDecimals, priceType, model);
                            mvolumeS = restoreVolumeByRights(mvolumeS, model, priceType);
                            startValue = restoreVolumeByRights(startValue, model, priceType);
                            endValue = restoreVolumeByRights(endValue, model, priceType);
                        }
                    }
                    // Adding 0.5 before the cast rounds non-negative results to the nearest unit;
                    // amount is copied unchanged because no event touches it.
                    allKLines.get(i).open = (int) (open + 0.5);
                    allKLines.get(i).close = (int) (close + 0.5);
                    allKLines.get(i).yesterday = (int) (ref + 0.5);
                    allKLines.get(i).high = (int) (high + 0.5);
                    allKLines.get(i).low = (int) (low + 0.5);
                    allKLines.get(i).volume = (long) (startValue + 0.5);
                    allKLines.get(i).amount = amount;
                    allKLines.get(i).ccl = (long) (endValue + 0.5);
                    allKLines.get(i).jsj = (int) (jsj + 0.5);
                    allKLines.get(i).volume_s = (long) (mvolumeS + 0.5);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        } else if ("2".equals(settingInfo.powerType)) {//后复权
            for (int i = 0; i < allKLines.size(); i++) {
                try {
                    KLineInfo info = sourceKLines.get(i);
                    double open = info.open;
                    double close = info.close;
                    double ref = info.yesterday;
                    double high = info.high;
                    double low = info.low;
                    double startValue = info.volume;
                    long amount = info.amount;
                    double endValue = info.ccl;
                    double jsj = info.jsj;
                    double mvolumeS = info.volume_s;
                    // 用这个数据不为0的日期和除权日期对比
                    for (int j = rightsList.size() - 1; j >= 0; j--) {
                        QuanXiInfo model = rightsList.get(j);
                        boolean quanXi = info.time >= model.data;
                        if (info.date != 0) {
                            quanXi = info.date >= model.data;
                        }
                        if (quanXi) {
                            //计算除权
                            open = adjustPriceByRights(open, priceDecimals, priceType, model);
                            close = adjustPriceByRights(close, priceDecimals, priceType, model);
                            ref = adjustPriceByRights(ref, priceDecimals, priceType, model);
                            high = adjustPriceByRights(high, priceDecimals, priceType, model);
                            low = adjustPriceByRights(low, priceDecimals, priceType, model);
                            if (HqUtil.isQq(priceType)) {// 期权
                                jsj = adjustPriceByRights(jsj, priceDecimals, priceType, model);
                            }
                            mvolumeS = adjustVolumeByRights(mvolumeS, model, priceType);
                            startValue = adjustVolumeByRights(startValue, model, priceType);
                            endValue = adjustVolumeByRights(endValue, model, priceType);
                        }
                    }
                    allKLines.get(i).open = (int) (open + 0.5);
                    allKLines.get(i).close = (int) (close + 0.5);
                    allKLines.get(i).yesterday = (int) (ref + 0.5);
                    allKLines.get(i).high = (int) (high + 0.5);
                    allKLines.get(i).low = (int) (low + 0.5);
                    allKLines.get(i).volume = (long) (startValue + 0.5);
                    allKLines.get(i).amount = amount;
                    allKLines.get(i).ccl = (long) (endValue + 0.5);
                    if (HqUtil.isQq(priceType)) {//期权
                        allKLines.get(i).jsj = (int) (jsj + 0.5);
                    }
                    allKLines.get(i).volume_s = (long) (mvolumeS + 0.5);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
        // Window, range and labels are recomputed from the adjusted bars.
        recomputeVisibleRange();
    }

    private float[] macdDiff;
    private float[] macdDea;

    /**
     * 更新技术指标数据
     */
    @SuppressLint("DefaultLocale")
    private void updateIndicators() {
        try {
            switch (chartType) {
                case 0: {
                    // Volume pane: the window is refilled from allKLines, yMin is anchored at 0,
                    // and the two axis labels are the window's largest volume and half of it.
                    visibleKLines.clear();
                    for (int n = startPos; n < startPos + visibleCount && n <= totalCount - 1; n++) {
                        visibleKLines.add(allKLines.get(n));
                    }
                    yMin = 0;
                    yMax = visibleKLines.get(0).volume_s;
                    for (KLineInfo info : visibleKLines) {
                        yMax = Math.max(yMax, info.volume_s);
                        yMin = Math.min(yMin, info.volume_s);
                    }
                    indicatorItems.clear();
                    int colorVol = SkinManager.getInstance().getColor(R.color.ql_text_main);
                    // The legend reads the newest visible bar, or the selected one with the
                    // crosshair on (selectedIndex is 1-based, hence the minus one).
                    Mybeen itemVol = new Mybeen(colorVol, "成交量", CommonUtils.limitStringWidth(allKLines.get(!isCrosshair ? lastIndex : selectedIndex - 1).volume_s, 1));
                    indicatorItems.add(itemVol);

                    indicatorLabels.clear();
                    indicatorLabels.add(CommonUtils.limitStringWidth((long) yMax, 1));
                    indicatorLabels.add(CommonUtils.limitStringWidth((long) (yMax / 2.0), 1));
                    break;
                }
                case 1: {
                    // 计算指标
                    int MACD_LONG_PERIOD = 26;//MACD的长周期
                    int MACD_SHORT_PERIOD = 12;//MACD的短周期
                    int MACD_DEA_PERIOD = 9;//MACD的DEA
                    // 能够计算的最大周期
                    int maxCalculatePeriod = Math.max(MACD_SHORT_PERIOD, MACD_LONG_PERIOD);

                    // Both close arrays span the whole history, not just the window, so every
                    // earlier bar feeds the averages.
                    float[] tempCloses = new float[totalCount];
                    float[] tempCloses2 = new float[totalCount];
                    macdDea = new float[totalCount];
                    macdDiff = new float[totalCount];

                    for (int n = 0; n < totalCount; n++) {
                        tempCloses[n] = allKLines.get(n).close;
                        tempCloses2[n] = allKLines.get(n).close;
                    }
                    // 计算12EMA和26EMA
                    AnalyFunc.EMA(tempCloses, totalCount, MACD_SHORT_PERIOD, priceDecimals);
                    AnalyFunc.EMA(tempCloses2, totalCount, MACD_LONG_PERIOD, priceDecimals);
                    for (int n = 0; n < totalCount; n++) {
                        macdDiff[n] = tempCloses[n] - tempCloses2[n];
                    }
                    System.arraycopy(macdDiff, 0, macdDea, 0, totalCount);
                    AnalyFunc.MACD(macdDea, totalCount, MACD_DEA_PERIOD);
                    // Starting both ends at 0 keeps the zero axis inside the range, which then
                    // spans DIFF, DEA and the bar value 2 × (DIFF - DEA) over the window.
                    yMax = 0;
                    yMin = 0;
                    for (int i = 0; i < visibleCount; i++) {
                        float value = macdDiff[startPos + i];
                        yMax = Math.max(yMax, value);
                        yMin = Math.min(yMin, value);
                    }
                    for (int i = 0; i < visibleCount; i++) {
                        float value = macdDea[startPos + i];
                        yMax = Math.max(yMax, value);
                        yMin = Math.min(yMin, value);

                        float value2 = (macdDiff[startPos + i] - macdDea[startPos + i]) * 2.0f;
                        yMax = Math.max(yMax, value2);
                        yMin = Math.min(yMin, value2);
                    }
                    if (yMax <= yMin && yMax != 0) {
                        yMax = yMin + 100;
                    }
                    indicatorItems.clear();
                    // DIFF
                    int color1 = SkinManager.getInstance().getColor(R.color.ql_macd_black);
                    // The same bar index serves all three legend values.
                    int n = !isCrosshair ? lastIndex : selectedIndex - 1;
                    Mybeen item1 = new Mybeen(color1, "(" + MACD_SHORT_PERIOD + "," + MACD_LONG_PERIOD + "," + MACD_DEA_PERIOD + ") DIFF",
                            NumConverter.Int2Decimal2(macdDiff[n], priceDecimals, priceDecimals));
                    // DEA
                    int color2 = SkinManager.getInstance().getColor(R.color.ql_macd_dea);
                    Mybeen item2 = new Mybeen(color2, "DEA", NumConverter.Int2Decimal2(macdDea[n], priceDecimals, priceDecimals));

                    int n_macd = !isCrosshair ? lastIndex : selectedIndex - 1;
                    float macd23 = (macdDiff[n_macd] - macdDea[n_macd]) * 2.0f;
                    String macdValue = NumConverter.Int2Decimal2(macd23, priceDecimals, priceDecimals);
                    // The colour follows the sign of the formatted value, so a value that rounds
                    // to zero takes the up colour.
                    int macdColor = Double.parseDouble(macdValue) < 0 ? SkinManager.getInstance().getColor(R.color.ql_macd_down) : SkinManager.getInstance().getColor(R.color.ql_macd_up);
                    Mybeen item3 = new Mybeen(macdColor, "MACD", macdValue);
                    indicatorItems.add(item1);
                    indicatorItems.add(item2);
                    indicatorItems.add(item3);

                    indicatorLabels.clear();
                    indicatorLabels.add(NumConverter.Double2Decimal(yMax, 0, priceDecimals));
                    indicatorLabels.add(NumConverter.Double2Decimal((yMax + yMin) / 2, 0, priceDecimals));
                    break;
                }
                case 2: {
                    // K, D and J with periods 9, 3 and 3, all in the percent-times-10000 scale of
                    // kValues.
                    kValues = new double[totalCount];
                    kLine = new double[totalCount];
                    dLine = new double[totalCount];
                    jLine = new double[totalCount];

                    // 计算K、D、J值 (9,3,3)
                    int nN = 9;
                    int nM1 = 3;
                    int nM2 = 3;

                    // K、D的初始值
                    double pK = 500000.0;
                    double pD = 500000.0;

                    // 数据多于一屏时只计算一屏的RSV，否则按整个数组计算
                    if (visibleCount < totalCount) {
                        List<KLineInfo> temData = new ArrayList<KLineInfo>();
                        for (int t = startPos; t < totalCount; t++) {
                            temData.add(allKLines.get(t));
                        }

                        for (int a = 0; a < visibleCount; a++) {
                            int nMaxH = temData.get(a).high;
                            int nMinL = temData.get(a).low;

                            // The current bar plus up to 8 earlier ones. Example: at a = 3 the
                            // range covers 4 bars.
                            int nCount = Math.min(a, nN - 1);
                            for (int bIndex = 0; bIndex < nCount; bIndex++) {
                                nMaxH = Math.max(nMaxH, temData.get(a - bIndex - 1).high);
                                nMinL = Math.min(nMinL, temData.get(a - bIndex - 1).low);
                            }

                            // 周期内最高最低价差
                            int R = nMaxH - nMinL;
                            if (R > 0) {
                                // RSV = (close - lowest low) / (highest high - lowest low) in
                                // percent times 10000. Example: close 1050, low 1000, high 1100
                                // give 50 × 1,000,000 / 100 = 500000. A flat range yields
                                // 1,000,000.
                                double RSV = (temData.get(a).close - nMinL) * 100L * 10000L;
                                kValues[startPos + a] = RSV / R;
                            } else {
                                kValues[startPos + a] = 1E06;
                            }
                        }
                    } else {
                        for (int p = 0; p < totalCount; p++) {
                            int nMaxH = allKLines.get(p).high;
                            int nMinL = allKLines.get(p).low;

                            // 计算最高最低点
                            int nCount = Math.min(p, nN - 1);// 防止越界
                            for (int q = 0; q < nCount; q++) {
                                nMaxH = Math.max(nMaxH, allKLines.get(p - q - 1).high);
                                nMinL = Math.min(nMinL, allKLines.get(p - q - 1).low);
                            }
                            // 周期内最高最低价差
                            int R = nMaxH - nMinL;
                            if (R > 0) {
                                // 计算RSV
                                double RSV = (allKLines.get(p).close - nMinL) * 100L * 10000L;
                                kValues[p] = RSV / R;
                            } else {
                                kValues[p] = 1E06;
                            }
                        }
                    }

                    // K = (2 × previous K + RSV) / 3, D = (2 × previous D + K) / 3, J = 3K - 2D,
                    // restarted at startPos from 500000, so values depend on where the window
                    // begins. Example: a first RSV of 800000 gives K 600000, D 533333 and J
                    // 733333.
                    for (int s = startPos; s < totalCount; s++) {
                        double nKData = kValues[s];
                        pK = ((nM1 - 1) * pK + nKData) / nM1;
                        kLine[s] = pK;
                    }

                    for (int s = startPos; s < totalCount; s++) {
                        double nKData = kLine[s];
                        pD = ((nM2 - 1) * pD + nKData) / nM2;
                        dLine[s] = pD;
                    }

                    for (int s = startPos; s < totalCount; s++) {
                        double nJData = kLine[s];
                        double nDData = dLine[s];
                        jLine[s] = nJData * 3 - nDData * 2;
                    }

                    // yMax starts at 0 while yMin starts from the first K value; both then widen
                    // over K, D and J in the window.
                    yMax = 0;
                    L.d("KLineView", "startPos = " + startPos + ", K.length = " + kLine.length);
                    yMin = kLine[startPos];
                    for (int i = 0; i < visibleCount; i++) {
                        yMax = Math.max(yMax, kLine[startPos + i]);
                        yMax = Math.max(yMax, dLine[startPos + i]);
                        yMax = Math.max(yMax, jLine[startPos + i]);
                        yMin = Math.min(yMin, kLine[startPos + i]);
                        yMin = Math.min(yMin, dLine[startPos + i]);
                        yMin = Math.min(yMin, jLine[startPos + i]);
                    }

                    indicatorItems.clear();
                    // K  黑色
                    int color3 = 0xFF000000;
                    int s = !isCrosshair ? lastIndex : selectedIndex - 1;
                    Mybeen item4 = new Mybeen(color3, "(" + nN + "," + nM1 + "," + nM2 + ") K",
                            NumConverter.Int2Decimal(kLine[s], decimalDigits, priceDecimals));
                    // D
                    int color4 = SkinManager.getInstance().getColor(R.color.ql_kline_new_2);
                    Mybeen item5 = new Mybeen(color4, "D", NumConverter.Int2Decimal(dLine[s], decimalDigits, priceDecimals));
                    // J
                    int color5 = SkinManager.getInstance().getColor(R.color.ql_kline_new_3);
                    Mybeen item6 = new Mybeen(color5, "J", NumConverter.Int2Decimal(jLine[s], decimalDigits, priceDecimals));
                    indicatorItems.add(item4);
                    indicatorItems.add(item5);
                    indicatorItems.add(item6);

                    indicatorLabels.clear();
                    indicatorLabels.add(NumConverter.Double2Decimal(yMax, 4, priceDecimals));
                    indicatorLabels.add(NumConverter.Double2Decimal(yMax / 2.0, 4, priceDecimals));
                    break;
                }
                case 3: {
                    int[] nDays = {6, 12, 24};
                    rsiValues = new double[3][totalCount];
                    double[] dLCP = new double[totalCount];     // Max(CLOSE-LC,0)
                    double[] dABSLCP = new double[totalCount];  // ABS(CLOSE-LC)
                    double[] dAll = new double[totalCount];
                    double[][] dTemp = new double[3][totalCount];

                    // The first change is measured against the first close, so it is 0; every
                    // change is scaled by 10000. dLCP keeps only rises, while dABSLCP and dAll
                    // hold absolute changes.
                    int dLC = allKLines.get(0).close;
                    for (int k = 0; k < totalCount; k++) {
                        int nClose = allKLines.get(k).close;
                        long dToday = (nClose - dLC) * 10000L;
                        dLCP[k] = Math.max(dToday, 0L);
                        dABSLCP[k] = dToday < 0 ? -dToday : dToday;
                        dAll[k] = dToday < 0 ? -dToday : dToday;
                        dLC = nClose;
                    }
                    // Each period starts from fresh copies because AnalyFunc.SMA is given the
                    // arrays themselves. RSI = smoothed rises × 1,000,000 over smoothed absolute
                    // change, with half the divisor added for rounding. Example: 30000 and 50000
                    // give (3×10^10 + 25000) / 50000, about 600000, that is 60. A zero divisor
                    // repeats the previous value.
                    for (int s = 0; s < 3; s++) {
                        System.arraycopy(dLCP, 0, dTemp[0], 0, totalCount);
                        System.arraycopy(dABSLCP, 0, dTemp[1], 0, totalCount);
                        System.arraycopy(dAll, 0, dTemp[2], 0, totalCount);
                        AnalyFunc.SMA(dTemp[0], totalCount, nDays[s], 1);
                        AnalyFunc.SMA(dTemp[1], totalCount, nDays[s], 1);
                        AnalyFunc.SMA(dTemp[2], totalCount, nDays[s], 1);
                        rsiValues[s][0] = 0;
                        for (int k = 1; k < totalCount; k++) {
                            if (dTemp[1][k] > 0) {
                                rsiValues[s][k] = (dTemp[0][k] * 1E06 + dTemp[1][k] / 2.0) / dTemp[1][k];
                            } else {
                                rsiValues[s][k] = rsiValues[s][k - 1];
                            }
                        }
                    }

                    // The scan starts one bar into the window, so the first visible bar does not
                    // widen the range, and the lower bound stays at or below 0.
                    if (rsiValues[0].length > 1) {
                        rsiMax = rsiValues[0][startPos + 1];
                    }
                    rsiMin = 0;
                    for (int i = 0; i < 3; i++) {
                        for (int a = 1; a < visibleCount; a++) {
                            if (rsiValues[i].length > 1) {
                                double cciData = rsiValues[i][startPos + a];
                                rsiMax = Math.max(rsiMax, cciData);
                                rsiMin = Math.min(rsiMin, cciData);
                            }
                        }
                    }
                    if (rsiMax <= rsiMin && rsiMax != 0) {
                        rsiMax = rsiMin + 10000;
                    }
                    indicatorItems.clear();
                    int color11 = SkinManager.getInstance().getColor(R.color.ql_macd_black);
                    int n11 = !isCrosshair ? lastIndex : selectedIndex - 1;
                    Mybeen item11 = new Mybeen(color11, "(" + nDays[0] + "," + nDays[1] + "," + nDays[2] + ") RSI6",
                            NumConverter.Int2Decimal(rsiValues[0][n11], decimalDigits, priceDecimals));

                    int color12 = SkinManager.getInstance().getColor(R.color.ql_kline_new_2);
                    Mybeen item12 = new Mybeen(color12, "RSI12", NumConverter.Int2Decimal(rsiValues[1][n11], decimalDigits, priceDecimals));

                    int color13 = SkinManager.getInstance().getColor(R.color.ql_kline_new_3);
                    Mybeen item13 = new Mybeen(color13, "RSI24", NumConverter.Int2Decimal(rsiValues[2][n11], decimalDigits, priceDecimals));
                    indicatorItems.add(item11);
                    indicatorItems.add(item12);
                    indicatorItems.add(item13);

                    indicatorLabels.clear();
                    indicatorLabels.add(NumConverter.Double2Decimal(rsiMax, 4, priceDecimals));
                    indicatorLabels.add(NumConverter.Double2Decimal(rsiMax / 2.0, 4, priceDecimals));
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 绘制蜡烛图
     */
    private void drawCandles(Canvas canvas) {
        // Nothing is drawn until a window exists.
        if (visibleKLines.size() == 0) {
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.FILL);
        float yTop;
        float yBottom;
        // heightRange is the price span of the window, and the scale below turns one price unit
        // into kLineHeight / heightRange pixels. Example: 400 px over a span of 200 gives 2, so a
        // close of 1150 under a maxHigh of 1200 sits 100 px below chartTop.
        int heightRange = maxHigh - minLow;
        int maxP = 0, minP = 0;
        // maxP and minP end as the last visible column holding the window's highest high and
        // lowest low; the markers are drawn there.
        for (int i = 0; i < visibleKLines.size(); i++) {
            if (maxHigh == visibleKLines.get(i).high) {
                maxP = i;
            }
            if (minLow == visibleKLines.get(i).low) {
                minP = i;
            }
        }

        // Settings are re-read on every draw to decide whether the high and low markers appear.
        settingInfo = new Gson().fromJson(SPUtils.getInstance(getContext()).getString("k_setingdata"),
                KLineSettingInfo.class);
        // 每个价格单位对应的高度
        float scale = KLineBgView.kLineHeight / (float) heightRange;
        // 绘制蜡烛图
        int i = 0;
        for (KLineInfo info : visibleKLines) {
            // Rising or unchanged bars take the up colour and put the body top at the close;
            // falling bars put it at the open.
            if (info.open <= info.close) { // 涨
                mPaint.setColor(resources.getColor(R.color.ql_price_up_column));
                yTop = scale * (maxHigh - info.close) + chartTop;
                yBottom = chartTop + scale * (maxHigh - info.open);
            } else {// 跌
                mPaint.setColor(resources.getColor(R.color.ql_price_down_column));
                yTop = scale * (maxHigh - info.open) + chartTop;
                yBottom = chartTop + scale * (maxHigh - info.close);
            }
            float yHigh = chartTop + scale * (maxHigh - info.high);
            float yLow = chartTop + scale * (maxHigh - info.low);
            // 0-based bar i spans from chartLeft + (i + 1) × spacing + i × width to chartLeft + (i
            // + 1) × (width + spacing), leaving each gap on its left.
            float xLeft = i * candleWidth + chartLeft + candleSpacing * (i + 1);
            float xRight = chartLeft + candleWidth * (i + 1) + candleSpacing * (i + 1);
            // open == close is tested first, so the division never sees zero; otherwise a body
            // under 1 percent of the span is drawn as a line. Example: span 200, open 1101, close
            // 1100 give 200 / 1 = 200 > 100.
            if (info.open == info.close || heightRange / (info.open - info.close) > 100) { // 若只有一根水平线，或者过短
                canvas.drawLine(xLeft, yTop, xRight, yTop, mPaint);
            } else { // 绘制实体
                canvas.drawRect(xLeft, yTop, xRight, yBottom, mPaint);
            }
            // 绘制最高到最低的那条线
            canvas.drawLine(xRight - candleWidth / 2, yHigh, xRight - candleWidth / 2, yLow, mPaint);
            // 画值
            if ("1".equals(settingInfo.isSettingPoint)) {// 是否显示最高点最低点
                if (maxP == i) {
                    if (i >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {
                        drawPriceMarker(canvas,
                                xRight - candleWidth / 2,
                                yHigh,
                                xRight - candleWidth / 2 - 40,
                                yHigh + 10,
                                NumConverter.Int2Decimal((float) visibleKLines.get(maxP).high, priceDecimals, priceDecimals), 2);
                    } else {
                        drawPriceMarker(canvas,
                                xRight - candleWidth / 2,
                                yHigh,
                                xRight - candleWidth / 2 + 40,
                                yHigh + 10,
                                NumConverter.Int2Decimal((float) visibleKLines.get(maxP).high, priceDecimals, priceDecimals), 1);
                    }
                }
                if (minP == i) {
                    if (i >= visibleKLines.size() / 2 && visibleKLines.size() >= 10) {
                        drawPriceMarker(canvas, xRight - candleWidth / 2, yLow,
                                xRight - candleWidth / 2 - 40,
                                yLow - 10,
                                NumConverter.Int2Decimal((float) visibleKLines.get(minP).low, priceDecimals, priceDecimals), 4);
                    } else {
                        drawPriceMarker(canvas, xRight - candleWidth / 2, yLow,
                                xRight - candleWidth / 2 + 40,
                                yLow - 10,
                                NumConverter.Int2Decimal((float) visibleKLines.get(minP).low, priceDecimals, priceDecimals), 3);
                    }
                }
            }
            ++i;
        }
    }

    /**
     * 绘制最高价、最低价标注
     */
    private void drawPriceMarker(Canvas canvas, float startX, float startY, float endX, float endY, String text, int align) {
        // A leader line runs from the extreme point to (endX, endY), and the label is placed at
        // its end with a fixed 30 px text size.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(resources.getColor(R.color.notice_black));
        canvas.drawLine(startX, startY, endX, endY, paint);
        paint.setTextSize(30);
        Rect rect = new Rect();
        char[] chars = text.toCharArray();
        paint.getTextBounds("" + text, 0, chars.length, rect);
        float textWidth = rect.width();
        float textHeight = rect.height();
        // align 1 and 2 put the text below endY, 3 and 4 put its baseline on endY; 1 and 3 start
        // at endX, while 2 and 4 end there.
        if (align == 1) {
            canvas.drawText(text, endX, endY + textHeight, paint);
        }
        if (align == 2) {
            canvas.drawText(text, endX - textWidth, textHeight + endY, paint);
        }
        if (align == 3) {
            canvas.drawText(text, endX, endY, paint);
        }
        if (align == 4) {
            canvas.drawText(text, endX - textWidth, endY, paint);
        }
    }

    /**
     * Draws a dashed vertical line through the centre of selectedColumn from chartTop to
     * kLineBottom, and the selected bar's time in a rounded box just below the price area. The box
     * opens to the right of the line in the left half of the window or within the first 10
     * columns, otherwise to the left, so it stays on screen.
     */
    private void drawCrosshair(Canvas canvas) {
        Paint crossPaint = new Paint();
        crossPaint.setColor(Color.GRAY);
        crossPaint.setStyle(Paint.Style.STROKE);
        crossPaint.setAntiAlias(true);
        crossPaint.setPathEffect(KLineBgView.dashEffect);
        float mdownX = (candleSpacing + candleWidth) * selectedColumn - candleWidth / 2 + chartLeft;
        // 画竖线
        Path crossPath = new Path();
        crossPath.moveTo(mdownX, chartTop);
        crossPath.lineTo(mdownX, KLineBgView.kLineBottom);
        canvas.drawPath(crossPath, crossPaint);

        // 画时间
        String tem;
        // Falls back to time 0 when no bar is available.
        KLineInfo kLineInfo = getCurrentKLine();
        if (kLineInfo != null) {
            tem = DateUtils.convert2KLineTime1(kLineInfo.time);
        } else {
            tem = DateUtils.convert2KLineTime1(0);
        }
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setColor(getResources().getColor(R.color.sub_text_orange));
        crossPaint.setAntiAlias(true);
        crossPaint.setTextSize(getResources().getDimension(R.dimen.text_coordinate));
        float tw = crossPaint.measureText(tem);
        float timeY = KLineBgView.kLineBottom;
        if (selectedColumn < visibleKLines.size() / 2 || selectedColumn < 10) {
            canvas.drawRoundRect(new RectF(mdownX, timeY, tw + mdownX + 10, getTextHeight(crossPaint) + timeY + 10), 10, 10, crossPaint);
            crossPaint.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(tem, mdownX + 5, KLineBgView.kLineBottom + getTextHeight(crossPaint), crossPaint);
        } else {
            canvas.drawRoundRect(new RectF(mdownX - tw - 10, timeY, mdownX, getTextHeight(crossPaint) + timeY + 10), 10, 10, crossPaint);
            crossPaint.setColor(getResources().getColor(R.color.ql_txbj_lable));
            canvas.drawText(tem, mdownX - tw - 5, KLineBgView.kLineBottom + getTextHeight(crossPaint), crossPaint);
        }
    }

    /**
     * 绘制MA指标线
     */
    private void drawMaLine(Canvas canvas, List<KLineMA> mMALineList, int color, int index) {
        // A missing or empty list draws nothing.
        if (mMALineList == null || mMALineList.size() == 0) {
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setPathEffect(new CornerPathEffect(2));
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2);
        mPaint.setColor(color);
        Path mPath = new Path();
        boolean first = true;
        // MA指标点
        float mPaICaX = 0;
        float mPaICaY = 0;

        //K线的高度
        int Hight = maxHigh - minLow;
        for (int i = 0; i < mMALineList.size(); i++) {
            KLineMA item = mMALineList.get(i);
            // Column centre of entry i; entry i belongs to visible bar i.
            mPaICaX = chartLeft + candleWidth * (i + 1) + candleSpacing * (i + 1) - candleWidth / 2;
            mPaICaY = chartTop + KLineBgView.kLineHeight / Hight * (maxHigh - item.MA);
            // Points hidden by isShow or outside the window's price range are skipped, and the
            // next kept point is joined straight to the last one.
            if (item.isShow && item.MA >= minLow && item.MA <= maxHigh) {//在一屏最高最低点之间
                if (first) {
                    mPath.moveTo(mPaICaX, mPaICaY);
                    first = false;
                } else {
                    mPath.lineTo(mPaICaX, mPaICaY);
                }
            }
        }
        L.d("drawMALine:" + minLow + "," + maxHigh);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * 绘制技术指标线
     */
    private void drawIndicatorLines(Canvas canvas) {
        try {
            if (visibleKLines.isEmpty()) {
                return;
            }
            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            int color = 0;
            // vv is pixels per unit of indicator value.
            double diff = yMax - yMin;
            double vv = KLineBgView.indicatorHeight / diff;
            switch (chartType) {
                case 0: {
                    mPaint.setStrokeWidth(2);
                    mPaint.setStyle(Paint.Style.FILL);
                    int i = 0;
                    for (KLineInfo info : visibleKLines) {
                        if (i > 0) {
                            // For the first bar of the window prevClose still holds the value left
                            // from the previous draw.
                            prevClose = visibleKLines.get(i - 1).close;
                        }
                        // value is the change from the reference price (the open for a bar flagged
                        // isFirstKLine, yesterday otherwise); it decides the colour only when the
                        // close equals both the open and the previous close, and a zero change
                        // keeps the paint's current colour.
                        Double value = Double.parseDouble(KLineView.formatPrice(context, info.close,
                                info.isFirstKLine ? info.open : info.yesterday, priceDecimals, priceDecimals));

                        if (info.close > info.open) { //上涨
                            mPaint.setColor(resources.getColor(R.color.ql_price_up_column));
                        } else if (info.close < info.open) {//下跌
                            mPaint.setColor(resources.getColor(R.color.ql_price_down_column));
                        } else if (info.close > prevClose) {
                            mPaint.setColor(resources.getColor(R.color.ql_price_up_column));
                        } else if (info.close < prevClose) {
                            mPaint.setColor(resources.getColor(R.color.ql_price_down_column));
                        } else {
                            if (value > 0.0) {
                                mPaint.setColor(resources.getColor(R.color.ql_price_up_column));
                            } else if (value < 0.0) {
                                mPaint.setColor(resources.getColor(R.color.ql_price_down_column));
                            }
                        }
                        // Bar height is proportional to volume_s, measured down from indicatorTop
                        // with the window's largest volume at the top.
                        float top = (float) (KLineBgView.indicatorTop + (yMax - info.volume_s) * vv);
                        canvas.drawRect(candleSpacing * (i + 1) + (chartLeft + candleWidth * i), top,
                                chartLeft + candleWidth * (i + 1) + candleSpacing * (i + 1),
                                KLineBgView.indicatorBottom, mPaint);
                        i++;
                    }
                    break;
                }
                case 1: {
                    // MACD
                    float mAMACDDIF;
                    float mAMACDDEA;
                    float dAMACD;
                    // Each MACD value maps to indicatorBottom - round((value - yMin) ×
                    // indicatorHeight / diff); dAMACD is the same mapping of 0, the zero axis.
                    mAMACDDIF = KLineBgView.indicatorBottom - (int) ((macdDiff[startPos] - yMin) * KLineBgView.indicatorHeight / diff + 0.5);
                    dAMACD = KLineBgView.indicatorBottom - (int) ((0 - yMin) * KLineBgView.indicatorHeight / diff + 0.5);// 画零轴
                    Path p = new Path();
                    // The dashed zero axis is drawn only when it lies strictly inside the pane.
                    if (dAMACD > KLineBgView.indicatorTop && dAMACD < KLineBgView.indicatorBottom) {
                        mPaint.setAntiAlias(false);
                        mPaint.setColor(Color.GRAY);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setPathEffect(new DashPathEffect(new float[]{4, 4, 4, 4}, 0));
                        p.moveTo(chartLeft, dAMACD);
                        p.lineTo(chartLeft + gridWidth, dAMACD);
                        canvas.drawPath(p, mPaint);
                    }

                    // DIFF and DEA start at the first column centre and advance one pitch per bar.
                    float mPaICaXDiff = chartLeft + (candleWidth + candleSpacing) * 0 + candleWidth / 2;
                    Path mPathDIF = new Path();
                    mPaint.setAntiAlias(true);
                    mPathDIF.moveTo(mPaICaXDiff, mAMACDDIF);

                    for (int i = 1; i < visibleCount - 0; i++) {
                        double value = macdDiff[startPos + 0 + i];
                        mPaICaXDiff += candleWidth + candleSpacing;
                        mAMACDDIF = KLineBgView.indicatorBottom - (int) ((value - yMin) * KLineBgView.indicatorHeight / diff + 0.5);
                        mPathDIF.lineTo(mPaICaXDiff, mAMACDDIF);
                    }
                    color = SkinManager.getInstance().getColor(R.color.ql_macd_black);
                    mPaint.setColor(color);
                    mPaint.setPathEffect(new CornerPathEffect(3));
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(2);
                    canvas.drawPath(mPathDIF, mPaint);

                    float mPaICaXDea = chartLeft + (candleWidth + candleSpacing) * 0 + candleWidth / 2;
                    mAMACDDEA = KLineBgView.indicatorBottom - (int) ((macdDea[startPos + 0] - yMin) * KLineBgView.indicatorHeight / diff + 0.5);
                    Path mPathDea = new Path();
                    mPathDea.moveTo(mPaICaXDea, mAMACDDEA);
                    for (int i = 1; i < visibleCount - 0; i++) {
                        double value = macdDea[startPos + 0 + i];
                        mPaICaXDea += candleWidth + candleSpacing;
                        mAMACDDEA = KLineBgView.indicatorBottom - (int) ((value - yMin) * KLineBgView.indicatorHeight / diff + 0.5);
                        mPathDea.lineTo(mPaICaXDea, mAMACDDEA);
                    }
                    int colorDea = SkinManager.getInstance().getColor(R.color.ql_macd_dea);
                    mPaint.setColor(colorDea);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(2);
                    canvas.drawPath(mPathDea, mPaint);

                    // Bars run vertically from the zero axis to the value, up colour for positive
                    // values and down colour otherwise.
                    mPaint.setAntiAlias(false);
                    float mPaICaXMACD = chartLeft + 0 * (candleWidth + candleSpacing) + candleWidth / 2;
                    int start_macd = 0 + startPos;
                    for (int i = 0; i < visibleCount + 0; i++) {
                        float value = (macdDiff[start_macd + i] - macdDea[start_macd + i]) * 2.0f;
                        float height = KLineBgView.indicatorBottom - (int) ((value - yMin) * KLineBgView.indicatorHeight / diff + 0.5);
                        if (value > 0) {
                            mPaint.setColor(resources.getColor(R.color.ql_price_up_column));
                        } else {
                            mPaint.setColor(resources.getColor(R.color.ql_price_down_column));
                        }
                        mPaint.setStrokeWidth(2);
                        canvas.drawLine(mPaICaXMACD, dAMACD, mPaICaXMACD, height, mPaint);
                        mPaICaXMACD += candleWidth + candleSpacing;
                    }
                    break;
                }
                case 2: {
                    // 先画K线
                    int mPaint1 = 2;
                    float mPaICaX1 = chartLeft;
                    // K, D and J all use vv with the same yMin, so the three lines share one
                    // vertical scale.
                    float mPaICaY = (float) (KLineBgView.indicatorBottom - ((kLine[startPos] - yMin) * vv + 0.5));
                    Path mPath = new Path();
                    mPath.moveTo(mPaICaX1, mPaICaY);
                    for (int i = 1; i < visibleCount; i++) {
                        mPaICaX1 += candleWidth + candleSpacing;
                        mPaICaY = (float) (KLineBgView.indicatorBottom - ((kLine[startPos + i] - yMin) * vv + 0.5));
                        mPath.lineTo(mPaICaX1, mPaICaY);
                    }
                    mPaint.setAntiAlias(true);
                    mPaint.setStrokeWidth(mPaint1);
                    mPaint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
                    mPaint.setPathEffect(new CornerPathEffect(3));
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(mPath, mPaint);

                    // D线
                    int mPaint2 = 2;
                    float mPaICaX14 = chartLeft + candleWidth / 2;
                    float mPaICaY2 = (float) (KLineBgView.indicatorBottom - ((dLine[startPos] - yMin) * vv + 0.5));
                    Path mPath2 = new Path();
                    mPath2.moveTo(mPaICaX14, mPaICaY2);
                    for (int i = 1; i < visibleCount; i++) {
                        mPaICaX14 += candleWidth + candleSpacing;
                        mPaICaY2 = (float) (KLineBgView.indicatorBottom - 1 - ((dLine[startPos + i] - yMin) * vv + 0.5));
                        mPath2.lineTo(mPaICaX14, mPaICaY2);
                    }
                    int k2 = SkinManager.getInstance().getColor(R.color.ql_kline_2);
                    mPaint.setColor(k2);
                    mPaint.setStrokeWidth(mPaint2);
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(mPath2, mPaint);

                    // J线
                    int mPaint3 = 2;
                    float mPaICaX15 = chartLeft + candleWidth / 2;
                    float mPaICaY3 = (float) (KLineBgView.indicatorBottom - ((jLine[startPos] - yMin) * vv + 0.5));
                    Path mPath3 = new Path();
                    mPath3.moveTo(mPaICaX15, mPaICaY3);
                    for (int i = 1; i < visibleCount; i++) {
                        mPaICaX15 += candleWidth + candleSpacing;
                        mPaICaY3 = (float) (KLineBgView.indicatorBottom - ((jLine[startPos + i] - yMin) * vv + 0.5));
                        // Points within indicatorDis of the bottom are lifted by indicatorDis.
                        if ((KLineBgView.indicatorBottom - mPaICaY3) <= indicatorDis) {
                            mPaICaY3 = mPaICaY3 - indicatorDis;
                        }
                        mPath3.lineTo(mPaICaX15, mPaICaY3);
                    }
                    int k3 = SkinManager.getInstance().getColor(R.color.ql_kline_3);
                    mPaint.setColor(k3);
                    mPaint.setStrokeWidth(mPaint3);
                    mPaint.setStyle(Paint.Style.STROKE);
                    canvas.drawPath(mPath3, mPaint);
                    break;
                }
                case 3: {
                    // 三条指标线
                    int[] rsiColors = {
                            SkinManager.getInstance().getColor(R.color.ql_macd_black),
                            SkinManager.getInstance().getColor(R.color.ql_macd_dea),
                            SkinManager.getInstance().getColor(R.color.ql_kline_new_3),
                    };
                    for (int j = 0; j < 3; j++) {
                        float mPaICaX1 = chartLeft + candleWidth / 2;
                        Path mPath5 = new Path();
                        boolean first = true;
                        for (int i = 0; i < visibleCount; i++) {
                            // RSI is mapped through rsiMin and rsiMax; points above the pane are
                            // pinned to its top and points below its bottom are left out of the
                            // path.
                            double rsi = rsiValues[j][startPos + i];
                            float mPaICaY1 = (float) (KLineBgView.indicatorBottom
                                    - ((rsi - rsiMin) * KLineBgView.indicatorHeight / (rsiMax - rsiMin) + 0.5));
                            if (mPaICaY1 < KLineBgView.indicatorTop) {
                                mPaICaY1 = KLineBgView.indicatorTop;
                            }
                            if (mPaICaY1 >= KLineBgView.indicatorTop && mPaICaY1 <= KLineBgView.indicatorBottom) {
                                if (first) {
                                    mPath5.moveTo(mPaICaX1, mPaICaY1);
                                    first = false;
                                } else {
                                    mPath5.lineTo(mPaICaX1, mPaICaY1);
                                }
                            }
                            mPaICaX1 += candleWidth + candleSpacing;
                        }
                        mPaint.setAntiAlias(true);
                        mPaint.setColor(rsiColors[j]);
                        mPaint.setPathEffect(new CornerPathEffect(3));
                        mPaint.setStrokeWidth(2);
                        mPaint.setStyle(Paint.Style.STROKE);
                        canvas.drawPath(mPath5, mPaint);
                    }
                    break;
                }
                default:
                    break;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Draws the five price labels at the grid rows along the left edge, the top one pushed down so
     * it sits inside the chart; in LandscapeActivity only the top, middle and bottom labels
     * appear.
     */
    private void drawPriceLabels(Canvas canvas) {
        if (priceLabels == null || priceLabels.size() != 5) {
            return;
        }

        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);
        float x = 0;
        float y = 0;
        for (int i = 0; i < 5; i++) {
            x = chartLeft;
            y = rowHeight * i + chartTop - 3;
            if (i == 0) {
                y = chartTop + rowHeight * i + getTextHeight(paint) / 1.5f + 3;
            }
            paint.setColor(Color.GRAY);
            if (context instanceof LandscapeActivity) {
                if (i == 0) {
                    canvas.drawText(priceLabels.get(i), x, y, paint);
                } else if (i == 4) {
                    canvas.drawText(priceLabels.get(i), x, y, paint);
                } else if (i == 2) {
                    canvas.drawText(priceLabels.get(i), x, y, paint);
                }
            } else {
                canvas.drawText(priceLabels.get(i), x, y, paint);
            }
        }
    }

    /**
     * 绘制指标区刻度值
     */
    private void drawIndicatorText(Canvas canvas) {
        // Labels run down from indicatorTop one rowHeight apart at x = chartLeft × 2, in the order
        // updateIndicators added them: maximum first, then the midpoint.
        if (indicatorLabels.size() == 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(SkinManager.getInstance().getColor(R.color.ql_macd_black));
        paint.setAntiAlias(true);
        for (int i = 0; i < indicatorLabels.size(); i++) {
            float x = chartLeft * 2;
            float y = KLineBgView.indicatorTop + rowHeight * i + getTextHeight(paint) / 2 + 12;
            canvas.drawText(indicatorLabels.get(i), x, y, paint);
        }
    }

    /**
     * Parses the security saved under "hyinfo"; returns null when nothing is stored, in which case
     * requestKLineData sends nothing.
     */
    public ZxStockInfo getCurStockInfo() {
        String hyStr = app.spUtils.getString("hyinfo");
        ZxStockInfo mCurStockInfo;
        //判断hyinfo如果为空的话，则return
        if (TextUtils.isEmpty(hyStr)) {
            return null;
        } else {
            mCurStockInfo = new Gson().fromJson(hyStr, ZxStockInfo.class);
            return mCurStockInfo;
        }

    }

    /**
     * Axis labels of the indicator pane, the maximum first and the midpoint second, rebuilt by
     * updateIndicators.
     */
    private final List<String> indicatorLabels = new ArrayList<String>();

    /**
     * 绘制指标相关文字
     */
    private void drawIndicatorLegend(Canvas canvas) {
        // Nothing is drawn until updateIndicators has filled the legend.
        if (indicatorItems == null || indicatorItems.isEmpty()) {
            return;
        }

        Paint mPaint = new Paint();
        mPaint.setTextSize(textSize);
        if (chartType == 1 || chartType == 3) { // MACD和RSI，指标文字缩小
            float temp = mPaint.getTextSize() - 5;
            mPaint.setTextSize(temp);
        }
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.GRAY);
        // X坐标时间显示起始和结束
        float x = chartLeft;
        // The first and last visible dates go just under the price area, the right one ending at
        // viewWidth - rightMargin.
        float y = KLineBgView.kLineBottom + getTextHeight(mPaint) + 2;
        // 显示左右两边的时间
        // 左边
        canvas.drawText(DateUtils.convert2KLineTime1(visibleKLines.get(0).time), x, y, mPaint);
        // 右边
        String rightDate = DateUtils.convert2KLineTime1(visibleKLines.get(visibleKLines.size() - 1).time);
        float fWidth = mPaint.measureText(rightDate);
        canvas.drawText(rightDate.trim(), viewWidth - rightMargin - fWidth, y, mPaint);

        // 指标金额和标题
        float xStart = chartLeft + 1 + legendOffset + 100;
        for (int i = 0; i < indicatorItems.size(); i++) {
            mPaint.setColor(indicatorItems.get(i).color);
            // 间距+
            xStart = xStart + i * 5;
            float y1 = (float) (KLineBgView.kLineBottom + (dividerHeight + getTextHeight(mPaint) * 1.5) / 2.0) + 2;
            canvas.drawText(indicatorItems.get(i).label + ":" + indicatorItems.get(i).value, xStart, y1, mPaint);
            xStart = xStart + getTextWidth(mPaint, indicatorItems.get(i).label + ":" + indicatorItems.get(i).value);
        }
    }

    /** 提示对话框 */
    public static DialogUtils rightsDialog;

    /**
     * One legend entry: text colour, label and formatted value, drawn as "label:value".
     */
    private static class Mybeen {
        public int color;
        public String label;
        public String value;

        public Mybeen(int color, String label, String value) {
            this.color = color;
            this.label = label;
            this.value = value;
        }
    }

    /**
     * 获取当前周期开启的MA参数
     */
    public List<String> getOpenItemList() {
        // Maps the stored period code to its list of open MA periods: 9, 4, 6, 7 and 5 are the 1,
        // 5, 15, 30 and 60 minute lists, 1 is day, 2 week, 3 month and 12 year; any other code
        // yields an empty list.
        settingInfo = getKlineSetingInfor();
        List<String> openItemList = new ArrayList<String>();
        switch (settingInfo.period) {
            case 9:
                openItemList = settingInfo.openItemList1Minute;
                break;
            case 4:
                openItemList = settingInfo.openItemList5Minute;
                break;
            case 6:
                openItemList = settingInfo.openItemList15Minute;
                break;
            case 7:
                openItemList = settingInfo.openItemList30Minute;
                break;
            case 5:
                openItemList = settingInfo.openItemList60Minute;
                break;
            case 1:
                openItemList = settingInfo.openItemListDay;
                break;
            case 2:
                openItemList = settingInfo.openItemListWeek;
                break;
            case 3:
                openItemList = settingInfo.openItemListMonth;
                break;
            case 12:
                openItemList = settingInfo.openItemListYear;
                break;
            default:
                break;
        }
        return openItemList;
    }

    /**
     * Clears all six MA lists and refills the first ones, one per open period, through
     * AnalyFunc.MA_DAY over the current window; periods past the sixth are ignored, and an entry
     * that is not a number throws NumberFormatException.
     */
    private void updateMaLines() {
        maLines1.clear();
        maLines2.clear();
        maLines3.clear();
        maLines4.clear();
        maLines5.clear();
        maLines6.clear();
        List<String> maCodes = getOpenItemList();
        if (maCodes != null && maCodes.size() > 0) {
            for (int i = 0; i < maCodes.size(); i++) {
                switch (i) {
                    case 0:
                        maLines1 = AnalyFunc.MA_DAY(allKLines, Integer.parseInt(maCodes.get(0)), startPos, visibleCount);
                        break;
                    case 1:
                        maLines2 = AnalyFunc.MA_DAY(allKLines, Integer.parseInt(maCodes.get(1)), startPos, visibleCount);
                        break;
                    case 2:
                        maLines3 = AnalyFunc.MA_DAY(allKLines, Integer.parseInt(maCodes.get(2)), startPos, visibleCount);
                        break;
                    case 3:
                        maLines4 = AnalyFunc.MA_DAY(allKLines, Integer.parseInt(maCodes.get(3)), startPos, visibleCount);
                        break;
                    case 4:
                        maLines5 = AnalyFunc.MA_DAY(allKLines, Integer.parseInt(maCodes.get(4)), startPos, visibleCount);
                        break;
                    case 5:
                        maLines6 = AnalyFunc.MA_DAY(allKLines, Integer.parseInt(maCodes.get(5)), startPos, visibleCount);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 设置价格小数位数和证券类型
     * @param kPriceNum   保留小数位
     * @param stockType 证券类型
     */
    public void setPriceTimes(int kPriceNum, byte stockType) {
        // priceDecimals sets price formatting and the power of ten in the rights formulas;
        // priceType must be 1 or 2 for any rights conversion to change a value.
        this.priceDecimals = kPriceNum;
        this.priceType = stockType;
    }

    /**
     * 绘制MA指标
     */
    private void drawMaLegend(Canvas canvas) {
        // Nothing is drawn without a first MA list or open MA periods.
        if (maLines1 == null || maLines1.size() == 0) {
            return;
        }

        if (getOpenItemList().size() == 0) {
            return;
        }
        Paint mPaint = new Paint();
        mPaint.setColor(resources.getColor(R.color.ql_kline_1));
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        // MA
        String mMAValue = "";

        String mMAValue2 = "";
        String mMAValue3 = "";
        String mMAValue4 = "";
        String mMAValue5 = "";
        String mMAValue6 = "";

        // 指标标题
        List<String> openItemList = getOpenItemList();
        // Landscape puts every open MA on one row; each entry starts after the measured widths of
        // the earlier entries plus 10 px per earlier entry.
        if (context instanceof LandscapeActivity) {
            // 横屏一行显示
            if (maLines1 != null && maLines1.size() != 0 && getOpenItemList().size() >= 1) {
                float left = chartLeft;
                float x;
                x = left;
                float y = (chartTop - getTextHeight(mPaint)) / 2 + textSize;
                String maName =
                        "MA" + getOpenItemList().get(0) + "：";
                // The value shown is the list's last entry, or entry selectedColumn - 1 with the
                // crosshair on, and "---" where isShow is false.
                mMAValue =
                        maLines1.get((!isCrosshair ? maLines1.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines1.get((!isCrosshair ? maLines1.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                : "---";
                String mMAValueName = maName + mMAValue;
                canvas.drawText(mMAValueName, x, y, mPaint);
                if (maLines2 != null && maLines2.size() != 0 && getOpenItemList().size() >= 2) {
                    mPaint.setColor(resources.getColor(R.color.ql_kline_2));
                    String maName2 =
                            "MA" + getOpenItemList().get(1) + "：";
                    mMAValue2 =
                            maLines2.get((!isCrosshair ? maLines2.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines2.get((!isCrosshair ? maLines2.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                    : "---";
                    float x2 = left + 1 + getTextWidth(mPaint, mMAValueName) + 10;
                    String mMAValueName2 = maName2 + mMAValue2;
                    canvas.drawText(mMAValueName2, x2, y, mPaint);
                    if (maLines3 != null && maLines3.size() != 0 && getOpenItemList().size() >= 3) {
                        mPaint.setColor(resources.getColor(R.color.ql_kline_3));
                        String maName3 =
                                "MA" + getOpenItemList().get(2) + "：";
                        mMAValue3 =
                                maLines3.get((!isCrosshair ? maLines3.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines3.get((!isCrosshair ? maLines3.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                        : "---";
                        float x3 = left + 1 + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + 20;
                        String mMAValueName3 = maName3 + mMAValue3;
                        canvas.drawText(mMAValueName3, x3, y, mPaint);
                        if (maLines4 != null && maLines4.size() != 0 && getOpenItemList().size() >= 4) {
                            mPaint.setColor(resources.getColor(R.color.ql_kline_4));
                            String maName4 =
                                    "MA" + getOpenItemList().get(3) + "：";
                            mMAValue4 =
                                    maLines4.get((!isCrosshair ? maLines4.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines4.get((!isCrosshair ? maLines4.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                            : "---";
                            float x4 = left + 1 + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + getTextWidth(mPaint, mMAValueName3) + 30;
                            String mMAValueName4 = maName4 + mMAValue4;
                            canvas.drawText(mMAValueName4, x4, y, mPaint);

                            if (maLines5 != null && maLines5.size() != 0 && getOpenItemList().size() >= 5) {
                                //画均线MA5
                                mPaint.setColor(resources.getColor(R.color.ql_kline_5));
                                String maName5 =
                                        "MA" + getOpenItemList().get(4) + "：";
                                mMAValue5 =
                                        maLines5.get((!isCrosshair ? maLines5.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines5.get((!isCrosshair ? maLines5.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                                : "---";
                                float x5 = left + 1 + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + getTextWidth(mPaint, mMAValueName3) + getTextWidth(mPaint, mMAValueName4) + 40;
                                String mMAValueName5 = maName5 + mMAValue5;
                                canvas.drawText(mMAValueName5, x5, y, mPaint);

                                if (maLines6 != null && maLines6.size() != 0 && getOpenItemList().size() >= 6) {
                                    mPaint.setColor(resources.getColor(R.color.ql_kline_6));
                                    String maName6 =
                                            "MA" + getOpenItemList().get(5) + "：";
                                    mMAValue6 =
                                            maLines6.get((!isCrosshair ? maLines6.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines6.get((!isCrosshair ? maLines6.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                                    : "---";
                                    float x6 = left + 1 + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + getTextWidth(mPaint, mMAValueName3) + getTextWidth(mPaint, mMAValueName4) + getTextWidth(mPaint, mMAValueName5) + 50;
                                    String mMAValueName6 = maName6 + mMAValue6;
                                    canvas.drawText(mMAValueName6, x6, y, mPaint);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Portrait with fewer than four MAs uses one row; isShifted moves every entry right by
            // legendOffset.
            if (openItemList.size() < 4) {
                if (maLines1 != null && maLines1.size() != 0 && getOpenItemList().size() >= 1) {
                    float left = chartLeft;
                    float x;
                    if (isShifted) {
                        x = left + legendOffset;
                    } else {
                        x = left;
                    }
                    float y = (chartTop - getTextHeight(mPaint)) / 2 + textSize;
                    String maName =
                            "MA" + getOpenItemList().get(0) + "：";
                    mMAValue =
                            maLines1.get((!isCrosshair ? maLines1.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines1.get((!isCrosshair ? maLines1.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                    : "---";
                    String mMAValueName = maName + mMAValue;
                    canvas.drawText(mMAValueName, x, y, mPaint);
                    if (maLines2 != null && maLines2.size() != 0 && getOpenItemList().size() >= 2) {
                        mPaint.setColor(resources.getColor(R.color.ql_kline_2));
                        String maName2 =
                                "MA" + getOpenItemList().get(1) + "：";
                        mMAValue2 =
                                maLines2.get((!isCrosshair ? maLines2.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines2.get((!isCrosshair ? maLines2.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                        : "---";
                        float x2;
                        if (isShifted) {
                            x2 = left + 1 + legendOffset + getTextWidth(mPaint, mMAValueName) + 10;
                        } else {
                            x2 = left + 1 + getTextWidth(mPaint, mMAValueName) + 10;
                        }
                        String mMAValueName2 = maName2 + mMAValue2;
                        canvas.drawText(mMAValueName2, x2, y, mPaint);
                        if (maLines3 != null && maLines3.size() != 0 && getOpenItemList().size() >= 3) {
                            mPaint.setColor(resources.getColor(R.color.ql_kline_3));
                            String maName3 =
                                    "MA" + getOpenItemList().get(2) + "：";
                            mMAValue3 =
                                    maLines3.get((!isCrosshair ? maLines3.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines3.get((!isCrosshair ? maLines3.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                            : "---";
                            float x3;
                            if (isShifted) {
                                x3 = left + 1 + legendOffset + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + 20;
                            } else {
                                x3 = left + 1 + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + 20;
                            }
                            String mMAValueName3 = maName3 + mMAValue3;
                            canvas.drawText(mMAValueName3, x3, y, mPaint);
                        }
                    }
                }
            } else {//画两行ma
                // Four or more MAs use two rows of three, the second one text height lower; x
                // positions on the second row restart from chartLeft and add only the widths of
                // that row's entries.
                float left = chartLeft;
                float x;
                if (isShifted) {
                    x = left + legendOffset;
                } else {
                    x = left;
                }
                float y = (chartTop - getTextHeight(mPaint)) / 2 + 5;
                // 第一行
                String maName =
                        "MA" + getOpenItemList().get(0) + "：";
                mMAValue =
                        maLines1.get((!isCrosshair ? maLines1.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines1.get((!isCrosshair ? maLines1.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals) : "---";
                String mMAValueName = maName + mMAValue;
                canvas.drawText(mMAValueName, x, y, mPaint);
                if (maLines2 != null && maLines2.size() != 0 && getOpenItemList().size() >= 2) {
                    //画均线MA2
                    mPaint.setColor(resources.getColor(R.color.ql_kline_2));
                    String maName2 =
                            "MA" + getOpenItemList().get(1) + "：";
                    mMAValue2 =
                            maLines2.get((!isCrosshair ? maLines2.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines2.get((!isCrosshair ? maLines2.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals) : "---";
                    float x2;
                    if (isShifted) {
                        x2 = left + 1 + legendOffset + getTextWidth(mPaint, mMAValueName) + 10;
                    } else {
                        x2 = left + 1 + getTextWidth(mPaint, mMAValueName) + 10;
                    }
                    String mMAValueName2 = maName2 + mMAValue2;
                    canvas.drawText(mMAValueName2, x2, y, mPaint);
                    if (maLines3 != null && maLines3.size() != 0 && getOpenItemList().size() >= 3) {
                        //画均线MA3
                        mPaint.setColor(resources.getColor(R.color.ql_kline_3));
                        String maName3 =
                                "MA" + getOpenItemList().get(2) + "：";
                        mMAValue3 =
                                maLines3.get((!isCrosshair ? maLines3.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines3.get((!isCrosshair ? maLines3.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                        : "---";
                        float x3;
                        if (isShifted) {
                            x3 = left + 1 + legendOffset + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + 20;
                        } else {
                            x3 = left + 1 + getTextWidth(mPaint, mMAValueName) + getTextWidth(mPaint, mMAValueName2) + 20;
                        }
                        String mMAValueName3 = maName3 + mMAValue3;
                        canvas.drawText(mMAValueName3, x3, y, mPaint);
                        //第二行
                        y = (chartTop - getTextHeight(mPaint)) / 2 + getTextHeight(mPaint) + 5;
                        if (maLines4 != null && maLines4.size() != 0 && getOpenItemList().size() >= 4) {
                            //画均线MA4
                            mPaint.setColor(resources.getColor(R.color.ql_kline_4));
                            float left4 = chartLeft;
                            if (isShifted) {
                                x = left4 + legendOffset;
                            } else {
                                x = left4;
                            }
                            String maName4 =
                                    "MA" + getOpenItemList().get(3) + "：";
                            mMAValue4 =
                                    maLines4.get((!isCrosshair ? maLines4.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines4.get((!isCrosshair ? maLines4.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                            : "---";
                            String mMAValueName4 = maName4 + mMAValue4;
                            canvas.drawText(mMAValueName4, x, y, mPaint);

                            if (maLines5 != null && maLines5.size() != 0 && getOpenItemList().size() >= 5) {
                                //画均线MA5
                                mPaint.setColor(resources.getColor(R.color.ql_kline_5));
                                if (isShifted) {
                                    x2 = left + 1 + legendOffset + getTextWidth(mPaint, mMAValueName4) + 10;
                                } else {
                                    x2 = left + 1 + getTextWidth(mPaint, mMAValueName4) + 10;
                                }
                                String maName5 =
                                        "MA" + getOpenItemList().get(4) + "：";
                                mMAValue5 =
                                        maLines5.get((!isCrosshair ? maLines5.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines5.get((!isCrosshair ? maLines5.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                                : "---";
                                String mMAValueName5 = maName5 + mMAValue5;
                                canvas.drawText(mMAValueName5, x2, y, mPaint);
                                if (maLines6 != null && maLines6.size() != 0 && getOpenItemList().size() >= 6) {
                                    //画均线MA6
                                    mPaint.setColor(resources.getColor(R.color.ql_kline_6));
                                    if (isShifted == true) {
                                        x3 = left + 1 + legendOffset + getTextWidth(mPaint, mMAValueName4) + getTextWidth(mPaint, mMAValueName5) + 20;
                                    } else {
                                        x3 = left + 1 + getTextWidth(mPaint, mMAValueName4) + getTextWidth(mPaint, mMAValueName5) + 20;
                                    }
                                    String maName6 =
                                            "MA" + getOpenItemList().get(5) + "：";
                                    mMAValue6 =
                                            maLines6.get((!isCrosshair ? maLines6.size() : selectedColumn) - 1).isShow ? NumConverter.Int2Decimal((float) maLines6.get((!isCrosshair ? maLines6.size() : selectedColumn) - 1).MA, priceDecimals, priceDecimals)
                                                    : "---";
                                    String mMAValueName6 = maName6 + mMAValue6;
                                    canvas.drawText(mMAValueName6, x3, y, mPaint);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Grid first, then candles, indicator pane and labels, MA lines over the candles, the MA
     * legend, and the crosshair last so it stays on top. updateMaLines runs here so the MA lists
     * match the window of the last recompute.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas); // 调动父类绘图方法绘制网格
        drawCandles(canvas);
        updateMaLines();
        drawIndicatorLines(canvas);
        drawPriceLabels(canvas);
        drawIndicatorText(canvas);
        drawIndicatorLegend(canvas);
        drawMaLine(canvas, maLines1, resources.getColor(R.color.ql_kline_1), 0);
        drawMaLine(canvas, maLines2, resources.getColor(R.color.ql_kline_2), 1);
        drawMaLine(canvas, maLines3, resources.getColor(R.color.ql_kline_3), 2);
        drawMaLine(canvas, maLines4, resources.getColor(R.color.ql_kline_4), 3);
        drawMaLine(canvas, maLines5, resources.getColor(R.color.ql_kline_5), 4);
        drawMaLine(canvas, maLines6, resources.getColor(R.color.ql_kline_6), 5);
        drawMaLegend(canvas);
        if (isCrosshair) {
            drawCrosshair(canvas);
        }
    }

    /**
     * 获取当前选中k线
     *
     * @return null表示无效
     */
    public KLineInfo getCurrentKLine() {
        if (allKLines.isEmpty()) {
            return null;
        }
        // The clamp writes back into selectedIndex, so after this call it is at least 1; the index
        // then drops by 1 and is capped at the last bar.
        if (selectedIndex <= 1) {
            selectedIndex = 1;
        }

        int index = selectedIndex - 1;
        if (index >= allKLines.size()) {
            index = allKLines.size() - 1;
        }
        return allKLines.get(index);
    }

    /**
     * ACTION_DOWN records the anchor; a move outside kLineRect can post one ScrollEvent per
     * gesture, and a move inside either drags the crosshair or scrolls the bars.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            L.i(TAG, "ACTION_DOWN");
            touchDownX = event.getX();
            touchDownY = event.getY();
            isScrolling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            L.i(TAG, "ACTION_MOVE");
            if (!kLineRect.contains((int) event.getX(), (int) event.getY())) {
                // 左右滑动界面
                float moveX = event.getX();
                if (!isScrolling) {
                    // A drag of more than 30 px to the right posts ScrollEvent(0), more than 30 px
                    // to the left ScrollEvent(1).
                    if (moveX - touchDownX > 30) {
                        isScrolling = true;
                        EventBus.getDefault().post(new ScrollEvent(0));
                    }
                    if (moveX - touchDownX < -30) {
                        isScrolling = true;
                        EventBus.getDefault().post(new ScrollEvent(1));
                    }
                }
            } else {// 十字线滑动
                float moveX = event.getX();
                // During a long press the anchor follows the finger and the parent is told not to
                // intercept, so a containing scroller cannot take over the drag.
                if (isLongPressing) {
                    touchDownX = moveX;
                    isCrosshair = true;
                    updateCrosshairSelection();
                    getParent().requestDisallowInterceptTouchEvent(true);
                } else {
                    // touchDownX is not moved here, so every move event while the finger stays
                    // more than 20 px from the down point scrolls one more bar.
                    if (Math.abs(moveX - touchDownX) > 20) {// 移动20个像素滚一根线
                        onScrollDistance(moveX - touchDownX);
                    }
                }
                // Moves inside the chart are consumed here and never reach super.
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            L.i(TAG, "ACTION_UP");
            // Lifting the finger, or a cancelled gesture, always ends the crosshair.
            // updateCrosshairSelection then reports the last visible bar.
            isLongPressing = false;
            isCrosshair = false;
            updateCrosshairSelection();
            isScrolling = false;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 手指在屏幕上滑动导致X轴滚动
     */
    private void onScrollDistance(float distance) {
        // The minute and day periods (4, 6, 7, 5, 1, 9), or a priceType accepted by HqUtil.isgp,
        // allow older bars to be loaded.
        boolean isOpen = false;
        if (period == 4
                || period == 6
                || period == 7
                || period == 5
                || period == 1
                || period == 9
        ) {
            isOpen = true;
        }
        if (HqUtil.isgp(priceType) || isOpen) {
            // 起始位置不足时请求更早的历史数据
            int num = HqUtil.getKlineMaxNum(getOpenItemList());
            // Older bars are requested when fewer bars lie before startPos than
            // HqUtil.getKlineMaxNum returns for the open MA settings. This check runs on every
            // scroll step; while a request is loading, no other is sent.
            if (startPos - num < 0 && !isLoading) {
                requestKLineData();
            }
        }

        // A drag to the right raises moveNum and reveals older bars, up to allKLines.size() -
        // visibleCount. Example: 300 bars with 40 on screen stop at 260; a left drag at 0 returns
        // without recomputing.
        if (distance >= 0) {// 向右滚动
            L.i("moveNum:" + moveNum + " total len:" + allKLines.size() + " show len:" + visibleCount);
            if (moveNum < allKLines.size() - visibleCount) {
                moveNum++;
            }
        } else {// 向左滚动
            if (moveNum <= 0) {
                return;
            }
            moveNum--;
        }
        if (moveNum >= 0) { // moveNum 向右为正值，范围[0-allKLines.size() - visibleCount]
            recomputeVisibleRange();
        }
    }

    /**
     * 前复权价格换算
     */
    public double restorePriceByRights(double value, int nWei, byte stockType, QuanXiInfo model) {
        // i is 10 to the power nWei, which scales bonus and pgPrice into the price's integer
        // units.
        double i = Math.pow(10, nWei);
        if (stockType != 1 && stockType != 2) {
            return value;
        }
        // 价格=(价格*100000+配股数*配股价-派息)/(100000+送股数+转增股数+配股数)
        value = value * 10.0 * 10000.0;
        value = (value + model.pgNume * (model.pgPrice * i / 10000.0) - model.bonus * i)
                / (model.sgNume + 100000 + model.zzNume + model.pgNume);// 价格换算
        return value;
    }

    /**
     * 前复权成交量换算
     */
    public double restoreVolumeByRights(double value, QuanXiInfo model, byte stockType) {
        // Volume is multiplied by (10 + (sgNume + zzNume + pgNume) / 10000) / 10. Example: sgNume
        // 100000 gives (10 + 10) / 10 = 2, doubling volume as the matching price halves.
        double k = 10, i = 1;
        if (stockType != 1 && stockType != 2) {
            return value;
        } else {
            i = model.sgNume / 10000.00;
            i = i + k;
            // 转增股本
            i += model.zzNume / 10000.00;

            i = i + model.pgNume / 10000.00;
            i = i / k;
        }

        // 前复权:	现量＝现量×(10 + 送股数÷10000 + 转增股数÷10000 + 配股数÷10000)÷10
        value = value * i;
        return value;
    }

    /**
     * 后复权价格换算
     */
    public double adjustPriceByRights(double value, int nWei, byte stockType, QuanXiInfo model) {
        // Inverse of restorePriceByRights: price × (100000 + sgNume + pgNume + zzNume), plus bonus
        // and minus the pgPrice × pgNume cost, over 100000. Example: 500 with sgNume 100000 gives
        // 500 × 200000 / 100000 = 1000.
        double i = Math.pow(10, nWei);
        if (stockType != 1 && stockType != 2) {
            return value;
        }
        // 价格=(价格*(100000+送股数+配股数+转增股数)+(派息-配股价*配股数))/100000
        int nCount = model.sgNume + 100000;
        value = (value * (nCount + model.pgNume + model.zzNume)
                + (model.bonus * i - model.pgPrice * model.pgNume * i / 10000.0)) / 100000.0;
        return value;
    }

    /**
     * 后复权成交量换算
     */
    public double adjustVolumeByRights(double value, QuanXiInfo model, byte stockType) {
        // Divides by the multiplier restoreVolumeByRights multiplies by, returning 0 instead of
        // dividing when it is 0. Example: sgNume 100000 halves the volume.
        double k = 10, i = 1;// i:除数
        if (stockType != 1 && stockType != 2) {
            return value;
        } else {
            i = model.sgNume / 10000.00;
            i = i + k;
            // 转增股本
            i += model.zzNume / 10000.00;
            i = i + model.pgNume / 10000.00;
            i = i / k;
        }
        if (i == 0) {
            return i;
        }

        // 后复权:	现量＝现量／[(10 + 送股数÷10000 + 转增股数÷10000 + 配股数÷10000)÷10]
        return value / i;
    }

    /**
     * True only for market types 1 and 2 and an event with positive sgNume, a pgNume paired with a
     * positive pgPrice, a positive bonus, or positive zzNume.
     */
    public boolean isRightsApplicable(QuanXiInfo model, byte cActiveStockType) {
        // 是否有送股、配股、分红或转增
        return (cActiveStockType == 1 || cActiveStockType == 2) &&
                (model.sgNume > 0 || (model.pgNume > 0 && model.pgPrice > 0) ||
                        model.bonus > 0 || model.zzNume > 0);
    }

    /**
     * When true, the portrait MA legend is moved right by legendOffset.
     */
    public boolean isShifted = false;

    /**
     * Creates the handler once, bound to the context cast to BaseActivity. Messages -100 and 102
     * dismiss progress and may show a dialog; errcode 4 under 102 returns early, which besides a
     * null context is the only path that skips onMessage; an arg1 of 243 with an MDBF object also
     * opens RiskView.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        if (handler == null) {
            handler =
                    new MainHandler((BaseActivity) getContext()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if (KLineView.this.getContext() == null) {
                                return;
                            }
                            switch (msg.what) {
                                case -100:
                                    KLineView.this.dismissProgress();
                                    KLineView.this.showMessage((String) msg.obj);
                                    break;
                                case 106:
                                    ((String) (msg.obj)).contains("接收委托服务器应答数据超时");
                                    break;
                                case 107:
                                    ((String) (msg.obj)).contains("接收委托服务器应答数据超时");
                                    break;
                                case 102:
                                    KLineView.this.dismissProgress();
                                    int errcode = msg.arg1;
                                    // Error codes 232 and 26 show nothing; other string messages
                                    // appear unless empty or containing either of the two listed
                                    // phrases.
                                    if (errcode != 232 && errcode != 26) {
                                        if (errcode == 4) {
                                            return;
                                        }
                                        if (msg.obj instanceof String) {
                                            String errorMsg = (String) msg.obj;
                                            if (!TextUtils.isEmpty(errorMsg)) {
                                                if (!errorMsg.contains("结果集没有记录") && !errorMsg
                                                        .contains("接收委托服务器应答数据超时")) {
                                                    KLineView.this.showMessage(errorMsg);
                                                }
                                            }
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                            KLineView.this.onMessage(msg);
                            if (msg.arg1 == 243) {// MDBF包
                                if (msg.obj != null && msg.obj instanceof MDBF) {
                                    RiskView.getInstance().show((Activity) (KLineView.this.getContext()),
                                            (MDBF) (msg.obj));
                                }
                            }
                        }
                    };
        }
    }


    /**
     * Cancels, dismisses and clears the dialog; a failure is logged and the field keeps its value.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * The message becomes the dialog title with empty content; null or empty messages are ignored.
     */
    public void showMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        showDialog(message, "", true);
    }

    /**
     * rightsDialog is static and shared by every instance, so an open dialog is closed before the
     * new one appears; both buttons only dismiss it, and any failure is logged.
     */
    public void showDialog(String strTitle, String strContent, boolean ifShow) {
        try {
            try {
                if (rightsDialog != null && rightsDialog.isShowing()) {
                    rightsDialog.cancel();
                    rightsDialog.dismiss();
                    rightsDialog = null;
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            rightsDialog = new DialogUtils(getContext(), strTitle, strContent, null, ifShow);
            rightsDialog.show();
            rightsDialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    rightsDialog.dismiss();
                }

                @Override
                public void onClickCancel() {
                    rightsDialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(TAG, "DialogShow--->" + e.getMessage());
        }
    }

    public void setLand(final boolean isInit) {
    }

    /**
     * Only what 100 with arg1 32 and a KLineData whose pagerId is 99, the id requestKLineData
     * sends, starts a merge; other what values apart from 111 are only logged.
     */
    public void onMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 32) {
                    if (msg.obj instanceof KLineData) {
                        KLineData data = (KLineData) msg.obj;
                        if (data.pagerId != 99) {
                            return;
                        }
                        // An empty page means no older bars arrived, so loading stops without a
                        // recompute.
                        if (data.mKLineInfos == null || data.mKLineInfos.isEmpty()) {
                            isLoading = false;
                            return;
                        }

                        // 返回的数据
                        final String dataStr = new Gson().toJson(data);
                        // 已有相同时间的K线则不再追加
                        for (int i = 0; i < sourceKLines.size(); i++) {
                            for (int j = 0; j < data.mKLineInfos.size(); j++) {
                                if (data.mKLineInfos.get(j) != null && data.mKLineInfos.get(j).time == sourceKLines.get(i).time) {
                                    isLoading = false;
                                    return;
                                }
                            }
                        }
                        // The merge runs on the main thread after this message, so drawing never
                        // reads the lists while they are refilled. appendKLineData ends by sending
                        // message 111 through handler; case 111 below then recomputes the window
                        // and clears isLoading.
                        Runnable merge = new Runnable() {
                            @Override
                            public void run() {
                                appendKLineData(dataStr);
                            }
                        };
                        handler.post(merge);
                    }
                }
                break;
            case 111:// 更新数据
                recomputeVisibleRange();
                isLoading = false;
                break;
            default:
                break;
        }
    }

    /**
     * Merges an older page into both lists, dates and saves the raw bars, reapplies rights with
     * the stored rightsList, and finally sends message 111.
     */
    public void appendKLineData(String data) {
        L.d("dataOfAdd:" + data);
        settingInfo = getKlineSetingInfor();
        List<KLineInfo> newData = new ArrayList<>();
        // New bars enter the map first and held bars after, so for a shared time the held bar
        // wins. Example: held 200, 300 and new 100, 200 give 100, 200 (held), 300.
        newData.addAll(new Gson().fromJson(data, KLineData.class).mKLineInfos);
        newData.addAll(allKLines);

        Map<Object, KLineInfo> klineMap = new TreeMap<>();// map按key排序
        for (KLineInfo m : newData) {
            klineMap.put(m.time, m);
        }
        allKLines.clear();
        allKLines.addAll(klineMap.values());

        // The raw list is rebuilt by a JSON round trip so its objects stay separate from those in
        // allKLines; new and held bars are joined without sorting or dropping duplicates, so the
        // two lists line up only while the pages do not overlap, which onMessage checks.
        KLineData klineData = new Gson().fromJson(data, KLineData.class);
        klineData.mKLineInfos.addAll(sourceKLines);
        sourceKLines = parseKLineData(new Gson().toJson(klineData)).mKLineInfos;

        if (period == 4 || period == 6 || period == 7 || period == 5 || period == 9) {
            for (KLineInfo info : sourceKLines) {
                info.date = Integer.parseInt(DateUtils.convert2DataYMD(info.time));
            }
        }

        KLineData klineData2 = new KLineData();
        klineData2.mKLineInfos.addAll(sourceKLines);
        SPUtils.getInstance(getContext()).putString("k_linedata", new Gson().toJson(klineData2));

        // 追加数据后，拿到之前的权息数据进行计算
        if (allRights != null && !allRights.isEmpty()) {
            if ("1".equals(settingInfo.powerType)) {// 前复权
                for (int i = allKLines.size() - 1; i >= 0; i--) {
                    try {
                        KLineInfo info = sourceKLines.get(i);
                        double open = info.open;
                        double close = info.close;
                        double ref = info.yesterday;
                        double high = info.high;
                        double low = info.low;
                        double startValue = info.volume;
                        long amount = info.amount;
                        double endValue = info.ccl;
                        double jsj = info.jsj;
                        double mvolumeS = info.volume_s;
                        allKLines.get(i).volume_s = info.volume_s;
                        // 用这个数据不为0的日期和除权日期对比
                        for (int j = 0; j < rightsList.size(); j++) {
                            QuanXiInfo model = rightsList.get(j);
                            boolean quanXi = info.time < model.data;
                            if (info.date != 0) {
                                quanXi = info.date < model.data;
                            }
                            if (quanXi) {
                                open = restorePriceByRights(open, priceDecimals, priceType, model);
                                close = restorePriceByRights(close, priceDecimals, priceType, model);
                                ref = restorePriceByRights(ref, priceDecimals, priceType, model);
                                high = restorePriceByRights(high, priceDecimals, priceType, model);
                                low = restorePriceByRights(low, priceDecimals, priceType, model);

                                jsj = restorePriceByRights(jsj, priceDecimals, priceType, model);
                                mvolumeS = restoreVolumeByRights(mvolumeS, model, priceType);
                                startValue = restoreVolumeByRights(startValue, model, priceType);

                                endValue = restoreVolumeByRights(endValue, model, priceType);
                            }
                        }
                        allKLines.get(i).open = (int) (open + 0.5);
                        allKLines.get(i).close = (int) (close + 0.5);
                        allKLines.get(i).yesterday = (int) (ref + 0.5);
                        allKLines.get(i).high = (int) (high + 0.5);
                        allKLines.get(i).low = (int) (low + 0.5);
                        allKLines.get(i).volume = (long) (startValue + 0.5);
                        allKLines.get(i).amount = amount;
                        allKLines.get(i).ccl = (long) (endValue + 0.5);
                        allKLines.get(i).jsj = (int) (jsj + 0.5);
                        allKLines.get(i).volume_s = (long) (mvolumeS + 0.5);

                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            } else if ("2".equals(settingInfo.powerType)) {// 后复权
                for (int i = 0; i < allKLines.size(); i++) {
                    try {
                        KLineInfo info = sourceKLines.get(i);
                        double open = info.open;
                        double close = info.close;
                        double ref = info.yesterday;
                        double high = info.high;
                        double low = info.low;
                        double startValue = info.volume;
                        long amount = info.amount;
                        double endValue = info.ccl;
                        double jsj = info.jsj;
                        double mvolumeS = info.volume_s;
                        // 用这个数据不为0的日期和除权日期对比
                        for (int j = rightsList.size() - 1; j >= 0; j--) {
                            QuanXiInfo model = rightsList.get(j);
                            boolean quanXi = info.time >= model.data;
                            if (info.date != 0) {
                                quanXi = info.date >= model.data;
                            }
                            if (quanXi) {
                                // 计算除权
                                open = adjustPriceByRights(open, priceDecimals, priceType, model);
                                close = adjustPriceByRights(close, priceDecimals, priceType, model);
                                ref = adjustPriceByRights(ref, priceDecimals, priceType, model);
                                high = adjustPriceByRights(high, priceDecimals, priceType, model);
                                low = adjustPriceByRights(low, priceDecimals, priceType, model);
                                if (HqUtil.isQq(priceType)) {// 期权
                                    jsj = adjustPriceByRights(jsj, priceDecimals, priceType, model);
                                }
                                mvolumeS = adjustVolumeByRights(mvolumeS, model, priceType);
                                startValue = adjustVolumeByRights(startValue, model, priceType);
                                endValue = adjustVolumeByRights(endValue, model, priceType);
                            }
                        }
                        allKLines.get(i).open = (int) (open + 0.5);
                        allKLines.get(i).close = (int) (close + 0.5);
                        allKLines.get(i).yesterday = (int) (ref + 0.5);
                        allKLines.get(i).high = (int) (high + 0.5);
                        allKLines.get(i).low = (int) (low + 0.5);
                        allKLines.get(i).volume = (long) (startValue + 0.5);
                        allKLines.get(i).amount = amount;
                        allKLines.get(i).ccl = (long) (endValue + 0.5);
                        if (HqUtil.isQq(priceType)) {// 期权
                            allKLines.get(i).jsj = (int) (jsj + 0.5);
                        }
                        allKLines.get(i).volume_s = (long) (mvolumeS + 0.5);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
        }
        handler.sendEmptyMessage(111);
    }

    /**
     * 获取K线设置数据
     */
    private KLineSettingInfo getKlineSetingInfor() {
        // Gson yields null for a missing or empty string, so callers that read fields need the
        // setting saved first.
        String selectCode = SPUtils.getInstance(getContext()).getString("k_setingdata");
        KLineSettingInfo info = new Gson().fromJson(selectCode, KLineSettingInfo.class);
        return info;
    }

    /**
     * A different code clears both bar lists so the next setKLineData starts a fresh series; the
     * rights lists are left as they are, and TextUtils.equals treats two nulls as equal.
     */
    public void setStockCode(String hqCode) {
        if (!TextUtils.equals(stockCode, hqCode)) {
            allKLines.clear();
            sourceKLines.clear();
        }
        stockCode = hqCode;
    }

    /**
     * Returns an empty KLineData for null or empty input, otherwise the parsed object.
     */
    public KLineData parseKLineData(String data) {
        KLineData kLineData = new KLineData();
        if (data == null || data.isEmpty()) {
            return kLineData;
        }
        kLineData = new Gson().fromJson(data, KLineData.class);

        return kLineData;
    }

    private void requestKLineData() {
        // Without a saved "hyinfo" security no request is made and isLoading is not set.
        ZxStockInfo info = getCurStockInfo();
        if (info == null) {
            return;
        }
        KLineBean bean = new KLineBean();
        bean.code = info.zqdm;
        bean.market = info.market;
        settingInfo = getKlineSetingInfor();
        bean.period = (byte) settingInfo.period;

        // Each request asks for 240 bars.
        bean.num = 240;
        try {
            // For every period but 12, lastdate comes from the earliest raw bar's date passed
            // through DateUtils.getDataOfBefore with 1; an empty sourceKLines throws here, the
            // exception is logged and no request goes out.
            if (bean.period != 12) { // 年K单独处理
                KLineInfo kti = sourceKLines.get(0);// k线取第一根的时间
                String time = DateUtils.convert2DataYMD(kti.time);
                L.d(TAG, "时间1:" + time);
                String latestDate = DateUtils.getDataOfBefore(1, time);
                L.d(TAG, "时间2:" + latestDate);
                bean.lastdate = Integer.parseInt(latestDate);
            }

            // The handler must exist before it is handed to the network object, so the reply can
            // reach onMessage.
            if (handler == null) {
                initHandler();
            }
            if (app.mHqNet1 != null) {
                // Set only when a request goes out; onMessage clears it once the reply is handled.
                this.isLoading = true;
                app.mHqNet1.setHandler(handler);
                HqNetProcess.requestKLine(app.mHqNet1, bean, 99);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    /**
     * Formats newPrice - preClose through NumConverter.Int2Decimal. Example: 1050 and 1000 give
     * the difference 50 in integer price units, formatted with the given digits.
     */
    public static String formatPrice(Context context, int newPrice, int preClose, int digits, int units) {
        int diff = newPrice - preClose;
        String diffValue = NumConverter.Int2Decimal(diff, digits, units);
        return diffValue;
    }
}
