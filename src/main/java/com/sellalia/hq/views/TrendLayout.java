/*
 * Wraps a TrendView intraday chart in a frame that adds overlay controls: a dropdown label that
 * switches the chart's lower panel between volume and amount, a row of icon buttons, and a
 * translucent popup that lists the values at the touched point. The two-argument constructor
 * builds and wires every child. The one-argument constructor stores only the context, so trendView
 * stays null, and several methods return early on that. Callers push quote state through
 * setRealStock and series data through setTrendData. TrendView's move callback copies the touch
 * state into fields and calls refreshPopItems, which rebuilds the popup rows from
 * trendView.selectedTrend; onLayout then places the popup and controls against TrendGridChart's
 * static chart bounds.
 */
package com.sellalia.hq.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.view.TrendGridChart;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

public class TrendLayout extends FrameLayout {

    /**
     * Reads the stock saved as JSON under "hyinfo" in the app's shared preferences. When that
     * string is missing or empty it returns a default ZxStockInfo. Only the landscape button uses
     * it, to pass market and code on.
     */
    private ZxStockInfo getCurStockInfo() {
        String curinfo = QlMobileApp.getInstance().spUtils.getString("hyinfo");
        if (TextUtils.isEmpty(curinfo)) {
            return new ZxStockInfo();
        }
        return new Gson().fromJson(curinfo, ZxStockInfo.class);
    }

    //使视图半透明
    final void setPageAlpha(boolean b) {
        // Sets alpha on the root view, so the whole window content dims, not just this layout. The
        // index dialog dims it while shown, and its select, cancel and dismiss paths all restore
        // 1.
        if (b) {
            this.getRootView().setAlpha(0.5f);
        } else {
            this.getRootView().setAlpha(1f);
        }
    }

    TrendView trendView;
    TextView indexView;
    private TextView closeView;
    private TextView openView;
    private TextView zoomInView;
    private TextView zoomOutView;
    private TextView landscapeView;
    private TextView allPageView;
    /**
     * Pixel sizes read in the constructor. spaceLarge is the side of each icon button, and
     * spaceLarge + spaceSmall is the step between buttons in onLayout.
     */
    private int spaceSmall, spaceLarge, magnifyShrink;

    private Context context;

    private boolean isStock;
    /**
     * prevClose is the base for the popup's change and percent rows. priceTimes is passed to the
     * STD price formatters.
     */
    private int prevClose, priceTimes;
    private TrendInfo trendInfo;
    private StockInfo stockInfo;
    private LinearLayout popLayout;
    private QuickAdapter<PopItem> popAdapter;
    private FrameLayout.LayoutParams popParams;

    /**
     * Touch state copied from TrendView's move callback. lastX compared with centerX picks the
     * popup side, and popVisible shows or hides it.
     */
    private float lastX = 0;
    private int centerX, posY;
    private boolean popVisible = false;
    private final List<PopItem> popItems = new ArrayList<>();
    /**
     * Divisor for the open-interest row. It starts at 1, so before any quote arrives the value is
     * shown undivided.
     */
    private int volumeUnit = 1;

    /**
     * Positions here match the modes passed to trendView.setDisplayMode. targetId indexes this
     * array, so it must be 0 or 1.
     */
    private final String[] indexNames = new String[]{"成交量", "金额"};

    int targetId = 0; // 默认显示成交量

    @SuppressLint("UseCompatLoadingForDrawables")
    public TrendLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // getDimension returns pixels, truncated here to int.
        int textSize13 = (int) context.getResources().getDimension(R.dimen.text_coordinate);
        spaceLarge = (int) context.getResources().getDimension(R.dimen.SPACE_23);
        spaceSmall = (int) context.getResources().getDimension(R.dimen.SPACE_10);
        magnifyShrink = (int) context.getResources().getDimension(R.dimen.magnify_shrink);

        trendView = new TrendView(context);
        addView(trendView);

