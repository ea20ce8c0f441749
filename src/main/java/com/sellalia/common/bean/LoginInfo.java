package com.sellalia.common.bean;

/**
 * Cert server login data [144,6]: broker code and optional phone and password.
 */
public class LoginInfo {
    //券商代码
    public int qsdm;
    public String phone;
    public String password;
}
