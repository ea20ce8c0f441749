package com.sellalia.common.app;

import android.text.TextUtils;

import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The contracts shown in this session, in the order they were first shown, and the position of the
 * current one; the trend page's arrows step through them.
 */
public class ContractListInfo {
    private static ContractListInfo instance;

    public final List<StockInfo> stockList = new ArrayList<>();
    public int currentIndex = -1;

    private ContractListInfo() {
    }

    /**
     * Starts with an empty list.
     */
    public static synchronized void init() {
        instance = new ContractListInfo();
    }

    public static synchronized ContractListInfo getInstance() {
        if (instance == null) {
            instance = new ContractListInfo();
        }
        return instance;
    }

    /**
     * The order page's current contract.
     */
    public void setStockInfo(StockInfo stockInfo) {
        updateCurrentStock(stockInfo);
    }

    /**
     * Makes stockInfo the current contract, adding it to the list the first time.
     */
    public void updateCurrentStock(StockInfo stockInfo) {
        if (stockInfo == null || TextUtils.isEmpty(stockInfo.zqdm)) {
            return;
        }
        for (int i = 0; i < stockList.size(); i++) {
            StockInfo item = stockList.get(i);
            if (TextUtils.equals(item.zqdm, stockInfo.zqdm) && item.market == stockInfo.market) {
                stockList.set(i, stockInfo);
                currentIndex = i;
                return;
            }
        }
        stockList.add(stockInfo);
        currentIndex = stockList.size() - 1;
    }
}