        // Fires on each TrendView selection change. The fields are overwritten and the popup is
        // rebuilt every time.
        trendView.setOnMoveListener((popVisible, trendInfo, lastXBD, centerX, posY) -> {
            this.popVisible = popVisible;
            this.trendInfo = trendInfo;
            this.lastX = lastXBD;
            this.centerX = (int) centerX;
            this.posY = (int) posY;
            refreshPopItems();
        });

        indexView = new TextView(context);
        addView(indexView);

        // indexView
        Drawable drawable = this.context.getResources().getDrawable(R.mipmap.image_arrow_down_mini);

        // setCompoundDrawables draws with the bounds already set on the drawable, so the 7x4 dp
        // arrow needs them set before it is attached.
        drawable.setBounds(0, 0, DensityUtils.dip2px(this.context, 7), DensityUtils.dip2px(this.context, 4));

        // position
        final int textCoordinate = (int) this.context.getResources().getDimension(R.dimen.text_coordinate);

        // Width is 4.5 text heights plus the arrow's intrinsic width, and the +0.5 rounds. For
        // example, textCoordinate 26 with a 20px arrow gives 117 + 0.5 + 20 = 137, and height
        // 26*1.5 + 0.5 = 39.
        styleTextView(indexView, (int) (textCoordinate*4.5+0.5+drawable.getMinimumWidth()),
                (int)(textCoordinate*1.5+0.5), indexNames[targetId], textSize13, R.color.ql_text_main, R.drawable.btn_bg_selector);

        indexView.setCompoundDrawables(null, null, drawable, null);
        indexView.setPadding(5, 0, 10, 0);

        // onclick
        indexView.setOnClickListener(v -> {
            // Choosing an item updates targetId, the label and the chart mode together, then
            // undims the window.
            TrendIndexWindow dialogCommon = TrendIndexWindow.newInstance(context, indexNames, new TrendIndexWindow.IOnClickListener() {
                @Override
                public void onClickItem(String title, int position) {
                    targetId = position;
                    indexView.setText(title);
                    trendView.setDisplayMode(position);
                    setPageAlpha(false);
                }

                @Override
                public void onClickCancel() {
                    setPageAlpha(false);
                }
            });
            dialogCommon.show(getRootView());

            // Dismissing the window by any means also undims it. The dimming is applied only after
            // the dialog is shown.
            dialogCommon.setOnDismissListener(() -> setPageAlpha(false));
            setPageAlpha(true);
        });

        closeView = new TextView(context);
        addView(closeView);

        openView = new TextView(context);
        addView(openView);

        zoomInView = new TextView(context);
        addView(zoomInView);

        zoomOutView = new TextView(context);
        addView(zoomOutView);

        landscapeView = new TextView(context);
        addView(landscapeView);

        allPageView = new TextView(context);
        addView(allPageView);

        popLayout = new LinearLayout(context);
        popLayout.removeAllViews();
        popLayout.setOrientation(LinearLayout.VERTICAL);

