/*
 * Groups three ArrayList<String> fields whose references are fixed, though the lists themselves
 * stay mutable.
 */
package com.sellalia.common.bean

import java.util.ArrayList

data class ServerBean(
    val verify: ArrayList<String>,
    val market: ArrayList<String>,
    val trade: ArrayList<String>
)
