/*
 * Classifies a quote's trading stage by market and status code. It also decides whether an order
 * price falls outside a band around a reference price. isShowLongziMsg picks that reference with
 * getBasePrice, derives the band from the minimum tick, and compares the order amount against it.
 */
package com.sellalia.utils

import com.sellalia.common.bean.StockInfo

/**
 * 封装分析处理龙字的工具类
 */
object LongziUtil {

    /**
     * 获取行情竞价阶段
     * -1：正常交易
     * 0：集合竞价
     * 1：暂停交易
     * 2：闭市
     * 3：停牌
     */
    @JvmStatic
    fun getBiddingStage(mStockInfo: StockInfo) = when (mStockInfo.market) {
        // The same status code maps differently per market: 67 gives 0 on market 1 but 2 on market
        // 2. Unlisted codes and markets give -1.
        1.toByte() -> {
            when (mStockInfo.hqStatus.code) {
                85 -> 2 //U
                84 -> 3 //T
                77 -> 1 //M
                67 -> 0 //C
                else -> -1
            }
        }
        2.toByte() -> {
            when (mStockInfo.hqStatus.code) {
                67 -> 2 //C
                79 -> 0 //O
                84 -> 3 //T
                else -> -1
            }
        }
        else -> -1
    }

    /**
     * 涨停价和跌停价都为0时返回true
     */
    @JvmStatic
    fun isFirstStock(mStockInfo: StockInfo): Boolean {
        val upPrice = mStockInfo.upprice
        val downPrice = mStockInfo.downprice
        return upPrice == 0 && downPrice == 0
    }

    @JvmStatic
    fun isShowLongziMsg(mStockInfo: StockInfo, isBuy: Boolean, wtPrice: String): Boolean {
        //获取最小价格变动单位
        val isKcb: Boolean = KcbCybUtil.isKCB(mStockInfo.market.toInt(), mStockInfo.zqlb.toInt())
        val com: Int = mStockInfo.priceTimes.toInt()
        val minTick = NumberUtil.parseDouble(NumConverter.Int2Decimal(1.0f, com, com))
        val liveWtPrice = NumberUtil.parseDouble(wtPrice)
        // VOLUNIT times the parsed order price is the amount compared with the bounds below.
        val dWtMoney =  mStockInfo.VOLUNIT * liveWtPrice
        val buyPrices: Int = mStockInfo.buyprice[0]
        val sellPrices: Int = mStockInfo.sellprice[0]
        val now: Int = mStockInfo.now
        val yesterday: Int = mStockInfo.yesterday
        var dBasePrice: Double
        // Buying takes the first sell price as reference, selling the first buy price. With base
        // 1000 and minTick 1, the upper bound is min(1020, 1010) = 1010, or 1020 for KCB. The
        // lower bound is max(980, 990) = 990, or 980 for KCB.
        if (isBuy) {
            dBasePrice = getBasePrice(sellPrices, buyPrices, now, yesterday).toDouble()
            val dUpperBasePrice = (dBasePrice * 1.02).coerceAtMost(dBasePrice + 10 * minTick)
            var dResultBaseMoney = dUpperBasePrice
            if (isKcb) {
                dResultBaseMoney = dBasePrice * 1.02
            }
            return dWtMoney > dResultBaseMoney
        } else {
            dBasePrice = getBasePrice(buyPrices, sellPrices, now, yesterday).toDouble()
            val dLowerBasePrice = (dBasePrice * 0.98).coerceAtLeast(dBasePrice - 10 * minTick)
            var dResultBaseMoney = dLowerBasePrice
            if (isKcb) {
                dResultBaseMoney = dBasePrice * 0.98
            }
            return dWtMoney < dResultBaseMoney
        }
    }

    /**
     * 获取 交易基准价：依次取第一个价格、第二个价格、最新价、昨收中首个大于0的值
     */
    val getBasePrice: Function4<Int, Int, Int, Int, Int> = { firstPrice, secondPrice, now, yesterday ->
        when {
            // Returns the first positive value in argument order. When all three earlier values
            // are zero or negative, yesterday is returned whatever its sign.
            firstPrice > 0 -> firstPrice
            secondPrice > 0 -> secondPrice
            now > 0 -> now
            else -> yesterday
        }
    }
}
