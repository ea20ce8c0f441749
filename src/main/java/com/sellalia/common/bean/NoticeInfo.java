package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the important-notice request ([145,29]): one page of contracts.
 */
public class NoticeInfo {
    public int pageId;
    //总包数
    public int pkgNum;
    public List<StockInfo> infos = new ArrayList<>();
}
