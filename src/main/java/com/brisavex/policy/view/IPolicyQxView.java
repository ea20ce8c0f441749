package com.brisavex.policy.view;

import com.brisavex.policy.Presenter.PolicyResult;
import com.sellalia.common.bean.StockInfo;

/**
 * Contract for single-leg strategy views that combine the option with a held underlying bought at
 * the cost price getCbj.
 */
public interface IPolicyQxView {

    void setResult(PolicyResult result);

    String getCbj();

    int getHandNum();

    int getPrice();

    StockInfo getStock();
}
