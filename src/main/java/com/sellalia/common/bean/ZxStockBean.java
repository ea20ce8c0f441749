package com.sellalia.common.bean;

/**
 * Upload request of the watch list.
 */
public class ZxStockBean {
    //市场加代码，逗号分隔
    public String codeList;
}
