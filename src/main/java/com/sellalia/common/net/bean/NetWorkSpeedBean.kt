/*
 * Holds a name, an integer speed and a selection flag, all mutable.
 */
package com.sellalia.common.net.bean

data class NetWorkSpeedBean(
    var name : String, var speed : Int, var isSelected : Boolean = false)
