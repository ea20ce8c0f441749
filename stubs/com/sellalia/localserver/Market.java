// Part of the local stand-in for the broker's servers: its market (instruments and prices by rule).
package com.sellalia.localserver;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The market built at start: two ETF underlyings on Shanghai (510050, 510300) with calls and puts of
 * the next four monthly expiries, a few stocks and indices. A price is a rule of the trading minute
 * (0 at 9:30 to 240 at 15:00): yesterday's close times a few slow waves; option prices follow from
 * their underlying by Black-Scholes. Past daily bars walk back from yesterday's close by a rule of the
 * code and day.
 */
public final class Market {
    public static final int SH = 1;
    public static final int SZ = 2;
    public static final int SH_OPTION = 18;
    public static final int ZQLB_INDEX = 1;
    public static final int ZQLB_A = 2;
    public static final int ZQLB_FUND = 5;
    public static final int ZQLB_CYB = 19;
    public static final int ZQLB_OPTION = 1;
    static final double VOLATILITY = 0.22;
    static final double RATE = 0.02;
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    public static final class Instrument {
        public final int market;
        public final String code;
        public final String name;
        public final int zqlb;
        /**
         * Prices go on the wire as integers times 10^priceTimes.
         */
        public final int priceTimes;
        /**
         * Shares per lot (stocks) or per contract (options).
         */
        public final int unit;
        /**
         * Yesterday's close (for options: the settlement from yesterday's underlying close).
         */
        public final double yesterday;
        public final Instrument underlying;
        public final boolean call;
        public final double strike;
        public final int expiry;

        Instrument(int market, String code, String name, int zqlb, int priceTimes, int unit, double yesterday,
                   Instrument underlying, boolean call, double strike, int expiry) {
            this.market = market;
            this.code = code;
            this.name = name;
            this.zqlb = zqlb;
            this.priceTimes = priceTimes;
            this.unit = unit;
            this.yesterday = yesterday;
            this.underlying = underlying;
            this.call = call;
            this.strike = strike;
            this.expiry = expiry;
        }

        public boolean isOption() {
            return underlying != null;
        }

        /**
         * A price as sent on the wire.
         */
        public int wire(double price) {
            return (int) Math.round(price * Math.pow(10, priceTimes));
        }

        public double tick() {
            return Math.pow(10, -priceTimes);
        }
    }

    /**
     * One quote at a moment: prices in currency units, volumes in shares, open interest in contracts.
     */
    public static final class Quote {
        public double now;
        public double open;
        public double high;
        public double low;
        public long volume;
        public double amount;
        public double upLimit;
        public double downLimit;
        public final double[] bid = new double[5];
        public final double[] ask = new double[5];
        public final long[] bidVolume = new long[5];
        public final long[] askVolume = new long[5];
        public long openInterest;
        /**
         * HHmmss of the quote.
         */
        public int time;
    }

    /**
     * One ex-rights event (除权除息) of an instrument: share counts per 100000 shares held, the rights
     * issue price times 10000, the cash dividend per 100000 shares.
     */
    public static final class ExRights {
        public final Instrument instrument;
        public final int date;
        public final int bonusShares;
        public final int transferShares;
        public final int rightsShares;
        public final int rightsPrice;
        public final int cash;

        ExRights(Instrument instrument, int date, int bonusShares, int transferShares, int rightsShares, int rightsPrice, int cash) {
            this.instrument = instrument;
            this.date = date;
            this.bonusShares = bonusShares;
            this.transferShares = transferShares;
            this.rightsShares = rightsShares;
            this.rightsPrice = rightsPrice;
            this.cash = cash;
        }
    }

    private final Clock clock;
    private final Map<String, Instrument> instruments = new LinkedHashMap<>();
    private final List<Instrument> underlyings = new ArrayList<>();
    private final LocalDate tradeDate;
    /**
     * The ex-rights events, by instrument then date.
     */
    public final List<ExRights> exRights = new ArrayList<>();
    private int nextOptionCode = 10000001;

