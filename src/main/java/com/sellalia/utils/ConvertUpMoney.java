/*
 * toChinese rounds the amount to fen and splits it into yuan, jiao and fen. integerPart writes the
 * yuan four digits at a time, adding the unit for each group. section writes one four-digit group,
 * using 零 for a run of zeros inside it.
 */
package com.sellalia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amount of money in Chinese capital numerals, as written on financial forms.
 */
public final class ConvertUpMoney {

    private static final String[] DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUPS = {"", "万", "亿", "万亿"};

    private ConvertUpMoney() {
    }

    /**
     * "12345.60" gives "壹万贰仟叁佰肆拾伍元陆角"; whole amounts end in "元整". Text that is not a
     * number, or is negative, gives "".
     */
    public static String toChinese(String amount) {
        BigDecimal value;
        try {
            // Rounding is half up to two decimals, so "1.005" becomes 1.01. A null or non-numeric
            // amount throws here and gives "".
            value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            return "";
        }
        if (value.signum() < 0) {
            return "";
        }
        long fen = value.movePointRight(2).longValueExact();
        long yuan = fen / 100;
        int jiao = (int) (fen / 10 % 10);
        int cent = (int) (fen % 10);

        StringBuilder sb = new StringBuilder();
        if (yuan > 0) {
            sb.append(integerPart(yuan)).append("元");
        }
        // An amount of 0 gives 零元整.
        if (jiao == 0 && cent == 0) {
            return yuan == 0 ? "零元整" : sb.append("整").toString();
        }
        if (jiao > 0) {
            sb.append(DIGITS[jiao]).append("角");
        } else if (yuan > 0) {
            // Zero jiao followed by fen needs a 零: "10.05" gives 壹拾元零伍分.
            sb.append("零");
        }
        if (cent > 0) {
            sb.append(DIGITS[cent]).append("分");
        }
        return sb.toString();
    }

    private static String integerPart(long number) {
        StringBuilder result = new StringBuilder();
        int group = 0;
        boolean zeroPending = false;
        while (number > 0) {
            // Each group of four digits is read from the low end. For 100010000, group 0 is 0 and
            // adds nothing. Group 1 gives 壹万 and sets zeroPending because 1 < 1000. Group 2 then
            // gives 壹亿零, for 壹亿零壹万 in all.
            int section = (int) (number % 10000);
            if (section != 0) {
                String text = section(section) + GROUPS[group];
                if (zeroPending) {
                    text = text + "零";
                }
                result.insert(0, text);
                zeroPending = section < 1000;
            } else if (result.length() > 0) {
                zeroPending = true;
            }
            number /= 10000;
            group++;
        }
        String text = result.toString();
        // A 零 left over from the top group is dropped.
        return text.endsWith("零") ? text.substring(0, text.length() - 1) : text;
    }

    private static String section(int section) {
        StringBuilder sb = new StringBuilder();
        boolean zero = false;
        // Leading zeros add nothing. An inner run of zeros adds one 零, and only before a later
        // nonzero digit: 1005 gives 壹仟零伍.
        for (int i = 3; i >= 0; i--) {
            int base = (int) Math.pow(10, i);
            int digit = section / base % 10;
            if (digit == 0) {
                if (sb.length() > 0) {
                    zero = true;
                }
            } else {
                if (zero) {
                    sb.append("零");
                    zero = false;
                }
                sb.append(DIGITS[digit]).append(UNITS[i]);
            }
        }
        return sb.toString();
    }
}
