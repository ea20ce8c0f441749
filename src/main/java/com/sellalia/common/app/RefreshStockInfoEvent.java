package com.sellalia.common.app;

import com.sellalia.common.bean.StockInfo;

/**
 * A new quote for the stock on the trend page; hqData tells whether the values were updated.
 */
public class RefreshStockInfoEvent {
    public final StockInfo stockInfo;
    public final boolean hqData;

    public RefreshStockInfoEvent(StockInfo stockInfo, boolean hqData) {
        this.stockInfo = stockInfo;
        this.hqData = hqData;
    }
}
