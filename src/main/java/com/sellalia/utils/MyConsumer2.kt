/*
 * Single-method callback taking two values of type T, returning an R.
 */
package com.sellalia.utils

fun interface MyConsumer2<T,R> {
    fun accept(data: T, index: T): R
}
