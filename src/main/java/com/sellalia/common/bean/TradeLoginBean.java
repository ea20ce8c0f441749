package com.sellalia.common.bean;

/**
 * Trade login request ([146,1]); also saved as JSON for the automatic re-login.
 */
public class TradeLoginBean {
    //账号类型
    public int type;
    public int att;
    public int market;
    //账号
    public String account;
    public String tradePwd;
    public String phone;
    //本机IP、MAC
    public String ip;
    public String mac;
    public String imei;
    public String imsi;
    public String iccid;
    public String lineNumber;
    //APP版本号
    public String version;
    //营业部代码
    public String code_yyb;
    //手机型号,系统版本号
    public String phoneOs;
    //安全方式及口令
    public int safeType;
    public String safePwd;
    //配置文件版本号
    public String fileVersion;
}
