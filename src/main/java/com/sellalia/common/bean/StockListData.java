package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of quotes from a list reply, with the page, underlying and contract month it belongs to.
 */
public class StockListData {
    public int pageID;
    public byte market;
    public String zqdm;
    public int hydate;
    public int totalNum;
    public List<StockInfo> mStockInfos = new ArrayList<>();

    public void reset() {
        mStockInfos.clear();
        pageID = 0;
        market = 0;
        zqdm = null;
        hydate = 0;
        totalNum = 0;
    }
}