    public Market(Clock clock) {
        this.clock = clock;
        this.tradeDate = lastTradeDay(LocalDate.now(clock));
        Instrument etf50 = add(new Instrument(SH, "510050", "50ETF", ZQLB_FUND, 3, 100, 2.750, null, false, 0, 0));
        Instrument etf300 = add(new Instrument(SH, "510300", "300ETF", ZQLB_FUND, 3, 100, 3.900, null, false, 0, 0));
        underlyings.add(etf50);
        underlyings.add(etf300);
        // 50ETF paid 0.045 a share a year ago and pays 0.050 two weeks after the trade date
        exRights.add(new ExRights(etf50, Integer.parseInt(tradeDate.minusYears(1).format(YMD)), 0, 0, 0, 0, 4500));
        exRights.add(new ExRights(etf50, Integer.parseInt(tradeDate.plusWeeks(2).format(YMD)), 0, 0, 0, 0, 5000));
        add(new Instrument(SH, "600000", "浦发银行", ZQLB_A, 2, 100, 8.50, null, false, 0, 0));
        add(new Instrument(SH, "600519", "贵州茅台", ZQLB_A, 2, 100, 1680.00, null, false, 0, 0));
        add(new Instrument(SZ, "000001", "平安银行", ZQLB_A, 2, 100, 11.20, null, false, 0, 0));
        add(new Instrument(SZ, "300750", "宁德时代", ZQLB_CYB, 2, 100, 190.00, null, false, 0, 0));
        add(new Instrument(SH, "000001", "上证指数", ZQLB_INDEX, 2, 100, 3050.00, null, false, 0, 0));
        add(new Instrument(SZ, "399001", "深证成指", ZQLB_INDEX, 2, 100, 9800.00, null, false, 0, 0));
        add(new Instrument(SZ, "399006", "创业板指", ZQLB_INDEX, 2, 100, 1900.00, null, false, 0, 0));
        for (Instrument etf : underlyings) {
            for (int expiry : expiries(4)) {
                addChain(etf, expiry);
            }
        }
    }

    private Instrument add(Instrument instrument) {
        instruments.put(key(instrument.market, instrument.code), instrument);
        return instrument;
    }

    /**
     * Five strikes around yesterday's close (step 0.05 under 3, else 0.1), a call and a put each.
     */
    private void addChain(Instrument etf, int expiry) {
        double step = etf.yesterday < 3 ? 0.05 : 0.1;
        double mid = Math.round(etf.yesterday / step) * step;
        int month = expiry / 100 % 100;
        for (int i = -2; i <= 2; i++) {
            double strike = Math.round((mid + i * step) * 1000) / 1000.0;
            for (boolean call : new boolean[]{true, false}) {
                String name = etf.name + (call ? "购" : "沽") + month + "月" + Math.round(strike * 1000);
                double settle = blackScholes(call, etf.yesterday, strike, years(expiry, tradeDate.minusDays(1)));
                add(new Instrument(SH_OPTION, String.valueOf(nextOptionCode++), name, ZQLB_OPTION, 4, 10000,
                        Math.max(round(settle, 4), 0.0001), etf, call, strike, expiry));
            }
        }
    }

    public static String key(int market, String code) {
        return market + ":" + code;
    }

    public Instrument find(int market, String code) {
        return instruments.get(key(market, code));
    }

    public List<Instrument> underlyings() {
        return Collections.unmodifiableList(underlyings);
    }

    public List<Instrument> all() {
        return new ArrayList<>(instruments.values());
    }

    /**
     * The option chain of an underlying for one expiry (0: all expiries), by strike then call first.
     */
    public List<Instrument> chain(Instrument etf, int expiry) {
        List<Instrument> list = new ArrayList<>();
        for (Instrument s : instruments.values()) {
            if (s.underlying == etf && (expiry == 0 || s.expiry == expiry)) {
                list.add(s);
            }
        }
        return list;
    }

    /**
     * The expiry dates (yyyyMMdd) of an underlying's options, in order.
     */
    public List<Integer> expiriesOf(Instrument etf) {
        List<Integer> dates = new ArrayList<>();
        for (Instrument s : chain(etf, 0)) {
            if (!dates.contains(s.expiry)) {
                dates.add(s.expiry);
            }
        }
        Collections.sort(dates);
        return dates;
    }

    /**
     * The trading day the quotes belong to: today, or the last weekday before it.
     */
    public int tradeDate() {
        return Integer.parseInt(tradeDate.format(YMD));
    }

    public LocalDateTime now() {
        return LocalDateTime.now(clock);
    }

    /**
     * Trading minute of a moment: 0 before 9:30, 120 over the noon break, 240 from 15:00 and on days
     * after the trade date.
     */
    public int minuteOf(LocalDateTime t) {
        if (t.toLocalDate().isAfter(tradeDate)) {
            return 240;
        }
        int m = t.getHour() * 60 + t.getMinute();
        int morning = Math.max(0, Math.min(m - (9 * 60 + 30), 120));
        int afternoon = Math.max(0, Math.min(m - 13 * 60, 120));
        return morning + afternoon;
    }

