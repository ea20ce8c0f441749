// Part of the local stand-in for the broker's servers: the stock account's orders (quantity, entrust, cancel, lists).
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import static com.sellalia.localserver.HqHandlers.toDouble;
import static com.sellalia.localserver.OptionsAccountHandlers.money;

import java.io.IOException;
import java.util.Locale;

/**
 * Stock orders of the logged-in account. Requests carry 1 fund account, 5 shareholder account,
 * 7 market, 8 code, 10 price, 11 quantity, 12 price type ("0" limit, others market types),
 * 14 side (1/3 buy, 2/4 sell), 16 order number. An order whose limit (a market type's protection
 * price) crosses the current price fills at once at the current price; one that doesn't stays
 * working at its limit and holds its funds (buy) or shares (sell).
 */
final class StockOrderHandlers {
    private StockOrderHandlers() {
    }

    static void register(LocalServer server) {
        server.on(146, 26, StockOrderHandlers::maxQuantity, Net.STOCK);
        server.on(3, 0, StockOrderHandlers::entrust, Net.STOCK);
        server.on(6, 2, StockOrderHandlers::precheck, Net.STOCK);
        server.on(146, 28, StockOrderHandlers::cancel, Net.STOCK);
        server.on(146, 7, (s, r) -> orders(s, r, 7), Net.STOCK);
        server.on(146, 5, (s, r) -> orders(s, r, 5), Net.STOCK);
        server.on(146, 3, (s, r) -> orders(s, r, 3), Net.STOCK);
    }

    private static boolean isBuy(MDBF in) {
        int side = in.getInt(14);
        return side == 1 || side == 3;
    }

    /**
     * The limit of an order: the price typed, or for a market type its protection price (sent in
     * the price field), or the current price when it has none.
     */
    private static double priceOf(MDBF in, Market.Quote quote) {
        String type = in.getString(12);
        double price = toDouble(in.getString(10));
        boolean limit = type == null || type.isEmpty() || "0".equals(type) || type.startsWith("-");
        return limit || price > 0 ? price : quote.now;
    }

    /**
     * [146,26] maximum quantity: 23 = whole lots the available funds buy at the price, or the
     * sellable shares.
     */
    static void maxQuantity(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Account account = session.account;
        Market.Instrument instrument = session.server.market.find(in.getInt(7), in.getString(8));
        if (instrument == null) {
            session.error(request, "证券代码不存在");
            return;
        }
        long max = 0;
        if (isBuy(in)) {
            double price = priceOf(in, session.server.market.quote(instrument));
            if (price > 0) {
                max = (long) (account.available() / price) / 100 * 100;
            }
        } else {
            Accounts.Position position = positionOf(account, instrument);
            max = position == null ? 0 : position.available;
        }
        MDBF out = new MDBF();
        out.put(23, (int) max);
        session.reply(request, out);
    }

    /**
     * [3,0] entrust: refused when the quantity or price is not positive, the funds or shares fall
     * short, or the price is outside the day's limits; else 193 = the order number.
     */
    static void entrust(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Account account = session.account;
        Market market = session.server.market;
        Market.Instrument instrument = market.find(in.getInt(7), in.getString(8));
        if (instrument == null || instrument.isOption()) {
            session.error(request, "证券代码不存在");
            return;
        }
        Market.Quote quote = market.quote(instrument);
        double price = priceOf(in, quote);
        long quantity = in.getInt(11);
        boolean buy = isBuy(in);
        if (quantity <= 0 || price <= 0) {
            session.error(request, "委托数量或价格无效");
            return;
        }
        if (price > quote.upLimit + 1e-9 || price < quote.downLimit - 1e-9) {
            session.error(request, "委托价格超出涨跌停范围");
            return;
        }
        if (buy && price * quantity > account.available() + 1e-9) {
            session.error(request, "可用资金不足");
            return;
        }
        Accounts.Position position = positionOf(account, instrument);
        if (!buy && (position == null || position.available < quantity)) {
            session.error(request, "可卖数量不足");
            return;
        }
        Accounts.Order order = session.server.accounts.place(account, instrument, buy, true, Market.round(price, 3), quantity);
        if (buy ? price >= quote.now : price <= quote.now) {
            fill(account, order, quote.now);
        }
        MDBFNew out = new MDBFNew();
        out.putString(193, String.valueOf(order.orderNo));
        session.reply(request, out);
    }

