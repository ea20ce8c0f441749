// Part of the local stand-in for the broker's servers: bank transfers, password changes and buy limits of the options account.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import static com.sellalia.localserver.HqHandlers.toDouble;
import static com.sellalia.localserver.OptionsAccountHandlers.money;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The options account's bank side and account settings: bank list [146,40], transfer [146,41],
 * bank balance [146,43] and transfer records [16,45]; trade password change [146,25]; buy limit
 * query [18,6] and application [16,84]; internal transfer with the stock account [8,1]. Each bank
 * holds a balance; a transfer moves money between it and the account once the bank password (in)
 * or the account's trade password as funds password (out) is right, and is recorded.
 */
public final class OptionsTransferHandlers {
    /**
     * What each bank holds at start.
     */
    static final double BANK_START = 100000.00;
    /**
     * Buy limit an account may apply for per market at start.
     */
    static final long MAX_BUY_LIMIT = 1000000;

    /**
     * One transfer: 1 bank to account, 0 account to bank.
     */
    public static final class Transfer {
        public final int serial;
        public final String date;
        public final String time;
        public final Accounts.Bank bank;
        public final int direction;
        public final double amount;

        Transfer(int serial, String date, String time, Accounts.Bank bank, int direction, double amount) {
            this.serial = serial;
            this.date = date;
            this.time = time;
            this.bank = bank;
            this.direction = direction;
            this.amount = amount;
        }
    }

    private static final Map<Accounts.Bank, Double> BALANCES = new WeakHashMap<>();
    private static final Map<Accounts.Account, List<Transfer>> TRANSFERS = new WeakHashMap<>();
    /**
     * Per account and market (1, 2): {buy limit applied, still applicable}.
     */
    private static final Map<Accounts.Account, Map<Integer, long[]>> LIMITS = new WeakHashMap<>();
    private static int nextSerial = 50001;
    private static int nextApplication = 80001;

    private OptionsTransferHandlers() {
    }

    static void register(LocalServer server) {
        server.on(146, 40, OptionsTransferHandlers::banks, Net.OPTIONS);
        server.on(146, 41, OptionsTransferHandlers::transfer, Net.OPTIONS);
        server.on(146, 43, OptionsTransferHandlers::balance, Net.OPTIONS);
        server.on(16, 45, OptionsTransferHandlers::records, Net.OPTIONS);
        server.on(146, 25, OptionsTransferHandlers::changePassword, Net.OPTIONS);
        server.on(18, 6, OptionsTransferHandlers::buyLimit, Net.OPTIONS);
        server.on(16, 84, OptionsTransferHandlers::applyBuyLimit, Net.OPTIONS);
        server.on(8, 1, OptionsTransferHandlers::internalTransfer, Net.OPTIONS);
    }

    /**
     * [8,1] (MDBFNew) the internal transfer between the holder's stock account and this options account: 31 funds
     * password (the options account's trade password), 391 amount, 387 direction 1 stock to options / 0 back; at most
     * the paying account's available funds.
     */
    static void internalTransfer(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        Accounts.Account account = session.account;
        Accounts.Account stock = session.server.accounts.sibling(account, Net.STOCK);
        double amount = toDouble(in.getString(391));
        if (stock == null) {
            session.error(request, "无对应证券资金账户");
            return;
        }
        if (!account.checkPassword(in.getString(31))) {
            session.error(request, "资金密码错误");
            return;
        }
        Accounts.Account from = "1".equals(in.getString(387)) ? stock : account;
        Accounts.Account to = from == stock ? account : stock;
        if (amount <= 0 || amount > from.available()) {
            session.error(request, amount <= 0 ? "划转金额错误" : "可取资金不足");
            return;
        }
        from.balance = Market.round(from.balance - amount, 2);
        to.balance = Market.round(to.balance + amount, 2);
        MDBFNew out = new MDBFNew();
        out.putString(391, money(amount));
        session.reply(request, out);
    }

