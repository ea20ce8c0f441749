package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyDoubleView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * 合成标的: type 12 buys the left call and sells the right put (synthetic long, for a big rise),
 * type 13 sells the call and buys the put (synthetic short, for a big fall).
 */
public class PolicyNZDPreseter {

    private static final String TAG = PolicyNZDPreseter.class.getSimpleName();

    private final IPolicyDoubleView view;
    private final PolicyDoubleResult result;

    public PolicyNZDPreseter(IPolicyDoubleView view) {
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
        float sign = view.getType() == 12 ? 1 : -1;
        L.i(TAG, "type:" + view.getType() + " zxj1:" + leftStock.zxj + " P1:" + view.getLeftPrice()
                + " zxj2:" + rightStock.zxj + " P2:" + view.getRightPrice());

        PayoffCurve curve = new PayoffCurve();
        curve.addCall(leftStock.zxj, view.getLeftPrice(), sign * PayoffCurve.unit(leftStock) * handNum);
        curve.addPut(rightStock.zxj, view.getRightPrice(), -sign * PayoffCurve.unit(rightStock) * handNum);
        curve.layout(leftStock.priceTimes);
        curve.fill(result);

        // 亏损区域为主区域, 盈利区域为左侧区域
        result.mainPoints.addAll(PayoffCurve.join(curve.lossAreas));
        result.leftPoints.addAll(PayoffCurve.join(curve.profitAreas));
        if (!curve.breakEvens.isEmpty()) {
            result.breakEvenPrice1 = curve.breakEvens.get(0);
            result.breakEven1 = curve.priceText(result.breakEvenPrice1);
        }
        view.setResult(result);
    }
}
