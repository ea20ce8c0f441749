// Part of the local stand-in for the broker's servers: options orders, cancels, today's orders and deals.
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
 * Options orders of the logged-in account. An order within funds (buy), margin (sell open) or the
 * available position (close) becomes a working order with a number; a limit order at or through the
 * opposite best price, and a market order, trade at once at that price, moving funds and positions.
 * Request fields are those of MakeMdbfPackage (buildPlaceOrder, buildMaxAmountQuery, buildSignError,
 * buildDisEntrust); reply fields those the order, cancel and query screens read.
 */
final class OptionsOrderHandlers {
    /**
     * Price kinds (jglb) of a limit order: 1 limit, 5 limit FOK; the others are market kinds.
     */
    private static final int LIMIT = 1;
    private static final int LIMIT_FOK = 5;

    private OptionsOrderHandlers() {
    }

    static void register(LocalServer server) {
        server.on(146, 213, OptionsOrderHandlers::place, Net.OPTIONS);
        server.on(146, 212, OptionsOrderHandlers::maxQuantity, Net.OPTIONS);
        server.on(146, 252, OptionsOrderHandlers::contractInfo, Net.OPTIONS);
        server.on(146, 214, OptionsOrderHandlers::cancel, Net.OPTIONS);
        server.on(146, 221, OptionsOrderHandlers::cancelled, Net.OPTIONS);
        server.on(146, 222, OptionsOrderHandlers::working, Net.OPTIONS);
        server.on(146, 226, OptionsOrderHandlers::orders, Net.OPTIONS);
        server.on(16, 11, OptionsOrderHandlers::orders, Net.OPTIONS);
        server.on(16, 12, OptionsOrderHandlers::deals, Net.OPTIONS);
        server.on(16, 134, OptionsOrderHandlers::sellCloseRemind, Net.OPTIONS);
    }

    /**
     * [146,213]: 7 exchange (1 Shanghai, 2 Shenzhen), 8 contract, 10 price, 11 quantity, 12 price kind,
     * 13 1 open / 2 close, 14 1 buy / 2 sell, 15 covered. Reply: 16 the order number.
     */
    static void place(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Account account = session.account;
        Market market = session.server.market;
        Market.Instrument instrument = option(market, in.getInt(7), in.getString(8).trim());
        if (instrument == null) {
            session.error(request, "合约代码不存在");
            return;
        }
        long quantity = in.getInt(11);
        boolean buy = in.getInt(14) == 1;
        boolean open = in.getInt(13) != 2;
        boolean covered = in.getInt(15) == 1;
        int kind = in.getInt(12);
        Market.Quote quote = market.quote(instrument);
        double opposite = buy ? quote.ask[0] : quote.bid[0];
        double price = kind == LIMIT || kind == LIMIT_FOK ? toDouble(in.getString(10)) : opposite;
        if (quantity <= 0) {
            session.error(request, "委托数量错误");
            return;
        }
        if (price <= 0 || price > quote.upLimit + 1e-9 || price < quote.downLimit - 1e-9) {
            session.error(request, "委托价格超出涨跌停范围");
            return;
        }
        if (open && buy && price * quantity * instrument.unit > account.available() - margin(account, market) + 1e-6) {
            session.error(request, "可用资金不足");
            return;
        }
        if (open && !buy && !covered && unitMargin(market, instrument) * quantity > available(account, market) + 1e-6) {
            session.error(request, "可用保证金不足");
            return;
        }
        if (open && !buy && covered) {
            session.error(request, "备兑证券数量不足");
            return;
        }
        if (!open && closable(account, instrument, buy) < quantity) {
            session.error(request, "可平仓数量不足");
            return;
        }
        Accounts.Order order = session.server.accounts.place(account, instrument, buy, open, price, quantity);
        boolean marketable = buy ? price >= opposite - 1e-9 : price <= opposite + 1e-9;
        if (marketable) {
            fill(account, order, opposite);
        } else if (kind == LIMIT_FOK || in.getInt(18) == 1) {
            release(account, order);
            order.status = Accounts.Order.CANCELLED;
        }
        MDBF out = new MDBF();
        out.put(16, String.valueOf(order.orderNo));
        session.reply(request, out);
    }

