// Part of the local stand-in for the broker's servers: the stock account's funds and positions.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import static com.sellalia.localserver.OptionsAccountHandlers.money;

import java.io.IOException;
import java.util.Locale;

/**
 * Funds [146,2] and positions [146,10] of the logged-in stock account, valued at the market's current
 * prices. Field ids as the trade ini's tra_ sections and TradeStockFragment read them.
 */
final class StockTradeHandlers {
    private StockTradeHandlers() {
    }

    static void register(LocalServer server) {
        server.on(146, 2, StockTradeHandlers::funds, Net.STOCK);
        server.on(146, 10, StockTradeHandlers::positions, Net.STOCK);
    }

    /**
     * [146,2]: 6 currency, 23 available, 24 frozen funds (held by working orders; the client adds them into total assets), 25/29 withdrawable, 35 market value,
     * 37/47 floating profit, 46 total assets (balance + market value).
     */
    static void funds(Session session, Request request) throws IOException {
        Accounts.Account account = session.account;
        Market market = session.server.market;
        double value = 0;
        double profit = 0;
        for (Accounts.Position position : account.positions) {
            double now = market.quote(position.instrument).now;
            value += position.value(now);
            profit += position.profit(now);
        }
        MDBF out = new MDBF();
        out.put(6, "0");
        out.put(23, money(account.available()));
        out.put(24, money(account.frozen));
        out.put(25, money(account.available()));
        out.put(29, money(account.available()));
        out.put(35, money(value));
        out.put(37, money(profit));
        out.put(46, money(account.balance + value));
        out.put(47, money(profit));
        session.reply(request, out);
    }

    /**
     * [146,10], one record a holding: 1 fund account, 5 shareholder account, 7 market, 8 code,
     * 23 cost, 26 name, 31 sellable, 34 held, 35 market value, 37 profit, 38 profit ratio (percent),
     * 40 cost, 41 price.
     */
    static void positions(Session session, Request request) throws IOException {
        Accounts.Account account = session.account;
        Market market = session.server.market;
        MDBF out = new MDBF();
        for (int i = 0; i < account.positions.size(); i++) {
            Accounts.Position position = account.positions.get(i);
            Market.Instrument instrument = position.instrument;
            double now = market.quote(instrument).now;
            out.moveToRow(i);
            out.put(1, account.zjzh);
            out.put(5, position.gdzh);
            out.put(7, instrument.market);
            out.put(8, instrument.code);
            out.put(23, price(position.cost));
            out.put(26, instrument.name);
            out.put(31, String.valueOf(position.available));
            out.put(34, String.valueOf(position.quantity));
            out.put(35, money(now * position.quantity));
            out.put(37, money(position.profit(now)));
            out.put(38, position.cost > 0 ? money((now - position.cost) / position.cost * 100) : "0.00");
            out.put(40, price(position.cost));
            out.put(41, price(now));
        }
        session.reply(request, out);
    }

    private static String price(double value) {
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
