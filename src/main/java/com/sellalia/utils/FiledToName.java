/*
 * Translates numeric field ids into sort codes and display labels. There is one sort table, one
 * market quote label table, and three query label tables for entrust, history and bank records.
 * Each method is a pure switch with no shared state. The same id can mean different columns in
 * different methods, so a caller must pick the method that matches the table the id came from. Ids
 * that a method does not know give 0 or an empty string rather than an error.
 */
package com.sellalia.utils;

/**
 * <p>描述：根据fieldId转换成对应名字</p>
 */
public class FiledToName {

    /**
     * Returns the sort code for a quote field. When desc is true, bit 0x80 is set on that code.
     * Every base code is at most 59, which fits in the low six bits, so the flag never clashes
     * with a base value. For example, field 23 gives 1 ascending and 129 descending.
     */
    public static int byFiledIdGetSortType(int filedId, boolean desc) {
        int bit = 0;
        // Ids not listed, such as 0 or 9, leave bit at 0, which later stays 0 even when desc is
        // true.
        switch (filedId) {
            case 23:
                bit = 1;
                break;
            case 24:
                bit = 18;
                break;
            case 72:
                bit = 29;
                break;
            case 73:
                bit = 31;
                break;
            // 160 and 501 both map to 38, so a sort code does not always lead back to a single
            // field id.
            case 160:
                bit = 38;
                break;
            case 188:
                // 188 has a sort code but no label in byFiledIdGetName.
                bit = 59;
                break;
            case 501:
                bit = 38;
                break;
            case 502:
                bit = 39;
                break;
            case 1:
                bit = 15;
                break;
            case 2:
                bit = 24;
                break;
            case 3:
                bit = 16;
                break;
            case 4:
                bit = 17;
                break;
            case 5:
                bit = 3;
                break;
            case 6:
                bit = 6;
                break;
            case 7:
                bit = 7;
                break;
            case 8:
                bit = 45;
                break;
            case 10:
                bit = 35;
                break;
            case 14:
                bit = 19;
                break;
            case 15:
                bit = 4;
                break;
            case 16:
                bit = 5;
                break;
            case 17:
                bit = 2;
                break;
            case 60:
                bit = 30;
                break;
            case 61:
                bit = 32;
                break;
            case 62:
                bit = 33;
                break;
            case 171:
                bit = 52;
                break;
            case 172:
                bit = 54;
                break;
            case 173:
                bit = 55;
                break;
            case 174:
                bit = 56;
                break;
            case 175:
                bit = 57;
                break;
            case 176:
                bit = 58;
                break;
            case 177:
                bit = 49;
                break;
            case 178:
                bit = 47;
                break;
            case 179:
                bit = 48;
                break;
            case 180:
                bit = 50;
                break;
            case 181:
                bit = 51;
                break;
            case 182:
                bit = 46;
                break;
            case 183:
                bit = 53;
                break;
            default:
                break;
        }
        // 降序时置最高位
        if (desc) {
            // The check keeps 0 as the result for unknown fields instead of turning it into a bare
            // 0x80.
            if (bit != 0) {
                bit |= 0x80;
            }
        }
        L.i(filedId + "--->sortType:" + bit);
        return bit;
    }

    /**
     * Every id labelled here also has a sort code in byFiledIdGetSortType, but ids 7, 8, 10, 14,
     * 15, 16, 60, 61, 62 and 188 get a sort code and only an empty label.
     */
    public static String byFiledIdGetName(int filedId) {
        switch (filedId) {
            case 17:
                return "涨跌";
            // Both ids share one label, matching their shared sort code.
            case 160:
            case 501:
                return "持仓";
            case 23:
                return "涨幅%";
            case 24:
                return "振幅%";
            case 72:
                return "买入";
            case 73:
                return "卖出";
            case 502:
                return "仓差";
            case 1:
                return "昨收";
            case 2:
                return "开盘";
            case 3:
                return "最高";
            case 4:
                return "最低";
            case 5:
                return "最新";
            case 6:
                return "总量";
            case 171:
                return "理论价";
            case 172:
                return "Delta";
            case 173:
                return "Gamma";
            case 174:
                return "Vega";
            case 175:
                return "Theta";
            case 176:
                return "Rho";
            case 177:
                return "溢价率%";
            case 178:
                return "内在价值";
            case 179:
                return "时间价值";
            case 180:
                return "杠杆";
            case 181:
                return "真实杠杆";
            case 182:
                return "虚实度%";
            case 183:
                return "隐波%";
            default:
                break;
        }

        return "";
    }

    /**
     * code only matters for ids 43 and 46. Every other id ignores it, and unknown ids fall through
     * to the empty string because the switch has no default.
     */
    public static String byQueryFiledIdGetName(int filedId, int code) {
        switch (filedId) {
            case 23:
                return "委托时间";
            case 30:
                return "业务类别";
            case 69:
                return "成交日期";
            case 71:
                return "成交时间";
            case 26:
                return "合约名称";
            case 27:
                return "标的代码";
            case 38:
                return "委托量";
            case 39:
                return "委托价";
            case 42:
                return "状态";
            case 43:
                // With code 221, ids 43 and 45 give the same label.
                if (code == 221) {
                    return "已成交";
                } else {
                    return "成交数量";
                }
            case 44:
                return "成交价";
            case 45:
                return "已成交";
            case 46:
                if (code == 221) {
                    return "已撤单";
                } else {
                    return "挂单数量";
                }
        }

        return "";
    }

    /**
     * Labels for history records. Ids here overlap the other tables with different meanings; for
     * example, 23 is a price here but a time in byQueryFiledIdGetName.
     */
    public static String HistoryQueryFiledIdGetName(int filedId) {
        switch (filedId) {
            case 5:
                return "股东账号";
            case 7:
                return "交易市场";
            case 10:
                return "委托编号";
            case 20:
                return "买卖类别";
            case 22:
                return "成交数量";
            case 23:
                return "成交价格";
            case 24:
                return "成交金额";
            case 25:
                return "成交时间";
            case 26:
                return "成交编号";
            case 33:
                return "成交日期";
            case 34:
                return "本次余额";
            case 42:
                return "撤单数量";
            case 101:
                return "合同编号";
            case 102:
                return "本次金额";
            case 103:
                return "合同号";
            case 36:
                return "委托时间";
            case 38:
                return "委托数量";
            case 39:
                return "委托价格";
            case 35:
                return "委托日期";
            case 40:
                return "委托状态";
            default:
                break;
        }
        return "";
    }

    /**
     * Only ids 0 to 4 have labels; any other value, including negatives, gives an empty string.
     */
    public static String BankbyQueryFiledIdGetName(int filedId) {
        switch (filedId) {
            case 0:
                return "银行";
            case 1:
                return "类别";
            case 2:
                return "发生金额";
            case 3:
                return "状态";
            case 4:
                return "日期";
            default:
                break;
        }
        return "";
    }
}
