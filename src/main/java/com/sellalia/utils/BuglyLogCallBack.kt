/*
 * Receives the text result of an upload started by BuglyLog.uploadLog.
 */
package com.sellalia.utils

interface BuglyLogCallBack {
    fun uploadLogResult(result: String)
}
