package com.sellalia.common.bean;

/**
 * One cell of the quote panel grid: label, field index from the config, and the formatted value.
 */
public class DishGridInfo {
    public String label;
    //行情字段序号
    public int index;
    public StockItemData value = new StockItemData();
    public String text;

    public DishGridInfo() {
    }

    public DishGridInfo(String label, StockItemData value) {
        this.label = label;
        this.value = value;
    }
}
