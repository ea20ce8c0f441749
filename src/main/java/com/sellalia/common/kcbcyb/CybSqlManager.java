package com.sellalia.common.kcbcyb;

import com.sellalia.stockmarket.SM_Define;

/**
 * Listing marks of ChiNext stocks, read from the security dictionary.
 */
public final class CybSqlManager {

    private static final CybSqlManager INSTANCE = new CybSqlManager();

    private CybSqlManager() {
    }

    public static CybSqlManager getInstance() {
        return INSTANCE;
    }

    /**
     * The marks of the Shenzhen stock, or null when the dictionary has none for it.
     */
    public KcbCybItem queryByCode(String zqdm) {
        return KcbSqlManager.fromDict(zqdm, SM_Define.MARKET_SZ);
    }
}
