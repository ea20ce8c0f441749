package com.sellalia.common.hq.viewipl;

import com.sellalia.common.bean.TrendData;

/**
 * View of the STAR / ChiNext trade pages [4,48] / [4,104].
 */
public interface IHq_04_48_104_View {
    void showHq04_48_104Info(TrendData trendData);

    void showHq04_48_104Error(String message);
}
