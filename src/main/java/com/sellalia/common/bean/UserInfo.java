package com.sellalia.common.bean;

/**
 * Phone number and password of a user who logs in to the cert and quote servers by phone.
 */
public class UserInfo {
    public String phone;
    public String password;
}
