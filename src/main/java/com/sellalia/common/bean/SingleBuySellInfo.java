package com.sellalia.common.bean;

/**
 * One row of the buy/sell panel: label, price and volume text.
 */
public class SingleBuySellInfo {
    //买卖档位名称
    public String key;
    //价格
    public StockItemData value;
    //数量
    public String value2;
}
