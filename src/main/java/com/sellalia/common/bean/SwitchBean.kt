/*
 * Combines a required StockBean with three nullable parts, so callers must null-check common,
 * h5page and server before use.
 */
package com.sellalia.common.bean

import java.util.ArrayList

data class SwitchBean(
    val stock: StockBean,
    val common: CommonBean?,
    val h5page: ArrayList<H5pageBean>?,
    val server: ServerBean?
)
