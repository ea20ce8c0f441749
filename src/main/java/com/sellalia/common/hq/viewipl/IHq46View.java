package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Hq46Bean;

/**
 * View of one security's status [145,46].
 */
public interface IHq46View {
    /**
     * @param isUpdate true for a pushed update
     */
    void showHq46Info(Hq46Bean bean, boolean isUpdate);
}
