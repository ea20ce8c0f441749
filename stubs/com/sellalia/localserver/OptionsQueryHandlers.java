// Part of the local stand-in for the broker's servers: the options account's record queries.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import static com.sellalia.localserver.HqHandlers.toInt;
import static com.sellalia.localserver.OptionsAccountHandlers.money;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Record queries of the options account, as the trade ini's opt_ query sections name them (new
 * format; request 148 account, 2 password, 1829 first record from 1, 1830 count (-1 all), 229/230
 * date range yyyyMMdd, 245 day/month flag): history orders [16,13] and deals [16,14], fund flow
 * [16,19], the customer statement [16,70] and the position limits [18,8]. Paged replies carry the
 * number of matching records in 1831 of every record.
 */
public final class OptionsQueryHandlers {
    /**
     * Trade days of history kept before the market's trade date.
     */
    static final int HISTORY_DAYS = 40;
    /**
     * Position limits of an account per underlying: long positions, all positions, opening buys a day.
     */
    static final int[] LIMITS = {1000, 2000, 4000};
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final Map<Accounts.Account, List<Accounts.Order>> HISTORY = new WeakHashMap<>();
    private static final Map<Accounts.Account, Integer> QUERIES = new WeakHashMap<>();

    private OptionsQueryHandlers() {
    }

    static void register(LocalServer server) {
        server.on(16, 13, (s, r) -> history(s, r, false), Net.OPTIONS);
        server.on(16, 14, (s, r) -> history(s, r, true), Net.OPTIONS);
        server.on(16, 19, OptionsQueryHandlers::fundFlow, Net.OPTIONS);
        server.on(16, 70, OptionsQueryHandlers::statement, Net.OPTIONS);
        server.on(18, 8, OptionsQueryHandlers::limits, Net.OPTIONS);
    }

    /**
     * Record queries the account has sent so far (history, fund flow, statement, limits).
     */
    public static synchronized int queries(Accounts.Account account) {
        return QUERIES.getOrDefault(account, 0);
    }

