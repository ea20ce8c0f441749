/*
 * Stacks a KLineView and a floating info box in one FrameLayout. The K-line view reports crosshair
 * moves to refreshPopItems. It shows or hides the box, moves it to the side away from the finger,
 * and refills its list with the bar's time, prices, change and volume. These are formatted with
 * the decimals, lot size and security kind that setStockInfo stored. Until setStockInfo runs,
 * prices use priceTimes 0, volume unit 1 and the open-interest row.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.hq.activity.LandscapeActivity;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * K线图和十字线悬浮框：长按K线时在手指另一侧显示所选K线的开高低收、涨跌和成交量
 */
public class CapacityKLineView extends FrameLayout {

    private final Context context;
    private final KLineView kLineView;
    private final LinearLayout popLayout;
    private final FrameLayout.LayoutParams popParams;
    private final QuickAdapter<TrendLayout.PopItem> popAdapter;
    private final List<TrendLayout.PopItem> popItems = new ArrayList<>();

    /**
     * Chooses the last row: amount for stocks, open interest otherwise.
     */
    private boolean isStock;
    private int priceTimes;
    /**
     * Lot size used for volume and open interest; setStockInfo never sets it below 1.
     */
    private int volumeUnit = 1;

    public CapacityKLineView(Context context) {
        this(context, null);
    }

    public CapacityKLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        kLineView = new KLineView(context);
        addView(kLineView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The listener's last argument is not used, and its height argument becomes the box's top.
        kLineView.setOnMoveListener((isSelected, kLineInfo, x, h, i) -> refreshPopItems(isSelected, kLineInfo, x, h));

        popLayout = new LinearLayout(context);
        popLayout.setOrientation(LinearLayout.VERTICAL);
        int infoWidth = (int) context.getResources().getDimension(R.dimen.popupinfo_width);
        popParams = new FrameLayout.LayoutParams(infoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        popLayout.setLayoutParams(popParams);

        ListView listView = new ListView(context);
        listView.setDividerHeight(0);
        // The rows only show values and take no touches.
        listView.setEnabled(false);
        // Landscape screens use a separate row layout.
        int viewId = context instanceof LandscapeActivity ? R.layout.ql_view_trend_popup1 : R.layout.ql_view_trend_popup;
        popAdapter = new QuickAdapter<TrendLayout.PopItem>(context, viewId) {
            @Override
            public void convert(BaseAdapterHelper helper, TrendLayout.PopItem item) {
                helper.setText(R.id.tv_key, item.title);
                helper.setText(R.id.tv_value, item.data.stockItem);
                helper.setTextColor(R.id.tv_value, item.data.colorId);
            }
        };
        listView.setAdapter(popAdapter);
        popLayout.addView(listView);
        popLayout.setBackgroundColor(Color.BLACK);
        // An alpha of 200 out of 255 leaves the black backing partly see-through.
        popLayout.getBackground().setAlpha(200);
        popLayout.setVisibility(GONE);
        // Added after the K-line view, so the box is drawn on top of it.
        addView(popLayout);
    }

    public KLineView getKLineView() {
        return kLineView;
    }

    /**
     * Keeps what the box needs to format a bar: price decimals, lot size, and whether the security
     * is a stock (amount row) or a contract (open interest row).
     */
    public void setStockInfo(StockInfo stockInfo) {
        // A null stock keeps the earlier settings.
        if (stockInfo == null) return;
        isStock = HqUtil.isgp(stockInfo.market);
        priceTimes = stockInfo.priceTimes;
        // A VOLUNIT of null or 0 gives 1, while 100 is kept.
        volumeUnit = stockInfo.VOLUNIT == null || stockInfo.VOLUNIT <= 0 ? 1 : stockInfo.VOLUNIT;
    }

    /**
     * The box shows only while the crosshair is on, at the top of the K-line area, on the side
     * away from the finger.
     */
    private void refreshPopItems(boolean isSelected, KLineInfo info, float x, float top) {
        // Visibility is set before the null check, so releasing the crosshair always hides the
        // box.
        popLayout.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        if (!isSelected || info == null) return;

        // These margins are raw pixels, not dp.
        popParams.setMargins(10, (int) top, 10, 0);
        // On a 1000 px wide chart, a finger at x 700 puts the box at the left and a finger at x
        // 300 puts it at the right.
        popParams.gravity = x > kLineView.getWidth() / 2f ? Gravity.START : Gravity.END;
        popLayout.setLayoutParams(popParams);

        // The first bar of the data has no previous close, so it is compared with its own open.
        int prevClose = info.isFirstKLine ? info.open : info.yesterday;
        // The list is rebuilt on each move and handed to the adapter whole.
        popItems.clear();
        popItems.add(new TrendLayout.PopItem("时间", new StockItemData(DateUtils.convert2KLineTime1(info.time), Color.WHITE)));
        // priceTimes is passed as both decimal arguments, so prices and the previous close are
        // formatted alike.
        popItems.add(new TrendLayout.PopItem("开盘", STD.getStockItemByPriceForDialog(context, info.open, prevClose, priceTimes, priceTimes)));
        popItems.add(new TrendLayout.PopItem("最高", STD.getStockItemByPriceForDialog(context, info.high, prevClose, priceTimes, priceTimes)));
        popItems.add(new TrendLayout.PopItem("最低", STD.getStockItemByPriceForDialog(context, info.low, prevClose, priceTimes, priceTimes)));
        popItems.add(new TrendLayout.PopItem("收盘", STD.getStockItemByPriceForDialog(context, info.close, prevClose, priceTimes, priceTimes)));
        popItems.add(new TrendLayout.PopItem("涨跌", STD.getStockItemByZD(context, info.close, prevClose, priceTimes, priceTimes)));
        popItems.add(new TrendLayout.PopItem("幅度", STD.getStockItemByOpenClose(context, info.close, prevClose)));
        // Volume passes the lot size to CommonUtils.limitStringWidth. Amount passes 1, and open
        // interest is divided by the lot size before being passed with 1.
        popItems.add(new TrendLayout.PopItem("总量", new StockItemData(CommonUtils.limitStringWidth(info.volume, volumeUnit), Color.YELLOW)));
        if (isStock) {
            popItems.add(new TrendLayout.PopItem("金额", new StockItemData(CommonUtils.limitStringWidth(info.amount, 1), Color.YELLOW)));
        } else {
            popItems.add(new TrendLayout.PopItem("持仓", new StockItemData(CommonUtils.limitStringWidth(info.ccl / volumeUnit, 1), Color.YELLOW)));
        }
        popAdapter.replaceAll(popItems);
    }
}
