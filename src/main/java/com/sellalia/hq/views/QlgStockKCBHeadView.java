/*
 * Status line for a quote: setStatusText sets the trading status on its own. setStockInfo fills
 * the after-hours fixed-price volume and amount through CommonUtils.limitStringWidth.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.CommonUtils;

/**
 * 科创板、创业板的状态栏：交易状态，以及盘后固定价格交易的成交量和成交额
 */
public class QlgStockKCBHeadView extends LinearLayout {

    private final TextView statusView;
    private final TextView phlView;
    private final TextView pheView;

    public QlgStockKCBHeadView(Context context) {
        this(context, null);
    }

    public QlgStockKCBHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ql_view_stock_kcb_head, this, true);
        statusView = (TextView) findViewById(R.id.tv_status);
        phlView = (TextView) findViewById(R.id.tv_phl);
        pheView = (TextView) findViewById(R.id.tv_phe);
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    /**
     * The after-hours volume is shown in lots of VOLUNIT shares.
     */
    public void setStockInfo(StockInfo info) {
        if (info == null) return;
        // A null, zero or negative VOLUNIT falls back to 1, so the volume is then formatted with a
        // unit of one share; the amount always uses 1.
        int unit = info.VOLUNIT == null || info.VOLUNIT <= 0 ? 1 : info.VOLUNIT;
        phlView.setText(CommonUtils.limitStringWidth(info.phl, unit));
        pheView.setText(CommonUtils.limitStringWidth(info.phe, 1));
    }
}