    /**
     * What the bank account holds now.
     */
    public static synchronized double bankBalance(Accounts.Bank bank) {
        return BALANCES.computeIfAbsent(bank, b -> BANK_START);
    }

    static synchronized void setBankBalance(Accounts.Bank bank, double balance) {
        BALANCES.put(bank, Market.round(balance, 2));
    }

    /**
     * The account's transfers, oldest first.
     */
    public static synchronized List<Transfer> transfers(Accounts.Account account) {
        return TRANSFERS.computeIfAbsent(account, a -> new ArrayList<>());
    }

    private static synchronized long[] limits(Accounts.Account account, int market) {
        return LIMITS.computeIfAbsent(account, a -> new HashMap<>()).computeIfAbsent(market, m -> new long[]{0, MAX_BUY_LIMIT});
    }

    static void banks(Session session, Request request) throws IOException {
        session.reply(request, bankList(session.account.banks));
    }

    /**
     * The [146,40] reply of both trade nets, one record a bank: 20 code, 21 name, 22 account,
     * 6 currency (0), 15 currency name, password flags 23/42 balance query (bank query password /
     * none), 24/25 out (funds password / none), 26/27 in (none / bank funds password), 29 count.
     */
    static MDBF bankList(List<Accounts.Bank> banks) {
        MDBF out = new MDBF();
        for (int i = 0; i < banks.size(); i++) {
            Accounts.Bank bank = banks.get(i);
            out.moveToRow(i);
            out.put(20, bank.code);
            out.put(21, bank.name);
            out.put(22, bank.account);
            out.put(6, 0);
            out.put(15, "人民币");
            out.put(23, 1);
            out.put(42, 0);
            out.put(24, 1);
            out.put(25, 0);
            out.put(26, 0);
            out.put(27, 2);
            out.put(29, banks.size());
        }
        return out;
    }

    /**
     * [146,41]: 40 bank code, 42 bank password, 43 funds password, 44 amount, 45 direction (1 in,
     * 0 out). Reply (f_303): 50 serial, 40 bank code, 41 bank account, 28 currency, 44 amount,
     * 45 direction, 47 bank balance after.
     */
    static void transfer(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Account account = session.account;
        Accounts.Bank bank = bank(account, in.getString(40));
        double amount = toDouble(in.getString(44));
        int direction = in.getInt(45);
        if (bank == null) {
            session.error(request, "银行账号不存在");
            return;
        }
        if (amount <= 0) {
            session.error(request, "转账金额错误");
            return;
        }
        double balance = bankBalance(bank);
        if (direction == 1) {
            if (!bank.checkPassword(in.getString(42))) {
                session.error(request, "银行密码错误");
                return;
            }
            if (amount > balance) {
                session.error(request, "银行余额不足");
                return;
            }
            balance -= amount;
            account.balance = Market.round(account.balance + amount, 2);
        } else {
            if (!account.checkPassword(in.getString(43))) {
                session.error(request, "资金密码错误");
                return;
            }
            if (amount > account.available()) {
                session.error(request, "可取资金不足");
                return;
            }
            balance += amount;
            account.balance = Market.round(account.balance - amount, 2);
        }
        Transfer transfer;
        synchronized (OptionsTransferHandlers.class) {
            setBankBalance(bank, balance);
            transfer = new Transfer(nextSerial++, session.server.market.dateText(), session.server.market.timeText(),
                    bank, direction, amount);
            transfers(account).add(transfer);
        }
        MDBF out = new MDBF();
        out.put(50, String.valueOf(transfer.serial));
        out.put(40, bank.code);
        out.put(41, bank.account);
        out.put(28, 0);
        out.put(44, money(amount));
        out.put(45, direction);
        out.put(47, money(balance));
        session.reply(request, out);
    }

