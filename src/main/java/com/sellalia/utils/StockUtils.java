/*
 * Formats prices into StockItemData text with skin colours and answers small market questions:
 * whether a market is 3 or one of 20 and 21, how many decimals prices and indexes use, and a
 * percentage ratio of two counts. The price helpers turn a zero price into the "- - - -"
 * placeholder in the main text colour. The comparing variant adds up, down or level colours with a
 * compare flag, which getStockItemByPriceWithIndex can turn grey for some zqlb values.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StockUtils {

    /**
     * 根据现价price计算面板显示
     *
     * @param price       当前股票的现价
     * @param comparePrice 基准价
     * @return
     */
    public static StockItemData getStockItemByPrice(int price, int comparePrice, int pointDot, int type) {
        StockItemData stockItemData = new StockItemData();
        if (price == 0) { // 价格为0
            stockItemData.stockItem = "- - - -";
        } else {
            stockItemData.stockItem = NumConverter.Int2Decimal(price, pointDot, type);
        }

        // compareFlag is -1 when level, 0 when above and -2 when below comparePrice; e.g. price
        // 1050 against 1000 gives 0 with qlColorUp.
        if (price == comparePrice) {
            stockItemData.compareFlag = -1;
            stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        } else if (price > comparePrice) {
            stockItemData.compareFlag = 0;
            stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorUp);
        } else {
            stockItemData.compareFlag = -2;
            stockItemData.colorId =SkinManager.getInstance().getColor(R.color.qlColorDown);
        }

        // A zero price keeps the flag from the comparison but takes the main text colour, e.g. 0
        // against 1000 gives flag -2 with qlColorTextmain.
        if (TextUtils.equals(stockItemData.stockItem, "- - - -")) {
            stockItemData.colorId =SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        }

        return stockItemData;
    }

    /**
     * The colour of an item drawn on a page that follows the skin (the order pages' books, on ql_page_bg): where the
     * item takes qlColorTextmain (a price at its reference price, or the placeholder), the skin's main text colour
     * ql_text_main instead, the same #333333 in the default skin. The skin does not hold qlColorTextmain, so the pages
     * that stay light whatever the skin keep it as it is.
     */
    public static int colorOnSkinnedPage(StockItemData item) {
        SkinManager skin = SkinManager.getInstance();
        // Compares resolved colour values, so any item whose colour equals qlColorTextmain's value
        // is swapped, whichever branch set it.
        return item.colorId == skin.getColor(R.color.qlColorTextmain) ? skin.getColor(R.color.ql_text_main) : item.colorId;
    }

    public static StockItemData getStockItemByPrice(long price, int pointDot, int type) {
        StockItemData stockItemData = new StockItemData();
        if (price == 0) { // 价格为0
            stockItemData.stockItem = "- - - -";
        } else {
            stockItemData.stockItem = NumConverter.Long2Decimal(price, pointDot, type);
        }

        // No comparison here: the colour is always qlColorTextmain and compareFlag is not set.
        stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        return stockItemData;
    }


    public static StockItemData getStockItemByPriceWithIndex(int price, int comparePrice, int pointDot, int type,
                                                             int zqlb) {
        StockItemData stockItemData = getStockItemByPrice(price, comparePrice, pointDot, type);
        // For zqlb 5, 23 and 17 a level price or the placeholder turns grey; up and down colours
        // are kept.
        switch (zqlb) {
            case 5:
            case 23:
            case 17:
                if (price == comparePrice || TextUtils.equals(stockItemData.stockItem, "- - - -")) { // 都显示灰色
                    stockItemData.colorId = SkinManager.getInstance().getColor(R.color.qlColorTrendPriceGray);
                }
                break;
        }
        return stockItemData;
    }


    public static boolean isHkStock(StockInfo hqInfo) {
        if (hqInfo == null) return false;

        return isHkStock(hqInfo.market);
    }

    public static boolean isHkStock(int market) {
        return market == 3;
    }


    public static boolean isbjsGp(int market) {
        return market == 20 || market == 21;
    }

    public static int getBjsTradeMarket() {
        // Returns 21, one of the two markets isbjsGp accepts.
        return 21;
    }

    /**
     * 股票价格的小数位数
     *
     * @param hqInfo
     * @return
     */
    public static int getStockPointDot(StockInfo hqInfo) {
        int pointDot = 2;

        // Null, a market 3 quote with zqlb 1 and a market 16 quote use 2 places; anything else
        // uses the quote's priceTimes.
        if (hqInfo == null) return pointDot;

        // 港股指数保留两位小数
        if (isHkIndexStock(hqInfo)) {
            return pointDot;
        }

        // 美股保留两位小数
        if (isUsStock(hqInfo)) {
            return pointDot;
        }

        return hqInfo.priceTimes;
    }

    /**
     * 指数的位数
     *
     * @param hqInfo
     * @return
     */
    public static int getIndexPointDot(StockInfo hqInfo) {
        int pointDot = 2;

        // Unlike getStockPointDot, a market 3 quote with zqlb 1 uses priceTimes here; only null
        // and market 16 fall back to 2.
        if (hqInfo == null) return pointDot;

        // 美股
        if (isUsStock(hqInfo)) {
            return pointDot;
        }
        return hqInfo.priceTimes;
    }

    /**
     * 港股指数
     *
     * @return
     */
    private static boolean isHkIndexStock(StockInfo item) {
        if (item == null) return false;
        if (item.market == 3 && item.zqlb == 1) {
            return true;
        }
        return false;
    }

    private static boolean isUsStock(StockInfo stockInfo) {
        if (stockInfo == null) return false;
        if (stockInfo.market == 16) {
            return true;
        }
        return false;
    }

    public static String getHSL(long zgb, long ltg) {
        // Either count being zero gives the placeholder, which also keeps the divisor away from
        // zero.
        if (zgb == 0 || ltg == 0) {
            return "- - - -";
        }
        // zgb*100 over ltg, rounded half up to two places: zgb 1234 and ltg 100000 give 1.234,
        // shown as "1.23%". A result that rounds to 0.00, such as 1 over 1000000, also shows the
        // placeholder.
        BigDecimal pg4 = BigDecimal.valueOf(zgb * 100L);
        BigDecimal ltg4 = BigDecimal.valueOf(ltg);
        BigDecimal hsl = pg4.divide(ltg4, 2, RoundingMode.HALF_UP);
        if (hsl.doubleValue() == 0) {
            return "- - - -";
        }
        return hsl + "%";
    }
}
