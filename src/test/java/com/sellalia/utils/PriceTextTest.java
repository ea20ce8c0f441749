package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import com.sellalia.common.bean.StockInfo;

import org.junit.Test;

/** Prices travel as integers scaled by 10^priceTimes; the quote screens show them with NumConverter. */
public class PriceTextTest {

    private static String shown(int price, StockInfo info) {
        // the form the quote screens use, e.g. OptionDetailFragment's tv_price
        return NumConverter.Int2Decimal(price, info.priceTimes, info.priceTimes);
    }

    @Test
    public void pricesShowPriceTimesDecimals() {
        StockInfo option = new StockInfo();
        option.priceTimes = 4;
        assertEquals("0.1234", shown(1234, option));
        assertEquals("0.0005", shown(5, option));

        StockInfo etf = new StockInfo();
        etf.priceTimes = 3;
        // trailing zeros stay, so columns line up
        assertEquals("2.800", shown(2800, etf));
        // a change (涨跌) below zero
        assertEquals("-0.015", shown(-15, etf));

        StockInfo whole = new StockInfo();
        whole.priceTimes = 0;
        assertEquals("12345", shown(12345, whole));

        // price limits from the detail page: 2.856 ± 10%, rounded half up to the tick
        assertEquals("3.142", NumConverter.Double2Decimal(2856 * 1.1, 3, 3));
        assertEquals("2.570", NumConverter.Double2Decimal(2856 * 0.9, 3, 3));
    }

    @Test
    public void priceStepButtonsMoveOneTick() {
        assertEquals("2.857", NumConverter.wtPriceAdd("2.856", 3));
        assertEquals("0.1000", NumConverter.wtPriceAdd("0.0999", 4));
        assertEquals("0.0000", NumConverter.wtPriceDel("0.0001", 4));
        // an empty price box stays empty
        assertEquals("", NumConverter.wtPriceAdd("", 3));
    }
}
