package com.sellalia.event;

import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;

import java.util.List;

/**
 * The [145,14] option detail rows (a, may be null) and the option they belong to (b).
 */
public class Hq14Event {
    public final List<QQDetailResponse> a;
    public final StockInfo b;

    public Hq14Event(List<QQDetailResponse> a, StockInfo b) {
        this.a = a;
        this.b = b;
    }
}
