// Part of the local stand-in for the broker's servers: the options account's funds and positions.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.util.Locale;

/**
 * Funds [146,217] and positions [146,218] of the logged-in options account, valued at the market's
 * current prices. Field ids as the trade ini's opt_ sections and TradeOptionsFragment read them.
 * Also the underlying's volatilities [146,73] that the rise/fall screen shows.
 */
final class OptionsAccountHandlers {
    /**
     * Margin of a short option: its value plus this share of the underlying's value.
     */
    static final double MARGIN_RATE = 0.12;

    private OptionsAccountHandlers() {
    }

    static void register(LocalServer server) {
        server.on(146, 217, OptionsAccountHandlers::funds, Net.OPTIONS);
        server.on(146, 218, OptionsAccountHandlers::positions, Net.OPTIONS);
        server.on(146, 73, OptionsAccountHandlers::volatility, Net.OPTIONS);
    }

    /**
     * [146,73] (no fields): the volatilities of the first underlying, the one the T-menu lists first,
     * as percent texts: 20 historical, 21 implied (the volatility the market prices its options by).
     */
    static void volatility(Session session, Request request) throws IOException {
        Market market = session.server.market;
        MDBF out = new MDBF();
        out.put(20, HqHandlers.percent(market.historicalVolatility(market.underlyings().get(0))));
        out.put(21, HqHandlers.percent(Market.VOLATILITY));
        session.reply(request, out);
    }

    /**
     * [146,217]: 20/21 balance, 23/28 available, 25 withdrawable, 26 market value (long minus short),
     * 29/46 total assets (balance + market value), 44 frozen, 47/55 floating profit, 49 margin in use,
     * 50 risk ratio (margin / total assets, percent), 56 other assets (none).
     */
    static void funds(Session session, Request request) throws IOException {
        Accounts.Account account = session.account;
        Market market = session.server.market;
        double value = 0;
        double profit = 0;
        double margin = 0;
        for (Accounts.Position position : account.positions) {
            double now = market.quote(position.instrument).now;
            value += position.value(now);
            profit += position.profit(now);
            margin += margin(market, position, position.quantity);
        }
        double total = account.balance + value;
        double available = Math.max(0, account.available() - margin);
        MDBF out = new MDBF();
        out.put(20, money(account.balance));
        out.put(21, money(account.balance));
        out.put(23, money(available));
        out.put(25, money(available));
        out.put(26, money(value));
        out.put(28, money(available));
        out.put(29, money(total));
        out.put(44, money(account.frozen));
        out.put(46, money(total));
        out.put(47, money(profit));
        out.put(49, money(margin));
        out.put(50, total > 0 ? money(margin / total * 100) : "0.00");
        out.put(55, money(profit));
        out.put(56, "0.00");
        session.reply(request, out);
    }

    /**
     * [146,218], one record a position: 1 fund account, 5 shareholder account, 7 exchange (1 Shanghai,
     * 2 Shenzhen), 20 code, 22 name, 23 C/P, 24 side (0 long, 1 short, 2 covered), 26 side again,
     * 27 side name, 31 available, 32 floating profit, 33 margin, 34 held, 35 market value, 40 cost,
     * 41 price.
     */
    static void positions(Session session, Request request) throws IOException {
        Accounts.Account account = session.account;
        Market market = session.server.market;
        MDBF out = new MDBF();
        for (int i = 0; i < account.positions.size(); i++) {
            Accounts.Position position = account.positions.get(i);
            Market.Instrument instrument = position.instrument;
            double now = market.quote(instrument).now;
            double size = position.quantity * instrument.unit;
            out.moveToRow(i);
            out.put(1, account.zjzh);
            out.put(5, position.gdzh);
            out.put(7, instrument.market == Market.SH_OPTION ? Market.SH : Market.SZ);
            out.put(20, instrument.code);
            out.put(22, instrument.name);
            out.put(23, instrument.call ? "C" : "P");
            out.put(24, position.side);
            out.put(26, position.side);
            out.put(27, position.sideName());
            out.put(31, String.valueOf(position.available));
            out.put(32, money(position.profit(now)));
            out.put(33, money(margin(market, position, position.quantity)));
            out.put(34, String.valueOf(position.quantity));
            out.put(35, money(now * size));
            out.put(40, String.format(Locale.ROOT, "%.4f", position.cost));
            out.put(41, String.format(Locale.ROOT, "%.4f", now));
        }
        session.reply(request, out);
    }

    /**
     * Margin of some lots of a position: a short option's price plus MARGIN_RATE of the underlying's,
     * times the unit; long and covered positions take none.
     */
    static double margin(Market market, Accounts.Position position, long lots) {
        if (position.side != 1) {
            return 0;
        }
        Market.Instrument instrument = position.instrument;
        double under = instrument.underlying == null ? 0 : market.quote(instrument.underlying).now;
        return (market.quote(instrument).now + MARGIN_RATE * under) * lots * instrument.unit;
    }

    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
