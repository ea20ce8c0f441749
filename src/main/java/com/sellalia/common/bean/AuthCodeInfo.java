package com.sellalia.common.bean;

/**
 * SMS verification code request: phone number, the code typed and the id of the code sent.
 */
public class AuthCodeInfo {
    public String phone;
    public String authCode;
    public String authCodeID;
}
