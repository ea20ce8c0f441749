// Part of the local stand-in for the broker's servers: the quote lists (watch list upload and quotes, search).
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Quote-list requests of the quote net. The watch list uploaded by [145,53] is kept per connection
 * and [145,17] answers from it.
 */
final class QuoteListHandlers {
    /**
     * Fields every list record carries: code, name, market, class, price decimals, option name, the
     * unit its volumes are counted in (shares a lot or a contract), and the previous close and an
     * option's previous settlement that its prices are coloured against.
     */
    private static final int[] KEY_FIELDS = {10, 9, 30, 19, 11, 12, 13, 1, 16};
    /**
     * Search results at most.
     */
    private static final int SEARCH_MAX = 20;

    /**
     * How often the push thread looks for a new trading minute.
     */
    private static final long PUSH_CHECK_MS = 100;

    private final Map<Session, List<Market.Instrument>> watchLists = new WeakHashMap<>();
    /**
     * Per connection the requests whose answers are pushed again on each new trading minute: the
     * last subscribing T-list and the last quote per page id.
     */
    private final Map<Session, Map<String, Request>> subscriptions = new WeakHashMap<>();
    private Thread pusher;

    private QuoteListHandlers() {
    }

    static void register(LocalServer server) {
        QuoteListHandlers lists = new QuoteListHandlers();
        server.on(145, 53, lists::upload, Net.QUOTE);
        server.on(145, 17, lists::watchList, Net.QUOTE);
        server.on(145, 11, QuoteListHandlers::search, Net.QUOTE);
        server.on(145, 27, lists::subscribeTList, Net.QUOTE);
        server.on(145, 10, lists::subscribeQuote, Net.QUOTE);
        server.on(145, 28, QuoteListHandlers::filterList, Net.QUOTE);
    }

    /**
     * [145,28]: 30 market, 10 underlying code, 275 type (-1 all, 0 calls, 1 puts), 203 month (-1
     * all, else the index in the underlying's expiries), 182 moneyness (-1 all, 0 in, 1 at, 2 out
     * of the money; at is the strike nearest the spot), 276 kind (0 all, 1 standard, 2 adjusted:
     * every contract here is standard), 250 sort type, 24 start, 25 count (-1 all), 1 field ids.
     * Reply: the matching contracts, by expiry, strike, call first unless the sort key names a
     * field.
     */
    static void filterList(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market market = session.server.market;
        Market.Instrument etf = underlying(session, request, in);
        if (etf == null) {
            return;
        }
        int type = (byte) in.getInt(275);
        int month = (byte) in.getInt(203);
        int moneyness = (byte) in.getInt(182);
        int kind = (byte) in.getInt(276);
        List<Integer> expiries = market.expiriesOf(etf);
        double spot = market.quote(etf).now;
        List<Market.Instrument> found = new ArrayList<>();
        for (Market.Instrument s : market.chain(etf, 0)) {
            if ((type == 0 && !s.call) || (type == 1 && s.call) || kind == 2
                    || (month >= 0 && (month >= expiries.size() || s.expiry != expiries.get(month)))) {
                continue;
            }
            double nearest = Double.MAX_VALUE;
            for (Market.Instrument other : market.chain(etf, s.expiry)) {
                nearest = Math.min(nearest, Math.abs(other.strike - spot));
            }
            boolean at = Math.abs(s.strike - spot) <= nearest + 1e-9;
            boolean inMoney = !at && (s.call ? s.strike < spot : s.strike > spot);
            if (moneyness == -1 || (moneyness == 0 && inMoney) || (moneyness == 1 && at) || (moneyness == 2 && !at && !inMoney)) {
                found.add(s);
            }
        }
        found.sort(Comparator.comparingInt((Market.Instrument s) -> s.expiry).thenComparingDouble(s -> s.strike)
                .thenComparing(s -> !s.call));
        int sortType = in.getInt(250) & 0xff;
        int field = sortField(sortType & 0x7f);
        if (field != 0) {
            Comparator<Market.Instrument> order = Comparator.comparingDouble(s -> sortValue(market, s, field));
            found.sort((sortType & 0x80) != 0 ? order.reversed() : order);
        }
        int start = Math.max(in.getInt(24), 0);
        int count = in.getInt(25);
        int end = count < 0 ? found.size() : Math.min(found.size(), start + count);
        int[] fields = HqHandlers.fieldList(in.getString(1));
        MDBFNew out = new MDBFNew();
        for (int i = start; i < end; i++) {
            Market.Instrument s = found.get(i);
            out.moveToRow(i - start);
            HqHandlers.putQuote(out, market, s, market.quote(s), KEY_FIELDS);
            HqHandlers.putQuote(out, market, s, market.quote(s), new int[]{32, 22});
            HqHandlers.putQuote(out, market, s, market.quote(s), fields);
            out.putInt(20, s.call ? 0 : 1);
        }
        session.reply(request, out);
    }

