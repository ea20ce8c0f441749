// Part of the local stand-in for the broker's servers: the cert, quote and message requests.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the cert, quote and message nets. Field ids are those of MakeMdbfPackage,
 * HqNetProcess and UnPackHq.
 */
final class HqHandlers {
    /**
     * Quote fields sent when a request names none.
     */
    static final int[] ALL_FIELDS = {10, 9, 30, 19, 11, 13, 1, 2, 3, 4, 5, 6, 7, 8, 14, 15, 16, 17, 23, 25,
            72, 73, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90, 91, 92, 93, 94, 95, 96, 97, 98, 99, 12, 20, 22, 32, 45, 160, 53,
            171, 177, 178, 179, 180, 181, 182, 183};

    private HqHandlers() {
    }

    static void register(LocalServer server) {
        server.on(144, 6, HqHandlers::certLogin, Net.CERT, Net.QUOTE, Net.MESSAGE);
        server.on(144, 7, HqHandlers::quoteLogin, Net.QUOTE, Net.MESSAGE);
        server.on(0, 0, HqHandlers::heartbeat, Net.CERT, Net.QUOTE, Net.MESSAGE);
        server.on(145, 26, HqHandlers::tMenu, Net.QUOTE);
        server.on(145, 36, HqHandlers::quotes, Net.QUOTE);
        server.on(145, 105, HqHandlers::dictionary, Net.QUOTE);
    }

    /**
     * [144,6]: 1 broker code, 4 phone, 5 password. Reply [144,6]: 71 passport, 85 user, 36 the
     * address table pointing at this server's own quote, message and cert ports. The trade lists
     * (type 2) are left out: the app would put one list under both trade nets, while options and
     * stock trading listen on ports of their own, which the config files name.
     */
    static void certLogin(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        int qsdm = in.getInt(1);
        String phone = in.getString(4);
        if (qsdm <= 0) {
            session.error(request, "券商代码错误");
            return;
        }
        if (!phone.isEmpty() && !(Accounts.CERT_PHONE.equals(phone) && Accounts.CERT_PASSWORD.equals(in.getString(5)))) {
            session.error(request, "手机号或密码错误");
            return;
        }
        LocalServer server = session.server;
        MDBF out = new MDBF();
        out.put(71, Accounts.passport(qsdm, phone));
        out.put(85, phone);
        out.put(36, "type=1,addr1=" + server.address(Net.QUOTE, "本地行情")
                + ";type=3,addr1=" + server.address(Net.MESSAGE, "本地资讯")
                + ";type=6,addr1=" + server.address(Net.CERT, "本地认证") + ";");
        session.reply(request, out);
    }

    /**
     * [144,7]: 1 broker code, 2 passport, 3 version, 4 phone, 5 password. The passport must be the
     * one the cert login gave. Reply: 38 notice, 74 marquee, 46 update URL and 28 its text.
     */
    static void quoteLogin(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        if (!Accounts.passport(in.getInt(1), in.getString(4)).equals(in.getString(2))) {
            session.error(request, "通行证无效，请重新认证");
            return;
        }
        MDBF out = new MDBF();
        out.put(38, session.server.notice);
        out.put(74, session.server.marquee);
        out.put(46, session.server.updateUrl);
        out.put(28, session.server.updateText);
        session.reply(request, out);
    }

    /**
     * [0,0]: the head comes back with its pageId (31 from the heartbeat).
     */
    static void heartbeat(Session session, Request request) throws IOException {
        session.reply(request, new byte[0], 0);
    }

    /**
     * [145,26]: 30 underlying market (0 all), 20 menu type (0 the only one). Reply: one record per
     * underlying and expiry, by code then date: 10 code, 9 name, 30 market, 19 class, 21 status,
     * 203 expiry, 204 ex-rights date, 202 all expiries.
     */
    static void tMenu(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        int marketFilter = in.getInt(30);
        if (in.getInt(20) != 0) {
            session.error(request, "不支持的T型菜单类型:" + in.getInt(20));
            return;
        }
        Market market = session.server.market;
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (Market.Instrument etf : market.underlyings()) {
            if (marketFilter != 0 && marketFilter != etf.market && marketFilter != Market.SH_OPTION) {
                continue;
            }
            List<Integer> expiries = market.expiriesOf(etf);
            StringBuilder dates = new StringBuilder();
            for (int date : expiries) {
                dates.append(dates.length() == 0 ? "" : ",").append(date);
            }
            for (int date : expiries) {
                out.moveToRow(row++);
                out.putString(10, etf.code);
                out.putString(9, etf.name);
                out.putInt(30, etf.market);
                out.putInt(19, etf.zqlb);
                out.putInt(21, 0);
                out.putInt(203, date);
                out.putInt(204, 0);
                out.putString(202, dates.toString());
            }
        }
        session.reply(request, out);
    }

