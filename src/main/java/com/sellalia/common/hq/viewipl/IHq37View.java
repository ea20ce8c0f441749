package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;

import java.util.List;

/**
 * View of the plates an instrument belongs to [145,37].
 */
public interface IHq37View {
    void showHq37Info(List<StockInfo> list);
}
