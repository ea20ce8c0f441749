/*
 * Status line for a quote: setStatusText sets the trading status on its own. setStockInfo shows
 * the quote time formatted by DateUtils.timeToString.
 */
package com.sellalia.hq.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.hq.R;
import com.sellalia.utils.DateUtils;

/**
 * 股票的状态栏：交易状态和行情时间
 */
public class QlgStockStatusHeadView extends LinearLayout {

    private final TextView statusView;
    private final TextView timeView;

    public QlgStockStatusHeadView(Context context) {
        this(context, null);
    }

    public QlgStockStatusHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ql_view_stock_status_head, this, true);
        statusView = (TextView) findViewById(R.id.tv_status);
        timeView = (TextView) findViewById(R.id.tv_time);
    }

    public void setStatusText(String text) {
        statusView.setText(text);
    }

    /**
     * hqtime is HHmmss; 0 means no quote yet and clears the time.
     */
    public void setStockInfo(StockInfo info) {
        if (info == null) return;
        // Setting empty text for 0 removes the previous quote's time instead of leaving it on
        // screen.
        timeView.setText(info.hqtime == 0 ? "" : DateUtils.timeToString(info.hqtime));
    }
}
