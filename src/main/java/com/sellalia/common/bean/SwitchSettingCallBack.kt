/*
 * Declares one method that takes nothing and returns Unit; because this is not a fun interface,
 * Kotlin callers implement it with an object expression.
 */
package com.sellalia.common.bean

interface SwitchSettingCallBack {
    fun callBack()
}
