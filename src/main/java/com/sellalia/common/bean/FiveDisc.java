package com.sellalia.common.bean;

/**
 * One row of the five-level order book: label (卖5..买5), price and volume.
 */
public class FiveDisc {
    public String label;
    public StockItemData price;
    public String volume;

    public FiveDisc(String label, StockItemData price, String volume) {
        this.label = label;
        this.price = price;
        this.volume = volume;
    }
}
