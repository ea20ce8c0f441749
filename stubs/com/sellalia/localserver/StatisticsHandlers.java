// Part of the local stand-in for the broker's servers: the market statistics of an underlying's options.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * [13,54] and [13,116]: 30 market, 10 underlying code, [13,116] also 203 expiry. Reply: a head record
 * (10 code, 30 market, 203 expiry, 300/301 call/put volume in contracts, 302/303 amount, 304/305 open interest,
 * 306/307 implied volatility in percent weighted by open interest, 308 max pain) and for [13,116] a
 * list, one record per strike (32 strike, 304/305, 306/307, 309/310 the calls' and puts' exercise
 * value if the underlying settled at that strike). Field ids are those of UnPackHq.
 */
final class StatisticsHandlers {
    private StatisticsHandlers() {
    }

    static void register(LocalServer server) {
        server.on(13, 54, StatisticsHandlers::statistics, Net.QUOTE);
        server.on(13, 116, StatisticsHandlers::statistics, Net.QUOTE);
    }

    static void statistics(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market market = session.server.market;
        Market.Instrument etf = QuoteListHandlers.underlying(session, request, in);
        if (etf == null) {
            return;
        }
        int expiry = request.head.childType == 116 ? in.getInt(203) : 0;
        List<Market.Instrument> chain = market.chain(etf, expiry);
        MDBFNew head = new MDBFNew();
        head.moveToRow(0);
        head.putString(10, etf.code);
        head.putInt(30, etf.market);
        head.putInt(203, expiry);
        putTotals(head, market, chain);
        MDBFNew out = new MDBFNew();
        if (expiry != 0) {
            TreeSet<Double> strikes = new TreeSet<>();
            for (Market.Instrument s : chain) {
                strikes.add(s.strike);
            }
            double maxPain = 0;
            double least = Double.MAX_VALUE;
            for (double strike : strikes) {
                List<Market.Instrument> atStrike = new ArrayList<>();
                double callPain = 0;
                double putPain = 0;
                for (Market.Instrument s : chain) {
                    long oi = market.quote(s).openInterest * s.unit;
                    if (s.call) {
                        callPain += Math.max(0, strike - s.strike) * oi;
                    } else {
                        putPain += Math.max(0, s.strike - strike) * oi;
                    }
                    if (s.strike == strike) {
                        atStrike.add(s);
                    }
                }
                if (callPain + putPain < least) {
                    least = callPain + putPain;
                    maxPain = strike;
                }
                out.moveToRow(out.getRecordCount());
                out.putString(32, String.valueOf(strike));
                putTotals(out, market, atStrike);
                out.putString(309, String.valueOf(Math.round(callPain)));
                out.putString(310, String.valueOf(Math.round(putPain)));
            }
            head.putString(308, String.valueOf(maxPain));
        }
        byte[] buf = new byte[LocalServer.MAX_PART];
        int headLen = head.pack(0, 1, buf, 0, buf.length);
        int listLen = out.getRecordCount() == 0 ? 0 : out.pack(0, out.getRecordCount(), buf, headLen, buf.length - headLen);
        if (headLen < 0 || listLen < 0) {
            throw new IOException("statistics too long for one frame");
        }
        session.reply(request, java.util.Arrays.copyOf(buf, headLen + listLen), 1);
    }

    /**
     * Sums volume, amount and open interest of the calls and of the puts, and their implied
     * volatility weighted by open interest.
     */
    private static void putTotals(MDBFNew m, Market market, List<Market.Instrument> contracts) {
        long[] volume = new long[2];
        double[] amount = new double[2];
        long[] oi = new long[2];
        double[] ivSum = new double[2];
        for (Market.Instrument s : contracts) {
            int side = s.call ? 0 : 1;
            Market.Quote q = market.quote(s);
            volume[side] += q.volume / s.unit;
            amount[side] += q.amount;
            oi[side] += q.openInterest;
            ivSum[side] += market.impliedVolatility(s) * q.openInterest;
        }
        for (int side = 0; side < 2; side++) {
            m.putString(300 + side, String.valueOf(volume[side]));
            m.putString(302 + side, String.valueOf(Math.round(amount[side])));
            m.putString(304 + side, String.valueOf(oi[side]));
            m.putString(306 + side, oi[side] == 0 ? "" : String.format("%.2f", ivSum[side] / oi[side] * 100));
        }
    }
}