    /**
     * [146,212]: 8 contract, 10 price (empty for market kinds), 14 1 buy / 2 sell, 15 covered. Reply:
     * 23 the largest quantity that funds (buy) or margin (sell) allow at that price.
     */
    static void maxQuantity(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market market = session.server.market;
        Market.Instrument instrument = option(market, in.getInt(7), in.getString(8).trim());
        if (instrument == null) {
            session.error(request, "合约代码不存在");
            return;
        }
        Accounts.Account account = session.account;
        boolean buy = in.getInt(14) == 1;
        Market.Quote quote = market.quote(instrument);
        double price = toDouble(in.getString(10));
        if (price <= 0) {
            price = buy ? quote.ask[0] : quote.bid[0];
        }
        long count;
        if (in.getInt(15) == 1) {
            count = 0;
        } else if (buy) {
            count = (long) Math.floor(available(account, market) / (price * instrument.unit));
        } else {
            count = (long) Math.floor(available(account, market) / unitMargin(market, instrument));
        }
        MDBF out = new MDBF();
        out.put(23, (int) Math.max(0, count));
        session.reply(request, out);
    }

    /**
     * [146,252]: 7 exchange, 8 contract. Reply: 20 code, 22 name, 7 exchange, 27 strike, 28 underlying
     * code, 36 adjusted (0), 41 expiry date, 42 margin of one contract to sell open.
     */
    static void contractInfo(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market market = session.server.market;
        Market.Instrument instrument = option(market, in.getInt(7), in.getString(8).trim());
        if (instrument == null) {
            session.error(request, "合约代码不存在");
            return;
        }
        MDBF out = new MDBF();
        out.put(20, instrument.code);
        out.put(22, instrument.name);
        out.put(7, Market.SH);
        out.put(27, String.format(Locale.ROOT, "%.4f", instrument.strike));
        out.put(28, instrument.underlying.code);
        out.put(36, 0);
        out.put(41, String.valueOf(instrument.expiry));
        out.put(42, money(unitMargin(market, instrument)));
        session.reply(request, out);
    }

    /**
     * [146,214]: 16 order number. A working order is cancelled (its funds or position freed);
     * a traded or cancelled one is refused. Reply: 16 the order number.
     */
    static void cancel(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Order order = session.account.order(in.getString(16).trim());
        if (order == null) {
            session.error(request, "委托不存在");
            return;
        }
        if (!order.working()) {
            session.error(request, "该委托已成交或已撤单，不能撤单");
            return;
        }
        release(session.account, order);
        order.status = Accounts.Order.CANCELLED;
        MDBF out = new MDBF();
        out.put(16, String.valueOf(order.orderNo));
        session.reply(request, out);
    }

    /**
     * [146,221], the cancelled orders: 20 order number, 46 the quantity the cancel freed.
     */
    static void cancelled(Session session, Request request) throws IOException {
        MDBF out = new MDBF();
        int row = 0;
        for (Accounts.Order order : session.account.orders) {
            if (order.status == Accounts.Order.CANCELLED) {
                out.moveToRow(row++);
                out.put(20, String.valueOf(order.orderNo));
                out.put(46, String.valueOf(order.quantity - order.filled));
            }
        }
        session.reply(request, out);
    }

