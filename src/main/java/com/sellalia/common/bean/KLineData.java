package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * K-line reply: the bars of one request and its page id.
 */
public class KLineData {
    public int pagerId;
    public int startTime;
    public int newTime;
    public List<KLineInfo> mKLineInfos = new ArrayList<>();
}
