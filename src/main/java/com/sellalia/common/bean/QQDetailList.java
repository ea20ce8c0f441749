package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the tick details request ([145,14]).
 */
public class QQDetailList {
    public int pagerId;
    public List<QQDetailResponse> qqDetails = new ArrayList<>();
}