    /**
     * [146,222], the orders that can be cancelled, as the cancel list reads them: 5 shareholder
     * account, 7 exchange, 20 order number, 21 date, 23 time, 24 contract, 26 name, 27 underlying,
     * 30 buy/sell, 32 1 open / 2 close, 33 (empty), 35 covered name, 36 C/P, 38 quantity, 39 price,
     * 42 state.
     */
    static void working(Session session, Request request) throws IOException {
        MDBF out = new MDBF();
        int row = 0;
        for (Accounts.Order order : session.account.orders) {
            if (order.instrument.isOption() && order.working()) {
                Market.Instrument instrument = order.instrument;
                out.moveToRow(row++);
                out.put(5, order.gdzh);
                out.put(7, Market.SH);
                out.put(20, String.valueOf(order.orderNo));
                out.put(21, String.valueOf(order.date));
                out.put(23, order.time);
                out.put(24, instrument.code);
                out.put(26, instrument.name);
                out.put(27, instrument.underlying.code);
                out.put(30, order.buy ? "买入" : "卖出");
                out.put(32, order.open ? "1" : "2");
                out.put(33, "");
                out.put(35, "");
                out.put(36, instrument.call ? "C" : "P");
                out.put(38, String.valueOf(order.quantity - order.filled));
                out.put(39, String.format(Locale.ROOT, "%.4f", order.price));
                out.put(42, order.stateName());
            }
        }
        session.reply(request, out);
    }

    /**
     * Today's orders, [146,226] (old or new format as asked) and [16,11] (new format).
     */
    static void orders(Session session, Request request) throws IOException {
        reply(session, request, false);
    }

    /**
     * Today's deals, [16,12]: the orders that traded, at their trade price and quantity.
     */
    static void deals(Session session, Request request) throws IOException {
        reply(session, request, true);
    }

    /**
     * One record per order (or deal): 20/736 contract, 22/737 name (with 22 also the exchange in the
     * new format), 23/1704 C/P, 183 underlying, 190 shareholder account, 193 order number, 219/220
     * buy/sell, 1750 1 open / 2 close, 1998 (empty), 185 price, 360 quantity, 42/242 state,
     * 36/1336 time, 53/237 date, 757 cancelled quantity, 1751 covered.
     */
    private static void reply(Session session, Request request, boolean deals) throws IOException {
        boolean newFormat = request.head.format == 1 || request.head.mainType == 16;
        MDBF old = new MDBF();
        MDBFNew list = new MDBFNew();
        int row = 0;
        for (Accounts.Order order : session.account.orders) {
            if (!order.instrument.isOption() || deals && order.filled == 0) {
                continue;
            }
            Market.Instrument instrument = order.instrument;
            String price = String.format(Locale.ROOT, "%.4f", deals ? order.dealPrice : order.price);
            String quantity = String.valueOf(deals ? order.filled : order.quantity);
            if (newFormat) {
                list.moveToRow(row++);
                list.putInt(22, Market.SH);
                list.putString(736, instrument.code);
                list.putString(737, instrument.name);
                list.putString(1704, instrument.call ? "C" : "P");
                list.putString(183, instrument.underlying.code);
                list.putString(190, order.gdzh);
                list.putString(193, String.valueOf(order.orderNo));
                list.putString(220, order.buy ? "买入" : "卖出");
                list.putString(1750, order.open ? "1" : "2");
                list.putString(1998, "");
                list.putString(185, price);
                list.putString(360, quantity);
                list.putString(242, deals ? "成交" : order.stateName());
                list.putString(1336, order.time);
                list.putString(237, String.valueOf(order.date));
                list.putString(757, String.valueOf(order.status == Accounts.Order.CANCELLED ? order.quantity - order.filled : 0));
                list.putInt(1751, 0);
            } else {
                old.moveToRow(row++);
                old.put(7, Market.SH);
                old.put(20, instrument.code);
                old.put(22, instrument.name);
                old.put(23, instrument.call ? "C" : "P");
                old.put(5, order.gdzh);
                old.put(219, order.buy ? "买入" : "卖出");
                old.put(1750, order.open ? "1" : "2");
                old.put(185, price);
                old.put(360, quantity);
                old.put(42, order.stateName());
                old.put(36, order.time);
                old.put(53, String.valueOf(order.date));
            }
        }
        if (newFormat) {
            session.reply(request, list);
        } else {
            session.reply(request, old);
        }
    }