    /**
     * [145,105]: no fields. Replies, one a market of the market's instruments: head (30 market,
     * 201 total) and its codes: 10 code, 9 name, 30 market, 210 underlying code (options).
     */
    static void dictionary(Session session, Request request) throws IOException {
        java.util.Map<Integer, List<Market.Instrument>> markets = new java.util.TreeMap<>();
        for (Market.Instrument s : session.server.market.all()) {
            markets.computeIfAbsent(s.market, k -> new ArrayList<>()).add(s);
        }
        for (java.util.Map.Entry<Integer, List<Market.Instrument>> entry : markets.entrySet()) {
            MDBFNew head = new MDBFNew();
            head.moveToRow(0);
            head.putInt(30, entry.getKey());
            head.putInt(201, entry.getValue().size());
            MDBFNew out = new MDBFNew();
            for (int i = 0; i < entry.getValue().size(); i++) {
                Market.Instrument s = entry.getValue().get(i);
                out.moveToRow(i);
                out.putString(10, s.code);
                out.putString(9, s.name);
                out.putInt(30, s.market);
                out.putString(210, s.isOption() ? s.underlying.code : "");
            }
            DetailHandlers.replyWithHead(session, request, head, out);
        }
    }

    /**
     * [145,36]: 1 field ids (comma list), 3 codes ("market:code" comma list). Reply: one record per
     * known code with the asked fields, pageId echoed.
     */
    static void quotes(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        int[] fields = fieldList(in.getString(1));
        Market market = session.server.market;
        MDBFNew out = new MDBFNew();
        int row = 0;
        java.util.Set<Market.Instrument> sent = new java.util.HashSet<>();
        for (String item : in.getString(3).split(",")) {
            int colon = item.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            Market.Instrument s = market.find(toInt(item.substring(0, colon)), item.substring(colon + 1).trim());
            // a code asked twice is answered once
            if (s != null && sent.add(s)) {
                out.moveToRow(row++);
                // every record names its contract and the reference prices, whatever fields were asked
                putQuote(out, market, s, market.quote(s), new int[]{10, 9, 30, 19, 11, 1, 16});
                // and an option's terms: unit, call/put, expiry, strike
                putQuote(out, market, s, market.quote(s), s.isOption() ? new int[]{13, 20, 22, 32} : new int[0]);
                putQuote(out, market, s, market.quote(s), fields);
            }
        }
        session.reply(request, out);
    }

