// Part of the local stand-in for the broker's servers: the quote detail requests (trend, K-line, ticks, status).
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests of the quote detail page, answered from the market: minute trend [145,33], K-lines
 * [145,32], ticks [145,14], plates [145,37], market and security status
 * [145,45]/[145,46], bond data [145,48] and the after-hours trend pages [4,48]/[4,104].
 */
final class DetailHandlers {
    /**
     * K-line period codes of the client: minutes per bar of the intraday periods.
     */
    private static final int DAY = 1;
    private static final int WEEK = 2;
    private static final int MONTH = 3;
    private static final int YEAR = 12;
    /**
     * Daily bars the market gives at most (a year's worth of periods needs many).
     */
    private static final int MAX_DAYS = 2400;
    /**
     * After-hours fixed price session: 15:05 to 15:30.
     */
    private static final LocalTime AFTER_HOURS_OPEN = LocalTime.of(15, 5);
    private static final LocalTime AFTER_HOURS_CLOSE = LocalTime.of(15, 30);
    private static final DateTimeFormatter YMD = DateTimeFormatter.ofPattern("yyyyMMdd");

    private DetailHandlers() {
    }

    static void register(LocalServer server) {
        server.on(145, 33, DetailHandlers::trend, Net.QUOTE);
        server.on(145, 32, DetailHandlers::kLine, Net.QUOTE);
        server.on(145, 14, DetailHandlers::ticks, Net.QUOTE);
        server.on(145, 37, DetailHandlers::plates, Net.QUOTE);
        server.on(145, 45, DetailHandlers::marketStatus, Net.QUOTE);
        server.on(145, 46, DetailHandlers::securityStatus, Net.QUOTE);
        server.on(145, 48, DetailHandlers::bond, Net.QUOTE);
        server.on(4, 48, DetailHandlers::afterHoursTrend, Net.QUOTE);
        server.on(4, 104, DetailHandlers::afterHoursTrend, Net.QUOTE);
    }

    private static Market.Instrument find(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market.Instrument s = session.server.market.find(in.getInt(30), in.getString(10).trim());
        if (s == null) {
            session.error(request, "无此代码:" + in.getString(10));
        }
        return s;
    }

    /**
     * [145,33]: 30 market, 10 code, 220 start time (HHmm, 0 the whole day). Reply: one record a
     * minute of the trade date up to now: 223 time HHmm, 5 price, 8 average, 6 volume, 7 amount
     * (160 open interest for options, in shares as the volume is).
     */
    static void trend(Session session, Request request) throws IOException {
        Market.Instrument s = find(session, request);
        if (s == null) {
            return;
        }
        int start = request.mdbf().getInt(220);
        Market market = session.server.market;
        MDBFNew out = new MDBFNew();
        int row = 0;
        List<double[]> points = market.trend(s);
        for (int m = 0; m < points.size(); m++) {
            double[] p = points.get(m);
            if ((int) p[0] < start) {
                continue;
            }
            out.moveToRow(row++);
            out.putInt(223, (int) p[0]);
            out.putInt(5, s.wire(p[1]));
            out.putInt(8, s.wire(p[3]));
            out.putString(6, String.valueOf((long) p[2]));
            out.putString(7, String.valueOf(Math.round(p[2] * p[1])));
            if (s.isOption()) {
                out.putString(160, String.valueOf(market.quoteAt(s, m).openInterest * s.unit));
            }
        }
        session.reply(request, out);
    }

