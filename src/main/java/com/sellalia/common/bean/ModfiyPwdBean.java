package com.sellalia.common.bean;

/**
 * Request data of a password change [146,25]: account, current password, old and new password and
 * which password (1 trade, 2 fund, 4 login).
 */
public class ModfiyPwdBean {
    public String zjzh;
    public String tradePwd;
    public String pwd;
    public String newPwd;
    public int pwdType;
}
