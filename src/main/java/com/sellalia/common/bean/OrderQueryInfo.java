package com.sellalia.common.bean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of an options trade query (orders, deals, exercise positions, auto exercise settings):
 * the named fields the screens use, and every displayed column value keyed by field id.
 */
public class OrderQueryInfo implements Serializable {
    //市场
    public int market;
    //股东账号
    public String gdzh;
    //合约代码
    public String hydm;
    //合约名称
    public String hyName;
    //合约类型 C/P
    public String hyType;
    public String hyTypeName;
    //标的代码
    public String zqdm;
    //证券类别
    public int zqlb;
    public String zqlbName;
    //标的名称
    public String bdmc;
    //备兑标志
    public int bdFlag;
    //组合标识名称
    public String bdname;
    //开平
    public String kp;
    //买卖名称
    public String mmmc;
    //委托编号
    public String wtbh;
    //委托日期
    public String wtDate;
    public String wtrq;
    public String wtTime;
    public String wtNum;
    public String wtPrice;
    //委托状态
    public String wtztname;
    public String status;
    //已撤单数量
    public String ycd;
    //已成交数量
    public String ycj;
    //成交日期、时间、价格、数量、金额
    public String cjDate;
    public String cjTime;
    public String cjPrice;
    public String cjNum;
    public String cjje;
    //席位号
    public String xwh;
    public String OrderXwh;
    //可用数量
    public String kysl;
    //持仓数量
    public float hynum;
    //成交均价（成本价）
    public float cjjPrice;
    //行权价格
    public float xqPrice;
    public String xqj;
    //行权日
    public String xqdate;
    //到期日
    public String dqDate;
    //合约单位
    public short unit;
    //持仓类别 0权利仓
    public int posType;
    //浮动盈亏
    public String fdyk;
    //行权盈亏
    public String xqyk;
    //自动行权设置方式、策略类型、策略值、操作类别
    public int setWay;
    public String szfs;
    public int clType;
    public String clTypeName;
    public String clValue;
    public int czlb;
    public String czlbName;

    public boolean isSelected;
    public boolean isCheckBox;
    public boolean isShowBtn;

    //显示列的值，按字段号
    public Map<Integer, String> FiledList = new HashMap<>();
}
