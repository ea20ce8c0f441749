package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * 强趋势 with a sold option: type 4 sells a put (steady to rising), type 5 sells a call (steady
 * to falling). The profit is capped at the premium.
 */
public class PolicyBdBzPresenter {

    private static final String TAG = PolicyBdBzPresenter.class.getSimpleName();

    private final IPolicyView view;

    public PolicyBdBzPresenter(IPolicyView view) {
        this.view = view;
    }

    public void calculate() {
        StockInfo stock = view.getStock();
        int type = view.getType();
        if (stock == null || (type != 4 && type != 5)) return;
        float quantity = PayoffCurve.unit(stock) * view.getHandNum();
        L.i(TAG, "type:" + type + " zxj:" + stock.zxj + " price:" + view.getPrice());

        PayoffCurve curve = new PayoffCurve();
        if (type == 4) {
            curve.addPut(stock.zxj, view.getPrice(), -quantity);
        } else {
            curve.addCall(stock.zxj, view.getPrice(), -quantity);
        }
        // 盈利区域为主区域, 亏损区域为左侧区域
        view.setResult(curve.result(stock.priceTimes, true));
    }
}
