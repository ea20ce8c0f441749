package com.sellalia.common.bean;

/**
 * Request fields of a trade query beyond the account: paging, date range and flags.
 */
public class TradeBaseBean extends BaseBean {
    //起始位置、请求条数
    public int start;
    public int requesNum;
    //起止日期
    public String dataStart;
    public String dataStop;
    //查询标志
    public String quFlag;
    //查询类别
    public String type;
    //取款日期
    public String withdrawalDate;
}
