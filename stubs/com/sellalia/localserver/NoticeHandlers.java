// Part of the local stand-in for the broker's servers: the ex-rights and important-notice requests.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The ex-rights events [145,16] and the important notices [145,29], answered from the market.
 */
final class NoticeHandlers {
    /**
     * Notice type of the exchange's notices (trade.cfg opt_重要通告查询); the market gives no broker notices.
     */
    private static final String EXCHANGE = "1";

    private NoticeHandlers() {
    }

    static void register(LocalServer server) {
        server.on(145, 16, NoticeHandlers::exRights, Net.QUOTE);
        server.on(145, 29, NoticeHandlers::notices, Net.QUOTE);
    }

    /**
     * [145,16]: 30 market, 10 code, 250 type, 273 last date flag. Reply: the instrument's events by
     * date: 10 code, 9 name, 203 date, 240 bonus shares, 241 transferred, 242 rights issue, 243 its
     * price, 244 cash.
     */
    static void exRights(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market.Instrument s = session.server.market.find(in.getInt(30), in.getString(10).trim());
        if (s == null) {
            session.error(request, "无此代码:" + in.getString(10));
            return;
        }
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (Market.ExRights e : session.server.market.exRights) {
            if (e.instrument != s) {
                continue;
            }
            out.moveToRow(row++);
            out.putString(10, s.code);
            out.putString(9, s.name);
            out.putInt(203, e.date);
            out.putInt(240, e.bonusShares);
            out.putInt(241, e.transferShares);
            out.putInt(242, e.rightsShares);
            out.putInt(243, e.rightsPrice);
            out.putInt(244, e.cash);
        }
        session.reply(request, out);
    }

    /**
     * [145,29]: 24 start, 25 count, 1 notice types (comma list). Reply: that page of the exchange's
     * notices on option contracts: 10 code, 30 market, 9 and 12 name, 22 expiry, and the flags 38 newly
     * listed (the last expiry), 40 expiring (the nearest), 41 to be adjusted (an ex-rights event of the
     * underlying after the trade date).
     */
    static void notices(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market market = session.server.market;
        List<Market.Instrument> listed = new ArrayList<>();
        if (Arrays.asList(in.getString(1).split(",")).contains(EXCHANGE)) {
            for (Market.Instrument s : market.all()) {
                if (s.isOption() && (flag(market, s, 38) + flag(market, s, 40) + flag(market, s, 41)) > 0) {
                    listed.add(s);
                }
            }
        }
        MDBFNew out = new MDBFNew();
        int start = Math.max(in.getInt(24), 0);
        int end = Math.min(start + in.getInt(25), listed.size());
        for (int i = start; i < end; i++) {
            Market.Instrument s = listed.get(i);
            out.moveToRow(i - start);
            out.putString(10, s.code);
            out.putInt(30, s.market);
            out.putString(9, s.name);
            out.putString(12, s.name);
            out.putInt(22, s.expiry);
            for (int field : new int[]{38, 40, 41}) {
                out.putInt(field, flag(market, s, field));
            }
        }
        session.reply(request, out);
    }

    private static int flag(Market market, Market.Instrument option, int field) {
        List<Integer> expiries = market.expiriesOf(option.underlying);
        if (field == 38) {
            return option.expiry == expiries.get(expiries.size() - 1) ? 1 : 0;
        }
        if (field == 40) {
            return option.expiry == expiries.get(0) ? 1 : 0;
        }
        for (Market.ExRights e : market.exRights) {
            if (e.instrument == option.underlying && e.date > market.tradeDate()) {
                return 1;
            }
        }
        return 0;
    }
}