    /**
     * [145,27] with 4 clear = 1 also subscribes the list to pushes (replacing the connection's
     * previous T-list); 0 (sent when the page leaves) ends the T-list pushes.
     */
    void subscribeTList(Session session, Request request) throws IOException {
        subscribe(session, "27", request.mdbf().getInt(4) == 1 ? request : null);
        tList(session, request);
    }

    /**
     * [145,10] also subscribes the quote to pushes, one per page id.
     */
    void subscribeQuote(Session session, Request request) throws IOException {
        subscribe(session, "10:" + request.head.pageId, request);
        quote(session, request);
    }

    private synchronized void subscribe(Session session, String key, Request request) {
        Map<String, Request> map = subscriptions.computeIfAbsent(session, s -> new java.util.HashMap<>());
        if (request == null) {
            map.remove(key);
        } else {
            map.put(key, request);
        }
        if (pusher == null) {
            pusher = new Thread(() -> push(session.server), "localserver-push");
            pusher.setDaemon(true);
            pusher.start();
        }
    }

    /**
     * While the server runs: on each new trading minute answers every subscription again as a push
     * (reqType 2). A connection that fails to take it is dropped.
     */
    private void push(LocalServer server) {
        int minute = server.market.minuteOf(server.market.now());
        while (server.port(Net.QUOTE) != -1) {
            try {
                Thread.sleep(PUSH_CHECK_MS);
            } catch (InterruptedException e) {
                break;
            }
            int now = server.market.minuteOf(server.market.now());
            if (now == minute) {
                continue;
            }
            minute = now;
            Map<Session, List<Request>> due = new java.util.HashMap<>();
            synchronized (this) {
                for (Map.Entry<Session, Map<String, Request>> entry : subscriptions.entrySet()) {
                    due.put(entry.getKey(), new ArrayList<>(entry.getValue().values()));
                }
            }
            for (Map.Entry<Session, List<Request>> entry : due.entrySet()) {
                try {
                    synchronized (server) {
                        for (Request request : entry.getValue()) {
                            Request pushed = new Request(pushHead(request.head), request.body);
                            if (request.head.childType == 27) {
                                tList(entry.getKey(), pushed);
                            } else {
                                quote(entry.getKey(), pushed);
                            }
                        }
                    }
                } catch (IOException e) {
                    synchronized (this) {
                        subscriptions.remove(entry.getKey());
                    }
                }
            }
        }
        synchronized (this) {
            pusher = null;
        }
    }

    private static com.sellalia.common.net.MC_FrameHead pushHead(com.sellalia.common.net.MC_FrameHead asked) {
        com.sellalia.common.net.MC_FrameHead head = new com.sellalia.common.net.MC_FrameHead();
        head.mainType = asked.mainType;
        head.childType = asked.childType;
        head.pageId = asked.pageId;
        head.requestNo = asked.requestNo;
        head.reqType = 2;
        return head;
    }

