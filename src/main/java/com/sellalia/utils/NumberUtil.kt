/*
 * Converts possibly null or malformed strings to Int, Long, Float and Double without throwing.
 * Each public parse method turns null into an empty string and screens it with one of two regex
 * checks. Only input that passes reaches a private converter, which catches parse errors. Input
 * that fails the check returns the caller's default.
 */
package com.sellalia.utils

import java.math.BigDecimal

object NumberUtil {

    @JvmStatic
    fun parseInt(str: String?): Int {
        var str = str
        str = if (str == null) "" else str
        // Null and empty input both pass the pattern, because the digits are optional, and then
        // trim to empty, so 0 is returned.
        return if (isNumberString(str)) toIntByString(str) else 0
    }

    /**
     * The second argument is both the radix and the fallback: parseInt("ff", 16) fails the
     * decimal-digit check and returns 16, while parseInt("12", 8) parses to 10.
     */
    @JvmStatic
    fun parseInt(str: String?, i: Int): Int {
        var str = str
        str = if (str == null) "" else str
        return if (isNumberString(str)) toIntByString(str, i) else i
    }

    @JvmStatic
    fun parseDouble(str: String?): Double {
        return parseDouble(str, 0.0)
    }

    @JvmStatic
    fun parseDouble(str: String?, d: Double): Double {
        var str = str
        str = if (str == null) "" else str
        return if (isDoubleOrFloatString(str)) toDoubleByString(str, d!!) else d
    }

    @JvmStatic
    fun parseFloat(str: String?): Float {
        return parseFloat(str, 0f)
    }

    @JvmStatic
    fun parseFloat(str: String?, f: Float): Float {
        var str = str
        str = if (str == null) "" else str
        return if (isDoubleOrFloatString(str)) toFloatByString(str, f!!) else f
    }

    @JvmStatic
    fun parseLong(str: String?): Long {
        return parseLong(str, 0L)
    }

    @JvmStatic
    fun parseLong(str: String?, j: Long): Long {
        var str = str
        str = if (str == null) "" else str
        return if (isNumberString(str)) toLongByString(str, j!!) else j
    }

    /**
     * A lone sign such as "-" also matches; the parse then throws and the converter's catch
     * returns its fallback.
     */
    @JvmStatic
    fun isNumberString(str: String): Boolean {
        return str.matches("^[-\\+]?[\\d]*$".toRegex())
    }

    /**
     * Accepts an optional sign, digits, at most one dot, more digits and an optional d or D
     * suffix, which Java's parsers also accept, so "1.5d" gives 1.5; exponent forms never match.
     */
    @JvmStatic
    fun isDoubleOrFloatString(str: String): Boolean {
        return str.matches("^[-\\+]?[\\d]*+[.]?[0-9]*[dD]?".toRegex())
    }

    @JvmStatic
    fun getStringValue(str: String?): String {
        return getStringValue(str, "0")
    }

    @JvmStatic
    fun getStringValue(str: String?, defaultString: String): String {
        return if (str == null) defaultString else str
    }

    /**
     * True when aValue is numerically at least bValue, ignoring scale ("1.0" against "1" is true);
     * non-numeric input makes BigDecimal throw here, uncaught.
     */
    @JvmStatic
    fun compareDoubleValue(aValue: String, bValue: String): Boolean {
        return BigDecimal(aValue).compareTo(BigDecimal(bValue)) >= 0
    }

    @JvmStatic
    fun compareTo(valueOf: Double, valueOf2: Double): Boolean {
        return BigDecimal(valueOf).compareTo(BigDecimal(valueOf2)) == 0
    }

    private fun toDoubleByString(str: String, d: Double): Double {
        try {
            return if (str.trim() != "") {
                java.lang.Double.parseDouble(str)
            } else {
                d
            }
        } catch (e: Exception) {
            L.e(e.message)
            return d
        }

    }

    private fun toIntByString(str: String): Int {
        try {
            return if (str.trim() != "") {
                Integer.parseInt(str)
            } else 0
        } catch (e: Exception) {
            L.e(e.message)
        }

        return 0
    }

    /**
     * A radix outside Character.MIN_RADIX..MAX_RADIX fails require, which is caught and logged,
     * giving 0 rather than the caller's value.
     */
    private fun toIntByString(str: String, i: Int): Int {
        try {
            if (str.trim() != "") {
                require(i in Character.MIN_RADIX..Character.MAX_RADIX)
                return Integer.parseInt(str, i)
            }
        } catch (e: Exception) {
            L.e(e.message)
        }

        return 0
    }

    private fun toLongByString(str: String, j: Long): Long {
        try {
            return if (str.trim() != "") {
                java.lang.Long.parseLong(str)
            } else {
                j
            }
        } catch (e: Exception) {
            L.e(e.message)
        }

        return j
    }

    /**
     * Unlike the other converters, this one drops parse failures without logging them.
     */
    private fun toFloatByString(str: String, f: Float): Float {
        try {
            return if (str.trim() != "") {
                java.lang.Float.parseFloat(str)
            } else {
                f
            }
        } catch (e: Exception) {
        }

        return f
    }

}
