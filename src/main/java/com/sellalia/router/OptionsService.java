package com.sellalia.router;

import androidx.fragment.app.Fragment;

/**
 * Refresh of the options account home held by the trade tab.
 */
public interface OptionsService {

    /**
     * Queries the account summary and positions of a TradeOptionsFragment now.
     */
    void refreshTradeOptions(Fragment fragment);

    /**
     * Queries the account figures and holdings of a TradeOptionsFragment_HuaRong now.
     */
    void refreshBrokerTradeOptions(Fragment fragment);
}
