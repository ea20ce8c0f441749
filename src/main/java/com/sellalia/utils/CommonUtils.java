package com.sellalia.utils;

import android.os.SystemClock;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Shared text helpers: short number labels with 万/亿 units, trimming of decimal text, a double
 * click guard and the customer-statement page template.
 */
public final class CommonUtils {

    private static final double WAN = 10000D;
    private static final double YI = 100000000D;
    /**
     * Clicks closer together than this count as one.
     */
    private static final long FAST_CLICK_INTERVAL = 500L;
    private static long lastClickTime;

    private CommonUtils() {
    }

    /**
     * value / unit as a short label: 2 decimals with 亿 from 10^8, with 万 from 10^4, and below
     * that the plain number (whole numbers without decimals). A unit of 0 counts as 1.
     */
    public static String limitStringWidth(double value, int unit) {
        double v = unit == 0 ? value : value / unit;
        double abs = Math.abs(v);
        if (abs >= YI) {
            return scale(v / YI, 2) + "亿";
        }
        if (abs >= WAN) {
            return scale(v / WAN, 2) + "万";
        }
        if (v == Math.rint(v)) {
            return String.valueOf((long) v);
        }
        return scale(v, 2);
    }

    public static String limitStringWidth(long value, int unit) {
        return limitStringWidth((double) value, unit);
    }

    /**
     * Numeric text is shortened as above; any other text (such as "--") is returned unchanged.
     */
    public static String limitStringWidth(String value, int unit) {
        Double number = parse(value);
        return number == null ? (value == null ? "" : value) : limitStringWidth(number.doubleValue(), unit);
    }

    /**
     * Same label; the market does not change the units.
     */
    public static String limitStringWidth(long value, int unit, int market) {
        return limitStringWidth(value, unit);
    }

    /**
     * Like limitStringWidth(String, int); below 10^4, keepDecimal false drops the fraction
     * (rounded half up) instead of showing 2 decimals.
     */
    public static String limitStringWidthNew(String value, int unit, boolean keepDecimal) {
        Double number = parse(value);
        if (number == null) {
            return value == null ? "" : value;
        }
        double v = unit == 0 ? number : number / unit;
        if (!keepDecimal && Math.abs(v) < WAN) {
            return scale(v, 0);
        }
        return limitStringWidth(number.doubleValue(), unit);
    }

    /**
     * Removes a trailing decimal point: "12." gives "12".
     */
    public static String delEndPoint(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        return value.endsWith(".") ? value.substring(0, value.length() - 1) : value;
    }

    /**
     * Removes trailing zeros after a decimal point: "1.2300" gives "1.23", "5.000" gives "5.".
     * Text without a decimal point is unchanged.
     */
    public static String delEndZero(String value) {
        if (TextUtils.isEmpty(value) || value.indexOf('.') < 0) {
            return value;
        }
        int end = value.length();
        while (end > 0 && value.charAt(end - 1) == '0') {
            end--;
        }
        return value.substring(0, end);
    }

    /**
     * True when the previous call was less than FAST_CLICK_INTERVAL ago.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        lastClickTime = now;
        return fast;
    }

    /**
     * Page for the customer statement; callers put the statement text in place of {content}.
     */
    public static String getCustomerStatementHtml() {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{margin:8px;font-family:monospace;font-size:12px;white-space:nowrap;}</style>"
                + "</head><body>{content}</body></html>";
    }

    private static Double parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Double.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String scale(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
