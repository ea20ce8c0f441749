/*
 * Runs a one-address speed test, waits two seconds for async results, then shuts down.
 */
package com.sellalia.utils

@Throws(InterruptedException::class)
fun main() {
    val train = arrayOf(
        "203.0.113.35:20000"
    )
    val speedTest = NetworkSpeed(train)
    speedTest.testSpeeds()

    Thread.sleep(2000)
    speedTest.shutdown()
}
