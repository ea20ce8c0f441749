package com.sellalia.common.bean;

/**
 * Watch-list entry in the format saved by earlier versions; read only to convert old "zx_data".
 */
public class ZxStockInfoOld {
    public String name;
    public String zqdm;
    public byte market;
    public boolean remind;
    public String hytype;
    public int openType;
    public int bdFlag;
    public boolean isReSelect;
}
