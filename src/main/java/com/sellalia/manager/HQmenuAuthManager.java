package com.sellalia.manager;

/**
 * Quote permission groups of the markets: the free, public, basic and default groups need no
 * quote permission; Hong Kong and US markets are told apart for their index lists.
 */
public final class HQmenuAuthManager {

    private static final int[] FREE_MENUS = {1, 2};
    private static final int[] PUBLIC_MENUS = {18, 19};
    private static final int[] BASIC_MENUS = {9, 10, 20, 21};
    private static final int[] DEFAULT_MENUS = {0};
    private static final int[] HK_MARKETS = {3, 17, 22};
    private static final int US_MARKET = 16;

    private HQmenuAuthManager() {
    }

    private static boolean contains(int[] values, int value) {
        for (int v : values) {
            if (v == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isHkMarket(int market) {
        return contains(HK_MARKETS, market);
    }

    public static boolean isUsMarket(int market) {
        return market == US_MARKET;
    }

    public static boolean isFreeMenu(int type) {
        return contains(FREE_MENUS, type);
    }

    public static boolean isPublicMenu(int type) {
        return contains(PUBLIC_MENUS, type);
    }

    public static boolean isBasicMenu(int type) {
        return contains(BASIC_MENUS, type);
    }

    public static boolean isDefaultMenu(int type) {
        return contains(DEFAULT_MENUS, type);
    }
}
