package com.sellalia.manager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.utils.L;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Security dictionary (code list of every market with the underlying of each option and the
 * listing marks of each stock): requested from the quote server after login and kept in the
 * data layer's store.
 */
public final class StockDictManager {

    private static final String TAG = "StockDictManager";
    private static final StockDictManager INSTANCE = new StockDictManager();

    private StockDictManager() {
    }

    public static StockDictManager getInstance() {
        return INSTANCE;
    }

    private static DataManager dataManager() {
        return QlMobileApp.getInstance().getDataManager();
    }

    /**
     * Asks for the dictionary; each market's reply is stored when it arrives.
     */
    public void requestDict() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!dataManager().getRequestHelper().requestStockDict()) {
            L.i(TAG, "no quote connection, dictionary not requested");
        }
    }

    /**
     * Drops the stored dictionary and asks for it again, after the quote server changed.
     */
    public void reload() {
        dataManager().getRealmHelper().clearStockDict();
        requestDict();
    }

    /**
     * Dictionary replies: [145,105] (and the older [145,5]) carry one market each.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getType() != 0 || event.getWhat() != 100 || event.getArg2() != 145
                || (event.getArg1() != 105 && event.getArg1() != 5) || !(event.getObj() instanceof StockDictResp)) {
            return;
        }
        StockDictResp resp = (StockDictResp) event.getObj();
        dataManager().getRealmHelper().saveStockDict(resp.market, resp.mDictList);
        L.i(TAG, "dictionary market " + resp.market + ": " + resp.mDictList.size());
    }

    /**
     * The entry of the code in any market, or null.
     */
    public StockDictInfo getStockDictInfo(String code) {
        return dataManager().getRealmHelper().getStockDict(code);
    }

    /**
     * The entry of the code in the market; an empty entry when the dictionary has none.
     */
    public StockDictInfo getStockDictInfo(String code, int market) {
        StockDictInfo info = dataManager().getRealmHelper().getStockDict(code, market);
        return info == null ? new StockDictInfo() : info;
    }
}
