// Part of the local stand-in for the broker's servers: lock/unlock of underlyings, exercise orders and
// assignments, agreement (automatic) exercise settings and combination positions of the options account.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import static com.sellalia.localserver.HqHandlers.toDouble;
import static com.sellalia.localserver.OptionsAccountHandlers.margin;
import static com.sellalia.localserver.OptionsAccountHandlers.money;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The exercise side of the options account, kept per account: underlying shares held and locked for
 * covered calls, exercise orders, agreement exercise settings and declared combinations. Field ids as
 * the trade ini's sections opt_锁定, opt_行权持仓, opt_行权委托, opt_组合行权持仓 and the screens read them.
 */
public final class ExerciseHandlers {
    /**
     * Buy/sell kinds: 44 unlock (43 locks), 0x28 exercise.
     */
    static final int UNLOCK = 44;
    static final int EXERCISE = 0x28;

    /**
     * Shares of an underlying in the options account, of which some are locked for covered calls.
     */
    public static final class Underlying {
        public final Market.Instrument instrument;
        public long held;
        public long locked;

        Underlying(Market.Instrument instrument, long held) {
            this.instrument = instrument;
            this.held = held;
        }
    }

    public static final class ExerciseOrder {
        public final int orderNo;
        public final Accounts.Position position;
        public final long quantity;
        public final int date;
        public final String time;
        public boolean cancelled;

        ExerciseOrder(int orderNo, Accounts.Position position, long quantity, int date, String time) {
            this.orderNo = orderNo;
            this.position = position;
            this.quantity = quantity;
            this.date = date;
            this.time = time;
        }
    }

    public static final class AutoSetting {
        public final String code;
        public final int market;
        public final String way;
        public final String strategyType;
        public final String strategyValue;
        public final String quantity;

        AutoSetting(String code, int market, String way, String strategyType, String strategyValue, String quantity) {
            this.code = code;
            this.market = market;
            this.way = way;
            this.strategyType = strategyType;
            this.strategyValue = strategyValue;
            this.quantity = quantity;
        }
    }

    public static final class Combo {
        public final String comboId;
        public final String strategy;
        public final int market;
        public final Accounts.Position leg1;
        public final Accounts.Position leg2;
        public long quantity;

        Combo(String comboId, String strategy, int market, Accounts.Position leg1, Accounts.Position leg2, long quantity) {
            this.comboId = comboId;
            this.strategy = strategy;
            this.market = market;
            this.leg1 = leg1;
            this.leg2 = leg2;
            this.quantity = quantity;
        }
    }

    /**
     * The exercise state of one options account.
     */
    public static final class State {
        public final List<Underlying> underlyings = new ArrayList<>();
        public final List<ExerciseOrder> orders = new ArrayList<>();
        public final List<AutoSetting> settings = new ArrayList<>();
        public final List<Combo> combos = new ArrayList<>();
        int nextNo = 5001;
    }

    private static final Map<Accounts.Account, State> STATES = new IdentityHashMap<>();

    private ExerciseHandlers() {
    }

    static void register(LocalServer server) {
        server.on(16, 57, ExerciseHandlers::lockList, Net.OPTIONS);
        server.on(16, 17, ExerciseHandlers::unlockList, Net.OPTIONS);
        server.on(146, 215, ExerciseHandlers::transferNum, Net.OPTIONS);
        server.on(146, 216, ExerciseHandlers::coveredEntrust, Net.OPTIONS);
        server.on(16, 15, ExerciseHandlers::exercisePositions, Net.OPTIONS);
        server.on(16, 3, ExerciseHandlers::exercise, Net.OPTIONS);
        server.on(16, 16, ExerciseHandlers::exerciseOrders, Net.OPTIONS);
        server.on(16, 4, ExerciseHandlers::cancelExercise, Net.OPTIONS);
        server.on(16, 50, ExerciseHandlers::assigned, Net.OPTIONS);
        server.on(16, 8, ExerciseHandlers::exercisePositions, Net.OPTIONS);
        server.on(16, 21, ExerciseHandlers::autoSettings, Net.OPTIONS);
        server.on(146, 231, ExerciseHandlers::autoRight, Net.OPTIONS);
        server.on(16, 115, ExerciseHandlers::comboTypes, Net.OPTIONS);
        server.on(16, 1, ExerciseHandlers::contract, Net.OPTIONS);
        server.on(16, 112, ExerciseHandlers::comboQuantity, Net.OPTIONS);
        server.on(16, 113, ExerciseHandlers::comboOrder, Net.OPTIONS);
        server.on(16, 114, ExerciseHandlers::combos, Net.OPTIONS);
    }

