package com.sellalia.event;

import com.sellalia.common.bean.StockInfo;

/**
 * The trend page should show this stock.
 */
public class ResetStockEvent {
    public final StockInfo stockInfo;

    public ResetStockEvent(StockInfo stockInfo) {
        this.stockInfo = stockInfo;
    }
}
