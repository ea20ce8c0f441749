package com.sellalia.common.bean;

/**
 * Paged request of important notices ([145,29]).
 */
public class OptionNotificationQueryBean {
    //起始位置
    public short start;
    //请求条数
    public short amount;
}
