package com.sellalia.stockmarket;

/**
 * Market and security-class (zqlb) codes of the quote protocol, and the tests built on them.
 * Markets: 1 Shanghai, 2 Shenzhen, 18/19 Shanghai/Shenzhen options, 20/21 Beijing, 45 Shenzhen
 * bonds with matched trading. Classes on markets 1 and 2: 1 index, 2 A share, 3 B share, 5 fund,
 * 6 bond, 7 convertible bond, 10 pledged repo, 19 ChiNext (market 2), 22 STAR (market 1).
 * On the option markets zqlb 1 is an option contract and QQ_ZS_TYPES are the indices.
 */
public final class SM_Define {

    public static final int MARKET_SH = 1;
    public static final int MARKET_SZ = 2;
    public static final int MARKET_SH_OPTION = 18;
    public static final int MARKET_SZ_OPTION = 19;
    public static final int MARKET_BJ_HQ = 20;
    public static final int MARKET_BJ = 21;
    public static final int MARKET_SZ_BOND = 45;

    public static final int ZQLB_INDEX = 1;
    public static final int ZQLB_A = 2;
    public static final int ZQLB_B = 3;
    public static final int ZQLB_FUND = 5;
    public static final int ZQLB_BOND = 6;
    public static final int ZQLB_DEBT = 7;
    public static final int ZQLB_REPO = 10;
    public static final int ZQLB_CYB = 19;
    public static final int ZQLB_KCB = 22;
    public static final int ZQLB_OPTION = 1;

    /**
     * Search kinds sent with the quote code search: all securities, options only, stocks only,
     * and an exact code lookup.
     */
    public static final int SEARCH_TYPE_DEFAULT = 0;
    public static final int SEARCH_TYPE_QQ = 1;
    public static final int SEARCH_TYPE = 2;
    public static final int QUERY_BY_CODE = 3;

    public static final byte[] QQ_MARKETS = {MARKET_SH_OPTION, MARKET_SZ_OPTION};
    public static final byte[] GP_MARKETS = {MARKET_SH, MARKET_SZ, MARKET_BJ_HQ, MARKET_BJ};
    public static final byte[] QQ_ZS_TYPES = {4};

    private SM_Define() {
    }

    private static boolean isShSz(int market) {
        return market == MARKET_SH || market == MARKET_SZ;
    }

    /**
     * Pledged (reverse) repo on Shanghai or Shenzhen.
     */
    public static boolean isPledgedRepo(int market, int zqlb) {
        return isShSz(market) && zqlb == ZQLB_REPO;
    }

    /**
     * Securities whose buy and sell sides are swapped in the order entry: lending through a
     * reverse repo is entered as a sell.
     */
    public static boolean isReverseBuySell(int market, int zqlb) {
        return isPledgedRepo(market, zqlb);
    }

    public static boolean isBond(int market, int zqlb) {
        return (isShSz(market) || market == MARKET_SZ_BOND) && zqlb == ZQLB_BOND;
    }

    /**
     * Convertible and other corporate debt.
     */
    public static boolean isDebt(int market, int zqlb) {
        return (isShSz(market) || market == MARKET_SZ_BOND) && zqlb == ZQLB_DEBT;
    }

    /**
     * Securities of the bond market that have no matched-trade figures (only the trade mode):
     * everything there except bonds and convertibles.
     */
    public static boolean isWithoutMatch(int market, int zqlb) {
        return market == MARKET_SZ_BOND && zqlb != ZQLB_BOND && zqlb != ZQLB_DEBT;
    }

    /**
     * Stocks under the exchange price cage (A shares of the main boards, STAR and ChiNext), for
     * which a market order far from the reference price gets a warning.
     */
    public static boolean isLongziStock(int market, int zqlb) {
        return isShSz(market) && (zqlb == ZQLB_A || zqlb == ZQLB_KCB || zqlb == ZQLB_CYB);
    }

    /**
     * Securities that keep trading after 15:00 (STAR and ChiNext after-hours fixed price
     * trading); their trend chart spans the longer session.
     */
    public static boolean isLongTradingTime(int market, int zqlb) {
        return (market == MARKET_SH && zqlb == ZQLB_KCB) || (market == MARKET_SZ && zqlb == ZQLB_CYB);
    }
}
