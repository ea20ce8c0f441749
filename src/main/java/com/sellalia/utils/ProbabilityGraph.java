package com.sellalia.utils;

/**
 * Chance that a bought option position is in profit at expiry, with the underlying price
 * log-normal and no drift: P(S_T > X) = N((ln(S / X) - v² / 2) / v), v being the volatility over
 * the remaining term. Groups: 1 rise (long call), 2 fall (long put), 3 breach (both).
 */
public class ProbabilityGraph {

    private int group;
    private double underlyingPrice;
    private double callStrike;
    private double callPrice;
    private int callAmount;
    private double volatility;
    private double putStrike;
    private double putPrice;
    private int putAmount;
    private double probability;

    /**
     * Inputs of one calculation. volatility is a fraction; a value above 1 is read as a
     * percentage.
     */
    public void inputGroupValue(int group, double underlyingPrice, double callStrike, double callPrice, int callAmount,
                                double volatility, double putStrike, double putPrice, int putAmount) {
        this.group = group;
        this.underlyingPrice = underlyingPrice;
        this.callStrike = callStrike;
        this.callPrice = callPrice;
        this.callAmount = callAmount;
        this.volatility = volatility > 1 ? volatility / 100 : volatility;
        this.putStrike = putStrike;
        this.putPrice = putPrice;
        this.putAmount = putAmount;
    }

    public void calcProbability() {
        switch (group) {
            case 1:
                probability = above(callStrike + callPrice);
                break;
            case 2:
                probability = below(putStrike - putPrice);
                break;
            case 3:
                // Break-even above: the call alone pays both premiums; below: the put alone does.
                double cost = callAmount * callPrice + putAmount * putPrice;
                double upper = callAmount > 0 ? callStrike + cost / callAmount : Double.POSITIVE_INFINITY;
                double lower = putAmount > 0 ? putStrike - cost / putAmount : 0;
                probability = Math.min(1, above(upper) + below(lower));
                break;
            default:
                probability = 0;
                break;
        }
    }

    public double getProbabilityValue() {
        return probability;
    }

    private double above(double level) {
        if (level <= 0) {
            return 1;
        }
        if (Double.isInfinite(level) || underlyingPrice <= 0) {
            return 0;
        }
        if (volatility <= 0) {
            return underlyingPrice > level ? 1 : 0;
        }
        double d = (Math.log(underlyingPrice / level) - volatility * volatility / 2) / volatility;
        return normalCdf(d);
    }

    private double below(double level) {
        return level <= 0 ? 0 : 1 - above(level);
    }

    /**
     * Standard normal distribution function (Abramowitz and Stegun 26.2.17, error below 1e-7).
     */
    private static double normalCdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double tail = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - tail : tail;
    }
}
