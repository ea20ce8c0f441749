package com.sellalia.common.kcbcyb;

import com.sellalia.utils.HqDataUtils;

/**
 * After-hours fixed price trading (盘后定价) of STAR market and ChiNext stocks: the session from
 * 15:05 to 15:30, and the board status of the quote, a letter code ('A' after-hours, 'T' halted,
 * 'C' call auction, 'U' closed, 'M' paused).
 */
public final class KcbCybStatusUtil {

    private static final int PH_START = 1505;
    private static final int PH_END = 1530;

    private KcbCybStatusUtil() {
    }

    /**
     * True when the quote time is in the after-hours session and the stock is not halted.
     */
    public static boolean isInPhTime(int hqtime, int status) {
        int time = HqDataUtils.getHqTime(hqtime);
        return status != 'T' && (status == 'A' || (time >= PH_START && time <= PH_END));
    }

    public static String getStatusText(int status) {
        switch (status) {
            case 'A':
                return "盘后定价";
            case 'T':
                return "停牌";
            case 'C':
                return "集合竞价";
            case 'U':
                return "已闭市";
            case 'M':
                return "暂停交易";
            default:
                return "交易中";
        }
    }
}
