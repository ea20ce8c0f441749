package com.sellalia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Day of week of a yyyyMMdd date.
 */
public final class WeekDayUtils {

    private static final String[] DAY_NAMES = {"七", "一", "二", "三", "四", "五", "六"};

    private WeekDayUtils() {
    }

    /**
     * "一" for Monday through "六" for Saturday and "七" for Sunday; "" when the date does not
     * parse.
     */
    public static String dayForWeek(String date) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(format.parse(date));
            return DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            return "";
        }
    }
}
