package com.brisavex.policy.Presenter;

import com.brisavex.policy.view.IPolicyView;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.utils.L;

/**
 * 强趋势 with a bought option: type 2 buys a call (sharp rise), type 3 buys a put (sharp fall).
 * The loss is capped at the premium.
 */
public class PolicyDzDdPresenter {

    private static final String TAG = PolicyDzDdPresenter.class.getSimpleName();

    private final IPolicyView view;

    public PolicyDzDdPresenter(IPolicyView view) {
        this.view = view;
    }

    public void calculate() {
        StockInfo stock = view.getStock();
        int type = view.getType();
        if (stock == null || (type != 2 && type != 3)) return;
        float quantity = PayoffCurve.unit(stock) * view.getHandNum();
        L.i(TAG, "type:" + type + " zxj:" + stock.zxj + " price:" + view.getPrice());

        PayoffCurve curve = new PayoffCurve();
        if (type == 2) {
            curve.addCall(stock.zxj, view.getPrice(), quantity);
        } else {
            curve.addPut(stock.zxj, view.getPrice(), quantity);
        }
        // 盈利区域为主区域, 亏损区域为左侧区域
        view.setResult(curve.result(stock.priceTimes, true));
    }
}
