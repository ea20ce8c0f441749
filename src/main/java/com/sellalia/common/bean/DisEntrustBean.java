/*
 * Public-field data holder extending TradeBaseBean, with no methods of its own.
 */
package com.sellalia.common.bean;

public class DisEntrustBean extends TradeBaseBean {
	public String wtbh;
	public String OrderXwh;
	public String xwh;
	public String gdzh;
	public String wtDate;
	public int tradeMarket;
	public int bsType;//委托类别
}
