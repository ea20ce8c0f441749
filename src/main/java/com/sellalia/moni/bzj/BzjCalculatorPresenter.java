package com.sellalia.moni.bzj;

import android.text.TextUtils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.event.Hq10Event;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.Locale;

/**
 * Margin of one short option contract by the exchange's opening-margin rule, for the contract
 * whose quote the detail page last posted (Hq10Event, taken while the bubble is on screen: the detail's 盘口 tab takes
 * the sticky event off as it arrives):
 * call: (price + max(12% x underlying - out-of-money amount, 7% x underlying)) x unit;
 * put: min(price + max(12% x underlying - out-of-money amount, 7% x strike), strike) x unit.
 */
public class BzjCalculatorPresenter {

    /**
     * Contract unit of the exchange's ETF options.
     */
    private static final int CONTRACT_UNIT = 10000;

    private final IBzjView view;
    private StockInfo stockInfo;

    public BzjCalculatorPresenter(IBzjView view) {
        this.view = view;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(Hq10Event event) {
        stockInfo = event.stockInfo;
    }

    /**
     * Shows the margin of the current contract at its previous settlement price.
     */
    public void loadData() {
        if (stockInfo != null && stockInfo.ZRJSJ > 0) {
            view.showPrice(margin(toPrice(stockInfo.ZRJSJ)));
        }
    }

    /**
     * Shows the margin at the price typed in; nothing is shown without a contract or a number.
     */
    public void calculate(String price) {
        if (stockInfo == null || TextUtils.isEmpty(price)) {
            return;
        }
        try {
            view.showPrice(margin(Double.parseDouble(price)));
        } catch (NumberFormatException e) {
            view.showPrice("--");
        }
    }

    private double toPrice(int value) {
        return value / Math.pow(10, stockInfo.priceTimes);
    }

    private String margin(double price) {
        double underlying = stockInfo.titleNow;
        double strike = toPrice(stockInfo.zxj);
        double margin;
        if (stockInfo.stockType == 0) {
            double outOfMoney = Math.max(strike - underlying, 0);
            margin = price + Math.max(0.12 * underlying - outOfMoney, 0.07 * underlying);
        } else {
            double outOfMoney = Math.max(underlying - strike, 0);
            margin = Math.min(price + Math.max(0.12 * underlying - outOfMoney, 0.07 * strike), strike);
        }
        return String.format(Locale.CHINA, "%.2f", margin * CONTRACT_UNIT);
    }
}