    /**
     * [145,32]: 30 market, 10 code, 19 class, 270 period (9/4/6/7/5 one/five/fifteen/thirty/sixty
     * minutes, 1 day, 2 week, 3 month, 12 year), 271 count, 272 last date (yyyyMMdd, 0 up to now:
     * else the bars up to that day, for paging back: the app sends the day before its oldest bar). Reply: head (220 first, 221 last time) and the bars,
     * oldest first: 203 date, 223 time (yyyyMMdd, packed date and minute for minute bars), 2 open, 3 high, 4 low, 5 close,
     * 1 previous close, 6 volume, 225 volume in lots or contracts, 7 amount.
     */
    static void kLine(Session session, Request request) throws IOException {
        Market.Instrument s = find(session, request);
        if (s == null) {
            return;
        }
        MDBF in = request.mdbf();
        int period = in.getInt(270);
        int count = Math.max(in.getInt(271), 1);
        int lastDate = in.getInt(272);
        Market market = session.server.market;
        List<double[]> bars;
        boolean intraday = minutesOf(period) > 0;
        if (intraday) {
            bars = minuteBars(market, s, minutesOf(period));
        } else if (period == DAY || period == WEEK || period == MONTH || period == YEAR) {
            bars = periodBars(market.dailyBars(s, MAX_DAYS), period);
        } else {
            session.error(request, "不支持的K线周期:" + period);
            return;
        }
        if (lastDate > 0 && !intraday) {
            List<double[]> older = new ArrayList<>();
            for (double[] bar : bars) {
                if ((int) bar[0] <= lastDate) {
                    older.add(bar);
                }
            }
            bars = older;
        }
        int from = Math.max(0, bars.size() - count);
        MDBFNew head = new MDBFNew();
        head.moveToRow(0);
        head.putInt(220, bars.size() > from ? timeOf(bars.get(from), intraday) : 0);
        head.putInt(221, bars.isEmpty() ? 0 : timeOf(bars.get(bars.size() - 1), intraday));
        MDBFNew out = new MDBFNew();
        for (int i = from; i < bars.size(); i++) {
            double[] bar = bars.get(i);
            double previous = i == 0 ? s.yesterday : bars.get(i - 1)[5];
            out.moveToRow(i - from);
            out.putInt(203, (int) bar[0]);
            out.putInt(223, intraday ? packedTime((int) bar[0], (int) bar[1]) : (int) bar[0]);
            out.putInt(2, s.wire(bar[2]));
            out.putInt(3, s.wire(bar[3]));
            out.putInt(4, s.wire(bar[4]));
            out.putInt(5, s.wire(bar[5]));
            out.putInt(1, s.wire(previous));
            out.putString(6, String.valueOf((long) bar[6]));
            out.putString(225, String.valueOf((long) bar[6] / s.unit));
            out.putString(7, String.valueOf(Math.round(bar[6] * bar[5])));
        }
        replyWithHead(session, request, head, out);
    }

    private static int timeOf(double[] bar, boolean intraday) {
        return intraday ? packedTime((int) bar[0], (int) bar[1]) : (int) bar[0];
    }

    /**
     * A minute bar's time as the client packs it: year bits 20-31, month 16-19, day 11-15, hour
     * 6-10, minute 0-5.
     */
    private static int packedTime(int yyyyMMdd, int hhmm) {
        return yyyyMMdd / 10000 << 20 | yyyyMMdd / 100 % 100 << 16 | yyyyMMdd % 100 << 11 | hhmm / 100 << 6 | hhmm % 100;
    }

    private static int minutesOf(int period) {
        switch (period) {
            case 9: return 1;
            case 4: return 5;
            case 6: return 15;
            case 7: return 30;
            case 5: return 60;
            default: return 0;
        }
    }

    /**
     * Bars of the trade date from the minute trend: {date, HHmm, open, high, low, close, volume},
     * each ending at its last minute.
     */
    private static List<double[]> minuteBars(Market market, Market.Instrument s, int minutes) {
        List<double[]> bars = new ArrayList<>();
        List<double[]> points = market.trend(s);
        double[] bar = null;
        for (int m = 1; m < points.size(); m++) {
            double[] p = points.get(m);
            if (bar == null) {
                double open = points.get(m - 1)[1];
                bar = new double[]{market.tradeDate(), 0, open, open, open, open, 0};
                bars.add(bar);
            }
            bar[1] = p[0];
            bar[3] = Math.max(bar[3], p[1]);
            bar[4] = Math.min(bar[4], p[1]);
            bar[5] = p[1];
            bar[6] += p[2];
            if (m % minutes == 0) {
                bar = null;
            }
        }
        return bars;
    }

