package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * One options (or stock) position row: account, contract, quantities, costs and margins as text,
 * and the displayed column values keyed by field id.
 */
public class PositionInfo {
    //资金账号
    public String zjzh;
    //股东账号
    public String gdzh;
    //交易市场 1沪 2深
    public int tradeMarket;
    //合约代码
    public String hydm;
    //合约名称
    public String hyName;
    //合约类型 C/P
    public String hyType;
    //标的代码、名称
    public String zqdm;
    public String zqmc;
    public String bdName;
    public String bdNum;
    public int bdZqlb;
    //持仓类别 0权利 1义务
    public int type;
    public String typeName;
    //备兑标志
    public int bdFlag;
    public String contractID;
    public boolean isHasPosition;
    public boolean isSelected;

    //持仓数量、实际持仓、可用数量
    public String num;
    public String sjcc;
    public String kysl;
    //股票持仓数量、可卖数量
    public int HaveNum;
    public int Balance;
    //可申报组合数
    public String comboAmount;

    //成本价、持仓均价、买入成本
    public String CBJ;
    public String ccjj;
    public String buyCb;
    //现价
    public String nowPrice;
    public String xj;
    //市值
    public String cjsz;
    //浮动盈亏、盈亏、盈亏比例
    public String fdyk;
    public String oneItemFdyk;
    public String totalloss;
    public String totallbl;
    //当日平仓盈亏、累计平仓盈亏
    public String drpcyk;
    public String ljpcyk;
    //行权盈亏
    public String xqyk;
    //保证金、单位保证金
    public String bzj;
    public String dwbzj;

    //行情：行权价、买一价、卖一价、昨结算
    public float zxj;
    public String xqj;
    public String buyPrice;
    public String sellPrice;
    public String zrjsjPrice;
    //合约单位
    public short unit;
    //到期日、剩余天数
    public String dqDate;
    public int dqDays;

    //希腊字母
    public String delta;
    public String gamma;
    public String vega;
    public String theta;
    public String rho;
    public String deltaResult;
    public String gammaResult;
    public String vegaResult;
    public String thetaResult;
    public String rhoResult;

    //显示列的值，按字段号
    public Map<Integer, String> reponseValues = new HashMap<>();
}
