package com.sellalia.common.bean;

/**
 * A bank linked to the trade account, with the password flags of each transfer kind, and the data
 * of a bank-securities transfer request.
 */
public class BankDataInfo {
    public String zjzh;
    public String Pwd;
    public String tradePwd;
    //银行编码
    public String yhbm;
    //银行名称
    public String yhname;
    //银行账号
    public String yhzh;
    //银行密码
    public String yhpwd;
    //资金密码
    public String zjpwd;
    //币种
    public int bz;
    //发生金额
    public String fsje;
    //划转方向
    public int direction;
    //余额查询 银行密码标志
    public int yeyhbz;
    //余额查询 券商密码标志
    public int yeqsbz;
    //券转银 资金密码标志
    public int qzzjbz;
    //券转银 银行密码标志
    public int qzyhbz;
    //银转券 资金密码标志
    public int yzqzjbz;
    //银转券 银行密码标志
    public int yzqyhbz;
    //协议银行个数
    public int yhsize;
}
