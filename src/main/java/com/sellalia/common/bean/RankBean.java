package com.sellalia.common.bean;

/**
 * Sort request of the watch list.
 */
public class RankBean {
    //排序方式
    public byte sortType;
}