        int infoWidth = (int) context.getResources().getDimension(R.dimen.popupinfo_width);
        // The popup has a fixed width from resources and wraps its height. These same params are
        // mutated in refreshPopItems to pick the side.
        popParams = new FrameLayout.LayoutParams(infoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popLayout.setLayoutParams(popParams);

        // listview
        ListView listView = new ListView(context);
        // The list is disabled so its rows do not react to touches; the popup only displays
        // values.
        listView.setDividerHeight(0);
        listView.setEnabled(false);


        int viewId;
        // Inside LandscapeActivity the popup rows use a different row layout.
        if (this.context instanceof LandscapeActivity) {
            viewId = R.layout.ql_view_trend_popup1;
        } else {
            viewId = R.layout.ql_view_trend_popup;
        }

        // Binds each row: the title goes into tv_key, and the value text and its color int go into
        // tv_value.
        popAdapter = new QuickAdapter<PopItem>(context, viewId) {
            @Override
            protected void convert(BaseAdapterHelper aph, PopItem item) {
                aph.setText(R.id.tv_key, item.title);

                TextView tvValue = aph.getView(R.id.tv_value);
                tvValue.setText(item.data.stockItem);
                tvValue.setTextColor(item.data.colorId);
            }
        };
        listView.setAdapter(popAdapter);

        popLayout.addView(listView);
        popLayout.setBackgroundColor(Color.BLACK);
        // Alpha 200 of 255 applies to the black background drawable only, so the row text stays
        // opaque.
        popLayout.getBackground().setAlpha(200);
        // Hidden until refreshPopItems sees popVisible set.
        popLayout.setVisibility(GONE);
        addView(popLayout);

        drawable.setBounds(0, 0, DensityUtils.dip2px(this.context, 7), DensityUtils.dip2px(this.context, 4));

        // position
        styleTextView(indexView, (int)(textCoordinate*4.5+0.5+drawable.getMinimumWidth()),
                (int)(textCoordinate*1.5+0.5), indexNames[targetId], textSize13, R.color.ql_text_main, R.drawable.btn_bg_selector);
        indexView.setCompoundDrawables(null, null, drawable, null);
        indexView.setPadding(5, 0, 10, 0);

        // position
        styleTextView(closeView, spaceLarge, spaceLarge, "", magnifyShrink, R.color.blue_text_selector, R.mipmap.image_view_close);
        styleTextView(openView, spaceLarge, spaceLarge, "", magnifyShrink, R.color.blue_text_selector, R.mipmap.image_view_open);
        styleTextView(zoomInView, spaceLarge, spaceLarge, "", magnifyShrink, R.color.blue_text_selector, R.mipmap.image_view_add);
        styleTextView(zoomOutView, spaceLarge, spaceLarge, "", magnifyShrink, R.color.blue_text_selector, R.mipmap.image_view_sub);
        styleTextView(landscapeView, spaceLarge, spaceLarge, "", magnifyShrink, R.color.blue_text_selector, R.mipmap.arrow_spinner);
        styleTextView(allPageView, spaceLarge, spaceLarge, "", magnifyShrink, R.color.blue_text_selector, R.mipmap.image_view_allpage);

        // onclick
        landscapeView.setOnClickListener(v -> {
            Intent landscape = new Intent(this.context, LandscapeActivity.class);
            Bundle bundle = new Bundle();

            ZxStockInfo curStock = getCurStockInfo();
            bundle.putByte("market", curStock.market);
            bundle.putString("zqdm", curStock.zqdm);
            bundle.putInt("periodId", -1);
            bundle.putInt("targetId", targetId);
            landscape.putExtra("bundle", bundle);
            this.context.startActivity(landscape);
        });
        // onclick
        allPageView.setOnClickListener(v -> {
            // Acts only when this layout lives inside LandscapeActivity.
            if (this.context instanceof LandscapeActivity) {
                ((LandscapeActivity) this.context).initApp();
            }
        });

        // default
        closeView.setVisibility(GONE);
        // All icon buttons start hidden. setHorizontalInvisible is the only code here that reveals
        // one, allPageView.
        openView.setVisibility(GONE);
        zoomInView.setVisibility(GONE);
        zoomOutView.setVisibility(GONE);
        landscapeView.setVisibility(GONE);
        allPageView.setVisibility(GONE);
    }

