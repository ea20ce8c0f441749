package com.sellalia.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Dates travel as yyyyMMdd text or integers; K-line and quote times are either
 * yyyyMMdd integers or packed times (year, month, day, hour and minute in bit fields, see
 * NumConverter.getDateFromQLTime).
 */
public final class DateUtils {

    private static final String YMD = "yyyyMMdd";
    /**
     * Values above this are packed times rather than yyyyMMdd dates.
     */
    private static final long MAX_YMD = 99991231L;

    private DateUtils() {
    }

    private static SimpleDateFormat format(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        return format;
    }

    private static Date parse(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return format(pattern).parse(date.trim());
        } catch (ParseException e) {
            L.e("DateUtils", "parse " + date + " as " + pattern + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Today as yyyyMMdd.
     */
    public static String getCurDate() {
        return format(YMD).format(new Date());
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurDates() {
        return format("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Now as yyyy-MM-dd HH:mm:ss.SSS, for log lines.
     */
    public static String getCurTimeMillisecond() {
        return format("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
    }

    public static String getCurYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * True when the date falls on today.
     */
    public static boolean isNow(Date date) {
        return date != null && format(YMD).format(date).equals(getCurDate());
    }

    /**
     * yyyy-MM-dd HH:mm:ss text as epoch milliseconds; 0 when it does not parse.
     */
    public static long dateToStamp(String date) {
        Date d = parse(date, "yyyy-MM-dd HH:mm:ss");
        return d == null ? 0L : d.getTime();
    }

    /**
     * Two digits: 3 gives "03".
     */
    public static String unitFormat(int value) {
        return value >= 0 && value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * Whole days from start to end (yyyyMMdd), negative when end is earlier; 0 when either does
     * not parse.
     */
    public static int daysBetween(String end, String start) {
        Date e = parse(end, YMD);
        Date s = parse(start, YMD);
        if (e == null || s == null) {
            return 0;
        }
        return (int) TimeUnit.MILLISECONDS.toDays(midnight(e) - midnight(s));
    }

    /**
     * Days from today to date (yyyyMMdd).
     */
    public static int daysBetweenCurDate(String date) {
        return daysBetween(date, getCurDate());
    }

    /**
     * Milliseconds at the start of the date's day, as UTC wall time, so that whole days divide
     * evenly across daylight-saving changes.
     */
    private static long midnight(Date date) {
        Calendar local = Calendar.getInstance();
        local.setTime(date);
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return utc.getTimeInMillis();
    }

    /**
     * The text parsed with the pattern; today when it does not parse.
     */
    public static Calendar convertorCalendar(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        Date d = parse(date, pattern);
        if (d != null) {
            calendar.setTime(d);
        }
        return calendar;
    }

    /**
     * Reformats a date from one pattern to another; the text unchanged when it does not parse.
     */
    public static String convertorDate(String date, String fromPattern, String toPattern) {
        Date d = parse(date, fromPattern);
        return d == null ? date : format(toPattern).format(d);
    }

    /**
     * yyyyMMdd text as a Date, or null.
     */
    public static Date getDateYMD(String date) {
        return parse(date, YMD);
    }

    /**
     * A Date as yyyyMMdd text.
     */
    public static String getDateYMD(Date date) {
        return format(YMD).format(date);
    }

    /**
     * The day days before today, in the pattern.
     */
    public static String getLastDayDate(int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return format(pattern).format(calendar.getTime());
    }

    /**
     * The same day months before today, in the pattern.
     */
    public static String getLastMonthDate(int months, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        return format(pattern).format(calendar.getTime());
    }

    public static String getLastMonthFirstDay(String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return format(pattern).format(calendar.getTime());
    }

    public static String getLastMonthLastDay(String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return format(pattern).format(calendar.getTime());
    }

    /**
     * date (in the pattern) moved by days, which may be negative; the text unchanged when it does
     * not parse.
     */
    public static String getSpecifyDate(int days, String date, String pattern) {
        Date d = parse(date, pattern);
        if (d == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(d);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return format(pattern).format(calendar.getTime());
    }

    /**
     * The yyyyMMdd date days earlier.
     */
    public static String getDataOfBefore(int days, String date) {
        return getSpecifyDate(-days, date, YMD);
    }

    /**
     * yyyyMMdd with a separator: ('-') gives yyyy-MM-dd; shorter text is returned unchanged.
     */
    public static String convertCurrentDate(String date, char separator) {
        if (date == null || date.length() < 8) {
            return date;
        }
        return date.substring(0, 4) + separator + date.substring(4, 6) + separator + date.substring(6, 8);
    }

    /**
     * yyyyMMdd as "M月": 20250321 gives "3月".
     */
    public static String convertMonth(int date) {
        return (date / 100 % 100) + "月";
    }

    /**
     * yyyyMMdd as "yyyy年MM月": 20250321 gives "2025年03月".
     */
    public static String convertYearMonth(int date) {
        return (date / 10000) + "年" + unitFormat(date / 100 % 100) + "月";
    }

    /**
     * The date of a K-line time as yyyyMMdd text.
     */
    public static String convert2DataYMD(long time) {
        if (time > MAX_YMD) {
            return String.valueOf(NumConverter.getDateFromQLTime((int) time));
        }
        return String.valueOf(time);
    }

    /**
     * Axis label of a K-line time: yyyy-MM-dd for dates, MM-dd HH:mm for packed times, and
     * "--" for 0.
     */
    public static String convert2KLineTime1(long time) {
        if (time == 0) {
            return "--";
        }
        if (time > MAX_YMD) {
            int ymd = NumConverter.getDateFromQLTime((int) time);
            int hm = NumConverter.getTimeFromQLTime((int) time) / 100;
            return unitFormat(ymd / 100 % 100) + "-" + unitFormat(ymd % 100) + " "
                    + unitFormat(hm / 100) + ":" + unitFormat(hm % 100);
        }
        return convertCurrentDate(String.valueOf(time), '-');
    }

    /**
     * HHmmss as HH:mm:ss.
     */
    public static String timeToString(int hhmmss) {
        return unitFormat(hhmmss / 10000) + ":" + unitFormat(hhmmss / 100 % 100) + ":" + unitFormat(hhmmss % 100);
    }

    /**
     * Seconds of the day as HH:mm:ss.
     */
    public static String secToTime(int seconds) {
        return unitFormat(seconds / 3600) + ":" + unitFormat(seconds / 60 % 60) + ":" + unitFormat(seconds % 60);
    }
}
