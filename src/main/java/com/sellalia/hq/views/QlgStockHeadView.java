/*
 * Fills the detail page's top quote block from one StockInfo. The constructor inflates the head
 * layout and looks up each text view once. setStockInfo sets every value and colour from
 * HqFiledToObject field lookups, and chooses two labels and one field key from the market type. A
 * null quote leaves the last values shown.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.hq.R;
import com.sellalia.utils.HqFiledToObject;
import com.sellalia.utils.HqUtil;

/**
 * 详情页顶部行情：最新价、涨跌、涨幅，以及高、开、低、昨收（合约为昨结）、成交量和
 * 成交额（合约为持仓）
 */
public class QlgStockHeadView extends LinearLayout {

    /**
     * All found once in the constructor, so the inflated layout must contain each of these ids.
     */
    private final TextView nowView;
    private final TextView zdView;
    private final TextView zfView;
    private final TextView highView;
    private final TextView openView;
    private final TextView lowView;
    private final TextView preLabelView;
    private final TextView preView;
    private final TextView volumeView;
    private final TextView extraLabelView;
    private final TextView extraView;

    public QlgStockHeadView(Context context) {
        this(context, null);
    }

    public QlgStockHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ql_view_stock_head, this, true);
        nowView = (TextView) findViewById(R.id.tv_now);
        zdView = (TextView) findViewById(R.id.tv_zd);
        zfView = (TextView) findViewById(R.id.tv_zf);
        highView = (TextView) findViewById(R.id.tv_high);
        openView = (TextView) findViewById(R.id.tv_open);
        lowView = (TextView) findViewById(R.id.tv_low);
        preLabelView = (TextView) findViewById(R.id.tv_pre_label);
        preView = (TextView) findViewById(R.id.tv_pre);
        volumeView = (TextView) findViewById(R.id.tv_volume);
        extraLabelView = (TextView) findViewById(R.id.tv_extra_label);
        extraView = (TextView) findViewById(R.id.tv_extra);
    }

    /**
     * Values and colours come from the quote fields (see HqFiledToObject): prices against the
     * previous close, or the previous settlement for contracts.
     */
    public void setStockInfo(StockInfo info) {
        if (info == null) return;
        Context context = getContext();
        // isContract depends on HqUtil.isQq being true for the market and isQqZsType false for
        // zqlb. It changes only the label; the value below still comes from key 1.
        boolean isContract = HqUtil.isQq(info.market) && !HqUtil.isQqZsType(info.zqlb);
        boolean isStock = HqUtil.isgp(info.market);
        show(nowView, HqFiledToObject.byKeyGetValue(context, info, 5));
        show(zdView, HqFiledToObject.byKeyGetValue(context, info, 17));
        show(zfView, HqFiledToObject.byKeyGetValue(context, info, 23));
        show(highView, HqFiledToObject.byKeyGetValue(context, info, 3));
        show(openView, HqFiledToObject.byKeyGetValue(context, info, 2));
        show(lowView, HqFiledToObject.byKeyGetValue(context, info, 4));
        preLabelView.setText(isContract ? R.string.hqviews_pre_settle : R.string.hqviews_pre_close);
        show(preView, HqFiledToObject.byKeyGetValue(context, info, 1));
        show(volumeView, HqFiledToObject.byKeyGetValue(context, info, 6));
        // isStock comes from HqUtil.isgp on the market and picks both the label and the field key,
        // 7 when true and 160 otherwise.
        extraLabelView.setText(isStock ? R.string.hqviews_amount : R.string.hqviews_position);
        show(extraView, HqFiledToObject.byKeyGetValue(context, info, isStock ? 7 : 160));
    }

    private void show(TextView view, StockItemData data) {
        view.setText(data.stockItem);
        // colorId goes straight to setTextColor, so the helper supplies a colour value, not a
        // resource id.
        view.setTextColor(data.colorId);
    }
}
