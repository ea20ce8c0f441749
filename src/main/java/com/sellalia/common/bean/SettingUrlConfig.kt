/*
 * Pairs a title string with a url string as an immutable data class value.
 */
package com.sellalia.common.bean

data class SettingUrlConfig(val title: String, val url: String)
