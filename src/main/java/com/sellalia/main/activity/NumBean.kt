/*
 * Pairs a display label with the key used to look up its count.
 */
package com.sellalia.main.activity

data class NumBean(
    val name: String,
    val numKey: String
)
