package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.SingleBuySellInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.kcbcyb.CybSqlManager;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbSqlManager;
import com.sellalia.stockmarket.SM_Define;

import java.util.ArrayList;
import java.util.List;

/**
 * STAR market (科创板) and ChiNext (创业板) helpers: board tests, order book rows, name marks and
 * order side codes.
 */
public final class KcbCybUtil {

    /**
     * Order side codes: normal buy and sell, and buy and sell at the after-hours fixed price.
     */
    public static final int BS_BUY = 1;
    public static final int BS_SELL = 2;
    public static final int BS_PH_BUY = 3;
    public static final int BS_PH_SELL = 4;

    private static final String[] SELL_LABELS = {"卖一", "卖二", "卖三", "卖四", "卖五"};
    private static final String[] BUY_LABELS = {"买一", "买二", "买三", "买四", "买五"};

    private KcbCybUtil() {
    }

    public static boolean isKCB(int market, int zqlb) {
        return market == SM_Define.MARKET_SH && zqlb == SM_Define.ZQLB_KCB;
    }

    public static boolean isCYB(int market, int zqlb) {
        return market == SM_Define.MARKET_SZ && zqlb == SM_Define.ZQLB_CYB;
    }

    public static boolean isKCB_CYB(int market, int zqlb) {
        return isKCB(market, zqlb) || isCYB(market, zqlb);
    }

    /**
     * Order book: 卖五 to 卖一, then 买一 to 买五; with withDivider an empty row sits between them
     * (position 5).
     */
    public static List<SingleBuySellInfo> loadFiveDatas(Context context, StockInfo stockInfo, boolean withDivider) {
        List<SingleBuySellInfo> list = new ArrayList<>();
        if (stockInfo == null) {
            return list;
        }
        for (int i = 4; i >= 0; i--) {
            list.add(level(stockInfo, SELL_LABELS[i], stockInfo.sellprice, stockInfo.sellvolume, i));
        }
        if (withDivider) {
            list.add(new SingleBuySellInfo());
        }
        for (int i = 0; i < 5; i++) {
            list.add(level(stockInfo, BUY_LABELS[i], stockInfo.buyprice, stockInfo.buyvolume, i));
        }
        return list;
    }

    /**
     * Stacked book: 卖一 and 买一 only, with the divider row between them when withDivider.
     */
    public static List<SingleBuySellInfo> loadTwoDatas(Context context, StockInfo stockInfo, boolean withDivider) {
        List<SingleBuySellInfo> list = new ArrayList<>();
        if (stockInfo == null) {
            return list;
        }
        list.add(level(stockInfo, SELL_LABELS[0], stockInfo.sellprice, stockInfo.sellvolume, 0));
        if (withDivider) {
            list.add(new SingleBuySellInfo());
        }
        list.add(level(stockInfo, BUY_LABELS[0], stockInfo.buyprice, stockInfo.buyvolume, 0));
        return list;
    }

    /**
     * One row: the price coloured against the reference price (previous settlement on the option
     * markets, previous close elsewhere) and the quantity in lots ("0" when empty).
     */
    private static SingleBuySellInfo level(StockInfo stockInfo, String label, int[] prices, long[] volumes, int index) {
        SingleBuySellInfo info = new SingleBuySellInfo();
        info.key = label;
        int price = prices != null && index < prices.length ? prices[index] : 0;
        int reference = HqUtil.isQq(stockInfo.market) ? stockInfo.ZRJSJ : stockInfo.yesterday;
        info.value = StockUtils.getStockItemByPrice(price, reference, stockInfo.priceTimes, stockInfo.priceTimes);
        long volume = volumes != null && index < volumes.length ? volumes[index] : 0;
        int unit = stockInfo.VOLUNIT == null || stockInfo.VOLUNIT <= 0 ? 1 : stockInfo.VOLUNIT;
        info.value2 = String.valueOf(volume / unit);
        return info;
    }

    /**
     * With the UWV marks switched on ([isShowUW]), adds "-U", "-W", "-V" (or a combination such
     * as "-UW") to the name of a STAR or ChiNext stock: not yet profitable, weighted voting rights,
     * VIE structure, as the board's security list says.
     */
    public static void setKcbCybStockUWV(StockInfo stockInfo) {
        if (stockInfo == null || !QlMobileApp.getInstance().isShowUW || TextUtils.isEmpty(stockInfo.zqmc)) {
            return;
        }
        KcbCybItem item;
        if (isKCB(stockInfo.market, stockInfo.zqlb)) {
            item = KcbSqlManager.getInstance().queryByCode(stockInfo.zqdm);
        } else if (isCYB(stockInfo.market, stockInfo.zqlb)) {
            item = CybSqlManager.getInstance().queryByCode(stockInfo.zqdm);
        } else {
            return;
        }
        if (item == null) {
            return;
        }
        StringBuilder marks = new StringBuilder();
        if (TextUtils.equals(item.profitFlag, "U")) {
            marks.append('U');
        }
        if (TextUtils.equals(item.voteDiffFlag, "W")) {
            marks.append('W');
        }
        if (TextUtils.equals(item.protocolFlag, "Y")) {
            marks.append('V');
        }
        String suffix = "-" + marks;
        if (marks.length() > 0 && !stockInfo.zqmc.endsWith(suffix)) {
            stockInfo.zqmc = stockInfo.zqmc + suffix;
        }
    }

    public static void setKcbCybStockListUWV(List<StockInfo> stockInfos) {
        if (stockInfos == null) {
            return;
        }
        for (StockInfo stockInfo : stockInfos) {
            setKcbCybStockUWV(stockInfo);
        }
    }

    /**
     * Label put before a shareholder account of the trade market.
     */
    public static String market2Name(int market) {
        switch (market) {
            case 1:
                return "沪A ";
            case 2:
                return "深A ";
            case 21:
                return "京A ";
            default:
                return "";
        }
    }

    public static int getBSType(boolean isPurchase, boolean isPanHouDingJia) {
        if (isPanHouDingJia) {
            return isPurchase ? BS_PH_BUY : BS_PH_SELL;
        }
        return isPurchase ? BS_BUY : BS_SELL;
    }
}
