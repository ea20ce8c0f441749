/*
 * Single-method callback taking one value and returning nothing, usable as lambda.
 */
package com.sellalia.utils

fun interface MyConsumer<T> {
    fun accept(value: T)
}
