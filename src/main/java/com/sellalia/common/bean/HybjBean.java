package com.sellalia.common.bean;

/**
 * Request data of the contract filter list (合约筛选): underlying, filter values, sort and paging.
 */
public class HybjBean {
    public int market;
    //标的代码
    public String code;
    //合约类型
    public byte direction;
    //到期日
    public byte date;
    //行使对
    public byte xsd;
    //合约对
    public byte hyd;
    //排序类型
    public byte sortType;
    public byte flag;
    public int startPos;
    public int num;
}
