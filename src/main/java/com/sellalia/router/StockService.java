package com.sellalia.router;

import androidx.fragment.app.Fragment;

/**
 * Refresh of the stock account home held by the trade tab.
 */
public interface StockService {
    void refreshTradeStock(Fragment fragment, boolean showProgress);
}