    /**
     * [6,2] suitability pre-check: the account's risk level suits every stock, so 559 (result)
     * stays empty and the client sends the order.
     */
    static void precheck(Session session, Request request) throws IOException {
        MDBFNew out = new MDBFNew();
        out.putString(559, "");
        session.reply(request, out);
    }

    /**
     * [146,28] cancel of a working order by number: releases what it held; 16 = the number.
     */
    static void cancel(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Account account = session.account;
        String number = in.getString(16);
        Accounts.Order order = account.order(number);
        if (order == null) {
            session.error(request, "委托不存在");
            return;
        }
        if (!order.working()) {
            session.error(request, "该委托已不可撤销");
            return;
        }
        release(account, order);
        order.status = Accounts.Order.CANCELLED;
        MDBF out = new MDBF();
        out.put(16, number);
        out.put(19, "撤单成功");
        session.reply(request, out);
    }

    /**
     * [146,7] cancellable orders, [146,5] today's orders, [146,3] today's deals, one record each:
     * 5 shareholder account, 7 market, 8 code, 9/26 name, 10 number, 21 side, 22 filled, 23 deal
     * price, 24 deal amount, 25 deal time, 35 date, 36 time, 38 quantity, 39 price, 41/42 state.
     */
    static void orders(Session session, Request request, int kind) throws IOException {
        Accounts.Account account = session.account;
        MDBF out = new MDBF();
        int row = 0;
        for (Accounts.Order order : account.orders) {
            if (order.instrument.isOption()) {
                continue;
            }
            if ((kind == 7 && !order.working()) || (kind == 3 && order.filled == 0)) {
                continue;
            }
            out.moveToRow(row++);
            out.put(5, order.gdzh);
            out.put(7, order.instrument.market);
            out.put(8, order.instrument.code);
            out.put(9, order.instrument.name);
            out.put(10, String.valueOf(order.orderNo));
            out.put(21, order.buy ? "买入" : "卖出");
            out.put(22, String.valueOf(order.filled));
            out.put(23, kind == 3 ? price(order.dealPrice, order.instrument) : "");
            out.put(24, kind == 3 ? money(order.dealPrice * order.filled) : "");
            out.put(25, kind == 3 ? order.time : "");
            out.put(26, order.instrument.name);
            out.put(35, String.valueOf(order.date));
            out.put(36, order.time);
            out.put(38, String.valueOf(order.quantity));
            out.put(39, price(order.price, order.instrument));
            out.put(41, order.stateName());
            out.put(42, order.stateName());
        }
        session.reply(request, out);
    }

    private static Accounts.Position positionOf(Accounts.Account account, Market.Instrument instrument) {
        for (Accounts.Position position : account.positions) {
            if (position.instrument == instrument) {
                return position;
            }
        }
        return null;
    }

    /**
     * Fills the whole order at the price: funds and shares move, and the deal records its price.
     */
    private static void fill(Accounts.Account account, Accounts.Order order, double price) {
        release(account, order);
        double amount = Market.round(price * order.quantity, 2);
        Accounts.Position position = positionOf(account, order.instrument);
        if (order.buy) {
            account.balance = Market.round(account.balance - amount, 2);
            if (position == null) {
                position = new Accounts.Position(order.instrument, order.gdzh, 0, 0, price);
                position.available = 0;
                account.positions.add(position);
            }
            position.cost = (position.cost * position.quantity + amount) / (position.quantity + order.quantity);
            position.quantity += order.quantity;
            position.available += order.quantity;
        } else {
            account.balance = Market.round(account.balance + amount, 2);
            position.quantity -= order.quantity;
            position.available -= order.quantity;
            if (position.quantity == 0) {
                account.positions.remove(position);
            }
        }
        order.filled = order.quantity;
        order.status = Accounts.Order.FILLED;
        order.dealPrice = price;
    }

    /**
     * Gives back what a working order holds: the frozen funds of a buy, the shares of a sell.
     */
    private static void release(Accounts.Account account, Accounts.Order order) {
        if (order.buy) {
            account.frozen = Market.round(account.frozen - order.frozen, 2);
            order.frozen = 0;
        } else {
            Accounts.Position position = positionOf(account, order.instrument);
            if (position != null) {
                position.available += order.quantity - order.filled;
            }
        }
    }

    private static String price(double value, Market.Instrument instrument) {
        return String.format(Locale.ROOT, "%." + instrument.priceTimes + "f", value);
    }
}
