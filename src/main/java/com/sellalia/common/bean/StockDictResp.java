package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the security dictionary request of one market, merged over its packets.
 */
public class StockDictResp {
    public int market;
    public String md5Flag;
    public int totalNum;
    //已收包数
    public int pageCount;
    //是否丢包
    public boolean losePage;
    public List<StockDictInfo> mDictList = new ArrayList<>();
}
