/*
 * Lets an RxJava stream publish into a caller-owned AtomicReference: each accept replaces the held
 * bean, so readers see only the latest emission.
 */
package com.sellalia.utils

import com.sellalia.common.bean.StockStepPriceBean

import io.reactivex.functions.Consumer

import java.util.concurrent.atomic.AtomicReference

/**
 * 将收到的 StockStepPriceBean 保存到 AtomicReference 中
 */
internal class StockStepPriceConsumer<T>(private val reference: AtomicReference<StockStepPriceBean>) : Consumer<StockStepPriceBean> {
    override fun accept(newValue: StockStepPriceBean) {
        reference.set(newValue)
    }
}
