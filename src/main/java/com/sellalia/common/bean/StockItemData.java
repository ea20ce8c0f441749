package com.sellalia.common.bean;

/**
 * A formatted quote value with its text colour, background colour and its comparison with the
 * base price (-1 flat, 0 up, -2 down).
 */
public class StockItemData {
    public String stockItem;
    public int colorId;
    public int bgColorId = -1;
    public int compareFlag;

    public StockItemData() {
    }

    public StockItemData(int colorId) {
        this.colorId = colorId;
    }

    public StockItemData(String stockItem, int colorId) {
        this.stockItem = stockItem;
        this.colorId = colorId;
    }
}
