package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;

/**
 * 牛市认沽价差: buys the left put (the lower strike) and sells the right put, taking in a net
 * premium that is kept while the price stays above the higher strike.
 */
public class PolicyWzzzPresenter extends TwoLegPresenter {

    public PolicyWzzzPresenter(IPolicyDoubleView view) {
        super(view);
    }

    @Override
    protected void addLegs(PayoffCurve curve, StockInfo left, float leftQuantity, StockInfo right, float rightQuantity) {
        curve.addPut(left.zxj, view.getLeftPrice(), leftQuantity);
        curve.addPut(right.zxj, view.getRightPrice(), -rightQuantity);
    }

    @Override
    protected void fill(PayoffCurve curve) {
        curve.fillSpread(result);
    }
}
