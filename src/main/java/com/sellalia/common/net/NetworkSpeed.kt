/*
 * Measures TCP connect time to each host:port key on an IO coroutine, one address after another.
 * Each result is posted to the main thread through SpeedTestListener, then the full map is posted.
 * Unreachable or malformed addresses are reported as -1. After stop cancels the scope, later
 * testAddresses calls launch nothing.
 */
package com.sellalia.common.net

import android.content.Context
import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.net.InetSocketAddress
import java.net.Socket

class NetworkSpeed(context: Context) {

    interface SpeedTestListener {
        fun onSpeedResult(address: String, latencyMs: Long, display: String)
        fun onAllResults(results: Map<String, Long>)
    }

    private val scope = CoroutineScope(Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 测试一组地址的连接延时
     * @param addresses 键为地址(IP:Port)
     */
    fun testAddresses(addresses: Map<String, String>, listener: SpeedTestListener) {
        scope.launch {
            val results = mutableMapOf<String, Long>()

            // Only the keys are tested; map values are ignored, and each unreachable address can
            // take up to the 2000 ms connect timeout.
            for (address in addresses.keys) {
                val latency = measureConnectTime(address)
                val display = formatLatency(latency)

                mainHandler.post {
                    listener.onSpeedResult(address, latency, display)
                }
                // results is only changed inside this coroutine, and the final post runs after the
                // loop, so onAllResults receives the complete map.
                results[address] = latency
            }

            mainHandler.post {
                listener.onAllResults(results)
            }
        }
    }

    /**
     * 测量 TCP 连接时间（单位：毫秒）
     */
    private fun measureConnectTime(address: String): Long {
        val parts = address.split(":")
        // Input must split into exactly two parts; for example, "::1:80" splits into four parts
        // and yields -1.
        if (parts.size != 2) return -1

        return try {
            val host = parts[0]
            // A non-numeric port throws NumberFormatException, which the catch below turns into
            // -1.
            val port = parts[1].toInt()

            Socket().use { socket ->
                val startTime = System.currentTimeMillis()
                socket.connect(InetSocketAddress(host, port), 2000)
                val endTime = System.currentTimeMillis()
                endTime - startTime
            }
        } catch (e: Exception) {
            -1 // 表示不可达
        }
    }

    private fun formatLatency(latency: Long): String {
        return when {
            // Only -1 gets "--"; the other two branches give the same text, so 35 becomes "35ms".
            latency == -1L -> "--"
            latency <= 100 -> "${latency}ms"
            else -> "${latency}ms"
        }
    }

    fun stop() {
        scope.cancel()
    }
}