    static int[] fieldList(String text) {
        List<Integer> ids = new ArrayList<>();
        for (String id : text.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(toInt(id.trim()));
            }
        }
        if (ids.isEmpty()) {
            return ALL_FIELDS;
        }
        int[] fields = new int[ids.size()];
        for (int i = 0; i < fields.length; i++) {
            fields[i] = ids.get(i);
        }
        return fields;
    }

    /**
     * Writes the asked quote fields of an instrument into the current record (prices as integers
     * times 10^priceTimes, volumes as text); unknown ids are left out.
     */
    static void putQuote(MDBFNew m, Market market, Market.Instrument s, Market.Quote q, int[] fields) {
        for (int id : fields) {
            switch (id) {
                case 1: m.putInt(id, s.wire(s.yesterday)); break;
                case 2: m.putInt(id, s.wire(q.open)); break;
                case 3: m.putInt(id, s.wire(q.high)); break;
                case 4: m.putInt(id, s.wire(q.low)); break;
                case 5: m.putInt(id, s.wire(q.now)); break;
                case 6: m.putString(id, String.valueOf(q.volume)); break;
                case 7: m.putString(id, String.valueOf(Math.round(q.amount))); break;
                case 8: m.putInt(id, s.wire(q.volume == 0 ? q.now : q.amount / q.volume)); break;
                case 9: m.putString(id, s.name); break;
                case 10: m.putString(id, s.code); break;
                case 11: m.putInt(id, s.priceTimes); break;
                case 12: m.putString(id, s.name); break;
                case 13: m.putInt(id, s.unit); break;
                case 14: m.putInt(id, s.wire(q.upLimit)); break;
                case 15: m.putInt(id, s.wire(q.downLimit)); break;
                case 16: if (s.isOption()) m.putInt(id, s.wire(s.yesterday)); break;
                case 17: m.putInt(id, s.wire(q.now - s.yesterday)); break;
                case 19: m.putInt(id, s.zqlb); break;
                case 20: if (s.isOption()) m.putInt(id, s.call ? 0 : 1); break;
                case 22: if (s.isOption()) m.putInt(id, s.expiry); break;
                case 23: m.putInt(id, (int) Math.round((q.now - s.yesterday) / s.yesterday * 10000)); break;
                case 25: m.putInt(id, q.time); break;
                case 30: m.putInt(id, s.market); break;
                case 32: if (s.isOption()) m.putInt(id, s.wire(s.strike)); break;
                // an option's underlying price now, as text
                case 45: if (s.isOption()) m.putString(id, String.valueOf(market.quote(s.underlying).now)); break;
                case 53: if (s.isOption()) m.putString(id, String.valueOf(market.quoteAt(s, 0).openInterest)); break;
                case 72: m.putInt(id, s.wire(q.bid[0])); break;
                case 73: m.putInt(id, s.wire(q.ask[0])); break;
                case 160: if (s.isOption()) m.putString(id, String.valueOf(q.openInterest)); break;
                case 170: m.putString(id, percent(market.historicalVolatility(s.isOption() ? s.underlying : s))); break;
                case 502: if (s.isOption()) m.putString(id, String.valueOf(q.openInterest - market.quoteAt(s, 0).openInterest)); break;
                default:
                    if (id >= 80 && id <= 84) {
                        m.putInt(id, s.wire(q.bid[id - 80]));
                    } else if (id >= 85 && id <= 89) {
                        m.putInt(id, s.wire(q.ask[id - 85]));
                    } else if (id >= 90 && id <= 94) {
                        m.putString(id, String.valueOf(q.bidVolume[id - 90]));
                    } else if (id >= 95 && id <= 99) {
                        m.putString(id, String.valueOf(q.askVolume[id - 95]));
                    } else if (id >= 172 && id <= 176 && s.isOption()) {
                        m.putInt(id, OptionsQueryHandlers.greek(market, s, id));
                    } else if ((id == 171 || id >= 177 && id <= 183) && s.isOption()) {
                        m.putInt(id, analytic(market, s, q, id));
                    }
                    break;
            }
        }
    }

    /**
     * Quote fields 171 and 177-183 of an option against its underlying's price S (strike K, price
     * P): 171 theoretical price (Black-Scholes at the underlying's historical volatility), 178
     * intrinsic value, 179 time value P - intrinsic, as prices; 177 premium rate ((K + P - S) / S a
     * call, (S + P - K) / S a put), 182 moneyness ((S - K) / K a call, (K - S) / S a put) and 183
     * implied volatility as percents times 100; 180 leverage S / P and 181 real leverage delta x S / P
     * times 10^4.
     */
    static int analytic(Market market, Market.Instrument s, Market.Quote q, int id) {
        double spot = market.quote(s.underlying).now;
        double intrinsic = Math.max(0, s.call ? spot - s.strike : s.strike - spot);
        switch (id) {
            case 171: return s.wire(market.modelPrice(s, market.historicalVolatility(s.underlying)));
            case 177: return (int) Math.round(((s.call ? s.strike - spot : spot - s.strike) + q.now) / spot * 10000);
            case 178: return s.wire(intrinsic);
            case 179: return s.wire(q.now - intrinsic);
            case 180: return (int) Math.round(spot / q.now * 10000);
            // the delta comes times 10^priceTimes (10^4)
            case 181: return (int) Math.round(OptionsQueryHandlers.greek(market, s, 172) * spot / q.now);
            case 182: return (int) Math.round((s.call ? (spot - s.strike) / s.strike : (s.strike - spot) / spot) * 10000);
            default: return (int) Math.round(market.impliedVolatility(s) * 10000);
        }
    }

    /**
     * A volatility (a fraction) as a percent text with two decimals.
     */
    static String percent(double volatility) {
        return String.format(java.util.Locale.ROOT, "%.2f", volatility * 100);
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double toDouble(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
