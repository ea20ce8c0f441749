package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyQxView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * 备兑卖出: the held underlying at its cost price plus a sold call on the same quantity. The
 * premium lowers the break-even; above the strike the profit is capped.
 */
public class PolicyBdmcPresenter {

    private static final String TAG = PolicyBdmcPresenter.class.getSimpleName();

    private final IPolicyQxView view;

    public PolicyBdmcPresenter(IPolicyQxView view) {
        this.view = view;
    }

    public void calculate() {
        StockInfo stock = view.getStock();
        if (stock == null) return;
        float quantity = PayoffCurve.unit(stock) * view.getHandNum();
        int cost = PayoffCurve.costPrice(view.getCbj(), stock);
        L.i(TAG, "zxj:" + stock.zxj + " price:" + view.getPrice() + " cbj:" + cost);

        PayoffCurve curve = new PayoffCurve();
        curve.addStock(cost, quantity);
        curve.addCall(stock.zxj, view.getPrice(), -quantity);
        // 亏损区域为主区域, 盈利区域为左侧区域
        view.setResult(curve.result(stock.priceTimes, false));
    }
}
