package com.sellalia.utils;

import android.text.TextUtils;

/**
 * Stock order price-type codes: "-01" limit, "-02" after-hours fixed price; the positive codes
 * ("01" to "06") are the market-price types.
 */
public final class PriceTypeUtils {

    public static final String XIAN_JIA = "-01";
    public static final String PAN_HOU_DING_JIA = "-02";

    private PriceTypeUtils() {
    }

    public static boolean isXianJia(String value) {
        return TextUtils.equals(XIAN_JIA, value);
    }

    public static boolean isPanHouDingJia(String value) {
        return TextUtils.equals(PAN_HOU_DING_JIA, value);
    }

    public static boolean isShiJia(String value) {
        return !TextUtils.isEmpty(value) && !value.startsWith("-");
    }
}
