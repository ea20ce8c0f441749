package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * 牛市认沽价差: buys the left put (the lower strike) and sells the right put, taking in a net
 * premium that is kept while the price stays above the higher strike.
 */
public class PolicyWzzzPresenter {

    private static final String TAG = PolicyWzzzPresenter.class.getSimpleName();

    private final IPolicyDoubleView view;
    private final PolicyDoubleResult result;

    public PolicyWzzzPresenter(IPolicyDoubleView view) {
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
        curve.addPut(leftStock.zxj, view.getLeftPrice(), PayoffCurve.unit(leftStock) * handNum);
        curve.addPut(rightStock.zxj, view.getRightPrice(), -PayoffCurve.unit(rightStock) * handNum);
        curve.layout(leftStock.priceTimes);
        curve.fillSpread(result);
        view.setResult(result);
    }
}
