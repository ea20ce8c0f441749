package com.sellalia.utils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.StockStepPriceBean;
import com.sellalia.stockmarket.SM_Define;

/**
 * Order-side security type and price step of a stock.
 */
public final class StockTypeUtil {

    /**
     * Section of the quote config with the price steps: num, then cN =
     * market,zqlb,order security type,price step (scaled),decimal places.
     */
    private static final String STEP_SECTION = "价格步长";

    private StockTypeUtil() {
    }

    /**
     * Pledged (reverse) repos are ordered with their own security class; any other stock keeps
     * zqType.
     */
    public static int getStockTypeNHG(int market, int zqlb, int zqType) {
        return SM_Define.isPledgedRepo(market, zqlb) ? zqlb : zqType;
    }

    /**
     * The configured price step for the market and class, or null when none is configured.
     */
    public static StockStepPriceBean getStockStepPriceBean(int market, int zqlb) {
        MIniFile cfg = QlMobileApp.getInstance().getHqCfg();
        if (cfg == null) {
            return null;
        }
        int num = cfg.ReadInt(STEP_SECTION, "num", 0);
        for (int i = 1; i <= num; i++) {
            String line = cfg.ReadString(STEP_SECTION, "c" + i, "");
            if (STD.getValueInt(line, 1, ',') == market && STD.getValueInt(line, 2, ',') == zqlb) {
                StockStepPriceBean bean = new StockStepPriceBean();
                bean.stockType = STD.getValueInt(line, 3, ',');
                bean.priceStep = STD.getValueInt(line, 4, ',');
                bean.decimalPointLen = STD.getValueInt(line, 5, ',');
                return bean;
            }
        }
        return null;
    }
}
