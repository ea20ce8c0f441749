package com.sellalia.common.kcbcyb;

import android.text.TextUtils;

import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.manager.StockDictManager;
import com.sellalia.stockmarket.SM_Define;

/**
 * Listing marks of STAR market stocks, read from the security dictionary.
 */
public final class KcbSqlManager {

    private static final KcbSqlManager INSTANCE = new KcbSqlManager();

    private KcbSqlManager() {
    }

    public static KcbSqlManager getInstance() {
        return INSTANCE;
    }

    /**
     * The marks of the Shanghai stock, or null when the dictionary has none for it. Every STAR
     * listing is registration based.
     */
    public KcbCybItem queryByCode(String zqdm) {
        KcbCybItem item = fromDict(zqdm, SM_Define.MARKET_SH);
        if (item != null) {
            item.registerFlag = "Y";
        }
        return item;
    }

    /**
     * The dictionary's marks as an item; null when the entry carries none of them.
     */
    static KcbCybItem fromDict(String zqdm, int market) {
        StockDictInfo dict = StockDictManager.getInstance().getStockDictInfo(zqdm, market);
        if (dict == null || (TextUtils.isEmpty(dict.noProfit) && TextUtils.isEmpty(dict.weightedVotingRights)
                && TextUtils.isEmpty(dict.isVIE))) {
            return null;
        }
        KcbCybItem item = new KcbCybItem();
        item.market = market;
        item.zqdm = zqdm;
        item.profitFlag = isSet(dict.noProfit, "U") ? "U" : "N";
        item.voteDiffFlag = isSet(dict.weightedVotingRights, "W") ? "W" : "N";
        item.protocolFlag = TextUtils.equals(dict.isVIE, "Y") ? "Y" : "N";
        return item;
    }

    /**
     * The dictionary writes a mark either as its letter or as "Y".
     */
    private static boolean isSet(String value, String letter) {
        return TextUtils.equals(value, letter) || TextUtils.equals(value, "Y");
    }
}
