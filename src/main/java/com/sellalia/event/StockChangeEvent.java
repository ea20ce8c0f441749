package com.sellalia.event;

/**
 * Sticky event: the stock shown on the trend or order page changed. The no-argument form only
 * tells listeners to reload.
 */
public class StockChangeEvent {
    public String stockCode;
    public byte market;
    public String stockName;
    public byte zqlb;
    public int stockType;

    public StockChangeEvent() {
    }

    public StockChangeEvent(String stockCode, byte market, String stockName) {
        this.stockCode = stockCode;
        this.market = market;
        this.stockName = stockName;
    }
}
