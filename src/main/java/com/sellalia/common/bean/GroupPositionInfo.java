package com.sellalia.common.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * A held combination strategy position: its legs, quantities, the margin figures worked out for
 * splitting it, and the displayed column values keyed by field id.
 */
public class GroupPositionInfo {
    //序号
    public int xuhao;
    //策略名称
    public String comboName;
    //策略类型
    public String comboCode;
    //策略编号
    public String comboId;
    public int market;
    public String LegCode1;
    public String LegName1;
    public String LegType1;
    //腿1买卖方向
    public int LegDirect1;
    public String LegCode2;
    public String LegName2;
    public String LegType2;
    //腿2买卖方向
    public int LegDirect2;
    public int legCount;
    //可用数量
    public String kysl;
    //可拆分数量
    public String kbsl;
    //到期日
    public int dqDate;
    //单位保证金减少额
    public String dwbzjsq;
    //保证金减少额合计
    public String bzjsq;
    //单位保证金释放额
    public String dwbzjsf;
    //保证金释放额合计
    public String bzjsf;
    public boolean isShowbzjsf;
    //腿1、腿2单张浮动盈亏
    public String LegoneItemFdyk1;
    public String LegoneItemFdyk2;
    //组合浮动盈亏
    public String zuHeFdyk;
    public boolean isSelected;
    public Map<Integer, String> FiledList = new HashMap<>();
}
