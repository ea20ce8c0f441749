// Part of the local stand-in for the broker's servers: its accounts (funds, holders, positions, orders, banks).
package com.sellalia.localserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * The accounts built at start: options account 880001 and stock account 660001, both with trade
 * password 123456 and bank password 111111, each with Shanghai and Shenzhen shareholder accounts,
 * funds, positions, one working order and a bank account; and the cert user 13800000000 / 123456
 * for the brokers that log in to the cert server by phone.
 */
public final class Accounts {
    public static final String CERT_PHONE = "13800000000";
    public static final String CERT_PASSWORD = "123456";

    public static final class Holder {
        public final int market;
        public final String gdzh;
        public final boolean main;

        Holder(int market, String gdzh, boolean main) {
            this.market = market;
            this.gdzh = gdzh;
            this.main = main;
        }
    }

    public static final class Position {
        public final Market.Instrument instrument;
        public final String gdzh;
        /**
         * Options: 0 long (权利仓), 1 short (义务仓), 2 covered short (备兑).
         */
        public final int side;
        public long quantity;
        public long available;
        public double cost;

        Position(Market.Instrument instrument, String gdzh, int side, long quantity, double cost) {
            this.instrument = instrument;
            this.gdzh = gdzh;
            this.side = side;
            this.quantity = quantity;
            this.available = quantity;
            this.cost = cost;
        }

        /**
         * Market value at the price: an option counts its unit, a short one counts negative.
         */
        public double value(double now) {
            return sign() * now * size();
        }

        /**
         * Floating profit at the price against the cost, counted as {@link #value}.
         */
        public double profit(double now) {
            return sign() * (now - cost) * size();
        }

        public String sideName() {
            return side == 0 ? "权利仓" : side == 1 ? "义务仓" : "备兑仓";
        }

        private int sign() {
            return side == 0 ? 1 : -1;
        }

        private double size() {
            return quantity * (instrument.isOption() ? instrument.unit : 1);
        }
    }

    public static final class Order {
        public static final int WORKING = 0;
        public static final int PART_FILLED = 1;
        public static final int FILLED = 2;
        public static final int CANCELLED = 3;

        public final int orderNo;
        public final int date;
        public final String time;
        public final Market.Instrument instrument;
        public final String gdzh;
        public final boolean buy;
        /**
         * Options: true opens a position, false closes one. Stocks: always true.
         */
        public final boolean open;
        public final double price;
        public final long quantity;
        public long filled;
        public int status = WORKING;
        /**
         * Funds held for a working buy.
         */
        public double frozen;
        /**
         * The price it traded at; the order's price until it trades.
         */
        public double dealPrice;

        Order(int orderNo, int date, String time, Market.Instrument instrument, String gdzh, boolean buy, boolean open,
              double price, long quantity) {
            this.orderNo = orderNo;
            this.date = date;
            this.time = time;
            this.instrument = instrument;
            this.gdzh = gdzh;
            this.buy = buy;
            this.open = open;
            this.price = price;
            this.quantity = quantity;
            this.dealPrice = price;
        }

        /**
         * Entered and neither traded in full nor cancelled: it can still be cancelled.
         */
        public boolean working() {
            return status == WORKING || status == PART_FILLED;
        }

        /**
         * The state as the order lists show it.
         */
        public String stateName() {
            switch (status) {
                case FILLED:
                    return "已成";
                case PART_FILLED:
                    return "部成";
                case CANCELLED:
                    return "已撤";
                default:
                    return "已报";
            }
        }
    }

    public static final class Bank {
        public final String code;
        public final String name;
        public final String account;
        final String password;

        Bank(String code, String name, String account, String password) {
            this.code = code;
            this.name = name;
            this.account = account;
            this.password = password;
        }

        public boolean checkPassword(String text) {
            return password.equals(text);
        }
    }

    public static final class Account {
        public final LocalServer.Net net;
        public final String zjzh;
        /**
         * Trade password; [146,25] changes it.
         */
        String password;
        public final String name;
        public final String branch;
        public final String phone;
        public double balance;
        public double frozen;
        public final List<Holder> holders = new ArrayList<>();
        public final List<Position> positions = new ArrayList<>();
        public final List<Order> orders = new ArrayList<>();
        public final List<Bank> banks = new ArrayList<>();
        /**
         * The previous login: "yyyyMMdd", "HH:mm:ss", ip, mac; empty before the first.
         */
        public String lastDate = "";
        public String lastTime = "";
        public String lastIp = "";
        public String lastMac = "";

        Account(LocalServer.Net net, String zjzh, String password, String name, String branch, String phone,
                double balance) {
            this.net = net;
            this.zjzh = zjzh;
            this.password = password;
            this.name = name;
            this.branch = branch;
            this.phone = phone;
            this.balance = balance;
        }

