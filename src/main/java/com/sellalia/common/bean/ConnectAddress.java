package com.sellalia.common.bean;

/**
 * Addresses of the servers in use: the chosen address of each connection and the address it last
 * connected to, plus the trade servers' versions.
 */
public class ConnectAddress {
    //行情地址
    public String hqAddress = "";
    public String hqAddress1 = "";
    public String hqAddress2 = "";
    //期权交易地址
    public String qqAddress = "";
    //股票交易地址
    public String gpAddress = "";

    public String hqConnectedAddress = "";
    public String hqConnectedAddress1 = "";
    public String hqConnectedAddress2 = "";
    //认证服务器
    public String rzConnectedAddress = "";
    public String qqConnectedAddress = "";
    public String gpConnectedAddress = "";

    public String qqserverVersion = "";
    public String gpserverVersion = "";
}