    /**
     * [16,134] sell-close reminder: 2078 "0" and an empty 2077, no reminder is due.
     */
    static void sellCloseRemind(Session session, Request request) throws IOException {
        MDBFNew out = new MDBFNew();
        out.moveToRow(0);
        out.putString(2078, "0");
        out.putString(2077, "");
        session.reply(request, out);
    }

    /**
     * Trades the whole order at the price: funds move, the position grows (open) or shrinks (close).
     */
    private static void fill(Accounts.Account account, Accounts.Order order, double price) {
        Market.Instrument instrument = order.instrument;
        release(account, order);
        double amount = Market.round(price * order.quantity * instrument.unit, 2);
        account.balance = Market.round(account.balance + (order.buy ? -amount : amount), 2);
        int side = order.buy == order.open ? 0 : 1;
        Accounts.Position held = position(account, instrument, side);
        if (order.open) {
            if (held == null) {
                account.positions.add(new Accounts.Position(instrument, order.gdzh, side, order.quantity, price));
            } else {
                held.cost = (held.cost * held.quantity + price * order.quantity) / (held.quantity + order.quantity);
                held.quantity += order.quantity;
                held.available += order.quantity;
            }
        } else if (held != null) {
            held.quantity -= order.quantity;
            held.available = Math.min(held.available, held.quantity);
            if (held.quantity <= 0) {
                account.positions.remove(held);
            }
        }
        order.filled = order.quantity;
        order.status = Accounts.Order.FILLED;
        order.dealPrice = price;
    }

    /**
     * Frees what a working order holds: the funds of a buy, the position of a sell.
     */
    private static void release(Accounts.Account account, Accounts.Order order) {
        if (order.buy) {
            account.frozen = Market.round(account.frozen - order.frozen, 2);
            order.frozen = 0;
        } else {
            Accounts.Position held = position(account, order.instrument, 0);
            if (held != null && !order.open) {
                held.available = Math.min(held.quantity, held.available + order.quantity - order.filled);
            }
        }
    }

    /**
     * Quantity that can still be closed: a sell closes the long position, a buy the short one, less
     * the working closes of it.
     */
    private static long closable(Accounts.Account account, Market.Instrument instrument, boolean buy) {
        Accounts.Position held = position(account, instrument, buy ? 1 : 0);
        if (held == null) {
            return 0;
        }
        if (!buy) {
            return held.available;
        }
        long working = 0;
        for (Accounts.Order order : account.orders) {
            if (order.instrument == instrument && order.buy && !order.open && order.status == Accounts.Order.WORKING) {
                working += order.quantity;
            }
        }
        return held.quantity - working;
    }

    private static Accounts.Position position(Accounts.Account account, Market.Instrument instrument, int side) {
        for (Accounts.Position position : account.positions) {
            if (position.instrument == instrument && (position.side == side || side == 1 && position.side == 2)) {
                return position;
            }
        }
        return null;
    }

    /**
     * Funds free for new orders: available funds less the margin of the short positions.
     */
    private static double available(Accounts.Account account, Market market) {
        return Math.max(0, account.available() - margin(account, market));
    }

    private static double margin(Accounts.Account account, Market market) {
        double margin = 0;
        for (Accounts.Position position : account.positions) {
            if (position.side == 1) {
                margin += unitMargin(market, position.instrument) * position.quantity;
            }
        }
        return margin;
    }

    /**
     * Margin of one short contract, by the rule of the funds reply (OptionsAccountHandlers).
     */
    static double unitMargin(Market market, Market.Instrument instrument) {
        double under = market.quote(instrument.underlying).now;
        return Market.round((market.quote(instrument).now + OptionsAccountHandlers.MARGIN_RATE * under) * instrument.unit, 2);
    }

    private static Market.Instrument option(Market market, int exchange, String code) {
        Market.Instrument instrument = market.find(exchange == Market.SZ ? Market.SH_OPTION + 1 : Market.SH_OPTION, code);
        return instrument != null && instrument.isOption() ? instrument : null;
    }
}