    /**
     * HHmm of a trading minute (0 is 9:30, 120 is 11:30, 121 is 13:01).
     */
    public static int clockOf(int minute) {
        int m = minute <= 120 ? 9 * 60 + 30 + minute : 13 * 60 + minute - 120;
        return m / 60 * 100 + m % 60;
    }

    /**
     * Price at a trading minute of the trade date.
     */
    public double priceAt(Instrument s, int minute) {
        if (s.isOption()) {
            double spot = priceAt(s.underlying, minute);
            double t = years(s.expiry, tradeDate) + (240 - minute) / 240.0 / 365;
            return Math.max(round(blackScholes(s.call, spot, s.strike, t), 4), 0.0001);
        }
        double phase = (s.code.hashCode() & 0xFFFF) / 65536.0 * 2 * Math.PI;
        double wave = 0.012 * Math.sin(2 * Math.PI * minute / 97 + phase)
                + 0.005 * Math.sin(2 * Math.PI * minute / 23 + 2 * phase) + 0.004 * Math.sin(phase);
        return round(s.yesterday * (1 + wave), s.priceTimes);
    }

    /**
     * The volatility at which Black-Scholes gives an option's price now (bisection between 1% and
     * 300%).
     */
    public double impliedVolatility(Instrument s) {
        double price = priceAt(s, minuteOf(now()));
        double low = 0.01;
        double high = 3;
        for (int i = 0; i < 40; i++) {
            double mid = (low + high) / 2;
            if (modelPrice(s, mid) < price) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return (low + high) / 2;
    }

    /**
     * An option's Black-Scholes price now at a volatility (a fraction a year).
     */
    public double modelPrice(Instrument s, double volatility) {
        int minute = minuteOf(now());
        double t = years(s.expiry, tradeDate) + (240 - minute) / 240.0 / 365;
        return blackScholes(s.call, priceAt(s.underlying, minute), s.strike, t, volatility);
    }

    /**
     * Volume traded in one minute, in shares (an option's unit shares a contract, as field 13 says).
     */
    public long volumeAt(Instrument s, int minute) {
        long base = s.isOption() ? 40 : s.zqlb == ZQLB_INDEX ? 2_000_000 : 20_000;
        int wave = Math.abs(hash(s.code, minute)) % 100;
        return base * (50 + wave) / 100 * (s.isOption() ? s.unit : 1);
    }

    /**
     * The quote now.
     */
    public Quote quote(Instrument s) {
        return quoteAt(s, minuteOf(now()));
    }

    public Quote quoteAt(Instrument s, int minute) {
        Quote q = new Quote();
        q.open = priceAt(s, 0);
        q.high = q.open;
        q.low = q.open;
        for (int m = 1; m <= minute; m++) {
            double p = priceAt(s, m);
            long v = volumeAt(s, m);
            q.high = Math.max(q.high, p);
            q.low = Math.min(q.low, p);
            q.volume += v;
            q.amount += v * p;
        }
        q.now = priceAt(s, minute);
        double limit = s.isOption() ? s.underlying.yesterday * 0.1 : s.yesterday * (s.zqlb == ZQLB_CYB ? 0.2 : 0.1);
        q.upLimit = round(s.yesterday + limit, s.priceTimes);
        q.downLimit = Math.max(round(s.yesterday - limit, s.priceTimes), s.tick());
        for (int i = 0; i < 5; i++) {
            q.bid[i] = Math.max(round(q.now - (i + 1) * s.tick(), s.priceTimes), s.tick());
            q.ask[i] = round(q.now + (i + 1) * s.tick(), s.priceTimes);
            q.bidVolume[i] = (1 + Math.abs(hash(s.code, minute * 10 + i)) % 50) * s.unit;
            q.askVolume[i] = (1 + Math.abs(hash(s.code, minute * 10 + i + 5)) % 50) * s.unit;
        }
        if (s.isOption()) {
            q.openInterest = 5000 + Math.abs(s.code.hashCode()) % 20000 + q.volume / s.unit / 3;
        }
        q.time = clockOf(minute) * 100;
        return q;
    }

    /**
     * Minute points of the trade date up to now: {HHmm, price, volume, average}.
     */
    public List<double[]> trend(Instrument s) {
        List<double[]> points = new ArrayList<>();
        int last = minuteOf(now());
        double volume = 0;
        double amount = 0;
        for (int m = 0; m <= last; m++) {
            double p = priceAt(s, m);
            long v = m == 0 ? 0 : volumeAt(s, m);
            volume += v;
            amount += v * p;
            points.add(new double[]{clockOf(m), p, v, volume == 0 ? p : round(amount / volume, s.priceTimes)});
        }
        return points;
    }

    /**
     * Daily bars, oldest first, ending with today's: {yyyyMMdd, open, high, low, close, volume}.
     */
    public List<double[]> dailyBars(Instrument s, int count) {
        List<double[]> bars = new ArrayList<>();
        Quote today = quote(s);
        bars.add(new double[]{tradeDate(), today.open, today.high, today.low, today.now, today.volume});
        double close = s.yesterday;
        LocalDate day = tradeDate;
        for (int i = 1; i < count; i++) {
            day = lastTradeDay(day.minusDays(1));
            int date = Integer.parseInt(day.format(YMD));
            double change = (hash(s.code, date) % 400) / 10000.0;
            double open = round(close / (1 + change / 2), s.priceTimes);
            double high = round(Math.max(open, close) * (1 + Math.abs(change) / 3), s.priceTimes);
            double low = round(Math.min(open, close) * (1 - Math.abs(change) / 3), s.priceTimes);
            bars.add(0, new double[]{date, open, high, low, close, volumeAt(s, date % 240) * 240});
            close = round(close / (1 + change), s.priceTimes);
        }
        return bars;
    }

    /**
     * Historical volatility (a fraction a year) from the closes of the last 21 daily bars.
     */
    public double historicalVolatility(Instrument s) {
        List<double[]> bars = dailyBars(s, 21);
        double sum = 0;
        double squares = 0;
        for (int i = 1; i < bars.size(); i++) {
            double r = Math.log(bars.get(i)[4] / bars.get(i - 1)[4]);
            sum += r;
            squares += r * r;
        }
        int n = bars.size() - 1;
        return Math.sqrt(Math.max(0, (squares - sum * sum / n) / (n - 1)) * 250);
    }

    /**
     * The next count monthly expiries (fourth Wednesday) from the trade date on.
     */
    private List<Integer> expiries(int count) {
        List<Integer> dates = new ArrayList<>();
        LocalDate month = tradeDate.withDayOfMonth(1);
        while (dates.size() < count) {
            LocalDate expiry = month.with(TemporalAdjusters.dayOfWeekInMonth(4, DayOfWeek.WEDNESDAY));
            if (!expiry.isBefore(tradeDate)) {
                dates.add(Integer.parseInt(expiry.format(YMD)));
            }
            month = month.plusMonths(1);
        }
        return dates;
    }

    private static LocalDate lastTradeDay(LocalDate day) {
        LocalDate d = day;
        while (d.getDayOfWeek() == DayOfWeek.SATURDAY || d.getDayOfWeek() == DayOfWeek.SUNDAY) {
            d = d.minusDays(1);
        }
        return d;
    }

    /**
     * Years from the close of a day to the close of an expiry date (at least one trading hour).
     */
    private static double years(int expiry, LocalDate from) {
        LocalDate end = LocalDate.parse(String.valueOf(expiry), YMD);
        long days = end.toEpochDay() - from.toEpochDay();
        return Math.max(days, 0.05) / 365.0;
    }

    static double blackScholes(boolean call, double spot, double strike, double years) {
        return blackScholes(call, spot, strike, years, VOLATILITY);
    }

    static double blackScholes(boolean call, double spot, double strike, double years, double volatility) {
        double sd = volatility * Math.sqrt(years);
        double d1 = (Math.log(spot / strike) + (RATE + volatility * volatility / 2) * years) / sd;
        double d2 = d1 - sd;
        double discount = strike * Math.exp(-RATE * years);
        return call ? spot * cdf(d1) - discount * cdf(d2) : discount * cdf(-d2) - spot * cdf(-d1);
    }

    /**
     * Standard normal distribution (Abramowitz-Stegun 26.2.17).
     */
    private static double cdf(double x) {
        double t = 1 / (1 + 0.2316419 * Math.abs(x));
        double poly = t * (0.319381530 + t * (-0.356563782 + t * (1.781477937 + t * (-1.821255978 + t * 1.330274429))));
        double upper = Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI) * poly;
        return x >= 0 ? 1 - upper : upper;
    }

    static double round(double value, int digits) {
        double scale = Math.pow(10, digits);
        return Math.round(value * scale) / scale;
    }

    private static int hash(String code, int n) {
        int h = code.hashCode() * 31 + n;
        h ^= h >>> 16;
        h *= 0x45d9f3b;
        h ^= h >>> 16;
        return h;
    }

    /**
     * Wall-clock time of day (for last-login stamps and order times).
     */
    public String timeText() {
        return now().toLocalTime().withNano(0).format(DateTimeFormatter.ISO_LOCAL_TIME);
    }

    public String dateText() {
        return now().toLocalDate().format(YMD);
    }
}
