package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * 熊市认购价差: buys the left call and sells the right call (the lower strike), taking in a net
 * premium that is kept while the price stays below the lower strike.
 */
public class PolicyWdzzPresenter {

    private static final String TAG = PolicyWdzzPresenter.class.getSimpleName();

    private final IPolicyDoubleView view;
    private final PolicyDoubleResult result;

    public PolicyWdzzPresenter(IPolicyDoubleView view) {
        this.view = view;
        result = new PolicyDoubleResult();
    }

    public void calculate() {
        result.reset();
        StockInfo leftStock = view.getLeftStock();
        StockInfo rightStock = view.getRightStock();
        // 有一条腿未选出合约时只通知视图, 不画图
        if (leftStock == null || rightStock == null) {
            view.refresh();
            return;
        }
        int handNum = view.getHandNum();
        L.i(TAG, "zxj1:" + leftStock.zxj + " P1:" + view.getLeftPrice() + " zxj2:" + rightStock.zxj + " P2:" + view.getRightPrice());

        PayoffCurve curve = new PayoffCurve();
        curve.addCall(leftStock.zxj, view.getLeftPrice(), PayoffCurve.unit(leftStock) * handNum);
        curve.addCall(rightStock.zxj, view.getRightPrice(), -PayoffCurve.unit(rightStock) * handNum);
        curve.layout(leftStock.priceTimes);
        curve.fillSpread(result);
        view.setResult(result);
    }
}
