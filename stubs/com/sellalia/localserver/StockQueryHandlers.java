// Part of the local stand-in for the broker's servers: the stock account's history queries, statement and bank transfers.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import static com.sellalia.localserver.HqHandlers.toDouble;
import static com.sellalia.localserver.HqHandlers.toInt;
import static com.sellalia.localserver.OptionsAccountHandlers.money;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * History deals [16,31] and the customer statement [16,70] of the logged-in stock account (MDBFNew:
 * 148 fund account, 1829 first record from 1, 1830 count or -1 for all, 229/230 dates yyyyMMdd,
 * 245 statement flag 0 daily / 1 monthly), and its bank-securities transfers: bank list [146,40],
 * bank balance [146,43], transfer [146,41] (MDBF: 40 bank code, 41 bank account, 42 bank password,
 * 43 funds password, 44 amount, 45 direction 1 bank to securities / 0 back), recorded for the
 * transfer records [16,45] as the options account's are.
 */
public final class StockQueryHandlers {
    /** One past deal of an account. */
    public static final class Deal {
        public final int date;
        public final Market.Instrument instrument;
        public final boolean buy;
        public final double price;
        public final long quantity;

        Deal(int date, Market.Instrument instrument, boolean buy, double price, long quantity) {
            this.date = date;
            this.instrument = instrument;
            this.buy = buy;
            this.price = price;
            this.quantity = quantity;
        }
    }

    private static final Map<Accounts.Account, List<Deal>> HISTORY = new IdentityHashMap<>();
    private static int nextFlowNo = 50001;

    private StockQueryHandlers() {
    }

    static void register(LocalServer server) {
        server.on(16, 31, StockQueryHandlers::historyDeals, Net.STOCK);
        server.on(16, 70, StockQueryHandlers::statement, Net.STOCK);
        server.on(146, 40, StockQueryHandlers::banks, Net.STOCK);
        server.on(146, 43, StockQueryHandlers::bankBalance, Net.STOCK);
        server.on(146, 41, StockQueryHandlers::transfer, Net.STOCK);
        server.on(16, 45, OptionsTransferHandlers::records, Net.STOCK);
        server.on(1, 36, StockQueryHandlers::riskQuestions, Net.STOCK, Net.OPTIONS);
        server.on(1, 37, StockQueryHandlers::riskChoices, Net.STOCK, Net.OPTIONS);
        server.on(1, 39, StockQueryHandlers::riskPaper, Net.STOCK, Net.OPTIONS);
        server.on(1, 6, StockQueryHandlers::riskSubmit, Net.STOCK, Net.OPTIONS);
    }

    /** The risk questionnaire: single-choice questions, each choice scoring its number (1-4). */
    private static final String[][] QUESTIONS = {
            {"您的年龄处于", "65岁以上", "51-65岁", "31-50岁", "18-30岁"},
            {"您的证券投资经验", "没有经验", "1-3年", "3-5年", "5年以上"},
            {"您能承受的最大投资亏损", "不能亏损", "10%以内", "10%-30%", "30%以上"},
    };
    private static final String[] LEVELS = {"C1（保守型）", "C2（谨慎型）", "C3（稳健型）", "C4（积极型）", "C5（激进型）"};
    /** The risk level each account was last assessed at. */
    private static final Map<Accounts.Account, String> RISK_LEVELS = new IdentityHashMap<>();

    /**
     * The account's deals before today: one a trade day over the last 40, in turn on 600000,
     * 000001 and 600519, buying and selling in turn at the day's close; newest first.
     */
    public static synchronized List<Deal> history(Market market, Accounts.Account account) {
        List<Deal> deals = HISTORY.get(account);
        if (deals == null) {
            deals = new ArrayList<>();
            Market.Instrument[] traded = {market.find(Market.SH, "600000"), market.find(Market.SZ, "000001"),
                    market.find(Market.SH, "600519")};
            List<double[]> days = market.dailyBars(traded[0], 41);
            for (int k = days.size() - 2; k >= 0; k--) {
                Market.Instrument instrument = traded[k % traded.length];
                int date = (int) days.get(k)[0];
                double close = 0;
                for (double[] bar : market.dailyBars(instrument, 41)) {
                    if ((int) bar[0] == date) {
                        close = bar[4];
                    }
                }
                deals.add(new Deal(date, instrument, k % 2 == 0, close, 100L * (1 + k % 5)));
            }
            HISTORY.put(account, deals);
        }
        return deals;
    }

