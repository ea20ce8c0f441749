/*
 * Keeps one row of the reminder list in the local database through LitePal's DataSupport base
 * class, which supplies the save and query methods. The fields hold plain contract data and
 * reminder flags and are reached only through the accessors below.
 */
package com.sellalia.common.bean;

import org.litepal.crud.DataSupport;

/**
 * A reminder row kept in the local database: a contract that is new, adjusted, near expiry or
 * going ex-rights, or an underlying menu entry (xq = 1).
 */
public class Notice extends DataSupport {
    //合约名称
    private String name;
    //合约代码
    private String code;
    //标的代码
    private String bdCode;
    //到期日
    private String data;
    //除权日
    private String cqData;
    //昨收、最新价
    private double yesterday;
    /**
     * Holds the latest price beside the previous close in yesterday. Both are doubles, unlike the
     * scaled integer prices of the quote beans.
     */
    private double noterday;
    //新挂、调整、到期、除权、菜单标志
    private int xg;
    /**
     * Each flag marks one reminder kind for this contract. Only tp and cq have getters; the others
     * can only be set.
     */
    private int tp;
    private int dq;
    private int cq;
    private int xq;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBdCode() {
        return bdCode;
    }

    public void setBdCode(String bdCode) {
        this.bdCode = bdCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getCqData() {
        return cqData;
    }

    public void setCqData(String cqData) {
        this.cqData = cqData;
    }

    public void setYesterday(double yesterday) {
        this.yesterday = yesterday;
    }

    public void setNoterday(double noterday) {
        this.noterday = noterday;
    }

    public void setXg(int xg) {
        this.xg = xg;
    }

    public int getTp() {
        return tp;
    }

    public void setTp(int tp) {
        this.tp = tp;
    }

    public void setDq(int dq) {
        this.dq = dq;
    }

    public int getCq() {
        return cq;
    }

    public void setCq(int cq) {
        this.cq = cq;
    }

    public void setXq(int xq) {
        this.xq = xq;
    }
}