    /**
     * Daily bars ({date, open, high, low, close, volume}) as bars of the period:
     * {last date, 0, open, high, low, close, volume}.
     */
    private static List<double[]> periodBars(List<double[]> days, int period) {
        List<double[]> bars = new ArrayList<>();
        double[] bar = null;
        long key = -1;
        for (double[] day : days) {
            LocalDate date = LocalDate.parse(String.valueOf((int) day[0]), YMD);
            long dayKey = period == WEEK ? date.get(IsoFields.WEEK_BASED_YEAR) * 100L + date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR)
                    : period == MONTH ? date.getYear() * 100L + date.getMonthValue()
                    : period == YEAR ? date.getYear() : (long) day[0];
            if (bar == null || dayKey != key) {
                bar = new double[]{day[0], 0, day[1], day[2], day[3], day[4], 0};
                bars.add(bar);
                key = dayKey;
            }
            bar[0] = day[0];
            bar[3] = Math.max(bar[3], day[2]);
            bar[4] = Math.min(bar[4], day[3]);
            bar[5] = day[4];
            bar[6] += day[5];
        }
        return bars;
    }

    /**
     * [145,14]: 30 market, 10 code, 25 count. Reply: the latest ticks, one a trading minute,
     * oldest first; 223 time (seconds of the day) and 5 price go as the first value then the change
     * from the tick before; 17 change, 6 volume, 230 volume in lots or contracts,
     * 502 open interest change in shares, 231 nature (5 open, 4 turnover), 232 side (0 up, 1 down).
     */
    static void ticks(Session session, Request request) throws IOException {
        Market.Instrument s = find(session, request);
        if (s == null) {
            return;
        }
        int count = Math.max(request.mdbf().getInt(25), 1);
        Market market = session.server.market;
        int last = market.minuteOf(market.now());
        int first = Math.max(1, last - count + 1);
        MDBFNew out = new MDBFNew();
        int lastSeconds = 0;
        int lastPrice = 0;
        for (int m = first; m <= last; m++) {
            int hhmm = Market.clockOf(m);
            int seconds = hhmm / 100 * 3600 + hhmm % 100 * 60;
            int price = s.wire(market.priceAt(s, m));
            long volume = market.volumeAt(s, m);
            long interestChange = s.isOption() ? market.quoteAt(s, m).openInterest - market.quoteAt(s, m - 1).openInterest : 0;
            out.moveToRow(m - first);
            out.putInt(223, m == first ? seconds : seconds - lastSeconds);
            out.putInt(5, m == first ? price : price - lastPrice);
            out.putInt(17, price - s.wire(s.yesterday));
            out.putString(6, String.valueOf(volume));
            out.putString(230, String.valueOf(volume / s.unit));
            out.putString(502, String.valueOf(interestChange * s.unit));
            out.putInt(231, interestChange > 0 ? 5 : 4);
            out.putInt(232, s.wire(market.priceAt(s, m - 1)) <= price ? 0 : 1);
            lastSeconds = seconds;
            lastPrice = price;
        }
        session.reply(request, out);
    }

    /**
     * [145,37]: 30 market, 10 code. Reply: head (10 code, 30 market, 200 0, 201 total) and the
     * plates the stock belongs to: the index of its market (and 创业板指 for ChiNext), with quotes.
     */
    static void plates(Session session, Request request) throws IOException {
        Market.Instrument s = find(session, request);
        if (s == null) {
            return;
        }
        Market market = session.server.market;
        List<Market.Instrument> plates = new ArrayList<>();
        if (!s.isOption() && s.zqlb != Market.ZQLB_INDEX) {
            plates.add(market.find(s.market, s.market == Market.SH ? "000001" : "399001"));
            if (s.zqlb == Market.ZQLB_CYB) {
                plates.add(market.find(Market.SZ, "399006"));
            }
        }
        MDBFNew head = new MDBFNew();
        head.moveToRow(0);
        head.putString(10, s.code);
        head.putInt(30, s.market);
        head.putInt(200, 0);
        head.putInt(201, plates.size());
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < plates.size(); i++) {
            out.moveToRow(i);
            HqHandlers.putQuote(out, market, plates.get(i), market.quote(plates.get(i)), new int[]{10, 9, 30, 19, 11, 5, 1, 17, 23});
        }
        replyWithHead(session, request, head, out);
    }

    /**
     * The trading phase letter of now: 'O' before the open, 'B' over the noon break, 'C' after
     * the close or off the trade date, 'N' trading.
     */
    private static char phase(Market market) {
        if (!market.now().toLocalDate().format(YMD).equals(String.valueOf(market.tradeDate()))) {
            return 'C';
        }
        LocalTime t = market.now().toLocalTime();
        if (t.isBefore(LocalTime.of(9, 30))) {
            return 'O';
        }
        if (!t.isBefore(LocalTime.of(11, 30)) && t.isBefore(LocalTime.of(13, 0))) {
            return 'B';
        }
        return t.isBefore(LocalTime.of(15, 0)) ? 'N' : 'C';
    }

    /**
     * [145,45]: no fields. Reply: head (30 market: Shenzhen) and one record a security class of
     * the Shenzhen market: 19 class, 34 phase letter.
     */
    static void marketStatus(Session session, Request request) throws IOException {
        Market market = session.server.market;
        MDBFNew head = new MDBFNew();
        head.moveToRow(0);
        head.putInt(30, Market.SZ);
        MDBFNew out = new MDBFNew();
        List<Integer> classes = new ArrayList<>();
        for (Market.Instrument s : market.all()) {
            if (s.market == Market.SZ && !classes.contains(s.zqlb)) {
                classes.add(s.zqlb);
            }
        }
        String phase = String.valueOf(phase(market));
        for (int i = 0; i < classes.size(); i++) {
            out.moveToRow(i);
            out.putInt(19, classes.get(i));
            out.putString(34, phase);
        }
        replyWithHead(session, request, head, out);
    }

    /**
     * [145,46]: 30 market, 10 code. Reply: 30 market, 10 code, 21 status ("N" normal: the market
     * suspends nothing).
     */
    static void securityStatus(Session session, Request request) throws IOException {
        Market.Instrument s = find(session, request);
        if (s == null) {
            return;
        }
        MDBFNew out = new MDBFNew();
        out.moveToRow(0);
        out.putInt(30, s.market);
        out.putString(10, s.code);
        out.putString(21, "N");
        session.reply(request, out);
    }

    /**
     * [145,48]: 30 market, 10 code. The market holds no bonds: every code is refused.
     */
    static void bond(Session session, Request request) throws IOException {
        if (find(session, request) != null) {
            session.error(request, "非债券:" + request.mdbf().getString(10));
        }
    }

    /**
     * [4,48] (STAR) / [4,104] (ChiNext): 30 market, 10 code. Reply, fixed length: 10-byte head (0-5
     * code, 6 market, 8-9 count) and 20 bytes a minute of the after-hours session up to now (time
     * HHmm, price, average, volume, amount, each 4 bytes), all at the close.
     */
    static void afterHoursTrend(Session session, Request request) throws IOException {
        Market.Instrument s = find(session, request);
        if (s == null) {
            return;
        }
        Market market = session.server.market;
        List<int[]> points = new ArrayList<>();
        LocalTime now = market.now().toLocalTime();
        boolean today = market.now().toLocalDate().format(YMD).equals(String.valueOf(market.tradeDate()));
        if (s.zqlb == Market.ZQLB_CYB && (!today || now.isAfter(AFTER_HOURS_OPEN))) {
            double close = market.priceAt(s, 240);
            LocalTime end = !today || now.isAfter(AFTER_HOURS_CLOSE) ? AFTER_HOURS_CLOSE : now;
            for (LocalTime t = AFTER_HOURS_OPEN.plusMinutes(1); !t.isAfter(end); t = t.plusMinutes(1)) {
                int hhmm = t.getHour() * 100 + t.getMinute();
                long volume = market.volumeAt(s, hhmm % 240) / 10;
                points.add(new int[]{hhmm, s.wire(close), s.wire(close), (int) volume, (int) Math.round(volume * close)});
            }
        }
        byte[] body = new byte[10 + points.size() * 20];
        byte[] code = s.code.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(code, 0, body, 0, Math.min(code.length, 6));
        body[6] = (byte) s.market;
        body[8] = (byte) (points.size() >> 8);
        body[9] = (byte) points.size();
        for (int i = 0; i < points.size(); i++) {
            for (int j = 0; j < 5; j++) {
                putInt(body, 10 + i * 20 + j * 4, points.get(i)[j]);
            }
        }
        session.reply(request, body, 0);
    }

    private static void putInt(byte[] data, int pos, int value) {
        data[pos] = (byte) (value >> 24);
        data[pos + 1] = (byte) (value >> 16);
        data[pos + 2] = (byte) (value >> 8);
        data[pos + 3] = (byte) value;
    }

    /**
     * A head record and a list in one body; long lists go out in parts that each begin with the
     * head (the client reads every part alone).
     */
    static void replyWithHead(Session session, Request request, MDBFNew head, MDBFNew list) throws IOException {
        byte[] buf = new byte[LocalServer.MAX_PART];
        int headLen = head.pack(0, 1, buf, 0, buf.length);
        List<byte[]> parts = new ArrayList<>();
        int start = 0;
        int count = list.getRecordCount();
        do {
            int n = Math.max(count - start, 0);
            int len = list.pack(start, n, buf, headLen, buf.length - headLen);
            while (len < 0 && n > 1) {
                n /= 2;
                len = list.pack(start, n, buf, headLen, buf.length - headLen);
            }
            if (headLen < 0 || len < 0) {
                throw new IOException("record too long for one frame");
            }
            parts.add(java.util.Arrays.copyOf(buf, headLen + len));
            start += n;
        } while (start < count);
        session.replyParts(request, parts, 1);
    }
}