    public int getTargetId() {
        return targetId;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // super places the children by their params first. Each child is then laid out again below
        // with explicit coordinates, which replaces that placement.
        super.onLayout(changed, left, top, right, bottom);
        // Instances made by the one-argument constructor have no children, so layout stops here.
        if (trendView == null) return;
        // trendview base position
        int trendViewWidth = trendView.getMeasuredWidth();
        int trendViewHeight = trendView.getMeasuredHeight();

        trendView.layout(0, 0, trendViewWidth, trendViewHeight);

        // popview
        int popViewWidth = popLayout.getMeasuredWidth();
        int popViewHeight = popLayout.getMeasuredHeight();
        int popViewLeft, popViewRight;
        // START places the popup 10px in from the left. Otherwise its right edge is 10px in from
        // this layout's own right edge. The top is fixed at 20px here.
        if (popParams.gravity == Gravity.START) {
            popViewLeft = 10;
            popViewRight = popViewLeft + popViewWidth;
        } else {
            // Example: a 600px-wide layout with a 200px popup gives left 390 and right 590.
            popViewRight = (right - left) - 10;
            popViewLeft = (right - left) - popViewWidth - 10;
        }
        popLayout.layout(popViewLeft, 20, popViewRight, 20 + popViewHeight);

        // indexView
        int indexViewWidth = indexView.getMeasuredWidth();
        int indexViewHeight = indexView.getMeasuredHeight();

        // The label sits at the chart's left margin, one label height plus 10px below
        // upperChartBottom. For example, bottom 400 and height 39 give top 449 and bottom 488.
        int left_add = (int) trendView.leftMargin;
        int index_right = left_add + indexViewWidth;
        int index_top = (int) (TrendGridChart.upperChartBottom + indexViewHeight + 10);
        indexView.layout(left_add, index_top, index_right, index_top + indexViewHeight);

        int openViewWidth = openView.getMeasuredWidth();
        int openViewHeight = openView.getMeasuredHeight();
        // Open and close share one slot, one step right of the left margin. With spaceLarge 46 and
        // spaceSmall 20 the step is 66, so open and close sit at +66, zoom-in at +132, zoom-out at
        // +198 and landscape at +264, all 66px above upperChartBottom.
        left_add = (int) (trendView.leftMargin + spaceLarge + spaceSmall);
        int open_top = (int) (TrendGridChart.upperChartBottom - (spaceLarge + spaceSmall));
        openView.layout(left_add, open_top, left_add + openViewWidth, open_top + openViewHeight);

        int closeViewWidth = closeView.getMeasuredWidth();
        int closeViewHeight = closeView.getMeasuredHeight();
        left_add = (int) (trendView.leftMargin + spaceLarge + spaceSmall);
        int close_top = (int) (TrendGridChart.upperChartBottom - (spaceLarge + spaceSmall));
        closeView.layout(left_add, close_top, left_add + closeViewWidth, close_top + closeViewHeight);

        int zoomInViewWidth = zoomInView.getMeasuredWidth();
        int zoomInViewHeight = zoomInView.getMeasuredHeight();
        left_add = (int) (trendView.leftMargin + (spaceLarge + spaceSmall) * 2);
        int zoomin_top = (int) (TrendGridChart.upperChartBottom - (spaceLarge + spaceSmall));
        zoomInView.layout(left_add, zoomin_top, left_add + zoomInViewWidth, zoomin_top + zoomInViewHeight);

        int zoomOutViewWidth = zoomOutView.getMeasuredWidth();
        int zoomOutViewHeight = zoomOutView.getMeasuredHeight();
        left_add = (int) (trendView.leftMargin + (spaceLarge + spaceSmall) * 3);
        int zoomout_top = (int) (TrendGridChart.upperChartBottom - (spaceLarge + spaceSmall));
        zoomOutView.layout(left_add, zoomout_top, left_add + zoomOutViewWidth, zoomout_top + zoomOutViewHeight);

        int landscapeViewWidth = landscapeView.getMeasuredWidth();
        int landscapeViewHeight = landscapeView.getMeasuredHeight();
        left_add = (int) (trendView.leftMargin + (spaceLarge + spaceSmall) * 4);
        int landscape_top = (int) (TrendGridChart.upperChartBottom - (spaceLarge + spaceSmall));
        landscapeView.layout(left_add, landscape_top, left_add + landscapeViewWidth, landscape_top + landscapeViewHeight);

        int allPageViewWidth = allPageView.getMeasuredWidth();
        int allPageViewHeight = allPageView.getMeasuredHeight();

        // allPageView is anchored to the right edge and to the lower chart instead. For example,
        // width 600 and spaceLarge 46 give left 600 - 69 = 531.
        left_add = (int) (right - left - spaceLarge * 1.5);
        int allpage_top = (int) (TrendGridChart.lowerChartBottom - (spaceLarge + spaceSmall));
        allPageView.layout(left_add, allpage_top, left_add + allPageViewWidth, allpage_top + allPageViewHeight);
    }

