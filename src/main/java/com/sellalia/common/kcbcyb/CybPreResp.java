package com.sellalia.common.kcbcyb;

import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply with ChiNext after-hours (盘后) quotes, possibly in several packages.
 */
public class CybPreResp {
    public short pageId;
    public List<StockInfo> dataList = new ArrayList<>();
}