    /**
     * The state of an account, built on first use: the options account holds 100000 50ETF and 50000
     * 300ETF shares, none locked.
     */
    public static synchronized State state(LocalServer server, Accounts.Account account) {
        State state = STATES.get(account);
        // Every account starts with the same fixed holdings, 100000 shares of the first underlying
        // the market lists and 50000 of the second, none locked, whatever the account. A broker's
        // server would instead report the shares the account actually holds.
        if (state == null) {
            state = new State();
            List<Market.Instrument> etfs = server.market.underlyings();
            state.underlyings.add(new Underlying(etfs.get(0), 100000));
            state.underlyings.add(new Underlying(etfs.get(1), 50000));
            STATES.put(account, state);
        }
        return state;
    }

    /**
     * Adds an option position to an account (long 0, short 1, covered 2), bought at yesterday's price.
     */
    public static Accounts.Position hold(Accounts.Account account, Market.Instrument option, int side, long quantity) {
        Accounts.Position position = new Accounts.Position(option, account.holderOf(option.market), side, quantity,
                option.yesterday);
        account.positions.add(position);
        return position;
    }

    private static State state(Session session) {
        return state(session.server, session.account);
    }

    /**
     * [16,57] the underlyings held (both tabs of the lock screen list them), [16,17] those that can be
     * unlocked: 183 code, 184 name, 22 market, 5/190 shareholder account, 1780 locked, 1781 lockable
     * (or unlockable), 1782 held.
     */
    static void lockList(Session session, Request request) throws IOException {
        session.reply(request, underlyings(session, true));
    }

    static void unlockList(Session session, Request request) throws IOException {
        session.reply(request, underlyings(session, false));
    }

    private static MDBFNew underlyings(Session session, boolean lock) {
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (Underlying u : state(session).underlyings) {
            long quantity = lock ? u.held - u.locked : u.locked;
            if ((lock ? u.held : quantity) <= 0) {
                continue;
            }
            out.moveToRow(row++);
            out.putString(183, u.instrument.code);
            out.putString(184, u.instrument.name);
            out.putInt(22, u.instrument.market);
            out.putString(5, session.account.holderOf(u.instrument.market));
            out.putString(190, session.account.holderOf(u.instrument.market));
            out.putString(1780, String.valueOf(u.locked));
            out.putString(1781, String.valueOf(quantity));
            out.putString(1782, String.valueOf(u.held));
        }
        return out;
    }

    private static Underlying underlying(Session session, MDBF in) {
        String code = in.getString(8).trim();
        for (Underlying u : state(session).underlyings) {
            if (u.instrument.code.equals(code) && u.instrument.market == in.getInt(7)) {
                return u;
            }
        }
        return null;
    }

    /**
     * [146,215] 8 code, 7 market, 14 kind (43 lock, 44 unlock): 22 the quantity that can be locked
     * or unlocked.
     */
    static void transferNum(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Underlying u = underlying(session, in);
        MDBF out = new MDBF();
        out.put(20, in.getString(8));
        out.put(22, u == null ? "0" : String.valueOf(in.getInt(14) == UNLOCK ? u.locked : u.held - u.locked));
        session.reply(request, out);
    }

    /**
     * [146,216] 8 code, 7 market, 11 quantity, 14 kind: locks or unlocks at once; 24 order number.
     */
    static void coveredEntrust(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Underlying u = underlying(session, in);
        long quantity = (long) toDouble(in.getString(11));
        int kind = in.getInt(14);
        if (u == null) {
            session.error(request, "无此证券持仓");
            return;
        }
        long available = kind == UNLOCK ? u.locked : u.held - u.locked;
        if (quantity <= 0 || quantity > available) {
            session.error(request, kind == UNLOCK ? "可解数量不足" : "可锁数量不足");
            return;
        }
        u.locked += kind == UNLOCK ? -quantity : quantity;
        MDBF out = new MDBF();
        out.put(24, String.valueOf(state(session).nextNo++));
        session.reply(request, out);
    }

