package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;

/**
 * 牛市认购价差: buys the left call and sells the right call (the higher strike). Loss and
 * profit are both capped, with the profit above the higher strike.
 */
public class PolicyWzPresenter extends TwoLegPresenter {

    public PolicyWzPresenter(IPolicyDoubleView view) {
        super(view);
    }

    @Override
    protected void addLegs(PayoffCurve curve, StockInfo left, float leftQuantity, StockInfo right, float rightQuantity) {
        curve.addCall(left.zxj, view.getLeftPrice(), leftQuantity);
        curve.addCall(right.zxj, view.getRightPrice(), -rightQuantity);
    }

    @Override
    protected void fill(PayoffCurve curve) {
        curve.fillSpread(result);
    }
}
