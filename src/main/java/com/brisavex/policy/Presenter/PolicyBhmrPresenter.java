package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyQxView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * 保护性买入: the held underlying at its cost price plus a bought put on the same quantity. Below
 * the strike the loss is capped; above it the profit grows with the price.
 */
public class PolicyBhmrPresenter {

    private static final String TAG = PolicyBhmrPresenter.class.getSimpleName();

    private final IPolicyQxView view;

    public PolicyBhmrPresenter(IPolicyQxView view) {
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
        curve.addPut(stock.zxj, view.getPrice(), quantity);
        // 亏损区域为主区域, 盈利区域为左侧区域
        view.setResult(curve.result(stock.priceTimes, false));
    }
}
