/*
 * Builds the warning text shown when an option order price strays too far from the current price.
 * getCeilingPriceString returns DEFAULT_STRING unless every argument is present, isBaobei is false
 * and two stored switches are on. Then buy-side directions warn when the order price exceeds a
 * stored multiplier times the current price, and sell-side directions warn when it falls below
 * that product. Multipliers come from app.spUtils and are replaced by resource defaults when empty
 * or outside resource bounds.
 */
package com.sellalia.utils

import android.content.Context
import android.text.TextUtils
import com.blankj.utilcode.util.GsonUtils
import com.sellalia.R
import com.sellalia.common.app.QlMobileApp
import com.sellalia.common.bean.StockInfo

/**
 * 价格提示工具类
 */
object EntrustingPriceUtils {
    private const val TAG = "PriceAlertUtils"

    /**
     * Direction codes: BUY and BUY_PING share the upper check, SELL and SELL_PING share the lower
     * one, and any other value yields no alert.
     */
    const val BUY = 1//买开
    const val SELL = 2//卖开
    private const val BUY_PING = 3//买平
    private const val SELL_PING = 4//卖平


    private const val DEFAULT_STRING = ""//初始字符串默认为空

    /**
     * 期权委托价格提示
     * @param wtPriceString//委托价格string
     * @param mStockInfo//StockInfo，用于获取当前最新价
     * @param direction//方向
     * @param isBaobei//是否是备开
     * @return DEFAULT_STRING：无需提示；
     *         否则返回委托价格高于或低于限定价格的提示文字。
     */
    @JvmStatic
    fun getCeilingPriceString(context: Context?,
                              wtPriceString: String?,
                              mStockInfo: StockInfo?,
                              direction: Int?,
                              isBaobei: Boolean): String {
        var strAlert = DEFAULT_STRING
        // Any null argument means no alert rather than an exception.
        if (context == null || wtPriceString == null || mStockInfo == null || direction == null)
            return strAlert
        L.i(TAG, "委托价格：$wtPriceString,StockInfo:${GsonUtils.toJson(mStockInfo)},clickPos:$direction")
        val app = QlMobileApp.getInstance()
        // is_risk_remind defaults to true when unset, while dp_is_touched_switch defaults to
        // false, so alerts stay off until that switch is stored as true.
        if (!isBaobei && app.spUtils.getBoolean("is_risk_remind", true)) {
            if (app.spUtils.getBoolean("dp_is_touched_switch", false)) {
                if (direction == BUY || direction == BUY_PING) {//买开、买平
                    var priceAlertMultiRatio = app.spUtils.getString("dp_overtop_tjop_multiplier")//触板价格乘数设置
                    if (TextUtils.isEmpty(priceAlertMultiRatio)) {//未设置时取默认值
                        priceAlertMultiRatio = context.getString(R.string.text_overtop_tjop_multiplie_defaultnum)
                    }
                    val minNumber = context.getString(R.string.text_overtop_tjop_multiplie_ninnum)//取值下限
                    // When NumberUtil.compareDoubleValue(minNumber, ratio) is true, the stored
                    // multiplier is discarded for the default, and the log reports the lower
                    // bound.
                    if (NumberUtil.compareDoubleValue(minNumber, priceAlertMultiRatio)) {
                        L.e(TAG, "买开、买平、备平委托价高于最新价设置乘数不能低于$minNumber")
                        priceAlertMultiRatio = context.getString(R.string.text_overtop_tjop_multiplie_defaultnum)
                    }
                    // A zero now price falls back to yesterday; the integer price is then
                    // converted with priceTimes, and the result is parsed as a double.
                    val nowPrice = if (mStockInfo.now == 0) mStockInfo.yesterday.toFloat() else mStockInfo.now.toFloat()
                    val priceTimes = mStockInfo.priceTimes.toInt()
                    val priceRatio = NumConverter.Int2Decimal(nowPrice, priceTimes, priceTimes)//转换为小数形式的价格
                    val ninetyPriceNum = NumberUtil.parseDouble(priceAlertMultiRatio) * NumberUtil.parseDouble(priceRatio)
                    L.i(TAG, "买开、买平(义务仓)、备平委托 最新价：" + mStockInfo.now +
                            ",操作完最新价值为:" + priceRatio +
                            ",委托价格:" + wtPriceString +
                            ",限定价格:" + ninetyPriceNum +
                            ",委托价格高于限定价格?" + (NumberUtil.parseDouble(wtPriceString) > ninetyPriceNum))
                    // Example: a multiplier of 1.2 and a converted price of 0.5 give a limit of
                    // 0.6, so an order at 0.65 alerts while one at exactly 0.6 does not, since the
                    // test is strict.
                    if (NumberUtil.parseDouble(wtPriceString) > ninetyPriceNum) {
                        //委托价格高于限定价格
                        strAlert = String.format(context.getString(R.string.order_risk_xj_overtop), priceAlertMultiRatio)//大于
                    }
                } else if (direction == SELL || direction == SELL_PING) {//卖开、卖平
                    var priceAlertMultiRatio = app.spUtils.getString("dp_under_tjop_multiplier")
                    if (TextUtils.isEmpty(priceAlertMultiRatio)) {
                        //未设置时取默认值
                        priceAlertMultiRatio = context.getString(R.string.text_under_tjop_multiplie_defaultnum)
                    }
                    val minNumber = context.getString(R.string.text_under_tjop_multiplie_minnum)//取值下限
                    val maxNumber = context.getString(R.string.text_under_tjop_multiplie_maxnum)//取值上限
                    // Both a low and a high bound are checked here, and failing either one swaps
                    // in the default multiplier.
                    if (NumberUtil.compareDoubleValue(minNumber, priceAlertMultiRatio) ||
                            NumberUtil.compareDoubleValue(priceAlertMultiRatio, maxNumber)) {
                        L.e(TAG, "卖开、卖平、备开委托价低于最新价设置乘数取值范围为(" + minNumber + "," + maxNumber + ")")
                        priceAlertMultiRatio = context.getString(R.string.text_under_tjop_multiplie_defaultnum)
                    }
                    val nowPrice = if (mStockInfo.now == 0) mStockInfo.yesterday.toFloat() else mStockInfo.now.toFloat()
                    val priceTimes = mStockInfo.priceTimes.toInt()
                    val priceRatio = NumConverter.Int2Decimal(nowPrice, priceTimes, priceTimes)//转换为小数形式的价格
                    val ninetyPriceNum = NumberUtil.parseDouble(priceAlertMultiRatio) * NumberUtil.parseDouble(priceRatio)
                    L.i(TAG, "卖开、卖平(权利仓)、备开委托 最新价：" + mStockInfo.now +
                            ",操作完最新价值为:" + priceRatio +
                            ",委托价格:" + wtPriceString +
                            ",限定价格:" + ninetyPriceNum +
                            ",委托价格跌破限定价格?" + (NumberUtil.parseDouble(wtPriceString) < ninetyPriceNum))
                    // Example: a multiplier of 0.8 and a converted price of 0.5 give 0.4, so an
                    // order at 0.35 alerts and one at 0.4 does not.
                    if (NumberUtil.parseDouble(wtPriceString) < ninetyPriceNum) {
                        //委托价格低于限定价格
                        strAlert = String.format(context.getString(R.string.order_risk_xj_under), priceAlertMultiRatio)//小于
                    }
                }
            }
        }
        // Holds DEFAULT_STRING unless a limit check fired; the alert text embeds the multiplier
        // string actually used, whether stored or default.
        return strAlert
    }

}