        public boolean checkPassword(String text) {
            return password.equals(text);
        }

        public double available() {
            return Market.round(balance - frozen, 2);
        }

        /**
         * The shareholder account of a market (option markets map to their exchange), "" if none.
         */
        public String holderOf(int market) {
            int exchange = market == Market.SH_OPTION ? Market.SH : market == Market.SH_OPTION + 1 ? Market.SZ : market;
            for (Holder holder : holders) {
                if (holder.market == exchange) {
                    return holder.gdzh;
                }
            }
            return "";
        }

        /**
         * The order of a number, null if none.
         */
        public Order order(String orderNo) {
            for (Order order : orders) {
                if (String.valueOf(order.orderNo).equals(orderNo)) {
                    return order;
                }
            }
            return null;
        }
    }

    private final Market market;
    private final List<Account> accounts = new ArrayList<>();
    private int nextOrderNo = 1001;

    Accounts(Market market) {
        this.market = market;
        Market.Instrument etf50 = market.underlyings().get(0);
        Market.Instrument etf300 = market.underlyings().get(1);
        int firstExpiry = market.expiriesOf(etf50).get(0);
        List<Market.Instrument> chain50 = market.chain(etf50, firstExpiry);
        List<Market.Instrument> chain300 = market.chain(etf300, market.expiriesOf(etf300).get(0));

        Account options = add(new Account(LocalServer.Net.OPTIONS, "880001", "123456", "张三", "0001", CERT_PHONE, 200000.00));
        options.holders.add(new Holder(Market.SH, "A880000001", true));
        options.holders.add(new Holder(Market.SZ, "0880000001", true));
        options.banks.add(new Bank("1001", "工商银行", "6222020000000001", "111111"));
        // chains run by strike, call then put: index 4 is the middle call, 5 its put
        Market.Instrument call50 = chain50.get(4);
        Market.Instrument put300 = chain300.get(5);
        options.positions.add(new Position(call50, options.holderOf(call50.market), 0, 5, call50.yesterday));
        options.positions.add(new Position(put300, options.holderOf(put300.market), 1, 2, put300.yesterday));
        Market.Instrument put50 = chain50.get(5);
        place(options, put50, true, true, Market.round(put50.yesterday * 0.8, 4), 2);

        Account stock = add(new Account(LocalServer.Net.STOCK, "660001", "123456", "张三", "0001", CERT_PHONE, 500000.00));
        stock.holders.add(new Holder(Market.SH, "A660000001", true));
        stock.holders.add(new Holder(Market.SZ, "0660000001", true));
        stock.banks.add(new Bank("1002", "建设银行", "6227000000000002", "111111"));
        Market.Instrument pufa = market.find(Market.SH, "600000");
        Market.Instrument pingan = market.find(Market.SZ, "000001");
        stock.positions.add(new Position(pufa, stock.holderOf(Market.SH), 0, 1000, 8.20));
        stock.positions.add(new Position(pingan, stock.holderOf(Market.SZ), 0, 500, 11.50));
        place(stock, market.find(Market.SH, "600519"), true, true, 1600.00, 100);
    }

    private Account add(Account account) {
        accounts.add(account);
        return account;
    }

    /**
     * The account of a trade net by fund account number, null if none.
     */
    public Account find(LocalServer.Net net, String zjzh) {
        for (Account account : accounts) {
            if (account.net == net && account.zjzh.equals(zjzh)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The same holder's account (name and branch) on another trade net, null if none.
     */
    public Account sibling(Account account, LocalServer.Net net) {
        for (Account other : accounts) {
            if (other.net == net && other.name.equals(account.name) && other.branch.equals(account.branch)) {
                return other;
            }
        }
        return null;
    }

    /**
     * Enters a working order: a buy holds its funds, a sell (or close) holds the position.
     */
    public Order place(Account account, Market.Instrument instrument, boolean buy, boolean open, double price, long quantity) {
        Order order = new Order(nextOrderNo++, market.tradeDate(), market.timeText(), instrument,
                account.holderOf(instrument.market), buy, open, price, quantity);
        if (buy) {
            order.frozen = Market.round(price * quantity * (instrument.isOption() ? instrument.unit : 1), 2);
            account.frozen = Market.round(account.frozen + order.frozen, 2);
        } else {
            for (Position position : account.positions) {
                if (position.instrument == instrument) {
                    position.available -= Math.min(quantity, position.available);
                    break;
                }
            }
        }
        account.orders.add(order);
        return order;
    }

    /**
     * The cert passport of a broker code and phone: a digest, so the quote server can check it and it
     * stays valid across restarts.
     */
    public static String passport(int qsdm, String phone) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(("passport|" + qsdm + "|" + (phone == null ? "" : phone))
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 12; i++) {
                text.append(String.format("%02x", hash[i]));
            }
            return text.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
