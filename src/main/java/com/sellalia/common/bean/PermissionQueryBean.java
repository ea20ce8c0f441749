package com.sellalia.common.bean;

/**
 * Request to query the auto exercise permission.
 */
public class PermissionQueryBean {
    public String zjzh;
    public String tradePwd;
}
