/*
 * Single-method callback mapping one value of type T to an R.
 */
package com.sellalia.utils

fun interface MyConsumer3<T,R> {
    fun accept(data: T): R
}
