package com.sellalia.common.constant;

/**
 * Option order price kinds (jglb): 1 opposite price, 2 queue price, 3 up limit, 4 down limit,
 * 5 limit FOK, 6 market to limit, 7 market IOC, 8 market FOK, 20 best of the other side, 21 best
 * of own side, 22 immediate fill rest cancelled, 23 five levels fill rest cancelled, 24 fill all or
 * cancel, 25 mid price.
 */
public final class PriceType {

    private PriceType() {
    }

    /**
     * Market kinds are sent without a price.
     */
    public static boolean isMarketPrice(int priceKind) {
        switch (priceKind) {
            case 6:
            case 7:
            case 8:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                return true;
            default:
                return false;
        }
    }

    /**
     * With the FOK flag a market IOC kind becomes its fill-or-kill kind: 7 to 8, 22 to 24.
     */
    public static int getMarketJglb(int priceKind, int fokFlag) {
        if (fokFlag == 1) {
            if (priceKind == 7) {
                return 8;
            }
            if (priceKind == 22) {
                return 24;
            }
        }
        return priceKind;
    }
}
