/*
 * Picks the panel title for a security by testing its market, type and code. The first test that
 * matches wins: options, then pledged repo, then bonds, then the STAR, ChiNext and Beijing boards,
 * then SH/SZ index or A-share, then Hong Kong, then market 16. Anything else falls through to
 * "其他".
 */
package com.sellalia.utils;

import com.sellalia.stockmarket.SM_Define;

/**
 * Plate title of a security; the quote config's "<title>盘口" section lists its panel fields.
 */
public final class HqPlateUtils {

    private HqPlateUtils() {
    }

    public static String getHqPlateConfigTitle(int market, int zqlb, String zqdm) {
        if (HqUtil.isQq(market)) {
            return HqUtil.isQqZsType(zqlb) ? "期权指数" : "期权";
        }
        // Repo codes are also caught by code alone, whatever their zqlb.
        if (SM_Define.isPledgedRepo(market, zqlb) || HqPledgedUtils.getPledgeType(zqdm) != -1) {
            return "沪深质押式回购";
        }
        if (market == SM_Define.MARKET_SZ_BOND) {
            return "债券";
        }
        if (SM_Define.isBond(market, zqlb) || SM_Define.isDebt(market, zqlb)) {
            return "债券";
        }
        if (KcbCybUtil.isKCB(market, zqlb)) {
            return "科创板";
        }
        if (KcbCybUtil.isCYB(market, zqlb)) {
            return "创业板";
        }
        if (HqUtil.isbjsGp(market, zqlb)) {
            return "北交所";
        }
        // The board checks come first, so a STAR stock on MARKET_SH is titled 科创板, not 沪深.
        if (market == SM_Define.MARKET_SH || market == SM_Define.MARKET_SZ) {
            return zqlb == SM_Define.ZQLB_INDEX ? "指数" : "沪深";
        }
        if (StockUtils.isHkStock(market)) {
            return "港股";
        }
        if (market == 16) {
            return "美股";
        }
        return "其他";
    }
}
