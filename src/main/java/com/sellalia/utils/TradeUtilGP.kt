/*
 * Ends a GP trading session and stores stock positions. Logout closes the GP network connection
 * first, then resets the account info and login flag and stops re-login, reconnection and the GP
 * timers. Any exception is only logged. Saving positions first blanks three SPUtils keys, then
 * writes each position as JSON under the key chosen by its bz market code.
 */
package com.sellalia.utils

import com.google.gson.Gson
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.AccountInfo
import com.sellalia.common.bean.StockPosition
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener
import com.sellalia.common.reconnect.ReconnectGpNetty
import com.sellalia.login.ReLoginForGp
import com.sellalia.utils.rxjava.RxTimer

object TradeUtilGP {

    @JvmStatic
    fun tradeLoginOutGP() {
        // tradegpNetClose catches its own exceptions, so the reset block below runs even if
        // closing fails.
        tradegpNetClose()
        // A throw partway through skips the remaining steps. For example, if ReLoginForGp.stop
        // throws, the reconnect scheduler and timers are left running.
        try {
            QlMobileApp.getInstance().gpAccountInfo = AccountInfo()
            QlMobileApp.getInstance().isGpLogin = false
            ReLoginForGp.getInstance().stop()
            ReconnectGpNetty.getInstance().stopScheduler()
            RxTimer.cancelIntervalForegroundTimerGP()
            RxTimer.cancelGpIntervalTimerCTP()
        } catch (e: Exception) {
            L.e(e.message)
        }
    }

    /**
     * 保存持仓
     */
    @JvmStatic
    fun saveStockMoneyInfo(stockPositionList: List<StockPosition>) {
        // All three keys are blanked first, so a market with no position in this list keeps no
        // earlier entry.
        SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock", "")
        SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock_US", "")
        SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock_HK", "")
        // Positions in the same market write to the same key, so only the last one per market
        // remains stored.
        for (stockPosition in stockPositionList) {
            saveStockMoneyInfo(stockPosition)
        }
    }

    private fun saveStockMoneyInfo(stockPosition: StockPosition) {
        val gson = Gson()
        if (stockPosition.bz != null) {
            // bz "0" and "1" both go to TradeStock_Stock, "2" to the US key and "4" to the HK key.
            // A null or any other code is skipped.
            when (stockPosition.bz) {
                "0" -> {
                    SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock", gson.toJson(stockPosition))
                }
                "1" -> {
                    SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock", gson.toJson(stockPosition))
                }
                "2" -> {
                    SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock_US", gson.toJson(stockPosition))
                }
                "4" -> {
                    SPUtils.getInstance(QlMobileApp.getInstance().context).putString("TradeStock_Stock_HK", gson.toJson(stockPosition))
                }
            }
        }
    }

    @JvmStatic
    fun tradegpNetClose() {
        try {
            // The response listener's inner listener is set to null before disconnect. If either
            // cast fails, the exception is caught and logged, and disconnect is not called.
            if (QlMobileApp.getInstance().mTradegpNet != null) {
                ((QlMobileApp.getInstance().mTradegpNet.netty as BaseOptTradeNettyNet).listener as OptTradeMDBFRespListener).setListener(null)
                QlMobileApp.getInstance().mTradegpNet.disconnect()
            }
        } catch (e: Exception) {
            L.e(e.message)
        }
    }
}
