package com.brisavex.policy.Presenter;

/**
 * One point of a payoff chart: an underlying price and the profit or loss there, both as the
 * scaled integers the chart axes use.
 */
public class PolicyValue {

    public int price;
    public int profit;

    public PolicyValue(int price, int profit) {
        this.price = price;
        this.profit = profit;
    }
}
