package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Hq45Bean;

/**
 * View of the quote status per security class [145,45].
 */
public interface IHq45View {
    /**
     * @param isUpdate true for a pushed update
     */
    void showHq45Info(Hq45Bean bean, boolean isUpdate);
}
