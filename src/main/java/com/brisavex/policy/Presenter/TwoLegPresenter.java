package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * The calculation the two-leg strategies share: both legs' contracts and prices from the view, the legs added to a
 * payoff curve for the hands chosen, the curve laid out and read into the result by the strategy.
 */
abstract class TwoLegPresenter {

    private final String tag = getClass().getSimpleName();

    protected final IPolicyDoubleView view;
    protected final PolicyDoubleResult result;

    TwoLegPresenter(IPolicyDoubleView view) {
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
        L.i(tag, "type:" + view.getType() + " zxj1:" + leftStock.zxj + " P1:" + view.getLeftPrice()
                + " zxj2:" + rightStock.zxj + " P2:" + view.getRightPrice());

        PayoffCurve curve = new PayoffCurve();
        addLegs(curve, leftStock, PayoffCurve.unit(leftStock) * handNum, rightStock, PayoffCurve.unit(rightStock) * handNum);
        curve.layout(leftStock.priceTimes);
        fill(curve);
        view.setResult(result);
    }

    /** Adds the two legs, bought with a positive quantity, sold with a negative one. */
    protected abstract void addLegs(PayoffCurve curve, StockInfo left, float leftQuantity, StockInfo right, float rightQuantity);

    /** Reads the laid-out curve into the result. */
    protected abstract void fill(PayoffCurve curve);
}
