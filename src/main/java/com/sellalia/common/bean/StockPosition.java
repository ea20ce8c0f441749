package com.sellalia.common.bean;

/**
 * Stock position query request and one row of its reply (position or fund summary).
 */
public class StockPosition extends BaseBean {
    //请求：起始位置、条数、日期范围、标志、类别（账号、密码在BaseBean）
    public int start;
    public int requesNum;
    public String dataStart;
    public String dataStop;
    public String quFlag;
    public String type;

    //持仓
    public String Account;
    public String Name;
    public String Zqdm;
    //市场代码
    public int Scdm;
    //持股数量、可卖数量
    public int HaveNum;
    public int Kyye;
    //现价、成本价、持仓均价、现价（计算）
    public String Zxj;
    public String Cbj;
    public String Ccjj;
    public String nowPrice;
    //市值、盈亏、盈亏比例、浮动盈亏
    public String cjsz;
    public String totalloss;
    public String totallbl;
    public String fdyk;

    //资金：总资产、总盈亏、总市值、可取资金、可用资金（币种在BaseBean）
    public String zzc;
    public String zyk;
    public String zsz;
    public String kqzj;
    public String kyzj;
}