    private static List<Deal> dealsIn(Session session, MDBFNew in) {
        String from = in.getString(229);
        String to = in.getString(230);
        List<Deal> found = new ArrayList<>();
        for (Deal deal : history(session.server.market, session.account)) {
            String date = String.valueOf(deal.date);
            if ((from.isEmpty() || date.compareTo(from) >= 0) && (to.isEmpty() || date.compareTo(to) <= 0)) {
                found.add(deal);
            }
        }
        return found;
    }

    /**
     * [16,31] one page of the deals in the range: 8 code, 26 name, 69 date, 21 side, 23 price,
     * 22 quantity, 24 amount, and on every record 1831 the number of deals in the range.
     */
    static void historyDeals(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        List<Deal> deals = dealsIn(session, in);
        List<Deal> page = OptionsQueryHandlers.page(deals, in);
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < page.size(); i++) {
            Deal deal = page.get(i);
            out.moveToRow(i);
            out.putString(8, deal.instrument.code);
            out.putString(26, deal.instrument.name);
            out.putString(69, String.valueOf(deal.date));
            out.putString(21, deal.buy ? "买入" : "卖出");
            out.putString(23, String.format(Locale.ROOT, "%." + deal.instrument.priceTimes + "f", deal.price));
            out.putString(22, String.valueOf(deal.quantity));
            out.putString(24, money(deal.price * deal.quantity));
            out.putString(1831, String.valueOf(deals.size()));
        }
        session.reply(request, out);
    }

    /**
     * [16,70] the statement of the range as lines of text (field 2120, "//n" ends a line): the
     * account, the range, each deal, and the funds now.
     */
    static void statement(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        Accounts.Account account = session.account;
        MDBFNew out = new MDBFNew();
        int row = 0;
        out.moveToRow(row++);
        out.putString(2120, ("1".equals(in.getString(245)) ? "月结算单 " : "日结算单 ") + account.zjzh + " "
                + account.name + " " + in.getString(229) + "-" + in.getString(230) + "//n");
        for (Deal deal : dealsIn(session, in)) {
            out.moveToRow(row++);
            out.putString(2120, deal.date + " " + deal.instrument.code + " " + deal.instrument.name + " "
                    + (deal.buy ? "买入" : "卖出") + " " + deal.quantity + " " + money(deal.price * deal.quantity) + "//n");
        }
        out.moveToRow(row);
        out.putString(2120, "资金余额 " + money(account.balance) + "//n");
        session.reply(request, out);
    }

    /**
     * [146,40] the account's banks, as the options net lists them.
     */
    static void banks(Session session, Request request) throws IOException {
        session.reply(request, OptionsTransferHandlers.bankList(session.account.banks));
    }

    /**
     * [146,43] the bank balance with the bank password: 50 flow number (empty), 40 and 47 balance.
     */
    static void bankBalance(Session session, Request request) throws IOException {
        Accounts.Bank bank = OptionsTransferHandlers.checkedBank(session, request);
        if (bank == null) {
            return;
        }
        MDBF out = new MDBF();
        out.put(50, "");
        out.put(40, money(OptionsTransferHandlers.bankBalance(bank)));
        out.put(47, money(OptionsTransferHandlers.bankBalance(bank)));
        session.reply(request, out);
    }

    /**
     * [146,41] a transfer: bank to securities needs the bank password, securities to bank the
     * funds (trade) password and at most the available funds; the money moves and 50 = the flow
     * number.
     */
    static void transfer(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Accounts.Account account = session.account;
        Accounts.Bank bank = OptionsTransferHandlers.bank(account, in.getString(40));
        double amount = toDouble(in.getString(44));
        boolean in2Securities = in.getInt(45) == 1;
        if (bank == null) {
            session.error(request, "银行账号不存在");
            return;
        }
        if (amount <= 0) {
            session.error(request, "转账金额无效");
            return;
        }
        if (in2Securities ? !bank.checkPassword(in.getString(42)) : !account.checkPassword(in.getString(43))) {
            session.error(request, in2Securities ? "银行密码错误" : "资金密码错误");
            return;
        }
        double balance = OptionsTransferHandlers.bankBalance(bank);
        if (in2Securities ? amount > balance : amount > account.available()) {
            session.error(request, in2Securities ? "银行余额不足" : "可取资金不足");
            return;
        }
        OptionsTransferHandlers.setBankBalance(bank, balance + (in2Securities ? -amount : amount));
        account.balance = Market.round(account.balance + (in2Securities ? amount : -amount), 2);
        OptionsTransferHandlers.Transfer transfer = new OptionsTransferHandlers.Transfer(nextFlowNo++,
                session.server.market.dateText(), session.server.market.timeText(), bank, in2Securities ? 1 : 0, amount);
        synchronized (OptionsTransferHandlers.class) {
            OptionsTransferHandlers.transfers(account).add(transfer);
        }
        MDBF out = new MDBF();
        out.put(50, String.valueOf(transfer.serial));
        out.put(40, "");
        session.reply(request, out);
    }

    /** [1,36] the questions: 682 number, 685 text, 683 type (0 single choice). */
    static void riskQuestions(Session session, Request request) throws IOException {
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < QUESTIONS.length; i++) {
            out.moveToRow(i);
            out.putInt(682, i + 1);
            out.putString(685, QUESTIONS[i][0]);
            out.putInt(683, 0);
        }
        session.reply(request, out);
    }

    /** [1,37] the choices, in order under each question: 682 question number, 687 text. */
    static void riskChoices(Session session, Request request) throws IOException {
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (int i = 0; i < QUESTIONS.length; i++) {
            for (int j = 1; j < QUESTIONS[i].length; j++) {
                out.moveToRow(row++);
                out.putInt(682, i + 1);
                out.putString(687, QUESTIONS[i][j]);
            }
        }
        session.reply(request, out);
    }

    /** [1,39] the paper: 693 its title. */
    static void riskPaper(Session session, Request request) throws IOException {
        MDBFNew out = new MDBFNew();
        out.putString(693, "投资者风险承受能力评估问卷");
        session.reply(request, out);
    }

    /**
     * [1,6] the answers, 71 "number:choice;" for every question: their sum (3-12) gives the level
     * (up to 4 C1, 6 C2, 8 C3, 10 C4, above C5), kept for the account; 559 tells it.
     */
    static void riskSubmit(Session session, Request request) throws IOException {
        String answers = request.mdbf().getString(71);
        int score = 0;
        int answered = 0;
        for (String answer : answers.split(";")) {
            String[] parts = answer.split(":");
            int choice = parts.length == 2 ? toInt(parts[1]) : 0;
            if (choice < 1 || choice > 4) {
                session.error(request, "第" + parts[0] + "题答案无效");
                return;
            }
            score += choice;
            answered++;
        }
        if (answered != QUESTIONS.length) {
            session.error(request, "问卷未答完");
            return;
        }
        String level = LEVELS[Math.min(LEVELS.length - 1, Math.max(0, (score - 3) / 2))];
        synchronized (StockQueryHandlers.class) {
            RISK_LEVELS.put(session.account, level);
        }
        MDBFNew out = new MDBFNew();
        out.putString(559, "评估完成，您的风险承受能力等级为：" + level);
        session.reply(request, out);
    }

    /** The level the account was last assessed at, null if never. */
    public static synchronized String riskLevel(Accounts.Account account) {
        return RISK_LEVELS.get(account);
    }
}
