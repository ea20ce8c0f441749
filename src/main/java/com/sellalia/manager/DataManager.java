package com.sellalia.manager;

import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.db.RealmHelperImpl;

/**
 * Data layer: requests, preferences and the local dictionary store.
 */
public class DataManager {

    private final RequestHelperImpl requestHelper;
    private final PreferenceHelperImpl preferenceHelper;
    private final RealmHelperImpl realmHelper;

    public DataManager(RequestHelperImpl requestHelper, PreferenceHelperImpl preferenceHelper, RealmHelperImpl realmHelper) {
        this.requestHelper = requestHelper;
        this.preferenceHelper = preferenceHelper;
        this.realmHelper = realmHelper;
    }

    public RequestHelperImpl getRequestHelper() {
        return requestHelper;
    }

    public RealmHelperImpl getRealmHelper() {
        return realmHelper;
    }

    /**
     * The T-quote menu (underlying) code of an option contract, from the dictionary; null when
     * the contract is not in it.
     */
    public String getMenuCode(int market, String zqdm) {
        StockDictInfo info = realmHelper.getStockDict(zqdm, market);
        return info == null ? null : info.bdCode;
    }
}
