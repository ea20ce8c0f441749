package com.brisavex.policy.Presenter;

/**
 * The texts a strategy chart hands to its screen: break-even prices, maximum profit and maximum loss.
 */
public class PolicyShowResult {

    // 盈亏平衡点
    public String breakEvenText;
    // 第二个盈亏平衡点
    public String secondBreakEvenText;
    // 最大盈利
    public String bigProfit;
    // 最大亏损
    public String bigLoss;
}
