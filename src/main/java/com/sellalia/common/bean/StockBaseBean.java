package com.sellalia.common.bean;

/**
 * Stock trade request carrying only the account and password (zjzh, Pwd) of BaseBean.
 */
public class StockBaseBean extends BaseBean {
}