    /**
     * [146,43]: 40 bank code, 42 bank query password. Reply as [146,41] with 47 the balance.
     */
    static void balance(Session session, Request request) throws IOException {
        Accounts.Bank bank = checkedBank(session, request);
        if (bank == null) {
            return;
        }
        MDBF out = new MDBF();
        out.put(50, "");
        out.put(40, bank.code);
        out.put(41, bank.account);
        out.put(28, 0);
        out.put(47, money(bankBalance(bank)));
        session.reply(request, out);
    }

    /**
     * [16,45] transfer records, newest first: 237 date, 1336 time, 50 serial, 21 bank, 220 business,
     * 223 amount, 242 state.
     */
    static void records(Session session, Request request) throws IOException {
        List<Transfer> list = transfers(session.account);
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < list.size(); i++) {
            Transfer transfer = list.get(list.size() - 1 - i);
            out.moveToRow(i);
            out.putString(237, transfer.date);
            out.putString(1336, transfer.time);
            out.putString(50, String.valueOf(transfer.serial));
            out.putString(21, transfer.bank.name);
            out.putString(220, transfer.direction == 1 ? "银行转证券" : "证券转银行");
            out.putString(223, money(transfer.amount));
            out.putString(242, "成功");
        }
        session.reply(request, out);
    }

    /**
     * [146,25]: 1 account, 2 trade password, 6 old password, 3 new password, 4 kind (1 trade).
     * Only the trade password is kept here; the others are accepted as they are checked.
     */
    static void changePassword(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Account account = session.account;
        String old = in.getString(6).isEmpty() ? in.getString(2) : in.getString(6);
        String next = in.getString(3);
        if (!account.checkPassword(old)) {
            session.error(request, "原密码错误");
            return;
        }
        if (next.length() != 6) {
            session.error(request, "新密码须为6位");
            return;
        }
        if (in.getInt(4) == 1) {
            account.password = next;
        }
        MDBF out = new MDBF();
        out.put(1, account.zjzh);
        session.reply(request, out);
    }

    /**
     * [18,6]: 7 market (1 Shanghai, 2 Shenzhen). Reply: 2123 still applicable, 2124 buy limit.
     */
    static void buyLimit(Session session, Request request) throws IOException {
        long[] limit = limits(session.account, request.mdbf().getInt(7));
        MDBFNew out = new MDBFNew();
        out.moveToRow(0);
        out.putString(2123, String.valueOf(limit[1]));
        out.putString(2124, String.valueOf(limit[0]));
        session.reply(request, out);
    }

    /**
     * [16,84]: 7 market, 44 amount, a multiple of 10 000 up to what is still applicable. Reply:
     * 193 application number; the buy limit rises by the amount.
     */
    static void applyBuyLimit(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        long[] limit = limits(session.account, in.getInt(7));
        long amount = (long) toDouble(in.getString(44));
        if (amount <= 0 || amount % 10000 != 0) {
            session.error(request, "申请额度必须是1万的整数倍");
            return;
        }
        if (amount > limit[1]) {
            session.error(request, "申请额度不能超过最大可申请额度");
            return;
        }
        int number;
        synchronized (OptionsTransferHandlers.class) {
            limit[0] += amount;
            limit[1] -= amount;
            number = nextApplication++;
        }
        MDBFNew out = new MDBFNew();
        out.moveToRow(0);
        out.putString(193, String.valueOf(number));
        session.reply(request, out);
    }

    /**
     * The bank of a [146,43] balance query (40 code) once its password 42 is right; else null after
     * the error reply.
     */
    static Accounts.Bank checkedBank(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Bank bank = bank(session.account, in.getString(40));
        if (bank == null) {
            session.error(request, "银行账号不存在");
        } else if (!bank.checkPassword(in.getString(42))) {
            session.error(request, "银行密码错误");
        } else {
            return bank;
        }
        return null;
    }

    static Accounts.Bank bank(Accounts.Account account, String code) {
        for (Accounts.Bank bank : account.banks) {
            if (bank.code.equals(code.trim())) {
                return bank;
            }
        }
        return null;
    }
}
