package com.sellalia.common.bean;

/**
 * One entry of the common business number table (quote reply 46): service id, market id and
 * description.
 */
public class CommonAddressBean {
    public int serviceID;
    public int markID;
    public String desc;

    public CommonAddressBean(int serviceID, int markID, String desc) {
        this.serviceID = serviceID;
        this.markID = markID;
        this.desc = desc;
    }
}
