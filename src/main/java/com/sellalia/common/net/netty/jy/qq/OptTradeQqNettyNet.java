/*
 * Options trade connection with no behavior of its own; the constructor hands the listener to the
 * shared trade base class.
 */
package com.sellalia.common.net.netty.jy.qq;

import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;

/**
 * Options trade connection (type 4).
 */
public class OptTradeQqNettyNet extends BaseOptTradeNettyNet {
    public OptTradeQqNettyNet(NettyListener listener) {
        super(listener);
    }
}
