// Local stand-in for the broker's cert/quote/message/trade servers: listens on 127.0.0.1 only, speaks
// the app's own frame format (CMobileProt, MDBF/MDBFNew, CDataEncrypt, MLZW8192) and answers every
// request from its in-memory market and accounts. Runs alone (main) or in-process (start/stop).
package com.sellalia.localserver;

import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.MLZW8192;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One listener per net; each (main,sub) of a net goes to its handler (see {@link #on}). Handlers
 * run one at a time under the server lock, so they may read and change the state freely.
 */
public final class LocalServer implements AutoCloseable {

    /**
     * The five nets with their default ports. Trade nets encrypt with the handshake session key.
     */
    public enum Net {
        CERT(17001, false), QUOTE(17002, false), MESSAGE(17003, false), OPTIONS(17004, true), STOCK(17005, true);

        public final int defaultPort;
        public final boolean trade;

        Net(int defaultPort, boolean trade) {
            this.defaultPort = defaultPort;
            this.trade = trade;
        }
    }

    public interface Handler {
        void handle(Session session, Request request) throws IOException;
    }

    /**
     * Plain body bytes per frame: the client expands or copies into at most 9000 bytes.
     */
    static final int MAX_PART = 8000;
    private static final int ZIP_FROM = 512;
    static final String HOST = "127.0.0.1";

    public final Market market;
    public final Accounts accounts;
    /**
     * Broker notice (field 38) and marquee (field 74) of the quote login reply; empty shows none.
     */
    public volatile String notice = "";
    public volatile String marquee = "";
    /**
     * New version of the quote login reply: its download URL (field 46) and text (field 28); empty offers none.
     */
    public volatile String updateUrl = "";
    public volatile String updateText = "";
    /**
     * Whether the keep-alives ([0,0] quotes, [0,1] trade) are answered; a test turns it off to make the app miss one.
     */
    public volatile boolean heartbeats = true;
    private final Map<Net, Map<Integer, Handler>> handlers = new EnumMap<>(Net.class);
    private final Map<Net, ServerSocket> listeners = new EnumMap<>(Net.class);
    private final List<Thread> acceptors = new ArrayList<>();
    private final List<Session> sessions = new CopyOnWriteArrayList<>();
    private volatile boolean verbose;

    public LocalServer() {
        this(Clock.systemDefaultZone());
    }

    public LocalServer(Clock clock) {
        market = new Market(clock);
        accounts = new Accounts(market);
        for (Net net : Net.values()) {
            handlers.put(net, new HashMap<>());
        }
        HqHandlers.register(this);
        TradeHandlers.register(this);
        OptionsAccountHandlers.register(this);
        QuoteListHandlers.register(this);
        DetailHandlers.register(this);
        StockTradeHandlers.register(this);
        StockOrderHandlers.register(this);
        StockQueryHandlers.register(this);
        ExerciseHandlers.register(this);
        SettingsHandlers.register(this);
        OptionsOrderHandlers.register(this);
        OptionsQueryHandlers.register(this);
        OptionsTransferHandlers.register(this);
        TokenLoginHandlers.register(this);
        HttpPages.register(this);
        DebtHandlers.register(this);
        NoticeHandlers.register(this);
        StatisticsHandlers.register(this);
    }

    /**
     * Registers the handler of (main,sub) on the given nets.
     */
    public void on(int main, int sub, Handler handler, Net... nets) {
        for (Net net : nets) {
            handlers.get(net).put(main << 8 | sub, handler);
        }
    }

    public LocalServer verbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    /**
     * Starts on the default ports.
     */
    public LocalServer start() throws IOException {
        return start(new int[0]);
    }

    /**
     * Starts on the given ports in Net order (cert, quote, message, options, stock); a missing port
     * takes the default, 0 takes a free port.
     */
    public synchronized LocalServer start(int... ports) throws IOException {
        try {
            for (Net net : Net.values()) {
                int port = net.ordinal() < ports.length ? ports[net.ordinal()] : net.defaultPort;
                ServerSocket socket = new ServerSocket();
                socket.setReuseAddress(true);
                socket.bind(new InetSocketAddress(InetAddress.getByName(HOST), port));
                listeners.put(net, socket);
                Thread thread = new Thread(() -> accept(net, socket), "localserver-" + net);
                thread.setDaemon(true);
                thread.start();
                acceptors.add(thread);
            }
            HttpPages.of(this).start(ports.length > 5 ? ports[5] : ports.length == 0 ? HttpPages.DEFAULT_PORT : 0);
        } catch (IOException e) {
            stop();
            throw e;
        }
        return this;
    }

    /**
     * The bound port of a started net, -1 when not started.
     */
    public int port(Net net) {
        ServerSocket socket = listeners.get(net);
        return socket == null ? -1 : socket.getLocalPort();
    }

    /**
     * "127.0.0.1:port|name", the address form of the app's config lists.
     */
    public String address(Net net, String name) {
        return HOST + ":" + port(net) + "|" + name;
    }

    public synchronized void stop() {
        for (ServerSocket socket : listeners.values()) {
            closeQuietly(socket);
        }
        listeners.clear();
        // a listener's port is free only once its blocked accept has returned (a restart binds it again)
        for (Thread acceptor : acceptors) {
            try {
                acceptor.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        acceptors.clear();
        HttpPages.of(this).stop();
        for (Session session : sessions) {
            session.close();
        }
        sessions.clear();
    }

    @Override
    public void close() {
        stop();
    }

    private void accept(Net net, ServerSocket listener) {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                socket.setTcpNoDelay(true);
                Session session = new Session(this, net, socket);
                sessions.add(session);
                Thread thread = new Thread(session::run, "localserver-" + net + "-" + socket.getPort());
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    void dispatch(Session session, Request request) throws IOException {
        MC_FrameHead head = request.head;
        log(session.net + " <- [" + head.mainType + "," + head.childType + "] pageId " + head.pageId);
        Handler handler = handlers.get(session.net).get(head.mainType << 8 | head.childType);
        if (head.mainType == 0 && !heartbeats) {
            return;
        }
        if (handler == null) {
            session.error(request, "不支持的功能号:[" + head.mainType + "," + head.childType + "]");
            return;
        }
        if (session.net.trade && session.account == null && !TradeHandlers.isOpen(head.mainType, head.childType)) {
            session.error(request, "尚未登录交易，请重新登录");
            return;
        }
        synchronized (this) {
            handler.handle(session, request);
        }
    }

    void log(String text) {
        if (verbose) {
            System.out.println("[localserver] " + text);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing to do
        }
    }

    /**
     * One received frame: its head and its plain body (decrypted and expanded).
     */
    public static final class Request {
        public final MC_FrameHead head;
        public final byte[] body;

        Request(MC_FrameHead head, byte[] body) {
            this.head = head;
            this.body = body;
        }

        public MDBF mdbf() {
            MDBF mdbf = new MDBF();
            mdbf.load(body, 0, body.length);
            mdbf.moveToRow(0);
            return mdbf;
        }

        public MDBFNew mdbfNew() {
            MDBFNew mdbfNew = new MDBFNew();
            mdbfNew.load(body, 0, body.length);
            mdbfNew.moveToRow(0);
            return mdbfNew;
        }
    }

    /**
     * One client connection. On trade nets it holds the session key from [146,0] and the account
     * logged in by [146,1].
     */
    public static final class Session {
        public final LocalServer server;
        public final Net net;
        private final Socket socket;
        private final OutputStream out;
        private final MLZW8192 lzw = new MLZW8192();
        byte[] key;
        public Accounts.Account account;

        Session(LocalServer server, Net net, Socket socket) throws IOException {
            this.server = server;
            this.net = net;
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        void run() {
            try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
                byte[] headBytes = new byte[CMobileProt.HEAD_LEN];
                while (true) {
                    in.readFully(headBytes);
                    MC_FrameHead head = new MC_FrameHead();
                    if (CMobileProt.parseHead(headBytes, headBytes.length, head) <= 0) {
                        server.log(net + ": bad frame head, closing");
                        break;
                    }
                    byte[] body = new byte[head.packageSize];
                    in.readFully(body);
                    byte[] plain = open(head, body);
                    Request request = new Request(head, plain == null ? new byte[0] : plain);
                    if (plain == null) {
                        error(request, "数据解密失败");
                    } else {
                        server.dispatch(this, request);
                    }
                }
            } catch (IOException e) {
                // connection closed
            } finally {
                close();
                server.sessions.remove(this);
            }
        }

        /**
         * Decrypts (the handshake with the default key, the rest with the session key) and expands.
         */
        private byte[] open(MC_FrameHead head, byte[] body) {
            byte[] data = body;
            if (head.crypt == 1) {
                byte[] useKey = head.mainType == 146 && head.childType == 0 ? CDataEncrypt.defaultKey : key;
                byte[] plain = new byte[body.length];
                int len = useKey == null ? -1 : CDataEncrypt.decrypt(body, 0, body.length, plain, 0, plain.length, useKey);
                if (len < 0) {
                    return null;
                }
                data = Arrays.copyOf(plain, len);
            }
            if (head.zip == 1) {
                byte[] plain = new byte[9000];
                int len = lzw.expandBuf(data, data.length, plain, plain.length);
                if (len < 0) {
                    return null;
                }
                data = Arrays.copyOf(plain, len);
            }
            return data;
        }

        /**
         * Replies with an MDBF body (format 0), split into parts by bytes when long.
         */
        public void reply(Request request, MDBF mdbf) throws IOException {
            reply(request, pack(mdbf), 0);
        }

        /**
         * Replies with an MDBFNew body (format 1). Quote lists go out as parts that each hold whole
         * records (the quote decoder reads every part alone); trade parts are cut by bytes.
         */
        public void reply(Request request, MDBFNew list) throws IOException {
            if (net.trade) {
                reply(request, pack(list), 1);
                return;
            }
            List<byte[]> parts = new ArrayList<>();
            byte[] buf = new byte[MAX_PART];
            int start = 0;
            int count = list.getRecordCount();
            do {
                int n = Math.max(count - start, 0);
                int len = list.pack(start, n, buf, 0, MAX_PART);
                while (len < 0 && n > 1) {
                    n /= 2;
                    len = list.pack(start, n, buf, 0, MAX_PART);
                }
                if (len < 0) {
                    throw new IOException("record too long for one frame");
                }
                parts.add(Arrays.copyOf(buf, len));
                start += n;
            } while (start < count);
            for (int i = 0; i < parts.size(); i++) {
                send(frame(request.head, i, parts.size(), 1), parts.get(i), false);
            }
        }

        /**
         * Replies with bodies already cut into parts (quote lists whose every part begins with a
         * head record).
         */
        public void replyParts(Request request, List<byte[]> parts, int format) throws IOException {
            for (int i = 0; i < parts.size(); i++) {
                send(frame(request.head, i, parts.size(), format), parts.get(i), net.trade);
            }
        }

        /**
         * Replies with a raw body of the given format, split into parts by bytes.
         */
        public void reply(Request request, byte[] body, int format) throws IOException {
            int parts = Math.max(1, (body.length + MAX_PART - 1) / MAX_PART);
            for (int i = 0; i < parts; i++) {
                byte[] part = Arrays.copyOfRange(body, i * MAX_PART, Math.min(body.length, (i + 1) * MAX_PART));
                send(frame(request.head, i, parts, format), part, net.trade);
            }
        }

        /**
         * Replies with a body sent as it is: no compression, no encryption (the [146,0] reply, which
         * the client must read before its session key is ready).
         */
        public void replyPlain(Request request, MDBF mdbf) throws IOException {
            byte[] body = pack(mdbf);
            MC_FrameHead head = frame(request.head, 0, 1, 0);
            writeFrame(head, body);
        }

        /**
         * Refuses a request: error flag set, the text (UTF-8, NUL-terminated) as body.
         */
        public void error(Request request, String text) throws IOException {
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            MC_FrameHead head = frame(request.head, 0, 1, 0);
            head.errorFlag = 1;
            head.errorCode = 1;
            send(head, Arrays.copyOf(bytes, bytes.length + 1), net.trade && key != null);
        }

        private static MC_FrameHead frame(MC_FrameHead request, int no, int num, int format) {
            MC_FrameHead head = new MC_FrameHead();
            head.mainType = request.mainType;
            head.childType = request.childType;
            head.pageId = request.pageId;
            head.requestNo = request.requestNo;
            head.reqType = request.reqType;
            head.packageNo = (short) no;
            head.packageNum = (short) num;
            head.format = format;
            return head;
        }

        /**
         * Compresses long bodies (when that saves bytes), then encrypts on trade nets.
         */
        private void send(MC_FrameHead head, byte[] body, boolean encrypt) throws IOException {
            byte[] data = body;
            if (body.length >= ZIP_FROM && head.errorFlag == 0) {
                byte[] zipped = new byte[body.length + 64];
                int len = lzw.compressBuf(body, body.length, zipped, zipped.length);
                if (len > 0 && len < body.length) {
                    data = Arrays.copyOf(zipped, len);
                    head.zip = 1;
                }
            }
            if (encrypt && key != null) {
                byte[] sealed = new byte[data.length + 32];
                int len = CDataEncrypt.encrypt(data, 0, data.length, sealed, 0, sealed.length, key);
                if (len < 0) {
                    throw new IOException("encrypt failed");
                }
                data = Arrays.copyOf(sealed, len);
                head.crypt = 1;
            }
            writeFrame(head, data);
        }

        private void writeFrame(MC_FrameHead head, byte[] body) throws IOException {
            head.packageSize = body.length;
            byte[] frame = new byte[CMobileProt.HEAD_LEN + body.length];
            if (CMobileProt.packHead(head, frame, 0) < 0) {
                throw new IOException("frame too long: " + body.length);
            }
            System.arraycopy(body, 0, frame, CMobileProt.HEAD_LEN, body.length);
            synchronized (out) {
                out.write(frame);
                out.flush();
            }
            server.log(net + " -> [" + head.mainType + "," + head.childType + "] " + head.packageNo + "/"
                    + head.packageNum + (head.errorFlag == 1 ? " error" : "") + ", " + body.length + " bytes");
        }

        void close() {
            closeQuietly(socket);
        }

        static byte[] pack(MDBF mdbf) throws IOException {
            byte[] buf = new byte[0x10000];
            int len = mdbf.pack(0, mdbf.getRecordCount(), buf, 0, buf.length);
            if (len < 0) {
                throw new IOException("MDBF too long");
            }
            return Arrays.copyOf(buf, len);
        }

        private static byte[] pack(MDBFNew mdbfNew) throws IOException {
            byte[] buf = new byte[0x40000];
            int len = mdbfNew.pack(0, mdbfNew.getRecordCount(), buf, 0, buf.length);
            if (len < 0) {
                throw new IOException("MDBFNew too long");
            }
            return Arrays.copyOf(buf, len);
        }
    }

    /**
     * Runs the server alone: {@code LocalServer [-v] [certPort quotePort messagePort optionsPort stockPort]}.
     */
    public static void main(String[] args) throws Exception {
        boolean verbose = false;
        List<Integer> ports = new ArrayList<>();
        for (String arg : args) {
            if ("-v".equals(arg)) {
                verbose = true;
            } else {
                ports.add(Integer.parseInt(arg));
            }
        }
        int[] given = new int[ports.size()];
        for (int i = 0; i < given.length; i++) {
            given[i] = ports.get(i);
        }
        LocalServer server = new LocalServer().verbose(verbose).start(given);
        for (Net net : Net.values()) {
            System.out.println(net + " " + server.address(net, net.name().toLowerCase()));
        }
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }
}