    /**
     * [145,53]: 3 codes, each market (two digits) then code, comma-ended ("01510050,"). Unknown codes
     * are dropped. Reply, one line a field: 1 action, 2 user, 3 time "yyyyMMdd HHmmss", 4 the codes
     * kept, 5 update flag (1 changed, 0 same).
     */
    void upload(Session session, Request request) throws IOException {
        Market market = session.server.market;
        List<Market.Instrument> list = new ArrayList<>();
        StringBuilder kept = new StringBuilder();
        for (String item : request.mdbf().getString(3).split(",")) {
            item = item.trim();
            if (item.length() <= 2) {
                continue;
            }
            Market.Instrument s = market.find(HqHandlers.toInt(item.substring(0, 2)), item.substring(2));
            if (s != null && !list.contains(s)) {
                list.add(s);
                kept.append(item).append(',');
            }
        }
        boolean changed = !list.equals(watchLists.put(session, list));
        String text = "1\n\n" + market.dateText() + " " + market.timeText().replace(":", "") + "\n" + kept + "\n" + (changed ? 1 : 0);
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] body = new byte[bytes.length + 1];
        System.arraycopy(bytes, 0, body, 0, bytes.length);
        session.reply(request, body, 0);
    }

    /**
     * [145,17]: 250 sort type (low 7 bits the sort key, top bit descending; 0 the uploaded order),
     * 1 field ids, 4 force. Reply: the uploaded watch list with the key and asked fields.
     */
    void watchList(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        List<Market.Instrument> list = watchLists.get(session);
        if (list == null) {
            session.error(request, "请先上传自选合约");
            return;
        }
        Market market = session.server.market;
        List<Market.Instrument> sorted = new ArrayList<>(list);
        int sortType = in.getInt(250) & 0xff;
        int field = sortField(sortType & 0x7f);
        if (field != 0) {
            Comparator<Market.Instrument> order = Comparator.comparingDouble(s -> sortValue(market, s, field));
            sorted.sort((sortType & 0x80) != 0 ? order.reversed() : order);
        }
        int[] fields = HqHandlers.fieldList(in.getString(1));
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < sorted.size(); i++) {
            Market.Instrument s = sorted.get(i);
            out.moveToRow(i);
            HqHandlers.putQuote(out, market, s, market.quote(s), KEY_FIELDS);
            HqHandlers.putQuote(out, market, s, market.quote(s), fields);
        }
        session.reply(request, out);
    }

    /**
     * [145,11]: 2 text (a code or name part), 250 type (1 options only, 0 all). Reply: the
     * instruments whose code starts with the text or whose name holds it, by code, at most 20.
     */
    static void search(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        String text = in.getString(2).trim();
        boolean optionsOnly = in.getInt(250) == 1;
        Market market = session.server.market;
        List<Market.Instrument> found = new ArrayList<>();
        if (!text.isEmpty()) {
            for (Market.Instrument s : market.all()) {
                if ((!optionsOnly || s.isOption() || market.underlyings().contains(s))
                        && (s.code.startsWith(text) || s.name.contains(text))) {
                    found.add(s);
                }
            }
        }
        found.sort(Comparator.comparing((Market.Instrument s) -> s.code).thenComparingInt(s -> s.market));
        MDBFNew out = new MDBFNew();
        for (int i = 0; i < Math.min(found.size(), SEARCH_MAX); i++) {
            Market.Instrument s = found.get(i);
            out.moveToRow(i);
            HqHandlers.putQuote(out, market, s, market.quote(s), KEY_FIELDS);
            HqHandlers.putQuote(out, market, s, market.quote(s), new int[]{5, 1, 17, 23});
        }
        session.reply(request, out);
    }

    /**
     * The field a sort key orders by (the keys of the client's field table), 0 when unknown.
     */
    private static int sortField(int key) {
        switch (key) {
            case 1: return 23;
            case 2: return 17;
            case 3: return 5;
            case 6: return 6;
            case 29: return 72;
            case 31: return 73;
            case 38: return 160;
            default: return 0;
        }
    }

    private static double sortValue(Market market, Market.Instrument s, int field) {
        Market.Quote q = market.quote(s);
        switch (field) {
            case 5: return q.now;
            case 17: return q.now - s.yesterday;
            case 23: return (q.now - s.yesterday) / s.yesterday;
            case 6: return q.volume;
            case 72: return q.bid[0];
            case 73: return q.ask[0];
            default: return q.openInterest;
        }
    }

    /**
     * [145,27]: 30 market, 10 underlying code, 203 expiry, 24 start, 25 count (-1 all), 1 field
     * ids, 4 clear. Reply: a head record (10 code, 30 market, 200 expiry, 201 total) and the
     * contracts of that expiry by strike, call then put (20 type 0 call / 1 put, 32 strike, 178
     * intrinsic value, and the asked fields).
     */
    /** The underlying a request names (30 market, 10 code); null, with the error answered, when it names none. */
    static Market.Instrument underlying(Session session, Request request, MDBF in) throws IOException {
        Market market = session.server.market;
        Market.Instrument etf = market.find(in.getInt(30), in.getString(10).trim());
        if (etf == null || !market.underlyings().contains(etf)) {
            session.error(request, "无此标的:" + in.getString(10));
            return null;
        }
        return etf;
    }

    static void tList(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market market = session.server.market;
        Market.Instrument etf = underlying(session, request, in);
        if (etf == null) {
            return;
        }
        int expiry = in.getInt(203);
        List<Market.Instrument> chain = market.chain(etf, expiry);
        chain.sort(Comparator.comparingDouble((Market.Instrument s) -> s.strike).thenComparing(s -> !s.call));
        int start = Math.max(in.getInt(24), 0);
        int count = in.getInt(25);
        int end = count < 0 ? chain.size() : Math.min(chain.size(), start + count);
        int[] fields = HqHandlers.fieldList(in.getString(1));
        double spot = market.quote(etf).now;
        double nearest = Double.MAX_VALUE;
        for (Market.Instrument s : chain) {
            nearest = Math.min(nearest, Math.abs(s.strike - spot));
        }
        MDBFNew head = new MDBFNew();
        head.moveToRow(0);
        head.putString(10, etf.code);
        head.putInt(30, etf.market);
        head.putInt(200, expiry);
        head.putInt(201, chain.size());
        MDBFNew out = new MDBFNew();
        for (int i = start; i < end; i++) {
            Market.Instrument s = chain.get(i);
            out.moveToRow(i - start);
            HqHandlers.putQuote(out, market, s, market.quote(s), KEY_FIELDS);
            HqHandlers.putQuote(out, market, s, market.quote(s), new int[]{32, 22, 178});
            HqHandlers.putQuote(out, market, s, market.quote(s), fields);
            out.putInt(20, s.call ? 0 : 1);
            // 44: 'H' marks the at-the-money call and put (the strike nearest the spot)
            out.putString(44, Math.abs(s.strike - spot) <= nearest + 1e-9 ? "H" : "");
        }
        byte[] buf = new byte[LocalServer.MAX_PART];
        int headLen = head.pack(0, 1, buf, 0, buf.length);
        int listLen = out.pack(0, out.getRecordCount(), buf, headLen, buf.length - headLen);
        if (headLen < 0 || listLen < 0) {
            throw new IOException("T-list too long for one frame");
        }
        session.reply(request, java.util.Arrays.copyOf(buf, headLen + listLen), 1);
    }

    /**
     * [145,10]: 30 market, 10 code. Reply: one record with the key and all quote fields.
     */
    static void quote(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        Market market = session.server.market;
        Market.Instrument s = market.find(in.getInt(30), in.getString(10).trim());
        if (s == null) {
            session.error(request, "无此代码:" + in.getString(10));
            return;
        }
        MDBFNew out = new MDBFNew();
        out.moveToRow(0);
        HqHandlers.putQuote(out, market, s, market.quote(s), KEY_FIELDS);
        HqHandlers.putQuote(out, market, s, market.quote(s), HqHandlers.ALL_FIELDS);
        session.reply(request, out);
    }
}
