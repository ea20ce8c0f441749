package com.sellalia.common.bean;

/**
 * Quote server login data [144,7]: optional phone and password, passport, broker code and client
 * version.
 */
public class HqLoginInfo {
    public String phone;
    public String password;
    public String passport;
    //券商代码
    public int qsdm;
    public String version;
}
