/*
 * Every field is a public String with no defaults or checks, so any field the caller leaves unset
 * stays null when the request is sent.
 */
package com.sellalia.common.bean;

/**
 * Request to change the customer's information.
 */
public class UpdateAccountInfo {
    //资金账号
    public String faccount;
    public String tradePwd;
    public String mobile;
    public String email;
    public String address;
    public String zip;
    //学历、职业、职务
    public String edu;
    public String vocation;
    public String duty;
    //投资者姓名、受益人
    public String investor;
    public String beneficiary;
    //诚信类别、诚信分、社区编码
    public String honestyType;
    public String honestyScore;
    public String commonCode;
}
