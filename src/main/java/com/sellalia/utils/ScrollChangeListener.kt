/*
 * Callback fired when a watched view's scroll position changes.
 */
package com.sellalia.utils

interface ScrollChangeListener {
    fun onScrollChangeCallBack()
}