    /**
     * [16,15] (exercise) and [16,8] (agreement exercise, combinations) option positions: 736 code, 737 name, 22 market (1 Shanghai), 190
     * shareholder account, 1032 side, 1704 C/P, 1705 kind name, 1712 expiry, 1801 strike, 212
     * available, 287 held, 263 cost, 198 floating profit, 1803 exercise profit (long, per the
     * underlying's price), 1806 underlying code, 1807 unit, 1751 covered (1), 1754 its name, 1752
     * side name, 1753 held, 1755 margin, 285 cost, 192 price.
     */
    static void exercisePositions(Session session, Request request) throws IOException {
        Market market = session.server.market;
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (Accounts.Position position : session.account.positions) {
            Market.Instrument option = position.instrument;
            if (!option.isOption()) {
                continue;
            }
            double now = market.quote(option).now;
            double under = market.quote(option.underlying).now;
            double intrinsic = option.call ? under - option.strike : option.strike - under;
            out.moveToRow(row++);
            out.putString(736, option.code);
            out.putString(737, option.name);
            out.putInt(22, option.market == Market.SH_OPTION ? Market.SH : Market.SZ);
            out.putString(190, position.gdzh);
            out.putInt(1032, position.side);
            out.putString(1704, option.call ? "C" : "P");
            out.putString(1705, option.call ? "认购" : "认沽");
            out.putString(1712, String.valueOf(option.expiry));
            out.putString(1801, String.format(Locale.ROOT, "%.3f", option.strike));
            out.putString(212, String.valueOf(position.available));
            out.putString(287, String.valueOf(position.quantity));
            out.putString(263, String.format(Locale.ROOT, "%.4f", position.cost));
            int sign = position.side == 0 ? 1 : -1;
            out.putString(198, money(sign * (now - position.cost) * position.quantity * option.unit));
            out.putString(1803, money((intrinsic - position.cost) * position.quantity * option.unit));
            out.putString(1806, option.underlying.code);
            out.putString(1807, String.valueOf(option.unit));
            out.putInt(1751, position.side == 2 ? 1 : 0);
            out.putString(1754, position.side == 2 ? "备兑" : "非备兑");
            out.putString(1752, position.sideName());
            out.putString(1753, String.valueOf(position.quantity));
            out.putString(1755, money(margin(market, position, position.quantity)));
            out.putString(285, String.format(Locale.ROOT, "%.4f", position.cost));
            out.putString(192, String.format(Locale.ROOT, "%.4f", now));
        }
        session.reply(request, out);
    }

    private static Accounts.Position position(Session session, String code) {
        for (Accounts.Position position : session.account.positions) {
            if (position.instrument.code.equals(code.trim())) {
                return position;
            }
        }
        return null;
    }

    /**
     * [16,3] with 219 = 0x28: exercise 360 lots of the long position 736; holds them and answers
     * 193 the order number.
     */
    static void exercise(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        if (in.getInt(219) != EXERCISE) {
            session.error(request, "不支持的委托类别");
            return;
        }
        Accounts.Position position = position(session, in.getString(736));
        long quantity = (long) toDouble(in.getString(360));
        if (position == null || position.side != 0) {
            session.error(request, "无可行权的权利仓");
            return;
        }
        if (quantity <= 0 || quantity > position.available) {
            session.error(request, "可行权数量不足");
            return;
        }
        Market market = session.server.market;
        ExerciseOrder order = new ExerciseOrder(state(session).nextNo++, position, quantity, market.tradeDate(),
                market.timeText());
        position.available -= quantity;
        state(session).orders.add(order);
        MDBFNew out = new MDBFNew();
        out.putString(193, String.valueOf(order.orderNo));
        session.reply(request, out);
    }

    /**
     * [16,16] the day's exercise orders: 193 order number, 736 code, 737 name, 183 underlying, 22
     * market, 190 shareholder account, 219 kind, 185 strike, 360 quantity, 237 date, 1336 time,
     * 242 state name, 757 cancelled quantity.
     */
    static void exerciseOrders(Session session, Request request) throws IOException {
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (ExerciseOrder order : state(session).orders) {
            Market.Instrument option = order.position.instrument;
            out.moveToRow(row++);
            out.putString(193, String.valueOf(order.orderNo));
            out.putString(736, option.code);
            out.putString(737, option.name);
            out.putString(183, option.underlying.code);
            out.putInt(22, Market.SH);
            out.putString(190, order.position.gdzh);
            out.putString(219, "行权");
            out.putString(185, String.format(Locale.ROOT, "%.3f", option.strike));
            out.putString(360, String.valueOf(order.quantity));
            out.putString(237, String.valueOf(order.date));
            out.putString(1336, order.time);
            out.putString(242, order.cancelled ? "已撤" : "已报");
            out.putString(757, order.cancelled ? String.valueOf(order.quantity) : "0");
        }
        session.reply(request, out);
    }

