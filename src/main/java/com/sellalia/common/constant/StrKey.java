package com.sellalia.common.constant;

/**
 * Preference keys for the display names of the chosen servers, and the server list the speed test
 * page was opened for.
 */
public final class StrKey {
    public static final String SELECT_ADDR_STR = "select_addr_hq_str";
    public static final String SELECT_ADDR_TRADE_QQ_STR = "select_addr_trade_qq_str";
    public static final String SELECT_ADDR_TRADE_GP_STR = "select_addr_trade_gp_str";

    public static String fromWhichPage = "";

    private StrKey() {
    }
}
