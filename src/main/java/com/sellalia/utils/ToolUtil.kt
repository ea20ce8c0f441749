/*
 * Static helpers for the five keys 172–176: a membership test, a lookup of the matching
 * PositionInfo result string, four-place formatting through DecimalFormatUtil, and filling a
 * caller's field-id list.
 */
package com.sellalia.utils

import android.annotation.SuppressLint

import com.sellalia.common.bean.PositionInfo

import io.reactivex.Flowable

class ToolUtil {
    companion object {
        /**
         * These are exactly the keys that getXiNaZiMuValue maps to a PositionInfo field.
         */
        private val xiNaZiMuKey = listOf(172, 173, 174, 175, 176)

        @JvmStatic
        fun isXiNaZiMuKey(key: Int): Boolean {
            return xiNaZiMuKey.contains(key)
        }

        @JvmStatic
        fun getXiNaZiMuValue(key: Int, pi: PositionInfo): String {
            // The keys 172 to 176 select delta, gamma, vega, theta and rho in that order. Any
            // other key yields an empty string.
            return when(key) {
                172 -> pi.deltaResult  //数值
                173 -> pi.gammaResult  //数值
                174 -> pi.vegaResult  //数值
                175 -> pi.thetaResult  //数值
                176 -> pi.rhoResult  //数值
                else -> ""
            }
        }

        @JvmStatic
        fun formatXiNaZiMuValue(value: Double): String {
            return DecimalFormatUtil.format4(value)
        }

        @SuppressLint("CheckResult")
        @JvmStatic
        fun setRequest36FiledList(filedList: ArrayList<Int>) {
            // With no scheduler, fromArray emits synchronously, so all 16 ids are appended in this
            // order before the method returns. The list is not cleared first, so a second call
            // adds all 16 again.
            Flowable.fromArray(
                10,
                32,
                19,
                188,
                5,
                72,
                73,
                163,
                160,
                189,
                172,
                173,
                174,
                175,
                176,
                11
            ).subscribe {
                filedList.add(it)
            }
        }
    }
}
