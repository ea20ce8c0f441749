/*
 * BigDecimal helpers for fixed-point numbers. Most take an integer or floating value, divide it by
 * 10 to the power of divisor (or by a plain divisor where the parameter is not an exponent), and
 * round HALF_UP to a given scale, returning a String, int, float or double. The String overloads
 * treat an empty argument as "0" and parse the rest with new BigDecimal, so non-numeric text
 * throws NumberFormatException. Two methods unpack bit fields of a packed int into decimal digits,
 * and wtPriceAdd and wtPriceDel step a price by one unit of its last decimal place. Several
 * parameters named divisor are rounding scales.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 数字转化小数工具类
 */
public final class NumConverter {
    /**
     * Log tag, used only by the two-factor String multiply.
     */
    private static final String TAG = "NumConverter";


    /**
     * Computes value / 10^divisor rounded HALF_UP to scale places. For example, (12345.0, 2, 1)
     * gives 123.45 and then "123.5". BigDecimal.valueOf(double) goes through the double's decimal
     * string, so Math.pow(10, 2) becomes exactly 100.
     */
    public static String Double2Decimal(double value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10.0D, divisor)), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * Applies the same scaling to an int and returns a Double. For example, (1005, 1, 0) gives
     * 100.5, which rounds to 101.0.
     */
    public static Double DoubleDecimal(int value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10.0D, divisor)), scale, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Divides by divisor itself, not by a power of ten, so (150f, 100, 2) gives "1.50". The float
     * is widened to double first, so a value such as 0.1f carries binary error into the quotient
     * before rounding.
     */
    public static String Float2Decimal(float value, long divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * Also uses a plain divisor, so (7, 2, 1) gives 3.5. A zero divisor throws
     * ArithmeticException.
     */
    public static float FloatDecimal(int value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Rounds to a whole number, and HALF_UP moves halves away from zero: (7, 2) gives "4" and (-7,
     * 2) gives "-4".
     */
    public static String FloatDecimal(int value, int divisor) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(divisor), 0, RoundingMode.HALF_UP).toString();
    }

    /**
     * Returns the sum rounded to an int, so "1.5" and "1" give 3.
     */
    public static int add(String d1, String d2) {
        if (TextUtils.isEmpty(d1)) {
            d1 = "0";
        }

        if (TextUtils.isEmpty(d2)) {
            d2 = "0";
        }

        BigDecimal dd1 = new BigDecimal(d1);
        BigDecimal dd2 = new BigDecimal(d2);
        return dd1.add(dd2).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Here divisor is the result scale: "1.005" and "" give "1.01".
     */
    public static String add(String d1, String d2, int divisor) {
        if (TextUtils.isEmpty(d1)) {
            d1 = "0";
        }

        if (TextUtils.isEmpty(d2)) {
            d2 = "0";
        }
        return new BigDecimal(d1).add(new BigDecimal(d2)).setScale(divisor, RoundingMode.HALF_UP).toString();
    }


    /**
     * intValue keeps only the low 32 bits, so overflow wraps exactly as plain int addition does.
     */
    public static int add(int int1, int int2) {
        return BigDecimal.valueOf(int1).add(BigDecimal.valueOf(int2)).intValue();
    }

    /**
     * Performs the same computation as Double2Decimal.
     */
    public static String Int2Decimal(double value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10.0D, divisor)), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * Float version of the same scaling; the float is widened to double before conversion.
     */
    public static String Int2Decimal(float value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10.0D, divisor)), scale, RoundingMode.HALF_UP).toString();
    }

    public static String Int2Decimal(int value, int divisor) {
        // No scale or rounding mode is given, so the division must be exact, which holds for a
        // power of ten. For example, (12345, 2) gives "123.45", with the scale BigDecimal picks
        // for an exact quotient.
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10.0D, divisor))).toString();
    }

    /**
     * Dividing by 1 only applies the rounding, so the value is rounded HALF_UP to scale places.
     * For example, (2.5f, 2, 0) gives "3".
     */
    public static String Int2Decimal2(float value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(1L), scale, RoundingMode.HALF_UP).toString();
    }

    public static int multiply(float d1,int divisor) {
        // Computes value * 10^divisor rounded to an int, so (0.125f, 2) gives 12.5 and then 13.
        return BigDecimal.valueOf(d1).multiply(BigDecimal.valueOf(Math.pow(10.0D, divisor))).setScale(0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Long version of the fixed-point scaling: (123456, 3, 2) gives 123.456 and then "123.46".
     */
    public static String Long2Decimal(long value, int divisor, int scale) {
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10.0D, divisor)), scale, RoundingMode.HALF_UP).toString();
    }

    /**
     * Returns the quotient rounded to an int, so (7, 2) gives 4.
     */
    public static int divide(int d1, int d2) {
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Here divisor is the scale: (1, 3, 2) gives "0.33".
     */
    public static String divide(int d1, int d2, int divisor) {
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), divisor, RoundingMode.HALF_UP).toString();
    }

    public static int divide(long d1, int d2) {
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * BigDecimal.valueOf(double) uses the double's decimal string, so 0.1 acts as exactly 0.1
     * here.
     */
    public static int divide(long d1, double d2) {
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * The float is widened to double before conversion, which can add binary error to values like
     * 0.1f.
     */
    public static int divide(int int1, float float2) {
        return BigDecimal.valueOf(int1).divide(BigDecimal.valueOf(float2), 0, RoundingMode.HALF_UP).intValue();
    }

    public static int divide(int d1, double doub1) {
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(doub1), 0, RoundingMode.HALF_UP).intValue();
    }

    /**
     * Rounds to divisor places, then narrows the result to float.
     */
    public static float divide(int int1, double doub1, int divisor) {
        return BigDecimal.valueOf(int1).divide(BigDecimal.valueOf(doub1), divisor, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * Here float2 is an exponent: (12345, 2, 1) divides by 100, giving 123.45, which rounds to
     * 123.5.
     */
    public static float divide(long int1, int float2, int divisor) {
        return BigDecimal.valueOf(int1).divide(BigDecimal.valueOf(Math.pow(10, float2)), divisor, RoundingMode.HALF_UP).floatValue();
    }

    public static float divide(double int1, double float2, int divisor) {
        // A zero divisor returns 0 instead of throwing.
        if (float2 == 0)
            return 0;
        return BigDecimal.valueOf(int1).divide(BigDecimal.valueOf(float2), divisor, RoundingMode.HALF_UP).floatValue();
    }

    public static String divide(float d1, float d2, int divisor) {
        // A zero divisor returns "" instead of throwing.
        if (d2 == 0)
            return "";
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), divisor, RoundingMode.HALF_UP).toString();
    }

    /**
     * An empty d2 becomes zero, and the division then throws ArithmeticException.
     */
    public static String divide(String d1, String d2, int divisor) {
        if (TextUtils.isEmpty(d1)) {
            d1 = "0";
        }

        if (TextUtils.isEmpty(d2)) {
            d2 = "0";
        }

        BigDecimal dd1 = new BigDecimal(d1);
        BigDecimal dd2 = new BigDecimal(d2);
        // The quotient passes through float, so String.valueOf adds ".0" to whole results and
        // switches to exponent form from 10^7 upward. For example, "2" and "1" at scale 0 give
        // "2.0".
        return String.valueOf(dd1.divide(dd2, divisor, RoundingMode.HALF_UP).floatValue());
    }

    public static int divideCeil(int d1, float d2) {
        // divide with only a rounding mode keeps the dividend's scale, which is 0 for an int, so
        // the result rounds toward positive infinity to a whole number: (7, 2f) gives 4 and (-7,
        // 2f) gives -3.
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), RoundingMode.CEILING).intValue();
    }

    public static int divideCeil(int d1, int d2) {
        // Uses the same ceiling rule, so (10, 3) gives 4.
        return BigDecimal.valueOf(d1).divide(BigDecimal.valueOf(d2), RoundingMode.CEILING).intValue();
    }

    public static long divideToLongData(long longData, int int2) {
        // Returns the quotient rounded to a long, so (7, 2) gives 4.
        return BigDecimal.valueOf(longData).divide(BigDecimal.valueOf(int2), 0, RoundingMode.HALF_UP).longValue();
    }

    public static String doubleDecimalStr(int value, int divisor, int scale) {
        // Uses the same scaling as DoubleDecimal but returns a String, so (1005, 1, 0) gives
        // "101".
        return BigDecimal.valueOf(value).divide(BigDecimal.valueOf(Math.pow(10.0D, divisor)), scale, RoundingMode.HALF_UP).toString();
    }

    public static int getDateFromQLTime(int qlTime) {
        // >> binds tighter than &, so each field is shifted down before masking, which also drops
        // any sign bits. Bits 20-31 (12 bits), 16-19 (4 bits) and 11-15 (5 bits) are combined as
        // a*10000 + b*100 + c, so fields 5, 3 and 7 give 50307.
        return 10000 * (0xFFF & qlTime >> 20) + 100 * (0xF & qlTime >> 16) + (0x1F & qlTime >> 11);
    }

    public static String getDoubleValue2String(double value, int divisor) {
        // Rounds first, then formats. Scales 2, 3 and 4 go to DecimalFormatUtil, and case 4 falls
        // out of the switch to the final return.
        double d = BigDecimal.valueOf(value).setScale(divisor, RoundingMode.HALF_UP).doubleValue();
        switch (divisor) {
            default:
                // Any other scale is printed through the rounded double's string and
                // toPlainString, which avoids exponent form. For example, 0.00001 at scale 5
                // becomes "1.0E-5" and then "0.000010".
                return new BigDecimal(String.valueOf(d)).toPlainString();
            case 2:
                return DecimalFormatUtil.format2(d);
            case 3:
                return DecimalFormatUtil.format3(d);
            case 4:
        }
        return DecimalFormatUtil.format4(d);
    }

    public static double getRoundingModeDoubleHALF_UP(double value, int scale) {
        // BigDecimal.valueOf works from the decimal string, so 2.345 at scale 2 rounds to 2.35.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).doubleValue();
    }

    public static String getRoundingModeHALF_UP(double value, int scale) {
        // Keeps trailing zeros, so (2.5, 2) gives "2.50".
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toString();
    }

    public static int getTimeFromQLTime(int qlTime) {
        // Bits 6-10 (5 bits) give the leading digits, and bits 0-5 (6 bits) the middle pair times
        // 100, so the last two digits are always 00. Fields 9 and 30 give 93000.
        return 10000 * (0x1F & qlTime >> 6) + 100 * (0x3F & qlTime);
    }

    public static String max(String d1, String d2) {
        if (TextUtils.isEmpty(d1)) {
            d1 = "0";
        }

        if (TextUtils.isEmpty(d2)) {
            d2 = "0";
        }

        BigDecimal dd1 = new BigDecimal(d1);
        BigDecimal dd2 = new BigDecimal(d2);
        // The values are compared as doubles and printed through double concatenation, so "3" and
        // "2.5" give "3.0".
        return Math.max(dd1.doubleValue(), dd2.doubleValue()) + "";
    }

    public static String min(String d1, String d2) {
        if (TextUtils.isEmpty(d1)) {
            d1 = "0";
        }

        if (TextUtils.isEmpty(d2)) {
            d2 = "0";
        }

        BigDecimal dd1 = new BigDecimal(d1);
        BigDecimal dd2 = new BigDecimal(d2);
        // Works like max with Math.min; empty arguments count as 0.
        return Math.min(dd1.doubleValue(), dd2.doubleValue()) + "";
    }

    public static String multiply(String d1, String d2, int t) {
        // Only empty strings and the exact text "0" short-circuit; "0.0" still goes through the
        // multiplication.
        if (TextUtils.isEmpty(d1) ||
                TextUtils.isEmpty(d2) ||
                TextUtils.equals("0", d1) ||
                TextUtils.equals("0", d2))
            return "0";
        L.e(TAG, "d1: " + d1 + "  , d2:" + d2 + "  , scale:" + t);

        // The pattern has t zeros after the point, so t = 2 gives "0.00". DecimalFormat rounds
        // HALF_EVEN by default, unlike the HALF_UP used elsewhere, so "0.125" times "1" at t = 2
        // gives "0.12". It also uses the default locale's decimal separator.
        StringBuilder s = new StringBuilder("0.");
        for (int i = 0; i < t; i++) s.append("0");
        DecimalFormat df = new DecimalFormat(s.toString());

        BigDecimal bd1 = new BigDecimal(d1);
        BigDecimal bd2 = new BigDecimal(d2);
        return df.format(bd1.multiply(bd2));
    }

    public static String multiply(String d1, String d2, String d3, int t) {
        if (TextUtils.isEmpty(d1) ||
                TextUtils.isEmpty(d2) ||
                TextUtils.isEmpty(d3) ||
                TextUtils.equals("0", d1) ||
                TextUtils.equals("0", d2) ||
                TextUtils.equals("0", d3))
            return "0";
        // Applies the same zero rule and formatting as the two-factor multiply, without logging.
        StringBuilder s = new StringBuilder("0.");
        for (int i = 0; i < t; i++) s.append("0");
        DecimalFormat df = new DecimalFormat(s.toString());
        BigDecimal bd1 = new BigDecimal(d1);
        BigDecimal bd2 = new BigDecimal(d2);
        BigDecimal bd3 = new BigDecimal(d3);
        return df.format(bd1.multiply(bd2).multiply(bd3));
    }

    /**
     * Truncates without rounding, so "12.99" gives "12", and an empty value gives "0".
     */
    public static String removeDecimalPoint(String value) {
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        if (value.contains(".")) {
            value = value.substring(0, value.indexOf("."));
        }
        return value;
    }

    public static int sub(int d1, int d2) {
        // Wraps on overflow like plain int subtraction, since intValue keeps the low 32 bits.
        return BigDecimal.valueOf(d1).subtract(BigDecimal.valueOf(d2)).intValue();
    }

    public static String sub(String d1, String d2) {
        if (TextUtils.isEmpty(d1)) {
            d1 = "0";
        }

        if (TextUtils.isEmpty(d2)) {
            d2 = "0";
        }

        BigDecimal dd1 = new BigDecimal(d1);
        BigDecimal dd2 = new BigDecimal(d2);
        // The difference is printed through double, so "5" and "2" give "3.0".
        return dd1.subtract(dd2).doubleValue() + "";
    }

    public static Double subAbslute(String d1, String d2) {
        if (TextUtils.isEmpty(d1)) {
            d1 = "0";
        }

        if (TextUtils.isEmpty(d2)) {
            d2 = "0";
        }

        BigDecimal dd1 = new BigDecimal(d1);
        BigDecimal dd2 = new BigDecimal(d2);
        double diff = dd1.subtract(dd2).doubleValue();
        // Returns the absolute difference as a boxed Double, so "2" and "5" give 3.0.
        return (diff > 0) ? diff : -1 * diff;
    }

    public static String wtPriceAdd(String price, int scale) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        // Int2Decimal(1, scale, scale) is one unit of the last place, such as 0.01 at scale 2. The
        // int arguments select the float overload, where 1 is exact. "10.05" at scale 2 becomes
        // "10.06", and "1.2" at scale 3 becomes "1.201".
        return new BigDecimal(price).add(new BigDecimal(Int2Decimal(1, scale, scale))).setScale(scale, RoundingMode.HALF_UP).toString();
    }

    public static String wtPriceDel(String price, int scale) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        // Subtracts the same one-unit step, so "10.00" at scale 2 gives "9.99". An empty price
        // gives "".
        return new BigDecimal(price).subtract(new BigDecimal(Int2Decimal(1, scale, scale))).setScale(scale, RoundingMode.HALF_UP).toString();
    }

}
