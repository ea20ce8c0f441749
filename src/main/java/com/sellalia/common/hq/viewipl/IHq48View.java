package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.Rep48Bean;

/**
 * View of the bond information [145,48].
 */
public interface IHq48View {
    void showHq48Info(Rep48Bean info);
}
