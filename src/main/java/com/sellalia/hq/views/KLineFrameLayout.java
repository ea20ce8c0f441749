/*
 * Builds a candlestick chart panel from a CapacityKLineView, which supplies the KLineView, plus
 * text-view controls that init creates and styles in code: a period label, an indicator selector,
 * a settings button and zoom, fold and landscape icons. onLayout places each control at fixed
 * offsets taken from the KLineView's margins and size and from the static
 * KLineBgView.bottomMargin. In the icon row, open/close and expand/collapse share slots, and the
 * click handlers swap their visibility. One inner click listener, keyed by an integer type, routes
 * taps to the indicator popup, zoom steps, the settings screen, folding or the landscape screen.
 * Period and indicator choices live in periodId and targetId, are pushed into the KLineView and
 * are reported to an optional PeriodClickListener; the period is reread from the saved
 * "k_setingdata" JSON in init and on each data refresh.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.KLineSettingInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.KlingSetingActivity;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.ToastUtils;

public final class KLineFrameLayout extends FrameLayout {

    /**
     * Added first in init, so every control added later is drawn on top of it; onLayout places it
     * at the origin at its measured size.
     */
    private CapacityKLineView capacityKLineView;
    /**
     * Set only through setTrendLayout; read only to pass its target id to the landscape screen.
     */
    private TrendLayout trendLayout;
    private KLineView kLineView;
    private TextView closeView;
    private TextView openView;
    private TextView addButton;
    private TextView subButton;
    private TextView expandView;
    private TextView collapseView;
    private TextView periodText;
    private TextView targetText;
    private TextView settingView;
    /**
     * largeSpace is the width and height of each icon button, and largeSpace plus smallSpace is
     * the horizontal step between icons in onLayout.
     */
    private int largeSpace;
    private int smallSpace;
    private int textSize;
    private int iconSize;
    /**
     * Parsed from saved JSON in init and refreshData; only periodPositon is read from it here.
     */
    private KLineSettingInfo kLineSettingInfo;
    /**
     * Set by setHorizontalInvisible; the fold and unfold handlers use it to choose between
     * expandView and collapseView.
     */
    private boolean isAllPage = false; //手机是否是横屏
    private Resources resources;

    /**
     * Indexed by periodId and by the saved periodPositon, so both must stay within 0 to 8.
     */
    private final String[] periodNames = new String[]{"1分钟", "5分钟", "15分钟", "30分钟", "60分钟", "日K", "周K", "月K", "年K"};
    /**
     * Indexed by targetId; the same index is also written to kLineView.chartType.
     */
    private final String[] targetNames = new String[]{"VOLUME", "MACD", "KDJ", "RSI"};

    private PeriodClickListener periodClickListener;
    private Context context;

    /**
     * Replaced in init by the saved period position.
     */
    private int periodId = 4;
    private int targetId = 0;

    /**
     * Only this constructor assigns context before init, but init assigns it again, so all three
     * constructors end in the same state.
     */
    public KLineFrameLayout(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public KLineFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Gives a control a fixed pixel size through new LayoutParams, centred text, a background
     * resource and a text colour state list; textSize arrives in px and is converted, because
     * setTextSize(float) takes sp.
     */
    @SuppressLint("UseCompatLoadingForColorStateLists")
    private void styleView(TextView v, int w, int h, String text, float textSize, int txtColorId, int bgColorId) {
        LayoutParams layoutParam = new LayoutParams(w, h);
        v.setText(text);
        v.setGravity(Gravity.CENTER);
        v.setTextSize(DensityUtils.px2sp(context, textSize));
        v.setBackgroundResource(bgColorId);
        v.setTextColor(resources.getColorStateList(txtColorId));
        v.setLayoutParams(layoutParam);
    }

    /**
     * Ignores the passed bounds and FrameLayout's gravity handling; every position is read from
     * kLineView fields at layout time.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w, h, x, y;

        w = capacityKLineView.getMeasuredWidth();
        h = capacityKLineView.getMeasuredHeight();
        x = 0;
        y = 0;
        capacityKLineView.layout(x, y, x + w, y + h);

        w = periodText.getMeasuredWidth();
        h = periodText.getMeasuredHeight();
        x = (int) kLineView.leftMargin;
        // Centres the label vertically in kLineView.viewHeight; for example, viewHeight 600 and h
        // 30 give y = 285.
        y = ((int) kLineView.viewHeight - h) / 2;
        periodText.layout(x, y, x + w, y + h);

        w = settingView.getMeasuredWidth();
        h = settingView.getMeasuredHeight();
        // Right-aligns the settings button against the chart's right margin.
        x = kLineView.viewWidth - (int) kLineView.rightMargin - settingView.getMeasuredWidth();
        y = ((int) kLineView.viewHeight - h) / 2;
        settingView.layout(x, y, x + w, y + h);

        w = targetText.getMeasuredWidth();
        h = targetText.getMeasuredHeight();
        x = (int) kLineView.leftMargin;
        // The selector's top sits one control height below KLineBgView.bottomMargin.
        y = (int) (KLineBgView.bottomMargin + h);
        targetText.layout(x, y, x + w, y + h);

        w = openView.getMeasuredWidth();
        h = openView.getMeasuredHeight();
        // Icon slot i (open/close 1, add 2, sub 3, expand/collapse 4) starts at rightMargin +
        // i*(largeSpace + smallSpace); for example, rightMargin 20, largeSpace 46 and smallSpace
        // 20 give x = 86, 152, 218 and 284.
        x = (int) kLineView.rightMargin + largeSpace + smallSpace;
        y = (int) KLineBgView.bottomMargin - (largeSpace + smallSpace);
        openView.layout(x, y, x + w, y + h);

        w = closeView.getMeasuredWidth();
        h = closeView.getMeasuredHeight();
        x = (int) kLineView.rightMargin + largeSpace + smallSpace;
        y = (int) KLineBgView.bottomMargin - (largeSpace + smallSpace);
        // closeView takes exactly the same rectangle as openView; their visibility decides which
        // one shows.
        closeView.layout(x, y, x + w, y + h);

        w = addButton.getMeasuredWidth();
        h = addButton.getMeasuredHeight();
        x = (int) kLineView.rightMargin + (largeSpace + smallSpace) * 2;
        y = (int) KLineBgView.bottomMargin - (largeSpace + smallSpace);
        addButton.layout(x, y, x + w, y + h);

        w = subButton.getMeasuredWidth();
        h = subButton.getMeasuredHeight();
        x = (int) kLineView.rightMargin + (largeSpace + smallSpace) * 3;
        y = (int) KLineBgView.bottomMargin - (largeSpace + smallSpace);
        subButton.layout(x, y, x + w, y + h);

        w = expandView.getMeasuredWidth();
        h = expandView.getMeasuredHeight();
        x = (int) kLineView.rightMargin + (largeSpace + smallSpace) * 4;
        y = (int) KLineBgView.bottomMargin - (largeSpace + smallSpace);
        expandView.layout(x, y, x + w, y + h);

        w = collapseView.getMeasuredWidth();
        h = collapseView.getMeasuredHeight();
        x = (int) kLineView.rightMargin + (largeSpace + smallSpace) * 4;
        y = (int) KLineBgView.bottomMargin - (largeSpace + smallSpace);
        // collapseView shares expandView's slot in the same way.
        collapseView.layout(x, y, x + w, y + h);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    public void init(Context context) {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.context = context;
        resources = context.getResources();
        textSize = (int) resources.getDimension(R.dimen.text_coordinate);
        largeSpace = (int) resources.getDimension(R.dimen.SPACE_23);
        smallSpace = (int) resources.getDimension(R.dimen.SPACE_10);
        iconSize = (int) resources.getDimension(R.dimen.magnify_shrink);
        int w, h;

        capacityKLineView = new CapacityKLineView(context);
        addView(capacityKLineView);

        // Not a direct child: it comes from capacityKLineView and supplies layout metrics and
        // chart state.
        kLineView = capacityKLineView.getKLineView();

        closeView = new TextView(context);
        addView(closeView);

        openView = new TextView(context);
        addView(openView);

        addButton = new TextView(context);
        addView(addButton);

        subButton = new TextView(context);
        addView(subButton);

        expandView = new TextView(context);
        addView(expandView);

        collapseView = new TextView(context);
        addView(collapseView);

        targetText = new TextView(context);
        addView(targetText);

        periodText = new TextView(context);
        addView(periodText);
        // Hidden until setPeriodVisible(true).
        periodText.setVisibility(GONE);

        settingView = new TextView(context);
        addView(settingView);

        // Click type codes: 1 indicator popup, 2 zoom in, 3 zoom out, 4 settings screen, 5 fold, 6
        // expand or collapse (decided by which view was tapped), 7 unfold.
        targetText.setOnClickListener(new MyOnClickListener(1));
        addButton.setOnClickListener(new MyOnClickListener(2));
        subButton.setOnClickListener(new MyOnClickListener(3));
        settingView.setOnClickListener(new MyOnClickListener(4));

        closeView.setOnClickListener(new MyOnClickListener(5));
        expandView.setOnClickListener(new MyOnClickListener(6));
        collapseView.setOnClickListener(new MyOnClickListener(6));
        openView.setOnClickListener(new MyOnClickListener(7));

        int maxLength = 0;
        int minLength = Integer.MAX_VALUE;
        // maxLength is the longest name across both arrays ("VOLUME", 6 characters) and sets the
        // label width w.
        for (String value : periodNames) {
            maxLength = Math.max(maxLength, value.length());
            minLength = Math.min(maxLength, value.length());
        }
        for (String value : targetNames) {
            maxLength = Math.max(maxLength, value.length());
        }
        // With textSize 30: w = 6*30/1.8 = 100 and h = (int)(45 + 0.5) = 45.
        w = (int) (maxLength * textSize / 1.8);
        h = (int) (textSize * 1.5 + 0.5);

        // Needs settings JSON saved under "k_setingdata" before this view is built: Gson returns
        // null for a null or empty string, and periodPositon is read straight from the result.
        kLineSettingInfo = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
        // 周期设置
        periodId = kLineSettingInfo.periodPositon;
        // The period label gets the shared width w, wide enough for the longest name.
        styleView(periodText, w, h, periodNames[periodId], textSize, R.color.ql_text_main, R.color.ql_page_bg);
        // 设置
        styleView(settingView, (int) (textSize * 2.5 + 0.5), h, "设置", textSize, QlMobileApp.getInstance().mConfigInfo.isDefaultTheme() ? R.color.ql_text_main : R.color.ql_page_bg, QlMobileApp.getInstance().mConfigInfo.isDefaultTheme() ? R.drawable.btn_bg_selector : R.drawable.btn_gray_black_selector);

        // 目标选择
        Drawable downArrow = resources.getDrawable(R.mipmap.image_arrow_down_mini);
        // Bounds are set here because setCompoundDrawables draws with the drawable's current
        // bounds, here 7 by 4 dp.
        downArrow.setBounds(0, 0, DensityUtils.dip2px(context, 7), DensityUtils.dip2px(context, 4));
        // Width = 5*textSize + 0.5 + the arrow's intrinsic minimum width; for example, textSize 30
        // and an arrow 14 px wide give 164.
        styleView(targetText, (int) (textSize * 5 + 0.5 + downArrow.getMinimumWidth()), h, targetNames[targetId], textSize, R.color.ql_text_main, R.drawable.btn_bg_selector);
        targetText.setCompoundDrawables(null, null, downArrow, null);
        targetText.setPadding(5, 0, 10, 0);

        // Icon buttons are squares largeSpace px wide with empty text; the image is the background
        // resource, and expand and collapse share one image.
        styleView(closeView, largeSpace, largeSpace, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_close);
        styleView(openView, largeSpace, largeSpace, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_open);
        styleView(addButton, largeSpace, largeSpace, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_add);
        styleView(subButton, largeSpace, largeSpace, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_sub);
        styleView(expandView, largeSpace, largeSpace, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_allpage);
        styleView(collapseView, largeSpace, largeSpace, "", iconSize, R.color.blue_text_selector, R.mipmap.image_view_allpage);

        // Starting state is unfolded portrait: close, add, sub and expand are shown, open and
        // collapse are hidden.
        openView.setVisibility(View.GONE);
        collapseView.setVisibility(View.GONE);
        // Tells the KLineView the same label width w used for the period label.
        kLineView.labelWidth = w;
    }

    public void refreshData(String zqdm, QuanXiList quanXiData) {
        // 需要先reload 切换周期的设置
        kLineSettingInfo = new Gson().fromJson(SPUtils.getInstance(context).getString("k_setingdata"), KLineSettingInfo.class);
        // Only the period is reloaded; the indicator keeps targetId. The label is set before the
        // new code and ex-rights data reach kLineView.
        periodId = kLineSettingInfo.periodPositon;
        periodText.setText(periodNames[kLineSettingInfo.periodPositon]);
        kLineView.setKLineData(zqdm, quanXiData);
    }

    public void refreshDataWithTag(String zqdm, QuanXiList quanXiData, String stockTag) {
        // The tag is set on the KLineView before refreshData hands it the data.
        kLineView.setStockCode(stockTag);
        refreshData(zqdm, quanXiData);
    }

    /**
     * Type 0 edits the period, anything else the indicator. In the period branch the crosshair is
     * cleared only when a listener is set; the indicator branch recomputes the visible range
     * before notifying.
     */
    private void showSelectDialog(String[] msg, int type) {
        MultifunctionDialog dialog = new MultifunctionDialog(context);
        if (type == 0) {
            dialog.setDialogTitle("设置K线周期");
        } else {
            dialog.setDialogTitle("设置技术指标");
        }
        dialog.showChoiceList(msg, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoose(String msg, int id) {
                if (type == 0) {
                    periodId = id;
                    ToastUtils.showToast(getContext(), "msg: " + msg);
                    periodText.setText(msg);
                    if (periodClickListener != null) {
                        periodClickListener.onPeriodChanged(id);
                        kLineView.isCrosshair = false;
                    }
                } else {
                    targetId = id;
                    ToastUtils.showToast(getContext(), "msg: " + msg);
                    targetText.setText(msg);
                    kLineView.chartType = id;
                    kLineView.recomputeVisibleRange();
                    if (periodClickListener != null) {
                        periodClickListener.onTargetChanged(id);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Dims the whole window's root view to half opacity while the indicator popup is open.
     */
    private void setPageAlpha(boolean showWindow) {
        if (showWindow) {
            this.getRootView().setAlpha(0.5f);
        } else {
            this.getRootView().setAlpha(1.0f);
        }
    }

    /**
     * One instance per control; clickType is fixed when the listener is built.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int clickType;

        public MyOnClickListener(int clickType) {
            this.clickType = clickType;
        }

        @Override
        public void onClick(View v) {
            switch (clickType) {
                case 0:
                    showSelectDialog(periodNames, clickType);
                    break;
                case 1:
                    // Picking an item updates the label and chart type, then recomputes the
                    // visible range; alpha is restored here only when a listener is set, otherwise
                    // by the dismiss listener.
                    TechnicalIndexWindow window = TechnicalIndexWindow.create(context, targetNames, new TechnicalIndexWindow.IOnClickListener() {
                        @Override
                        public void onItemClick(String msg, int id) {
                            targetId = id;
                            targetText.setText(msg);

                            kLineView.chartType = id;
                            kLineView.recomputeVisibleRange();
                            if (periodClickListener != null) {
                                periodClickListener.onTargetChanged(id);
                                setPageAlpha(false);
                            }
                        }

                        @Override
                        public void onClickCancel() {
                            setPageAlpha(false);
                        }
                    });
                    window.show(KLineFrameLayout.this.getRootView());
                    // Registered after show; it restores full opacity however the popup closes.
                    window.setOnDismissListener(() -> setPageAlpha(false));
                    setPageAlpha(true);
                    break;
                case 2:
                    // Zooms in by a step of 5 only while visibleNumTarget is above minVisibleNum;
                    // case 3 mirrors this against maxVisibleNum.
                    if (kLineView.visibleNumTarget > kLineView.minVisibleNum) {
                        kLineView.setZoom(0, 5);
                    }
                    break;
                case 3:
                    if (kLineView.visibleNumTarget < kLineView.maxVisibleNum) {
                        kLineView.setZoom(1, 5);
                    }
                    break;
                case 4:
                    context.startActivity(new Intent(context, KlingSetingActivity.class));
                    break;
                case 5:
                    // Folding hides close, add, sub and expand and shows open; collapse is hidden
                    // only in landscape mode.
                    closeView.setVisibility(GONE);
                    addButton.setVisibility(GONE);
                    subButton.setVisibility(GONE);
                    openView.setVisibility(VISIBLE);
                    expandView.setVisibility(GONE);
                    if (isAllPage) {
                        collapseView.setVisibility(GONE);
                    }
                    break;
                case 6:
                    // The expand icon opens LandscapeActivity with the current stock plus periodId
                    // and targetId; the trend target is added only when trendLayout is set.
                    if (v == expandView) {
                        Intent intent = new Intent(context, LandscapeActivity.class);
                        Bundle bundle = new Bundle();
                        // When nothing is saved under "hyinfo", a fresh ZxStockInfo is returned
                        // and its default field values are sent.
                        ZxStockInfo zxStockInfo = getCurStockInfo();
                        bundle.putByte("market", zxStockInfo.market);
                        bundle.putString("zqdm", zxStockInfo.zqdm);
                        bundle.putByte("zqlb", zxStockInfo.zqlb);
                        bundle.putInt("periodId", periodId);
                        bundle.putInt("targetId", targetId);
                        if (trendLayout != null) {
                            bundle.putInt("trendTargetId", trendLayout.getTargetId());
                        }
                        intent.putExtra("bundle", bundle);
                        context.startActivity(intent);
                    } else {
                        // The collapse icon calls initApp only when the hosting context is a
                        // LandscapeActivity.
                        if (context instanceof LandscapeActivity) {
                            ((LandscapeActivity) context).initApp();
                        }
                    }
                    break;
                case 7:
                    // Unfolding restores close, add and sub, then shows collapse in landscape mode
                    // or expand otherwise.
                    closeView.setVisibility(VISIBLE);
                    addButton.setVisibility(VISIBLE);
                    subButton.setVisibility(VISIBLE);
                    openView.setVisibility(GONE);
                    if (isAllPage) {
                        expandView.setVisibility(GONE);
                        collapseView.setVisibility(VISIBLE);
                    } else {
                        collapseView.setVisibility(GONE);
                        expandView.setVisibility(VISIBLE);
                    }
                    break;
            }
        }
    }

    public void setOnPeriodClickListener(PeriodClickListener periodClickListener) {
        this.periodClickListener = periodClickListener;
    }

    public interface PeriodClickListener {
        void onPeriodChanged(int id);

        void onTargetChanged(int id);
    }

    public void setPeriodId(int id) {
        // No range check: id must index periodNames. Unlike the dialog path, the listener is not
        // notified.
        periodId = id;
        periodText.setText(periodNames[id]);
    }

    public void setTargetId(int id) {
        // Sets chartType but, unlike the popup path, does not recompute the visible range or
        // notify the listener.
        targetId = id;
        targetText.setText(targetNames[id]);
        kLineView.chartType = id;
    }

    public void setTrendLayout(TrendLayout trendLayout) {
        this.trendLayout = trendLayout;
    }

    /**
     * 设置周期按钮的可见性
     */
    public void setPeriodVisible(boolean isVisible) {
        if (periodText != null) {
            // kLineView.isShifted always follows the label's visibility.
            periodText.setVisibility(isVisible ? VISIBLE : GONE);
        }
        if (kLineView != null) {
            kLineView.isShifted = isVisible;
        }
    }

    /**
     * 是否横屏
     */
    public void setLandscape(boolean isLand) {
        kLineView.setLand(isLand);
    }


    /**
     * 设置横屏图标不可见
     */
    public void setHorizontalInvisible() {
        // Enters landscape mode: the expand icon is hidden without being removed, and collapse is
        // shown.
        isAllPage = true;
        if (expandView != null) {
            expandView.setVisibility(INVISIBLE);
        }
        if (collapseView != null) {
            collapseView.setVisibility(VISIBLE);
        }
    }

    public void setSettingInvisible() {
        if (settingView != null) {
            settingView.setVisibility(INVISIBLE);
        }
    }

    public ZxStockInfo getCurStockInfo() {
        // Reads the current stock as JSON from shared preferences; an empty or missing value
        // yields a default ZxStockInfo instead of parsing.
        String curStock = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(curStock)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(curStock, ZxStockInfo.class);
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    public int getShowKlineNum() {
        if (kLineView != null) {
            return kLineView.getShowKlineNum();
        }
        // Falls back to 40 when there is no kLineView.
        return 40;
    }

    public void setStockInfo(StockInfo stockInfo) {
        // Price scaling is set before the stock reaches capacityKLineView; volume is then divided
        // by VOLUNIT, so for example 250000 with a unit of 100 passes 2500.
        kLineView.setPriceTimes(stockInfo.priceTimes, stockInfo.market);
        capacityKLineView.setStockInfo(stockInfo);
        kLineView.onDataChanged(stockInfo.volume / stockInfo.VOLUNIT.shortValue());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Passes events to FrameLayout unchanged.
        return super.onTouchEvent(ev);
    }
}
