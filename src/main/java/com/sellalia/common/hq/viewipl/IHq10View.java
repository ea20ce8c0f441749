package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.StockInfo;

/**
 * View of the single-instrument quote [145,10].
 */
public interface IHq10View {
    /**
     * @param pageId   the page id the request was sent with
     * @param isUpdate true for a pushed update
     */
    void showHq10Info(StockInfo info, int pageId, boolean isUpdate);
}
