/*
 * Holds the two looked-up R id classes, either of which may be null.
 */
package com.sellalia.utils

class RClassArray(val optionsClass: Class<*>?, val gpClass: Class<*>?)
