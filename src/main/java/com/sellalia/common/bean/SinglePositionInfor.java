package com.sellalia.common.bean;

/**
 * The leg chosen to close a combination position, with the combination, handed to the single
 * order screen as JSON under "singlepositioninfor".
 */
public class SinglePositionInfor {
    public ZxStockInfo stockInfo;
    public GroupPositionInfo positionInfo;

    public SinglePositionInfor(ZxStockInfo stockInfo, GroupPositionInfo positionInfo) {
        this.stockInfo = stockInfo;
        this.positionInfo = positionInfo;
    }
}
