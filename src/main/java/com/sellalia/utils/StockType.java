/*
 * Maps a quote's market code and zqlb category to one of the integer type constants declared here.
 * The ZxStockInfo overload copies market, zqlb and zqdm into a new StockInfo and delegates to the
 * StockInfo overload. That overload runs its checks in a fixed order and returns on the first
 * match.
 */
package com.sellalia.utils;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.ZxStockInfo;

public class StockType {

    private static final String TAG = "StockType";

    // 指数 专有码
    public static final int INDEX = 0;
    // 指数-主力
    public static final int INDEX_MAIN = 1;
    // 板块
    public static final int PLATE = 2;
    // 港股大盘
    public static final int PLATE_HK = 3;
    // 股票
    public static final int STOCK = 4;
    // 港股
    public static final int STOCK_HK = 5;

    // 期货
    public static final int GZQH = 6;

    // 国际指数
    public static final int INDEX_GJ = 7;

    // 美股
    public static final int US = 8;

    // 三板
    public static final int THREE_PLATE = 9;

    // 期权
    public static final int OPTION = 10;

    public static final int STOCK_PLEDGED = 11;
    // 股转指数
    public static final int STOCK_GZZS = 12;
    // 股转
    public static final int STOCK_GZ = 13;

    public static final int OPTION_BDZS = 14;

    public static final int STOCK_JJZR = 62;

    public static final int STOCK_JXC = 79;



    public static int getStockTypeByStock(ZxStockInfo info) {
        if (info == null) {
            // A null ZxStockInfo gives STOCK, whereas a null StockInfo gives OPTION.
            return STOCK;
        }
        StockInfo stockInfo = new StockInfo();
        stockInfo.market = info.market;
        stockInfo.zqlb = info.zqlb;
        stockInfo.zqdm = info.zqdm;
        return getStockTypeByStock(stockInfo);
    }

    public static int getStockTypeByStock(StockInfo info) {
        if (info == null) {
            return OPTION;
        }
        L.i(TAG, "market:" + info.market + "  zqlb:" + info.zqlb);

        if (info.market == 9) {
            return PLATE;
        }

        // For markets 20 and 21, STOCK_GZZS is returned only when zqlb is 1; every other zqlb,
        // including 62 and 79, gives STOCK.
        if (info.market == 20 || info.market == 21) {
            if (info.zqlb == 62 ||
                    info.zqlb == 79 ||
                    info.zqlb != 1) {
                return STOCK;
            } else {
                return STOCK_GZZS;
            }
        }

        if (info.market == 10) {
            return INDEX_GJ;
        }

        if (info.market == 3 ||
                info.market == 17 ||
                info.market == 21 ||
                info.market == 22) {
            return STOCK_HK;
        }

        if (info.market == 4) {
            return GZQH;
        }

        if (info.market == 16) {
            return US;
        }

        // Markets 18 and 19 are split by HqUtil.isQqZs into OPTION_BDZS or OPTION.
        if (info.market == 18 ||
                info.market == 19) {
            if (HqUtil.isQqZs(info.market, info.zqlb)) {
                return OPTION_BDZS;
            }
            return OPTION;
        }

        // Markets 1 and 2 give INDEX_MAIN only when zqlb is 1. Any market not matched above ends
        // as STOCK.
        if (info.market == 1 || info.market == 2) {
            if (info.zqlb == 1) {
                return INDEX_MAIN;
            } else {
                return STOCK;
            }
        }

        return STOCK;
    }
}
