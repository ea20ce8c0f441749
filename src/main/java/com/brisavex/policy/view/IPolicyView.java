package com.brisavex.policy.view;

import com.brisavex.policy.Presenter.PolicyResult;
import com.sellalia.common.bean.StockInfo;

/**
 * Contract for single-leg strategy views whose type selects the strategy.
 */
public interface IPolicyView {

    void setResult(PolicyResult result);

    int getHandNum();

    int getPrice();

    StockInfo getStock();

    int getType();
}
