package com.sellalia.stock.fragment;

/**
 * Fund pager page of the stock position screen for the 美元 account (see StockRmbFragment).
 */
public class StockUsFragment extends StockRmbFragment {

    public static StockUsFragment newInstance() {
        return new StockUsFragment();
    }

    @Override
    protected String getMoneyKey() {
        return "TradeStock_Stock_US";
    }

    @Override
    protected String getCurrencyName() {
        return "美元";
    }
}
