package com.sellalia.common.bean;

/**
 * Request data of the combination strategy requests (16,112 margin, 16,113 declare/split,
 * 16,114 combination positions). market -1 means all markets.
 */
public class GroupDepositBean {
    public String zjzh;
    public String passWord;
    public String gdzh;
    public int market = -1;
    //策略代码
    public String comboCode;
    //组合编码
    public String comboId;
    //业务类型
    public int type;
    //腿1代码
    public String LegCode1;
    //腿1方向
    public int LegDirect1;
    //腿2代码
    public String LegCode2;
    //腿2方向
    public int LegDirect2;
    //委托数量
    public String wtNum;

    @Override
    public String toString() {
        return "GroupDepositBean{" +
                "zjzh='" + zjzh + '\'' +
                ", gdzh='" + gdzh + '\'' +
                ", market=" + market +
                ", comboCode='" + comboCode + '\'' +
                ", comboId='" + comboId + '\'' +
                ", type=" + type +
                ", LegCode1='" + LegCode1 + '\'' +
                ", LegDirect1=" + LegDirect1 +
                ", LegCode2='" + LegCode2 + '\'' +
                ", LegDirect2=" + LegDirect2 +
                ", wtNum='" + wtNum + '\'' +
                '}';
    }
}
