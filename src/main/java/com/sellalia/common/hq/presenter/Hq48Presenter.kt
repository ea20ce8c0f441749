/*
 * Sends Hq48Bean requests over the hqNet1 connection from NettyManager and routes replies back to
 * the attached view. onLiveEvent hands a Rep48Bean to showHq48Info only when main is 145, sub is
 * 48 and type is 100; every other event is ignored.
 */
package com.sellalia.common.hq.presenter

import androidx.lifecycle.Lifecycle
import com.sellalia.common.basenew.BasePresenterNew
import com.sellalia.common.bean.Hq48Bean
import com.sellalia.common.bean.Rep48Bean
import com.sellalia.common.hq.viewipl.IHq48View
import com.sellalia.common.liveeventbus.LiveEventBusInfo
import com.sellalia.common.net.HqNetProcess
import com.sellalia.common.net.netty.NettyManager

class Hq48Presenter(lifecycle: Lifecycle?) : BasePresenterNew<IHq48View>(lifecycle) {
    /**
     * This constructor attaches the view at once; with the primary constructor, replies are
     * dropped until attachView is called, because view is read with a safe call.
     */
    constructor(view: IHq48View, lifecycle: Lifecycle?) : this(lifecycle) {
        this.attachView(view)
    }

    fun sendRequest(bean : Hq48Bean){
        HqNetProcess.requestHq48(NettyManager.getInstance().hqNet1, bean)
    }
    override fun onLiveEvent(
        type: Int,
        main: Int,
        sub: Int,
        attachCode: Int,
        data: Any?,
        info: LiveEventBusInfo?
    ) {
        when(main){
            145 -> {
                when(sub){
                    48 -> {
                        when (type) {
                            100 -> {
                                // Any other payload for this event, or a null view, is silently
                                // ignored.
                                if (data is Rep48Bean) {
                                    view?.showHq48Info(data)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