    /**
     * textSize arrives in pixels and is converted because TextView.setTextSize(float) reads sp.
     * textColor must be a color-state-list resource id, and selectorId any background resource.
     */
    private void styleTextView(TextView tv, int width, int height, String text, float textSize, int textColor, int selectorId) {
        LayoutParams params = new FrameLayout.LayoutParams(width, height);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(DensityUtils.px2sp(context, textSize));
        tv.setBackgroundResource(selectorId);
        tv.setTextColor(this.context.getResources().getColorStateList(textColor));
        tv.setLayoutParams(params);
    }

    /**
     * Used for landscape mode: it hides the landscape button, keeping its slot, and shows the
     * full-page button.
     */
    public void setHorizontalInvisible(){//横屏竖屏
        if (landscapeView != null){
            landscapeView.setVisibility(View.INVISIBLE);
        }
        if (allPageView != null){
            allPageView.setVisibility(View.VISIBLE);
        }
    }

    /* 实时行情更新 */
    public void setRealStock(StockInfo stockInfo) {
        // Stored before the trendView check, so the volume row in refreshPopItems and the log in
        // setTrendData still see it.
        this.stockInfo = stockInfo;

        if (trendView == null) return;

        if (stockInfo != null) {
            isStock = HqUtil.isgp(stockInfo.market);

            // Markets matching HqUtil.isQq use yesterday as the base only for zqlb types matching
            // isQqZsType, and ZRJSJ otherwise. All other markets use yesterday.
            if (HqUtil.isQq(stockInfo.market)) {
                if (HqUtil.isQqZsType(stockInfo.zqlb)) {
                    prevClose = stockInfo.yesterday;
                } else {
                    prevClose = stockInfo.ZRJSJ;
                }
            }else {
                prevClose = stockInfo.yesterday;
            }

            priceTimes = stockInfo.priceTimes;
            volumeUnit = stockInfo.VOLUNIT;

            trendView.setRealStock(stockInfo);

            L.e("TrendLayout","setRealStock  zqlb: "+stockInfo.zqlb);
            L.e("TrendLayout","setRealStock  market: "+stockInfo.market);
        }
    }

    public void setStockInfoBD(StockInfo stockInfo) {
        trendView.setStockInfoBD(stockInfo);
    }

    /* 设置副图数据类型 */
    public void setTargetData(int targetId) {
        // targetId must index indexNames, so it must be 0 or 1, or the label lookup throws.
        this.targetId = targetId;
        if (indexView != null) {
            indexView.setText(indexNames[targetId]);
        }
        trendView.setDisplayMode(targetId);
    }

    /* 分时数据更新 */
    public void setTrendData(TrendData trendData, int market) {
        if (trendView == null) return;

        trendView.setTrendData(trendData, market);
        L.e("TrendLayout","setTrendData  market: "+market);
        if (stockInfo != null){
            L.e("TrendLayout","setTrendData  zqlb: "+stockInfo.zqlb);
        }
    }

    public void setTrendDataBD(TrendData trendData) {
        if (trendView == null) return;

        // Series tagged BD reach the chart only while the "bd_kline_switch" preference is true,
        // which defaults to false.
        if (QlMobileApp.getInstance().spUtils.getBoolean("bd_kline_switch",false)) {
            trendView.setTrendDataBD(trendData);
        }
    }

