package com.sellalia.common.bean;

/**
 * Request to open the auto exercise permission.
 */
public class PermissionOpenBean {
    public String zjzh;
    public String tradePwd;
    public int market;
    public String gdzh;
}
