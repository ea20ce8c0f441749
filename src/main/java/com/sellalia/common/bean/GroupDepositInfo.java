package com.sellalia.common.bean;

/**
 * A combination that can be declared from the held positions: its two legs, available quantity
 * and the margin it reduces or releases. Sorted by margin released, largest first.
 */
public class GroupDepositInfo implements Comparable<GroupDepositInfo> {
    public String title;
    //业务类型
    public int type;
    //策略代码
    public String cldm;
    //策略名称
    public String clmc;
    //标的名称
    public String zqmc;
    //腿1持仓
    public PositionInfo topValues;
    //腿2持仓
    public PositionInfo bottomValues;
    //可用数量
    public String kysl;
    //可组合数量
    public String kbsl;
    //单位保证金减少额
    public String dwbzjsq;
    //单位保证金释放额
    public String dwbzjsf;
    //保证金释放额合计
    public String bzjsf;
    public boolean isShowbzjsq;
    public boolean isShowbzjsf;

    @Override
    public int compareTo(GroupDepositInfo other) {
        return Double.compare(releasedMargin(other), releasedMargin(this));
    }

    private static double releasedMargin(GroupDepositInfo info) {
        try {
            return Double.parseDouble(info.bzjsf);
        } catch (Exception e) {
            return Double.NEGATIVE_INFINITY;
        }
    }
}
