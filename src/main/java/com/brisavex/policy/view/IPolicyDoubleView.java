/*
 * Contract for two-leg chart views: getters for both stocks, both prices, hand count and type,
 * plus setResult to receive a PolicyDoubleResult.
 */
package com.brisavex.policy.view;

import com.brisavex.policy.Presenter.PolicyDoubleResult;
import com.sellalia.common.bean.StockInfo;

public interface IPolicyDoubleView {

    void refresh();

    void setResult(PolicyDoubleResult result);

    int getHandNum();

    int getLeftPrice();

    StockInfo getLeftStock();

    int getRightPrice();

    StockInfo getRightStock();

    int getType();
}
