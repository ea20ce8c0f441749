/*
 * Carries a type, a controls type and old and new server strings; the secondary constructors fill
 * any omitted server with "Unknown".
 */
package com.sellalia.utils

data class ServerDataEvent(val type: Int = 0,
                           val controlsType: Int = 0,
                           val oldServer: String? = "",
                           val newServer: String? = "") {

    constructor(type: Int, controlsType: Int, oldServer: String): this(type, controlsType, oldServer, "Unknown")

    constructor(type: Int, controlsType: Int): this(type, controlsType, "Unknown", "Unknown")
}
