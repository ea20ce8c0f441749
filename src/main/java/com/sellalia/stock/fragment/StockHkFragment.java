package com.sellalia.stock.fragment;

/**
 * Fund pager page of the stock position screen for the 港币 account (see StockRmbFragment).
 */
public class StockHkFragment extends StockRmbFragment {

    public static StockHkFragment newInstance() {
        return new StockHkFragment();
    }

    @Override
    protected String getMoneyKey() {
        return "TradeStock_Stock_HK";
    }

    @Override
    protected String getCurrencyName() {
        return "港币";
    }
}
