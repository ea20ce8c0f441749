package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;

/**
 * 合成标的: type 12 buys the left call and sells the right put (synthetic long, for a big rise),
 * type 13 sells the call and buys the put (synthetic short, for a big fall).
 */
public class PolicyNZDPreseter extends TwoLegPresenter {

    public PolicyNZDPreseter(IPolicyDoubleView view) {
        super(view);
    }

    @Override
    protected void addLegs(PayoffCurve curve, StockInfo left, float leftQuantity, StockInfo right, float rightQuantity) {
        float sign = view.getType() == 12 ? 1 : -1;
        curve.addCall(left.zxj, view.getLeftPrice(), sign * leftQuantity);
        curve.addPut(right.zxj, view.getRightPrice(), -sign * rightQuantity);
    }

    @Override
    protected void fill(PayoffCurve curve) {
        curve.fill(result);
        // 亏损区域为主区域, 盈利区域为左侧区域
        result.mainPoints.addAll(PayoffCurve.join(curve.lossAreas));
        result.leftPoints.addAll(PayoffCurve.join(curve.profitAreas));
        if (!curve.breakEvens.isEmpty()) {
            result.breakEvenPrice1 = curve.breakEvens.get(0);
            result.breakEven1 = curve.priceText(result.breakEvenPrice1);
        }
    }
}