    public void refreshPopItems() {
        StockItemData timeStockItem;
        StockItemData trendVolStockItem;
        StockItemData trendChiCangStockItem;
        StockItemData trendZDStockItem;
        StockItemData trendPriceStockItem;
        StockItemData trendAverageStockItem;
        StockItemData trendincreaseStockItem;
        StockItemData trendSwingStockItem;

        // trendInfo is set only by the move callback, so nothing is built before the first touch
        // report.
        if (trendView == null || trendInfo == null) return;

        popLayout.setVisibility(popVisible ? View.VISIBLE : View.GONE);
        popParams.setMargins(10, posY, 10, 0);
        // The popup goes to the side away from the touch: a point right of center puts it at START
        // (left), otherwise at END. onLayout reads this gravity.
        if (lastX > centerX) {
            popParams.gravity = Gravity.START;
        } else {
            popParams.gravity = Gravity.END;
        }
        L.e("TrendLayout", "lp.width: " + popParams.width + " , lp.height: " + popParams.height);
        // Reassigning the params requests a new layout, so onLayout repositions the popup.
        popLayout.setLayoutParams(popParams);
        popLayout.setVisibility(popVisible ? View.VISIBLE : View.GONE);

        popItems.clear();
        // All values come from the chart's current selection. The average passes 4 where the price
        // passes priceTimes.
        timeStockItem = new StockItemData(trendView.selectedTrend.hqTime, Color.WHITE);
        trendPriceStockItem = STD.getStockItemByPriceForDialog(context, trendView.selectedTrend.now, prevClose, priceTimes, priceTimes);
        trendAverageStockItem = STD.getStockItemByPriceForDialog(context, trendView.selectedTrend.average, prevClose, 4, priceTimes);
        if (stockInfo != null){
            // Volume is scaled by the quote's VOLUNIT. With no quote yet the row shows a dash
            // placeholder.
            trendVolStockItem = new StockItemData(CommonUtils.limitStringWidth(trendView.selectedTrend.volume, stockInfo.VOLUNIT), Color.YELLOW);
        }else {
            trendVolStockItem = new StockItemData("- - -", Color.YELLOW);
        }
        trendincreaseStockItem = STD.getStockItemByOpenClose(context, trendView.selectedTrend.now, prevClose);
        trendZDStockItem = STD.getStockItemByZD(context, trendView.selectedTrend.now, prevClose, priceTimes, priceTimes);

        popItems.add(new PopItem("时间", timeStockItem));
        popItems.add(new PopItem("最新", trendPriceStockItem));
        popItems.add(new PopItem("均价", trendAverageStockItem));
        // Stock markets get six rows: time, latest, average, percent, volume and amount. Other
        // markets get seven, with change first among the extras and open interest last, divided by
        // volumeUnit.
        if (isStock) {
            trendSwingStockItem = new StockItemData(CommonUtils.limitStringWidth(trendView.selectedTrend.amount, 100), Color.YELLOW);
            popItems.add(new PopItem("幅度", trendincreaseStockItem));
            popItems.add(new PopItem("总量", trendVolStockItem));
            popItems.add(new PopItem("金额", trendSwingStockItem));
        } else {
            trendChiCangStockItem = new StockItemData(CommonUtils.limitStringWidth(trendView.selectedTrend.ccl / volumeUnit, 1), Color.YELLOW);
            popItems.add(new PopItem("涨跌", trendZDStockItem));
            popItems.add(new PopItem("幅度", trendincreaseStockItem));
            popItems.add(new PopItem("总量", trendVolStockItem));
            popItems.add(new PopItem("持仓", trendChiCangStockItem));
        }
        L.e("TrendLayout", "mPopItems.size()：" + popItems.size());

        // popItems is reused, being cleared at the top of each rebuild and handed whole to the
        // adapter here.
        popAdapter.replaceAll(popItems);
    }

    /**
     * Sets only the context; no children are created, so trendView, popLayout and popParams stay
     * null.
     */
    public TrendLayout(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * One popup row: a label and its formatted value with its color.
     */
    public static class PopItem {
        public StockItemData data;
        public String title;

        public PopItem(String title, StockItemData data) {
            this.title = title;
            this.data = data;
        }
    }
}