    /**
     * The account's past orders, oldest first, all but every seventh filled in full: one or two a
     * trade day over the HISTORY_DAYS trade days before the trade date, on its positions' contracts.
     */
    public static synchronized List<Accounts.Order> history(LocalServer server, Accounts.Account account) {
        List<Accounts.Order> orders = HISTORY.get(account);
        if (orders != null) {
            return orders;
        }
        orders = new ArrayList<>();
        List<LocalDate> days = new ArrayList<>();
        LocalDate day = LocalDate.parse(String.valueOf(server.market.tradeDate()), YMD);
        while (days.size() < HISTORY_DAYS) {
            day = day.minusDays(1);
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY) {
                days.add(day);
            }
        }
        Collections.reverse(days);
        int no = 1;
        for (int i = 0; i < days.size(); i++) {
            for (int k = 0; k < 1 + i % 2; k++, no++) {
                Market.Instrument instrument = account.positions.get(no % account.positions.size()).instrument;
                double price = Market.round(instrument.yesterday * (1 + 0.01 * (no % 5 - 2)), 4);
                Accounts.Order order = new Accounts.Order(no, Integer.parseInt(days.get(i).format(YMD)),
                        String.format(Locale.ROOT, "%02d:%02d:00", 9 + k * 4, 30 + no % 30), instrument,
                        account.holderOf(instrument.market), no % 2 == 1, no % 3 != 0, price, 1 + no % 3);
                if (no % 7 == 0) {
                    order.status = Accounts.Order.CANCELLED;
                } else {
                    order.filled = order.quantity;
                    order.status = Accounts.Order.FILLED;
                }
                orders.add(order);
            }
        }
        HISTORY.put(account, orders);
        return orders;
    }

    private static synchronized MDBFNew asked(Session session, Request request) {
        QUERIES.merge(session.account, 1, Integer::sum);
        return request.mdbfNew();
    }

    /**
     * [16,13] history orders / [16,14] history deals in the range, one record each: 237 date,
     * 1336 time, 193 order number, 736 contract, 737 name, 22 exchange, 220 buy/sell, 1750 1 open /
     * 2 close, 185 price, 360 quantity, 242 state, 223 amount.
     */
    static void history(Session session, Request request, boolean deals) throws IOException {
        MDBFNew in = asked(session, request);
        int from = date(in.getString(229), 0);
        int to = date(in.getString(230), Integer.MAX_VALUE);
        List<Accounts.Order> found = new ArrayList<>();
        for (Accounts.Order order : history(session.server, session.account)) {
            if (order.date >= from && order.date <= to && (!deals || order.filled > 0)) {
                found.add(order);
            }
        }
        MDBFNew out = new MDBFNew();
        List<Accounts.Order> page = page(found, in);
        for (int i = 0; i < page.size(); i++) {
            Accounts.Order order = page.get(i);
            Market.Instrument instrument = order.instrument;
            long quantity = deals ? order.filled : order.quantity;
            out.moveToRow(i);
            out.putString(237, String.valueOf(order.date));
            out.putString(1336, order.time);
            out.putString(193, String.valueOf(order.orderNo));
            out.putString(736, instrument.code);
            out.putString(737, instrument.name);
            out.putInt(22, instrument.market == Market.SH_OPTION ? Market.SH : Market.SZ);
            out.putString(220, order.buy ? "买入" : "卖出");
            out.putString(1750, order.open ? "1" : "2");
            out.putString(185, String.format(Locale.ROOT, "%.4f", order.price));
            out.putString(360, String.valueOf(quantity));
            out.putString(242, order.stateName());
            out.putString(223, money(order.price * quantity * instrument.unit));
            out.putInt(1831, found.size());
        }
        session.reply(request, out);
    }

    /**
     * [16,19] fund flow in the range: one record per history deal, 237 date, 737 name, 220 business,
     * 223 amount (signed), 1790 balance after it, counted back from today's balance.
     */
    static void fundFlow(Session session, Request request) throws IOException {
        MDBFNew in = asked(session, request);
        int from = date(in.getString(229), 0);
        int to = date(in.getString(230), Integer.MAX_VALUE);
        List<Accounts.Order> deals = new ArrayList<>();
        for (Accounts.Order order : history(session.server, session.account)) {
            if (order.filled > 0) {
                deals.add(order);
            }
        }
        double balance = session.account.balance;
        List<String[]> flows = new ArrayList<>();
        for (int i = deals.size() - 1; i >= 0; i--) {
            Accounts.Order order = deals.get(i);
            double amount = Market.round(order.price * order.filled * order.instrument.unit, 2) * (order.buy ? -1 : 1);
            if (order.date >= from && order.date <= to) {
                flows.add(0, new String[]{String.valueOf(order.date), order.instrument.name,
                        order.buy ? "买入" : "卖出", money(amount), money(balance)});
            }
            balance = Market.round(balance - amount, 2);
        }
        MDBFNew out = new MDBFNew();
        List<String[]> page = page(flows, in);
        for (int i = 0; i < page.size(); i++) {
            String[] flow = page.get(i);
            out.moveToRow(i);
            out.putString(237, flow[0]);
            out.putString(737, flow[1]);
            out.putString(220, flow[2]);
            out.putString(223, flow[3]);
            out.putString(1790, flow[4]);
            out.putInt(1831, flows.size());
        }
        session.reply(request, out);
    }

    /**
     * [16,70] the settlement statement of the day (or month, 245 = 1) asked, as lines of text in
     * 2120 ("//n" ends a line): account, balance, funds in use and the positions held.
     */
    static void statement(Session session, Request request) throws IOException {
        MDBFNew in = asked(session, request);
        Accounts.Account account = session.account;
        boolean month = "1".equals(in.getString(245));
        List<String> lines = new ArrayList<>();
        lines.add((month ? "月结算单 " : "日结算单 ") + in.getString(229) + (month ? "-" + in.getString(230) : ""));
        lines.add("客户号:" + account.zjzh + " 客户名称:" + account.name);
        lines.add("资金余额:" + money(account.balance));
        lines.add("冻结资金:" + money(account.frozen));
        for (Accounts.Position position : account.positions) {
            lines.add("持仓:" + position.instrument.code + " " + position.instrument.name + " "
                    + position.sideName() + " " + position.quantity
                    + "张 结算价:" + String.format(Locale.ROOT, "%.4f", session.server.market.quote(position.instrument).now));
        }
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < lines.size(); i++) {
            out.moveToRow(i);
            out.putString(2120, lines.get(i) + "//n");
        }
        session.reply(request, out);
    }

    /**
     * [18,8] position limits, one record per underlying (only the one named in 2190, if any): 183
     * code, 737 name, then label/value pairs 2178/2179 long positions held/limit, 2180/2181 all
     * positions held/limit, 2182/2183 opening buys a day limit.
     */
    static void limits(Session session, Request request) throws IOException {
        MDBFNew in = asked(session, request);
        String code = in.getString(2190);
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (Market.Instrument underlying : session.server.market.underlyings()) {
            if (!code.isEmpty() && !code.equals(underlying.code)) {
                continue;
            }
            long longHeld = 0;
            long allHeld = 0;
            for (Accounts.Position position : session.account.positions) {
                if (position.instrument.underlying == underlying) {
                    allHeld += position.quantity;
                    longHeld += position.side == 0 ? position.quantity : 0;
                }
            }
            out.moveToRow(row++);
            out.putString(183, underlying.code);
            out.putString(737, underlying.name);
            out.putString(2178, "权利仓持仓/限额");
            out.putString(2179, longHeld + "/" + LIMITS[0]);
            out.putString(2180, "总持仓/限额");
            out.putString(2181, allHeld + "/" + LIMITS[1]);
            out.putString(2182, "单日买入开仓限额");
            out.putString(2183, String.valueOf(LIMITS[2]));
        }
        session.reply(request, out);
    }

    /**
     * Quote fields 172-176 of an option (delta, gamma, vega, theta a day, rho), Black-Scholes at
     * the market's volatility and rate, as integers times 10^priceTimes like its prices; the fund
     * details sum them over the account's positions.
     */
    public static int greek(Market market, Market.Instrument s, int id) {
        double spot = market.quote(s.underlying).now;
        long days = LocalDate.parse(String.valueOf(s.expiry), YMD).toEpochDay()
                - LocalDate.parse(String.valueOf(market.tradeDate()), YMD).toEpochDay();
        double t = Math.max(days, 0.05) / 365.0;
        double sd = Market.VOLATILITY * Math.sqrt(t);
        double d1 = (Math.log(spot / s.strike) + (Market.RATE + Market.VOLATILITY * Market.VOLATILITY / 2) * t) / sd;
        double d2 = d1 - sd;
        double pdf = Math.exp(-d1 * d1 / 2) / Math.sqrt(2 * Math.PI);
        double discount = s.strike * Math.exp(-Market.RATE * t);
        double value;
        switch (id) {
            case 172:
                value = s.call ? cdf(d1) : cdf(d1) - 1;
                break;
            case 173:
                value = pdf / (spot * sd);
                break;
            case 174:
                value = spot * pdf * Math.sqrt(t) / 100;
                break;
            case 175:
                value = (-spot * pdf * Market.VOLATILITY / (2 * Math.sqrt(t))
                        - (s.call ? 1 : -1) * Market.RATE * discount * cdf(s.call ? d2 : -d2)) / 365;
                break;
            default:
                value = (s.call ? 1 : -1) * discount * t * cdf(s.call ? d2 : -d2) / 100;
                break;
        }
        return (int) Math.round(value * Math.pow(10, s.priceTimes));
    }

    private static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double upper = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - upper : upper;
    }

    /**
     * The records from 1829 (1-based; 0 or less from the first) of count 1830 (-1 or less: all).
     */
    static <T> List<T> page(List<T> all, MDBFNew in) {
        int start = Math.max(toInt(in.getString(1829)), 1) - 1;
        int count = toInt(in.getString(1830));
        int end = count < 0 ? all.size() : Math.min(all.size(), start + count);
        return start >= end ? new ArrayList<>() : all.subList(start, end);
    }

    private static int date(String text, int fallback) {
        return text == null || text.trim().isEmpty() ? fallback : toInt(text);
    }
}
