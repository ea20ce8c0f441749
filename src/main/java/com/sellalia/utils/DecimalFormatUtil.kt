/*
 * Formats doubles as text with a fixed count of decimal places, 0, 2, 3, 4 or 5, each method
 * building a fresh DecimalFormat from its pattern constant on every call. Patterns made only of 0
 * digits keep trailing zeros and add no grouping, so format3(1.5) gives "1.500" and
 * format0(1234567.0) gives "1234567".
 */
package com.sellalia.utils

import java.text.DecimalFormat

object DecimalFormatUtil {
    private const val DECIMAL_POINT_0 = "0"
    private const val DECIMAL_POINT_2 = "0.00"
    private const val DECIMAL_POINT_3 = "0.000"
    private const val DECIMAL_POINT_4 = "0.0000"
    private const val DECIMAL_POINT_5 = "0.00000"

    /**
     * 返回0位小数的数字
     *
     * @param double
     * @return str
     */
    @JvmStatic
    fun format0(double: Double): String {
        // DecimalFormat's default HALF_EVEN rounding applies, so format0(2.5) gives "2" and
        // format2(0.125) gives "0.12"; the symbols follow the default locale.
        val DECIMAL = DecimalFormat(DECIMAL_POINT_0)
        return DECIMAL.format(double)
    }

    /**
     * 返回2位小数的数字
     *
     * @param double
     * @return str
     */
    @JvmStatic
    fun format2(double: Double): String {
        val DECIMAL = DecimalFormat(DECIMAL_POINT_2)
        return DECIMAL.format(double)
    }

    /**
     * 返回3位小数的数字
     *
     * @param double
     * @return str
     */
    @JvmStatic
    fun format3(double: Double): String {
        val DECIMAL = DecimalFormat(DECIMAL_POINT_3)
        return DECIMAL.format(double)
    }

    /**
     * 返回4位小数的数字
     *
     * @param double
     * @return str
     */
    @JvmStatic
    fun format4(double: Double): String {
        val DECIMAL = DecimalFormat(DECIMAL_POINT_4)
        return DECIMAL.format(double)
    }

    /**
     * 返回5位小数的数字
     *
     * @param double
     * @return str
     */
    @JvmStatic
    fun format5(double: Double): String {
        val DECIMAL = DecimalFormat(DECIMAL_POINT_5)
        return DECIMAL.format(double)
    }
}
