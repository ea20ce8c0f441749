/*
 * Builds the payoff of a straddle or strangle. TwoLegPresenter.calculate calls addLegs, lays the
 * curve out, and then calls fill. addLegs puts a call on the left contract and a put on the right,
 * both bought for type 6 and both sold otherwise. fill then sorts the curve's profit and loss
 * areas into the result's three point lists and copies the value range and the outermost
 * break-even prices.
 */
package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

/**
 * 跨式/宽跨式: type 6 buys the left call and the right put (profit on a break-out either way),
 * type 7 sells both (profit while the price stays between the break-even points).
 */
public class PolicyTpPresenter extends TwoLegPresenter {

    public PolicyTpPresenter(IPolicyDoubleView view) {
        super(view);
    }

    @Override
    protected void addLegs(PayoffCurve curve, StockInfo left, float leftQuantity, StockInfo right, float rightQuantity) {
        // Any type other than 6 counts as selling, so both quantities turn negative. For example,
        // a leg quantity of 10000 is added as -10000 for type 7.
        float sign = view.getType() == 6 ? 1 : -1;
        curve.addCall(left.zxj, view.getLeftPrice(), sign * leftQuantity);
        curve.addPut(right.zxj, view.getRightPrice(), sign * rightQuantity);
    }

    @Override
    protected void fill(PayoffCurve curve) {
        curve.fill(result);
        boolean isBuy = view.getType() == 6;

        // 两翼: 买入时为盈利区域, 卖出时为亏损区域; 中间为另一种
        List<List<PolicyValue>> wings = isBuy ? curve.profitAreas : curve.lossAreas;
        List<List<PolicyValue>> middle = isBuy ? curve.lossAreas : curve.profitAreas;
        // The first price of the first middle area splits the wings. With no middle area,
        // MIN_VALUE means only a wing ending exactly at MIN_VALUE could go left, so in practice
        // every wing lands in mainPoints.
        int middleStart = middle.isEmpty() ? Integer.MIN_VALUE : middle.get(0).get(0).price;
        for (List<PolicyValue> wing : wings) {
            // A wing ending at or before the middle's start lies left of it and goes to
            // leftPoints; a wing past it goes to mainPoints.
            if (wing.get(wing.size() - 1).price <= middleStart) {
                result.leftPoints.addAll(wing);
            } else {
                result.mainPoints.addAll(wing);
            }
        }
        result.rightPoints.addAll(PayoffCurve.join(middle));
        result.rightGain = curve.topValue;
        result.minValue = curve.bottomValue;

        // 低的平衡点在前, 高的在后
        int count = curve.breakEvens.size();
        if (count > 0) {
            result.breakEvenPrice1 = curve.breakEvens.get(0);
            result.breakEven1 = curve.priceText(result.breakEvenPrice1);
        }
        if (count > 1) {
            // Only the first and last break-evens are kept. With exactly one, breakEven2 stays
            // unset, and any break-evens between the first and last are dropped.
            result.breakEvenPrice2 = curve.breakEvens.get(count - 1);
            result.breakEven2 = curve.priceText(result.breakEvenPrice2);
        }
    }
}
