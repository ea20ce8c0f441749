package com.sellalia.common.bean;

/**
 * A shareholder account of the logged-in user.
 */
public class Shares {
    //股东账号
    public String shaName;
}
