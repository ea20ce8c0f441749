package com.sellalia.router;

import androidx.fragment.app.Fragment;

import com.sellalia.stock.fragment.TradeStockFragment;

/**
 * Runs the stock account home's holdings query at once.
 */
public class StockServiceImpl implements StockService {

    @Override
    public void refreshTradeStock(Fragment fragment, boolean showProgress) {
        ((TradeStockFragment) fragment).requestStockData(showProgress);
    }
}
