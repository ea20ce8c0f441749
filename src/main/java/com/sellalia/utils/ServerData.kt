/*
 * Parses a server entry stored as "host:port|name". For "a:81|b", the address is "a", the port is
 * "81" and the name is "b".
 */
package com.sellalia.utils

data class ServerData(
    val type: Int = 0,
    val addrContent: String = ""
) {
    fun getServerAddr(): String {
        var addr = ""
        val seaddr = addrContent.split("|")[0]
        val idx = seaddr.indexOf(":")
        // If there is no colon, or the colon is first, the address is an empty string.
        if (idx > 0) {
            addr = seaddr.substring(0, idx)
        }
        return addr
    }

    fun getServerPort(): String {
        val seaddr = addrContent.split("|")[0]
        val seaddrSList = seaddr.split(":")
        // Takes the part after the last colon; with no colon, the whole first segment is returned.
        val sepos = seaddrSList[seaddrSList.size - 1]
        return sepos
    }

    fun getServerName(): String {
        // Throws IndexOutOfBoundsException if addrContent contains no "|".
        return addrContent.split("|")[1]
    }
}
