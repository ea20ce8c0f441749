package com.sellalia.common.bean;

/**
 * A combination strategy type and the rules of its legs.
 */
public class ZuHeCelueType {
    //策略代码、名称
    public String comboCode;
    public String comboName;
    //腿数
    public int legCount;
    //腿1、腿2合约类型 C/P
    public String legType1;
    public String legType2;
    //腿1、腿2权利方向 1权利 2义务
    public int legRightNo1;
    public int legRightNo2;
    //腿1、腿2买卖方向
    public String legDirect1;
    public String legDirect2;
    //是否要求同标的、同到期日、同合约单位（S为相同）
    public String sameObjectType;
    public String sameEndDateType;
    public String sameUnitType;
    //交易所编号
    public int exchangeNum;
}
