package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.QuanXiList;

/**
 * View of the ex-rights list [145,16].
 */
public interface IHq16View {
    void showQuanXiList(QuanXiList quanXiList, int pageId);
}