    /**
     * [16,4] (old format) 16 order number, 14 kind 0x28: cancels a working exercise order and frees
     * its lots; 193 the order number.
     */
    static void cancelExercise(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        String orderNo = in.getString(16).trim();
        for (ExerciseOrder order : state(session).orders) {
            if (String.valueOf(order.orderNo).equals(orderNo)) {
                if (order.cancelled) {
                    session.error(request, "委托已撤销");
                    return;
                }
                order.cancelled = true;
                order.position.available += order.quantity;
                MDBFNew out = new MDBFNew();
                out.putString(193, orderNo);
                session.reply(request, out);
                return;
            }
        }
        session.error(request, "委托不存在");
    }

    /**
     * [16,50] assignments of short positions: none are assigned before expiry, so the list holds the
     * short positions whose expiry is today.
     */
    static void assigned(Session session, Request request) throws IOException {
        Market market = session.server.market;
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (Accounts.Position position : session.account.positions) {
            Market.Instrument option = position.instrument;
            if (!option.isOption() || position.side == 0 || option.expiry != market.tradeDate()) {
                continue;
            }
            out.moveToRow(row++);
            out.putString(736, option.code);
            out.putString(737, option.name);
            out.putInt(22, Market.SH);
            out.putString(360, String.valueOf(position.quantity));
            out.putString(1801, String.format(Locale.ROOT, "%.3f", option.strike));
        }
        session.reply(request, out);
    }

    /**
     * [16,21] agreement exercise settings: 736 code, 737 name, 22 market, 190 shareholder account,
     * 1704 C/P, 1705 kind name, 1830 setting way, 1831 strategy type, 1832 strategy value, 1833
     * quantity, 183 underlying code.
     */
    static void autoSettings(Session session, Request request) throws IOException {
        Market market = session.server.market;
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (AutoSetting setting : state(session).settings) {
            Market.Instrument option = market.find(Market.SH_OPTION, setting.code);
            out.moveToRow(row++);
            out.putString(736, setting.code);
            out.putString(737, option == null ? "" : option.name);
            out.putInt(22, setting.market);
            out.putString(190, session.account.holderOf(Market.SH));
            out.putString(1704, option == null ? "" : option.call ? "C" : "P");
            out.putString(1705, option == null ? "" : option.call ? "认购" : "认沽");
            out.putString(1830, setting.way);
            out.putString(1831, setting.strategyType);
            out.putString(1832, setting.strategyValue);
            out.putString(1833, setting.quantity);
            out.putString(183, option == null ? "" : option.underlying.code);
        }
        session.reply(request, out);
    }

    /**
     * [146,231] 8 contract, 7 market, 36 setting way, 37 operation (1 add, 2 modify, 3 cancel), 38
     * strategy type, 39 strategy value, 11 quantity: keeps one setting per contract; 19 the result.
     */
    static void autoRight(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        String code = in.getString(8).trim();
        int operation = in.getInt(37);
        List<AutoSetting> settings = state(session).settings;
        AutoSetting old = null;
        for (AutoSetting setting : settings) {
            if (setting.code.equals(code)) {
                old = setting;
            }
        }
        if (operation == 3) {
            if (old == null) {
                session.error(request, "没有该合约的协议行权设置");
                return;
            }
            settings.remove(old);
        } else {
            if (code.isEmpty() || toDouble(in.getString(39)) <= 0) {
                session.error(request, "策略值无效");
                return;
            }
            if (operation == 2 && old == null) {
                session.error(request, "没有该合约的协议行权设置");
                return;
            }
            settings.remove(old);
            settings.add(new AutoSetting(code, in.getInt(7), in.getString(36), in.getString(38),
                    in.getString(39).trim(), in.getString(11).trim()));
        }
        MDBF out = new MDBF();
        out.put(19, operation == 3 ? "协议行权设置已取消" : "协议行权设置成功");
        session.reply(request, out);
    }

