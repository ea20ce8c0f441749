package com.sellalia.utils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.stockmarket.SM_Define;

/**
 * Session times of the intraday trend (HHmm integers).
 */
public final class HqDataUtils {

    private static final int MORNING_OPEN = 930;
    private static final int MORNING_CLOSE = 1130;
    private static final int AFTERNOON_OPEN = 1300;
    private static final int AFTERNOON_CLOSE = 1500;
    /**
     * End of the after-hours fixed price session.
     */
    private static final int LONG_CLOSE = 1530;

    private HqDataUtils() {
    }

    /**
     * A quote time as HHmm: packed times (above 235959) are unpacked, HHmmss is cut to HHmm.
     */
    public static int getHqTime(int hqtime) {
        int hhmmss = hqtime > 235959 ? NumConverter.getTimeFromQLTime(hqtime) : hqtime;
        return hhmmss / 100;
    }

    private static int closeTime(StockInfo info) {
        return info != null && SM_Define.isLongTradingTime(info.market, info.zqlb) ? LONG_CLOSE : AFTERNOON_CLOSE;
    }

    /**
     * True inside a trading session of the stock (morning, afternoon, and the after-hours session
     * where it has one).
     */
    public static boolean isAvaiable(int hqTime, StockInfo info) {
        return (hqTime >= MORNING_OPEN && hqTime <= MORNING_CLOSE)
                || (hqTime >= AFTERNOON_OPEN && hqTime <= closeTime(info));
    }

    /**
     * True at the last minute of a session, where the quote updates the last trend point.
     */
    public static boolean isEndTime(int hqTime, StockInfo info) {
        return hqTime == MORNING_CLOSE || hqTime == closeTime(info);
    }
}
