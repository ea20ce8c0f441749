package com.sellalia.common.bean;

/**
 * Dictionary entry of a security ([145,5]/[145,105]): underlying code and listing flags.
 */
public class StockDictInfo {
    public String zqdm;
    public String zqmc;
    public byte market;
    //标的代码
    public String bdCode;
    //期权或权证 0/1
    public String qiOrQ;
    //是否盈利 U/Y
    public String noProfit;
    //同股不同权 W/Y
    public String weightedVotingRights;
    //协议控制架构 Y
    public String isVIE;
    //存托凭证 Y
    public String isCDR;
    //深市交易子阶段
    public String mSZBSubPhaseList;
}
