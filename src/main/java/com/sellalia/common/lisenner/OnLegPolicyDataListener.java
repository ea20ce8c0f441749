package com.sellalia.common.lisenner;

import com.sellalia.common.bean.StockInfo;

/**
 * Receives the contract picked in the T-quote for a single-leg strategy.
 */
public interface OnLegPolicyDataListener {

    void onLegPolicyData(StockInfo stock);
}
