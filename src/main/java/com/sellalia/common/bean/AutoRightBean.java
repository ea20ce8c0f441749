package com.sellalia.common.bean;

/**
 * Request data for setting up automatic (agreement) exercise of an option contract.
 */
public class AutoRightBean {
    public String zjzh;
    public String tradePwd;
    public String gdzh;
    public int market;
    public String zqdm;
    //证券类别
    public int zqType;
    public String hydm;
    public String hyName;
    public String hyType;
    //标的证券名称
    public String bdzqName;
    //设置方式
    public int settingWay;
    //操作类别
    public int controlSwitch;
    //策略类型
    public int clType;
    //策略值
    public String clValue;
    //协议数量
    public String xqNum;
}
