/*
 * Uses Netty to time each host:port address from a successful connect until the connection closes
 * after the server's first reply. One NioEventLoopGroup is created per instance and shared by
 * every connection. testSpeeds only starts the connects and returns; results arrive on event-loop
 * threads, so shutdown must come after they finish.
 */
package com.sellalia.utils

import io.netty.bootstrap.Bootstrap
import io.netty.channel.ChannelFuture
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.EventLoopGroup
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.string.StringDecoder
import io.netty.handler.codec.string.StringEncoder
import io.netty.util.CharsetUtil
import io.netty.util.concurrent.Future
import io.netty.util.concurrent.GenericFutureListener
import java.net.InetSocketAddress

class NetworkSpeed(private val addresses: Array<String>?) {
    private val group: EventLoopGroup = NioEventLoopGroup()

    fun shutdown() {
        group.shutdownGracefully()
    }

    fun testSpeeds() {
        // One Bootstrap serves all addresses; the initializer builds a fresh pipeline for each new
        // channel.
        val b = Bootstrap()
        b.group(group)
            .channel(NioSocketChannel::class.java)
            .handler(object : ChannelInitializer<NioSocketChannel>() {
                override fun initChannel(ch: NioSocketChannel) {
                    val pipeline = ch.pipeline()
                    pipeline.addLast(StringEncoder(CharsetUtil.UTF_8))
                    pipeline.addLast(StringDecoder(CharsetUtil.UTF_8))
                    // Closing on the first decoded message fires the close listener that stops the
                    // timer; without a reply, no time is logged.
                    pipeline.addLast(object : SimpleChannelInboundHandler<String>() {
                        override fun channelRead0(
                            ctx: ChannelHandlerContext,
                            msg: String
                        ) {
                            L.d("从服务器收到响应: $msg")
                            ctx.close()
                        }
                    })
                }
            })


        if (addresses == null) {
            L.d("地址数组为空")
            return
        }

        for (address in addresses) {
            // Each entry must be host:port. An entry without a colon throws
            // IndexOutOfBoundsException and a non-numeric port throws NumberFormatException, which
            // skips the remaining addresses.
            val parts = address.split(":")
            val host = parts[0]
            val port = parts[1].toInt()
            val f = b.connect(
                InetSocketAddress(host, port)
            )
            f.addListener(object : GenericFutureListener<Future<in Void?>> {
                override fun operationComplete(future: Future<in Void?>) {
                    if (future is ChannelFuture && future.isSuccess) {
                        // Timing starts only after the connect succeeds, so it covers the write,
                        // the server's reply and the close, not the handshake.
                        val startTime = System.currentTimeMillis()
                        future.channel().writeAndFlush("Hello from client!")

                        future.channel().closeFuture()
                            .addListener(object : GenericFutureListener<Future<in Void?>> {
                                override fun operationComplete(future: Future<in Void?>) {
                                    val endTime = System.currentTimeMillis()
                                    L.d("连接: $address" + "达到" + (endTime - startTime) + "ms")
                                }
                            })
                    } else {
                        L.d("连接失败 $address")
                    }
                }
            })
        }
    }
}
