package com.brisavex.policy.Presenter;

/**
 * One leg of a strategy order.
 */
public class PolicyOrderItem {

    // 合约名称
    public String hyname;
    // 合约代码
    public String hydm;
    // 市场
    public int market;
    // 期权合约类型
    public int stockType;
    // 价格倍数(小数位数)
    public byte priceTimes;
    // 委托价格(按priceTimes放大的整数)
    public int wtPrice;
    // 委托价格文本
    public String wtPriceStr;
    // 买卖类别 1:买 2:卖
    public int mmlb;
    // 权利类型 C:认购 P:认沽
    public String xqType;
    // 备兑标志 1:备兑 0:非备兑
    public int bdFlag;
    // 每张保证金
    public String bzj;
}
