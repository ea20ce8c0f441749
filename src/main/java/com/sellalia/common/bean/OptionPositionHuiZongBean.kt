/*
 * Groups eleven Double values in a data class, so equals, hashCode and copy cover all eleven
 * fields.
 */
package com.sellalia.common.bean

data class OptionPositionHuiZongBean(
    val cc: Double,
    val kysl: Double,
    val fdyk: Double,
    val cjsz: Double,
    val delta: Double,
    val gama: Double,
    val vega: Double,
    val theta: Double,
    val rho: Double,
    val ykje: Double,
    val bzj: Double
)
