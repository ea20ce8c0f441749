package com.brisavex.policy.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart data of a single-leg strategy: axis labels and ranges, the two filled areas and the
 * break-even point.
 */
public class PolicyResult {

    // 横轴(价格)坐标
    public final List<String> hLabels = new ArrayList<>();
    // 纵轴(损益)坐标, 第一项为标题
    public final List<String> vLabels = new ArrayList<>();
    public int maxPrice;
    public int minPrice;
    // 绘图区顶部对应的盈亏值
    public int baseValue;
    // 盈亏轴跨度
    public int valueSpan;
    public String breakEvenText;
    public int breakEvenPrice;
    public String bigProfit;
    public String bigLoss;
    public final List<PolicyValue> mainPoints = new ArrayList<>();
    public final List<PolicyValue> leftPoints = new ArrayList<>();
}
