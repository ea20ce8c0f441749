/*
 * Wraps one read-only integer count and defines no other state or logic.
 */
package com.sellalia.common.base

class HeartEvent(val heartCount: Int)
