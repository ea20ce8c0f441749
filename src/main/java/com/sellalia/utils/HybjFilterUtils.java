package com.sellalia.utils;

/**
 * Text of the contract-filter (合约筛选) choices shown in the filter summary.
 */
public final class HybjFilterUtils {

    private HybjFilterUtils() {
    }

    /**
     * -1 all, 0 call, 1 put.
     */
    public static String byKeyGetHyType(int type) {
        switch (type) {
            case 0:
                return "认购";
            case 1:
                return "认沽";
            default:
                return "全部类型";
        }
    }

    /**
     * -1 all months, then the listed months in order: current, next, next quarter, the quarter
     * after.
     */
    public static String byKeyGetHyDate(int date) {
        switch (date) {
            case 0:
                return "当月";
            case 1:
                return "下月";
            case 2:
                return "下季";
            case 3:
                return "隔季";
            default:
                return "全部月份";
        }
    }

    /**
     * Moneyness: -1 all, 0 in the money, 1 at the money, 2 out of the money.
     */
    public static String byKeyGetHyXsd(int xsd) {
        switch (xsd) {
            case 0:
                return "实值";
            case 1:
                return "平值";
            case 2:
                return "虚值";
            default:
                return "全部虚实";
        }
    }

    /**
     * Contract kind: 0 all, 1 standard, 2 adjusted (non-standard) contracts.
     */
    public static String byKeyGetHyHyd(int hyd) {
        switch (hyd) {
            case 1:
                return "标准合约";
            case 2:
                return "非标合约";
            default:
                return "全部合约";
        }
    }
}
