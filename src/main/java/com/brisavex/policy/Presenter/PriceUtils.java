package com.brisavex.policy.Presenter;

import com.sellalia.common.bean.StockInfo;

/**
 * Picks the price a strategy leg is valued and ordered at.
 */
public class PriceUtils {

    /**
     * The counterparty price: the best ask for a buy, the best bid for a sell. Without it the
     * latest price is taken, then the previous settlement price; 0 for no contract.
     */
    public static int getPrice(StockInfo stock, boolean isBuy) {
        if (stock == null) return 0;
        int[] prices = isBuy ? stock.sellprice : stock.buyprice;
        if (prices != null && prices.length > 0 && prices[0] > 0) {
            return prices[0];
        }
        if (stock.now > 0) {
            return stock.now;
        }
        return stock.ZRJSJ;
    }

    /**
     * The limit price a leg is ordered at: the same price its payoff chart starts from, so the
     * order matches what the chart showed.
     */
    public static int getOrderPrice(StockInfo stock, boolean isBuy) {
        return getPrice(stock, isBuy);
    }
}
