package com.sellalia.stock.views;

/**
 * Price type popup of the stock order screen. The screen now picks price types through
 * BottomScrollPickerView; only the popup's listener type is still named (OrderStockFragment
 * implements it), and it declares nothing the screen must provide.
 */
public class PoupWindowPriceNew {

    public interface PriceTypeClickLisener {
    }
}
