package com.sellalia.common.basenew;

import com.sellalia.common.liveeventbus.LiveEventBusInfo;

/**
 * Receives the connection events of the quote, cert and message links (see LiveEventBusUtils).
 */
public interface IPresenter<V> {
    void onLiveEvent(LiveEventBusInfo info);
}
