/*
 * Builds the data shown for treasury reverse-repo quotes. It reads a stock's market and day period
 * from the common config file. It then works out the trade and finish dates, skipping weekends and
 * configured holidays, and fills panel rows keyed by integer type codes. init must run first so
 * the HqPledgedBean holds its end dates, which the row calculation later reads. Dates pass between
 * the helpers as yyyyMMdd strings, and the holiday list comes from the app config.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.DishGridInfo;
import com.sellalia.common.bean.HqPledgedBean;
import com.sellalia.common.bean.HqPledgedItemBean;
import com.sellalia.common.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;

public class HqPledgedUtils {
    private static final String TAG = HqPledgedUtils.class.getSimpleName();
    /**
     * 最低申报金额 "1000元"
     */
    private static final int MINIMUM_DECLARED_MONEY = 5;
    /**
     * 最低申报数量 "10"
     */
    public static final int MINIMUM_DECLARED_AMOUNT = 6;
    /**
     * 加权收盘利率	当前利率
     */
    private static final int AVERAGE_RATE_JQ = 7;
    /**
     * 参考收益
     */
    private static final int EXPECTED_PROFIT = 2;
    /**
     * 参考资金占用日期
     */
    private static final int EXPECTED_FUND_USE_DATE = 3;
    /**
     * 参考资金回笼日期
     */
    private static final int EXPECTED_FUND_TAKE_DATE = 4;
    /**
     * 加权收盘买盘价格	占款价格
     */
    private static final int AVERAGE_RATE_BP_JQ = 8;
    /**
     * 加权昨收盘利率	占款利率
     */
    private static final int AVERAGE_RATE_JQ_YESTERDAY = 9;
    /**
     * 计息天数
     */
    private static final int INTEREST_DAY = 1;
    /**
     * 防止越界数量
     */
    private static final int DEFAULT_LIST_NUM = 100;
    /**
     * 上证国债逆回购
     */
    private static final int PLEDGED_TYPE_SH = 100;
    /**
     * 深证国债逆回购
     */
    private static final int PLEDGED_TYPE_SZ = 101;

    /**
     * 100 and 101 are the same values getPledgeType returns for the Shanghai and Shenzhen code
     * prefixes.
     */
    public static boolean isPledge(int stockMarket) {
        return stockMarket == PLEDGED_TYPE_SH || stockMarket == PLEDGED_TYPE_SZ;
    }

    public static int getPledgeType(String stockCode) {
        L.i(TAG, "getPledgeType:code:" + stockCode);
        // A null or empty code gives -1, as does any code that starts with neither prefix.
        if (TextUtils.isEmpty(stockCode)) return -1;
        if (stockCode.startsWith("204")) return PLEDGED_TYPE_SH;
        if (stockCode.startsWith("1318")) return PLEDGED_TYPE_SZ;
        return -1;
    }

    public static HqPledgedBean init(String currentStockCode) {
        // The config lookup must come before the date step, because initPledgedDate reads
        // dayPeriod from the bean to place endTradeDate.
        HqPledgedBean hqPledgedBean = getPledgedBean(QlMobileApp.getInstance().getCommonConfigFile(), currentStockCode);
        initPledgedDate(hqPledgedBean, getHolidayConfig());
        return hqPledgedBean;
    }

    public static HqPledgedBean getPledgedBean(MIniFile cfgFile, String stockCode) {
        HqPledgedBean hqPledgedBean = new HqPledgedBean();
        int num;
        String info, code;
        if (cfgFile != null && !TextUtils.isEmpty(stockCode)) {
            // Entries c1 to cnum are scanned; without a num key, up to 100 are tried.
            num = cfgFile.ReadInt("国债_市场_天数", "num", DEFAULT_LIST_NUM);
            for (int i = 0; i < num; i++) {
                info = cfgFile.ReadString("国债_市场_天数", "c" + (i + 1), "");
                // The list is read as contiguous: the first missing or empty entry ends the search
                // and returns a bean with no code, market or period set.
                if (TextUtils.isEmpty(info)) return hqPledgedBean;
                code = STD.getValue(info, 1, ',');
                if (TextUtils.equals(stockCode, code)) {
                    hqPledgedBean.stockCode = code;
                    // Each entry is split on commas: position 1 holds the code, 2 the market and 3
                    // the day period.
                    hqPledgedBean.market = STD.getValueInt(info, 2, ',');
                    hqPledgedBean.dayPeriod = STD.getValueInt(info, 3, ',');
                    return hqPledgedBean;
                }
            }
        }
        // Reached when the file or code is missing or no entry matches, so the bean keeps its
        // defaults.
        return hqPledgedBean;
    }

    public static void initPledgedDate(HqPledgedBean hqPledgedBean, List<String> holiday) {
        String currentDate = DateUtils.getCurDate();
        // A weekend or holiday today moves the first trade date to the next trading day.
        hqPledgedBean.fristTradeDate = isHolidayDay(currentDate, holiday) ? getTradeDate(currentDate, holiday) : currentDate;
        // Each finish date is the next trading day after its trade date, so these steps must run
        // in this order.
        hqPledgedBean.fristFinishDate = getTradeDate(hqPledgedBean.fristTradeDate, holiday);
        // The end trade date is the first trade date shifted by dayPeriod and then pushed past any
        // non-trading day.
        hqPledgedBean.endTradeDate = getTradeDate(hqPledgedBean.fristTradeDate, holiday, hqPledgedBean.dayPeriod);
        hqPledgedBean.endFinishDate = getTradeDate(hqPledgedBean.endTradeDate, holiday);

        L.i(TAG, "dayPeriod:"+hqPledgedBean.dayPeriod+" currentDate:"+currentDate);
        L.i(TAG, "fristTradeDate:"+hqPledgedBean.fristTradeDate+" fristFinishDate:"+hqPledgedBean.fristFinishDate);
        L.i(TAG, " endTradeDate:"+hqPledgedBean.endTradeDate+" endFinishDate:"+hqPledgedBean.endFinishDate);
    }

    public static boolean isHolidayDay(String date, List<String> holiday) {
        // With a null holiday list or an empty date nothing counts as a non-trading day, not even
        // weekends, so the date helpers then return the plain shifted date.
        if (holiday == null || TextUtils.isEmpty(date)) return false;
        // dayForWeek values "六" and "七" count as the weekend.
        if (TextUtils.equals(WeekDayUtils.dayForWeek(date), "六") || TextUtils.equals(WeekDayUtils.dayForWeek(date), "七"))
            return true;
        for (String temp : holiday) {
            if (TextUtils.equals(temp, date)) return true;
        }
        return false;
    }

    private static String getTradeDate(String date, List<String> holiday) {
        return getTradeDate(date, holiday, 1);
    }

    public static String getTradeDate(String date, List<String> holiday, int day) {
        // The date is first shifted by day, then, while it lands on a non-trading day, shifted one
        // more day through the recursive call, which itself already skips non-trading days.
        String specifyDate = DateUtils.getSpecifyDate(day, date, "yyyyMMdd");
        while (isHolidayDay(specifyDate, holiday)) {
            specifyDate = getTradeDate(specifyDate, holiday, 1);
            L.i(TAG, "specifyDate:"+specifyDate);
        }
        return specifyDate;
    }

    public static String getLastTradeDate() {
        // Starts one day before today and walks backwards past weekends and configured holidays.
        return getLastTradeDate(DateUtils.getCurDate(), QlMobileApp.getInstance().mConfigInfo.x, -1);
    }

    public static String getLastTradeDate(String date, List<String> holiday, int day) {
        // Mirror of getTradeDate: each further step is -1, so the result is the nearest earlier
        // trading day.
        String specifyDate = DateUtils.getSpecifyDate(day, date, "yyyyMMdd");
        while (isHolidayDay(specifyDate, holiday)) {
            specifyDate = getLastTradeDate(specifyDate, holiday, -1);
            L.i(TAG, "specifyDate1:"+specifyDate);
        }
        return specifyDate;
    }

    public static List<HqPledgedItemBean> getPledgedDishConfig(MIniFile cfgFile) {
        int num;
        String info;
        HqPledgedItemBean hqPledgedItemBean;
        List<HqPledgedItemBean> list = new ArrayList<>();
        if (cfgFile == null) return list;
        // Unlike the market list, num defaults to 0 and empty entries do not stop the loop, so
        // every index up to num adds an item.
        num = cfgFile.ReadInt("沪深质押式回购_盘口条目", "num", 0);
        for (int i = 0; i < num; i++) {
            info = cfgFile.ReadString("沪深质押式回购_盘口条目", "c" + (i + 1), "");
            hqPledgedItemBean = new HqPledgedItemBean();
            hqPledgedItemBean.name = STD.getValue(info, 1, ',');
            hqPledgedItemBean.type = STD.getValueInt(info, 2, ',');
            list.add(hqPledgedItemBean);
        }
        return list;
    }

    public static List<HqPledgedItemBean> calculatePledgedData(List<HqPledgedItemBean> list, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        if (list != null && hqPledgedBean != null) {
            for (HqPledgedItemBean item : list) {
                // Items are filled in place and the same list is returned; a null bean leaves them
                // unchanged.
                getPledgedTypeData(item, stockInfo, hqPledgedBean);
            }
        }
        return list;
    }

    public static void getPledgedTypeData(DishGridInfo dishGridInfo, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        // The value colour is set before any lookup, so it applies even when the type code matches
        // no case.
        dishGridInfo.value.colorId = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
        HqPledgedItemBean hqPledgedItemBean = new HqPledgedItemBean();
        // The grid index serves as the type code with its sign dropped, so -2 and 2 both give the
        // expected-profit row.
        hqPledgedItemBean.type = Math.abs(dishGridInfo.index);
        getPledgedTypeData(hqPledgedItemBean, stockInfo, hqPledgedBean);
        // Only the expected-profit case sets a name, so other rows keep their label; the value is
        // copied even when no case set it.
        if (!TextUtils.isEmpty(hqPledgedItemBean.name)) dishGridInfo.label = hqPledgedItemBean.name;
        dishGridInfo.value.stockItem = hqPledgedItemBean.value;
    }

    private static void getPledgedTypeData(HqPledgedItemBean pledgedType, StockInfo stockInfo, HqPledgedBean hqPledgedBean) {
        // A missing item, quote or bean leaves the item untouched.
        if (null == pledgedType) return;
        if (null == stockInfo) return;
        if (null == hqPledgedBean) return;
        if (stockInfo.market != 1) {

        }
        // The interest days are the span between the end and first finish dates as
        // DateUtils.daysBetween counts them.
        int dayPHDiff = DateUtils.daysBetween(hqPledgedBean.endFinishDate, hqPledgedBean.fristFinishDate);
        switch (pledgedType.type) {
            case INTEREST_DAY:
                pledgedType.value =  dayPHDiff + "天";
                break;
            case EXPECTED_PROFIT:
                    // The scale is 10 to the power priceTimes, e.g. priceTimes 3 gives 1000; a
                    // priceTimes of zero or less falls back to 100.
                    int priceTimes = stockInfo.priceTimes > 0 ? (int) Math.pow(10, stockInfo.priceTimes) : 100;
                    pledgedType.name = "预期每千元收益";
                    // Profit per thousand is now × 1000 × days ÷ 36500, e.g. now 3.65 over 7 days
                    // gives 3.65 × 1000 × 7 ÷ 36500 = 0.7, then formatted by NumConverter.
                    pledgedType.value = NumConverter.Float2Decimal(stockInfo.now * 1000.0F * dayPHDiff / 36500.0F, priceTimes, 2);
                break;
            case EXPECTED_FUND_USE_DATE:
                // Shows the end trade date with '-' separators followed by its weekday in
                // parentheses; the next case does the same for the end finish date.
                pledgedType.value = DateUtils.convertCurrentDate(hqPledgedBean.endTradeDate, '-')
                        + "(" + WeekDayUtils.dayForWeek(hqPledgedBean.endTradeDate) + ")";
                break;
            case EXPECTED_FUND_TAKE_DATE:
                pledgedType.value = DateUtils.convertCurrentDate(hqPledgedBean.endFinishDate, '-')
                        + "(" + WeekDayUtils.dayForWeek(hqPledgedBean.endFinishDate) + ")";
                break;
            case AVERAGE_RATE_BP_JQ:
                // Trailing zeros and then the trailing point are stripped before handleSpecialData
                // turns a zero into the dash placeholder.
                pledgedType.value = handleSpecialData(CommonUtils.delEndPoint(
                        CommonUtils.delEndZero(NumConverter.Long2Decimal(stockInfo.mPHWeighed.ulWABP, 6, 1))));
                break;
            case AVERAGE_RATE_JQ_YESTERDAY:
                pledgedType.value = handleSpecialData(NumConverter.Int2Decimal(stockInfo.mPHWeighed.ulWAPreCloseRate, 6, stockInfo.priceTimes));
                break;
            case AVERAGE_RATE_JQ: //加权收盘利率
                // Unlike the two rate cases above, this value skips handleSpecialData, so a zero
                // is shown as formatted.
                pledgedType.value = NumConverter.Int2Decimal(stockInfo.mPHWeighed.ulWARate, 6, stockInfo.priceTimes);
                break;
            case MINIMUM_DECLARED_MONEY:
                // Both minimums are fixed strings, not read from the quote.
                pledgedType.value = "1000元";
                break;
            case MINIMUM_DECLARED_AMOUNT:
                    pledgedType.value = "10";
                break;
            // Unknown codes leave name and value unchanged.
            default:
                break;
        }
    }

    private static String handleSpecialData(String value) {
        try {
            // A value that parses to zero, such as "0.000", or that fails to parse, null included,
            // becomes the dash placeholder; any other value passes through unchanged.
            double aDouble = Double.parseDouble(value);
            if (aDouble == 0) {
                return "- - - -";
            }
        } catch (Exception e) {
            L.e(TAG, "handleSpecialData--->" + e);
            return "- - - -";
        }
        return value;
    }

    public static List<String> getHolidayConfig() {
        // The date helpers treat a null list as having no holidays and no weekends.
        return QlMobileApp.getInstance().mConfigInfo.x;
    }
}
