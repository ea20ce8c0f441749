package com.sellalia.common.bean;

/**
 * Configuration of a stock list page.
 */
public class StockCfgInfo {
}
