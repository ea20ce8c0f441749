package com.sellalia.db;

import android.text.TextUtils;

import com.sellalia.common.bean.StockDictInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Local store of the security dictionary, keyed by market and code. The table lives for the
 * process and is shared by every instance, as a database would be.
 */
public class RealmHelperImpl {

    private static final Map<String, StockDictInfo> STOCK_DICT = new ConcurrentHashMap<>();

    private static String key(int market, String code) {
        return market + ":" + code.trim();
    }

    /**
     * Adds or replaces the entries of one market.
     */
    public void saveStockDict(int market, List<StockDictInfo> list) {
        if (list == null) {
            return;
        }
        for (StockDictInfo info : list) {
            if (info != null && !TextUtils.isEmpty(info.zqdm)) {
                STOCK_DICT.put(key(market, info.zqdm), info);
            }
        }
    }

    public StockDictInfo getStockDict(String code, int market) {
        return TextUtils.isEmpty(code) ? null : STOCK_DICT.get(key(market, code));
    }

    /**
     * The entry of the code in any market, or null.
     */
    public StockDictInfo getStockDict(String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        String suffix = ":" + code.trim();
        for (Map.Entry<String, StockDictInfo> entry : STOCK_DICT.entrySet()) {
            if (entry.getKey().endsWith(suffix)) {
                return entry.getValue();
            }
        }
        return null;
    }

    public void clearStockDict() {
        STOCK_DICT.clear();
    }
}
