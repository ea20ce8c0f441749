package com.sellalia.common.bean;

/**
 * A contract in the watch list, and the current contract saved as JSON under "hyinfo".
 */
public class ZxStockInfo {
    //合约名称
    public String name;
    //合约代码
    public String zqdm;
    //市场
    public byte market;
    //证券类别
    public byte zqlb;
    //价格小数位数
    public byte priceTimes;
    //合约类型 C认购 P认沽
    public String hytype;
    //是否提醒
    public boolean remind;
    //开平类型 0开仓 1平仓 2备兑
    public int openType;
    //备兑标志
    public int bdFlag;
    public boolean isReSelect;
    //可用数量
    public String kysl;
    //可用数量显示方式，1为按持仓带入
    public int kyslShowStyle;

    public ZxStockInfo() {
    }

    public ZxStockInfo(int market) {
        this.market = (byte) market;
    }
}
