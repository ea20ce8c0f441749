package com.sellalia.common.bean;

/**
 * A stock order price type: its name, its code and whether it is a market price.
 */
public class StockWTJGType {
    public String name;
    public String value;
    public boolean isSJ;

    public StockWTJGType(String name, String value, boolean isSJ) {
        this.name = name;
        this.value = value;
        this.isSJ = isSJ;
    }
}
