/*
 * Holds the K-line chart settings: the active period and its tab position, the rights adjustment
 * mode, the high/low point switch, and, for each of nine periods, a list of enabled MA lengths,
 * six on/off flags and six displayed lengths. Every per-period field is filled by calling one of
 * the three private factories. Each period therefore starts with its own list and array, and
 * editing one period's MA setup never changes another's.
 */
package com.sellalia.common.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * K-line settings stored as JSON under "k_setingdata": current period, rights adjustment, high/low
 * points and, per period, the six MA lengths, which of them are on and the lengths shown.
 * Period codes: 9 one minute, 4 five, 6 fifteen, 7 thirty, 5 sixty, 1 day, 2 week, 3 month, 12 year.
 */
public class KLineSettingInfo {
    //周期
    public int period = 1;
    //周期位置 (0 1分钟 … 5 日K … 8 年K)
    public int periodPositon = 5;
    //周期名称
    public String name;
    //复权方式：0不复权 1前复权 2后复权
    public String powerType = "0";
    //是否显示最高点最低点：0关闭 1打开
    public String isSettingPoint = "1";
    //是否支持前复权
    public boolean supportQfq;

    /**
     * Index i of each isOpen array belongs to entry i of the matching name list. By default
     * entries 0 to 2 ("5", "10", "20") are on and also make up the open list, and entries 3 to 5
     * are off.
     */
    public List<String> openItemList1Minute = defaultOpenItems();
    public boolean[] isOpen1Minute = defaultOpen();
    public List<String> itemList1MinuteName = defaultItemNames();

    public List<String> openItemList5Minute = defaultOpenItems();
    public boolean[] isOpen5Minute = defaultOpen();
    public List<String> itemList5MinuteName = defaultItemNames();

    public List<String> openItemList15Minute = defaultOpenItems();
    public boolean[] isOpen15Minute = defaultOpen();
    public List<String> itemList15MinuteName = defaultItemNames();

    public List<String> openItemList30Minute = defaultOpenItems();
    public boolean[] isOpen30Minute = defaultOpen();
    public List<String> itemList30MinuteName = defaultItemNames();

    public List<String> openItemList60Minute = defaultOpenItems();
    public boolean[] isOpen60Minute = defaultOpen();
    public List<String> itemList60MinuteName = defaultItemNames();

    public List<String> openItemListDay = defaultOpenItems();
    public boolean[] isOpenDay = defaultOpen();
    public List<String> itemListDayName = defaultItemNames();

    public List<String> openItemListWeek = defaultOpenItems();
    public boolean[] isOpenWeek = defaultOpen();
    public List<String> itemListWeekName = defaultItemNames();

    public List<String> openItemListMonth = defaultOpenItems();
    public boolean[] isOpenMonth = defaultOpen();
    public List<String> itemListMonthName = defaultItemNames();

    public List<String> openItemListYear = defaultOpenItems();
    public boolean[] isOpenYear = defaultOpen();
    public List<String> itemListYearName = defaultItemNames();

    /**
     * Keeps the field defaults: period 1 (day) at tab position 5, no rights adjustment and
     * high/low points on.
     */
    public KLineSettingInfo() {
    }

    /**
     * Sets only the period, its position and its name; every other field keeps the defaults of the
     * no-argument constructor.
     */
    public KLineSettingInfo(int period, int periodPositon, String name) {
        this.period = period;
        this.periodPositon = periodPositon;
        this.name = name;
    }

    //MA5、MA10、MA20 on by default
    private static List<String> defaultOpenItems() {
        // The list is copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and would throw on add or remove.
        return new ArrayList<>(Arrays.asList("5", "10", "20"));
    }

    private static boolean[] defaultOpen() {
        return new boolean[]{true, true, true, false, false, false};
    }

    private static List<String> defaultItemNames() {
        return new ArrayList<>(Arrays.asList("5", "10", "20", "42", "60", "120"));
    }

    /**
     * The per-period MA lists and flags are left out.
     */
    @Override
    public String toString() {
        return "KLineSettingInfo{" +
                "period=" + period +
                ", periodPositon=" + periodPositon +
                ", name='" + name + '\'' +
                ", powerType='" + powerType + '\'' +
                ", isSettingPoint='" + isSettingPoint + '\'' +
                ", supportQfq=" + supportQfq +
                '}';
    }
}
