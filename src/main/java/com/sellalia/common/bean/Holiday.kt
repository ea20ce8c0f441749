/*
 * Wraps one read-only list of strings; as a data class, equality compares the list contents.
 */
package com.sellalia.common.bean

data class Holiday(val holiday: List<String>)
