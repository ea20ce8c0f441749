/*
 * Every field is public and filled directly by the presenters and PayoffCurve; reset puts the
 * numbers back to 0 and the texts back to empty.
 */
package com.brisavex.policy.Presenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart data of a two-leg strategy. A presenter keeps one instance and calls reset before each
 * calculation.
 */
public class PolicyDoubleResult {

    // 横轴(价格)坐标
    public final List<String> xLabels = new ArrayList<>();
    // 纵轴(损益)坐标, 第一项为标题
    public final List<String> yLabels = new ArrayList<>();
    public int maxPrice;
    public int minPrice;
    // 绘图区顶部对应的盈亏值
    public int baseValue;
    // 盈亏轴跨度
    public int valueSpan;

    // 盈亏平衡点文本及价格, 没有时文本为空、价格为0
    public String breakEven1;
    public String breakEven2;
    public int breakEvenPrice1;
    public int breakEvenPrice2;
    public String bigProfit;
    public String bigLoss;

    // 盈利区域, 盈利区域左侧的亏损区域, 右侧的亏损区域
    public final List<PolicyValue> profitValues = new ArrayList<>();
    public final List<PolicyValue> lossValues = new ArrayList<>();
    public final List<PolicyValue> lossValues2 = new ArrayList<>();

    // 按策略类型着色的区域: 右翼, 左翼, 中间
    public final List<PolicyValue> mainPoints = new ArrayList<>();
    public final List<PolicyValue> leftPoints = new ArrayList<>();
    public final List<PolicyValue> rightPoints = new ArrayList<>();
    // 图中最高和最低的损益值
    public int rightGain;
    public int minValue;

    // 标的价格在两端时的损益值
    public int syzMax;
    public int syzMin;

    /**
     * Run before each calculation, because fill methods append with addAll, and lists that aren't
     * cleared would pile up points and labels from the last run.
     */
    public void reset() {
        xLabels.clear();
        yLabels.clear();
        maxPrice = 0;
        minPrice = 0;
        baseValue = 0;
        valueSpan = 0;
        // Texts become "" rather than null, so a chart with no break-even still has text to show.
        breakEven1 = "";
        breakEven2 = "";
        breakEvenPrice1 = 0;
        breakEvenPrice2 = 0;
        bigProfit = "";
        bigLoss = "";
        // The lists are final and cleared in place, so any holder of a reference sees them empty
        // too.
        profitValues.clear();
        lossValues.clear();
        lossValues2.clear();
        mainPoints.clear();
        leftPoints.clear();
        rightPoints.clear();
        rightGain = 0;
        minValue = 0;
        syzMax = 0;
        syzMin = 0;
    }
}
