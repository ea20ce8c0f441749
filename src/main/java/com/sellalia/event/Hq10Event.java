package com.sellalia.event;

import com.sellalia.common.bean.StockInfo;

/**
 * The latest [145,10] quote of the stock on the trend page; isPush marks an updated quote.
 */
public class Hq10Event {
    public final StockInfo stockInfo;
    public final boolean isPush;

    public Hq10Event(StockInfo stockInfo, boolean isPush) {
        this.stockInfo = stockInfo;
        this.isPush = isPush;
    }
}