    /**
     * The combination strategies: code, name, leg count, leg kinds (C/P), leg directions (0 long,
     * 1 short), strike order (1/2: leg 1 above leg 2, 2/1 below, equal numbers equal strikes).
     */
    private static final String[][] STRATEGIES = {
            {"CNSJC", "认购牛市价差", "2", "C", "C", "0", "1", "2", "1"},
            {"CXSJC", "认购熊市价差", "2", "C", "C", "0", "1", "1", "2"},
            {"PNSJC", "认沽牛市价差", "2", "P", "P", "0", "1", "2", "1"},
            {"PXSJC", "认沽熊市价差", "2", "P", "P", "0", "1", "1", "2"},
            {"KS", "跨式空头", "2", "C", "P", "1", "1", "1", "1"},
            {"KKS", "宽跨式空头", "2", "C", "P", "1", "1", "1", "2"},
            {"ZBD", "普通转备兑", "1", "C", "", "1", "", "0", "0"},
            {"ZXJ", "备兑转普通", "1", "C", "", "1", "", "0", "0"},
    };

    private static String strategyName(String code) {
        for (String[] strategy : STRATEGIES) {
            if (strategy[0].equals(code)) {
                return strategy[1];
            }
        }
        return "";
    }

    /**
     * [16,115] the strategies, one record each: 1767 code, 397 name, 2092 leg count, 1727/1732 leg
     * kinds, 1770/1700 leg directions, 2094/2095 strike order, 2096/2097/2098 same underlying /
     * expiry / unit ("S"), 22 exchange (1 Shanghai).
     */
    static void comboTypes(Session session, Request request) throws IOException {
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < STRATEGIES.length; i++) {
            String[] strategy = STRATEGIES[i];
            out.moveToRow(i);
            out.putString(1767, strategy[0]);
            out.putString(397, strategy[1]);
            out.putInt(2092, Integer.parseInt(strategy[2]));
            out.putString(1727, strategy[3]);
            out.putString(1732, strategy[4]);
            out.putString(1770, strategy[5]);
            out.putString(1700, strategy[6]);
            out.putInt(2094, Integer.parseInt(strategy[7]));
            out.putInt(2095, Integer.parseInt(strategy[8]));
            out.putString(2096, "S");
            out.putString(2097, "S");
            out.putString(2098, "S");
            out.putInt(22, Market.SH);
        }
        session.reply(request, out);
    }

    /**
     * [16,1] 736 contract: 736 code, 737 name, 183 underlying code, 184 underlying name, 1801
     * strike, 1714 margin of one short lot.
     */
    static void contract(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        Market market = session.server.market;
        Market.Instrument option = market.find(Market.SH_OPTION, in.getString(736).trim());
        if (option == null) {
            session.error(request, "合约代码不存在");
            return;
        }
        MDBFNew out = new MDBFNew();
        out.putString(736, option.code);
        out.putString(737, option.name);
        out.putString(183, option.underlying.code);
        out.putString(184, option.underlying.name);
        out.putString(1801, String.format(Locale.ROOT, "%.3f", option.strike));
        out.putString(1714, money((market.quote(option).now + OptionsAccountHandlers.MARGIN_RATE
                * market.quote(option.underlying).now) * option.unit));
        session.reply(request, out);
    }

    private static Accounts.Position leg(Session session, String code, int direction) {
        for (Accounts.Position position : session.account.positions) {
            if (position.instrument.code.equals(code.trim()) && (position.side == 0 ? 0 : 1) == direction) {
                return position;
            }
        }
        return null;
    }

    private static Combo combo(Session session, String comboId) {
        for (Combo combo : state(session).combos) {
            if (combo.comboId.equals(comboId.trim())) {
                return combo;
            }
        }
        return null;
    }

    /**
     * [16,112] 219 kind (45 declare, 46 split), 1769/1770 and 1771/1700 the legs, 1768 the
     * combination: 825 the quantity that can be declared (the legs' smaller available) or split.
     */
    static void comboQuantity(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        long quantity = 0;
        if (in.getInt(219) == 46) {
            Combo combo = combo(session, in.getString(1768));
            quantity = combo == null ? 0 : combo.quantity;
        } else {
            Accounts.Position leg1 = leg(session, in.getString(1769), in.getInt(1770));
            Accounts.Position leg2 = in.getString(1771).trim().isEmpty() ? leg1 : leg(session, in.getString(1771), in.getInt(1700));
            if (leg1 != null && leg2 != null) {
                quantity = Math.min(leg1.available, leg2.available);
            }
        }
        MDBFNew out = new MDBFNew();
        out.putString(825, String.valueOf(quantity));
        session.reply(request, out);
    }

    /**
     * [16,113] 219 kind: 45 declares 360 lots of strategy 1767 from the legs 1769/1770 and
     * 1771/1700 (their lots are held by the combination), 46 splits 360 lots of combination 1768
     * (the lots go back to the legs), 0x28 exercises 360 lots of the two long legs together. 193
     * the order number.
     */
    static void comboOrder(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        State state = state(session);
        long quantity = (long) toDouble(in.getString(360));
        int kind = in.getInt(219);
        if (quantity <= 0) {
            session.error(request, "委托数量必须大于0");
            return;
        }
        if (kind == 46) {
            Combo combo = combo(session, in.getString(1768));
            if (combo == null || quantity > combo.quantity) {
                session.error(request, "可拆分数量不足");
                return;
            }
            combo.quantity -= quantity;
            combo.leg1.available += quantity;
            if (combo.leg2 != null) {
                combo.leg2.available += quantity;
            }
        } else {
            Accounts.Position leg1 = leg(session, in.getString(1769), in.getInt(1770));
            boolean twoLegs = !in.getString(1771).trim().isEmpty();
            Accounts.Position leg2 = twoLegs ? leg(session, in.getString(1771), in.getInt(1700)) : null;
            if (leg1 == null || twoLegs && leg2 == null) {
                session.error(request, "无对应的持仓");
                return;
            }
            if (quantity > leg1.available || leg2 != null && quantity > leg2.available) {
                session.error(request, "可用数量不足");
                return;
            }
            if (kind == EXERCISE) {
                if (leg1.side != 0 || leg2 == null || leg2.side != 0) {
                    session.error(request, "合并行权须为两个权利仓");
                    return;
                }
                Market market = session.server.market;
                state.orders.add(new ExerciseOrder(state.nextNo++, leg1, quantity, market.tradeDate(), market.timeText()));
                state.orders.add(new ExerciseOrder(state.nextNo++, leg2, quantity, market.tradeDate(), market.timeText()));
            } else {
                String code = in.getString(1767).trim();
                state.combos.add(new Combo("ZH" + state.nextNo, code, Market.SH, leg1, leg2, quantity));
            }
            leg1.available -= quantity;
            if (leg2 != null) {
                leg2.available -= quantity;
            }
        }
        MDBFNew out = new MDBFNew();
        out.putString(193, String.valueOf(state.nextNo++));
        session.reply(request, out);
    }

    /**
     * [16,114] combinations, filtered by 22 market and 1767 strategy when given: 1768 id, 1767
     * strategy, 397 its name, 22 market, 212 lots (0 once all are split), 1769/1770/1729/1727 leg
     * 1 code, direction, name, kind, 1771/1700/1734/1732 leg 2, 1755 margin held.
     */
    static void combos(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        String code = in.getString(1767).trim();
        Market market = session.server.market;
        MDBFNew out = new MDBFNew();
        int row = 0;
        for (Combo combo : state(session).combos) {
            if (!code.isEmpty() && !code.equals(combo.strategy)
                    || in.getInt(22) != 0 && in.getInt(22) != combo.market) {
                continue;
            }
            out.moveToRow(row++);
            out.putString(1768, combo.comboId);
            out.putString(1767, combo.strategy);
            out.putString(397, strategyName(combo.strategy));
            out.putInt(22, combo.market);
            out.putString(212, String.valueOf(combo.quantity));
            putLeg(out, combo.leg1, 1769, 1770, 1729, 1727);
            if (combo.leg2 != null) {
                putLeg(out, combo.leg2, 1771, 1700, 1734, 1732);
            }
            double margin = margin(market, combo.leg1, combo.quantity)
                    + (combo.leg2 == null ? 0 : margin(market, combo.leg2, combo.quantity));
            out.putString(1755, money(margin));
        }
        session.reply(request, out);
    }

    private static void putLeg(MDBFNew out, Accounts.Position leg, int code, int direction, int name, int kind) {
        out.putString(code, leg.instrument.code);
        out.putInt(direction, leg.side == 0 ? 0 : 1);
        out.putString(name, leg.instrument.name);
        out.putString(kind, leg.instrument.call ? "C" : "P");
    }
}
