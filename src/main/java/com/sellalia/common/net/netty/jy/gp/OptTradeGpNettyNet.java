/*
 * Stock trade connection with no behavior of its own; it only passes its listener up to the shared
 * trade base.
 */
package com.sellalia.common.net.netty.jy.gp;

import com.sellalia.common.net.netty.common.NettyListener;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;

/**
 * Stock trade connection (type 5).
 */
public class OptTradeGpNettyNet extends BaseOptTradeNettyNet {
    public OptTradeGpNettyNet(NettyListener listener) {
        super(listener);
    }
}
