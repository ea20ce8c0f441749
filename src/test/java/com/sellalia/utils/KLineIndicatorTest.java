package com.sellalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.KLineMA;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The indicators the K-line chart (KLineView) draws: MA lines and MACD, computed by AnalyFunc. */
public class KLineIndicatorTest {

    private static List<KLineInfo> bars(int... closes) {
        List<KLineInfo> list = new ArrayList<>();
        for (int close : closes) {
            KLineInfo info = new KLineInfo();
            info.close = close;
            list.add(info);
        }
        return list;
    }

    @Test
    public void maHidesTheFirstBarsAndAveragesFullWindows() {
        List<KLineInfo> klines = bars(100, 110, 120, 130, 140, 150);

        List<KLineMA> ma3 = AnalyFunc.MA_DAY(klines, 3, 0, 6);
        assertEquals(6, ma3.size());
        // bars 0 and 1 have no full 3-bar window: not drawn
        assertFalse(ma3.get(0).isShow);
        assertFalse(ma3.get(1).isShow);
        // (100+110+120)/3, (110+120+130)/3, ...
        int[] expected = {110, 120, 130, 140};
        for (int i = 0; i < 4; i++) {
            assertTrue(ma3.get(i + 2).isShow);
            assertEquals(expected[i], ma3.get(i + 2).MA);
        }

        // a scrolled window (startPos 4, 5 visible bars) still averages the bars before it and
        // stops at the last bar
        List<KLineMA> scrolled = AnalyFunc.MA_DAY(klines, 3, 4, 5);
        assertEquals(2, scrolled.size());
        assertEquals(130, scrolled.get(0).MA);
        assertEquals(140, scrolled.get(1).MA);

        // fewer bars than the MA length: one hidden point per visible bar, so columns stay aligned
        List<KLineMA> ma10 = AnalyFunc.MA_DAY(klines, 10, 0, 6);
        assertEquals(6, ma10.size());
        for (KLineMA point : ma10) {
            assertFalse(point.isShow);
        }
    }

    @Test
    public void macdFromClosesAsTheChartComputesIt() {
        // closes 10.00, 23.00, 23.00 with 2 price decimals
        List<KLineInfo> klines = bars(1000, 2300, 2300);
        int n = klines.size();
        int priceDecimals = 2;
        float[] ema12 = new float[n];
        float[] ema26 = new float[n];
        for (int i = 0; i < n; i++) {
            ema12[i] = klines.get(i).close;
            ema26[i] = klines.get(i).close;
        }
        AnalyFunc.EMA(ema12, n, 12, priceDecimals);
        AnalyFunc.EMA(ema26, n, 26, priceDecimals);
        float[] diff = new float[n];
        for (int i = 0; i < n; i++) {
            diff[i] = ema12[i] - ema26[i];
        }
        float[] dea = diff.clone();
        AnalyFunc.MACD(dea, n, 9);

        // EMA(N): first value is the first close, then (2x + (N-1)·ema)/(N+1)
        // EMA12: 10, (46+110)/13 = 12, (46+132)/13 = 178/13
        // EMA26: 10, (46+250)/27 = 296/27, (46·27+7400)/729 = 8642/729
        double[] e12 = {10, 12, 178.0 / 13};
        double[] e26 = {10, 296.0 / 27, 8642.0 / 729};
        for (int i = 0; i < n; i++) {
            assertEquals(e12[i], ema12[i], 1e-4);
            assertEquals(e26[i], ema26[i], 1e-4);
            assertEquals(e12[i] - e26[i], diff[i], 1e-4);
        }
        // DEA: DIFF smoothed with (2x + 8·dea)/10 from DIFF[0] = 0
        double dea1 = 2 * (e12[1] - e26[1]) / 10;
        double dea2 = (2 * (e12[2] - e26[2]) + 8 * dea1) / 10;
        assertEquals(0, dea[0], 1e-6);
        assertEquals(dea1, dea[1], 1e-4);
        assertEquals(dea2, dea[2], 1e-4);

        // the legend texts of the last bar: DIFF 1.8377, DEA 0.5335, MACD (DIFF-DEA)·2 = 2.6085
        assertEquals("1.84", NumConverter.Int2Decimal2(diff[2], priceDecimals, priceDecimals));
        assertEquals("0.53", NumConverter.Int2Decimal2(dea[2], priceDecimals, priceDecimals));
        assertEquals("2.61", NumConverter.Int2Decimal2((diff[2] - dea[2]) * 2.0f, priceDecimals, priceDecimals));
    }
}
