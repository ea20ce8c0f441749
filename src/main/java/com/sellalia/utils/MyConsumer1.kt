/*
 * Single-method callback taking two values of type T, returning nothing.
 */
package com.sellalia.utils

fun interface MyConsumer1<T> {
    fun accept(data: T, index: T)
}
