package com.sellalia.common.lisenner;

import com.sellalia.common.bean.StockInfo;

/**
 * Receives the two contracts picked in the T-quote for a two-leg strategy; either may be null when
 * no contract fits.
 */
public interface OnPolicyDataListener {

    void onPolicyData(StockInfo leftStock, StockInfo rightStock);
}
