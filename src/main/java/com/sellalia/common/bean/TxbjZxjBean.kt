/*
 * Holds a zxj integer paired with a priceDiff string.
 */
package com.sellalia.common.bean

data class TxbjZxjBean(var zxj:Int,var priceDiff:String)
