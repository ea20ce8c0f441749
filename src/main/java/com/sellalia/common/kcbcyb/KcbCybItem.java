package com.sellalia.common.kcbcyb;

/**
 * Listing marks of a STAR market or ChiNext stock.
 */
public class KcbCybItem {
    public int market;
    public String zqdm;
    //是否盈利: "U" 尚未盈利
    public String profitFlag;
    //表决权差异: "W" 存在差异
    public String voteDiffFlag;
    //注册制: "Y"
    public String registerFlag;
    //协议控制架构: "Y"
    public String protocolFlag;
}
