package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.KLineData;

/**
 * View of the K-line reply [145,32].
 */
public interface IHq32View {
    /**
     * @param isUpdateData true for a pushed update
     */
    void showKLineData(boolean isUpdateData, KLineData kLineData);
}
