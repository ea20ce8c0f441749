/*
 * Runs the app's network jobs against a LocalServer on loopback under Robolectric. setUp stores
 * the server's quote, options and stock addresses under the keys addr_hq, addr_trade_qq and
 * addr_trade_gp, and subscribes to EventBus. Each test registers a server reply and triggers a
 * request through the app's sender, then checks the request the server captured. It then waits for
 * the decoded reply as a Handler Message and as a ResponseEvent. Two tests also push a hand-built
 * compressed and encrypted frame straight into a connection's listener to check decoding on
 * receipt.
 */
package com.sellalia.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.OrderBean;
import com.sellalia.common.bean.TradeLoginBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * Requests built by the app's senders, sent on NettyManager's connections to the local server, and
 * replies decoded on to a screen's Handler and EventBus (what, arg1 sub, arg2 main, obj).
 */
@RunWith(RobolectricTestRunner.class)
public class NetJobsTest {
    private LocalServer server;
    private QlMobileApp app;
    /**
     * Filled by the Handler below and drained by awaitMessage; the event and request queues are
     * filled by onResponse and the server callbacks.
     */
    private final BlockingQueue<Message> messages = new LinkedBlockingQueue<>();
    private final BlockingQueue<ResponseEvent> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy is queued because Android recycles the dispatched Message once handleMessage
            // returns.
            messages.add(Message.obtain(msg));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new LocalServer().start(0, 0, 0, 0, 0);
        // TestApplication has run the start behind the signature check (event keys, app state, config)
        app = QlMobileApp.getInstance();
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.QUOTE, "本机")), "addr_hq");
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.OPTIONS, "本机")), "addr_trade_qq");
        app.spUtils.putArrayNew(Collections.singletonList(server.address(Net.STOCK, "本机")), "addr_trade_gp");
        // Registering lets onResponse collect every ResponseEvent the replies post.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Connections are closed by NettyManager's ids before the server stops; 4 is the options
        // trade link the second test fetches with getTradeNet(4).
        NettyManager.getInstance().closeConnect(2);
        NettyManager.getInstance().closeConnect(4);
        NettyManager.getInstance().closeConnect(5);
        server.stop();
    }

    @Subscribe
    public void onResponse(ResponseEvent event) {
        events.add(event);
    }

    @Test
    public void quoteRequestAndRepliesOverNettyManagersConnection() throws Exception {
        // The quote server records the [145,26] request and answers with one record: code in field
        // 10, 1 in field 30, and two comma-separated dates in field 202.
        server.on(145, 26, (session, request) -> {
            requests.add(request);
            MDBFNew menu = new MDBFNew();
            menu.putString(10, "510050");
            menu.putInt(30, 1);
            menu.putString(202, "20250625,20250723");
            session.reply(request, menu);
        }, Net.QUOTE);
        OptHqNettyNet hq = NettyManager.getInstance().getHqNet();
        await(hq::isConnected);
        hq.setHandler(handler);

        // The arguments show up in the captured request as field 30 = 1, field 20 = 3 and head
        // pageId 9, as asserted below.
        HqNetProcess.requestTMenuList(hq, 1, 3, 9);
        Request sent = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals(145, sent.head.mainType);
        assertEquals(26, sent.head.childType);
        assertEquals(9, sent.head.pageId);
        assertEquals(1, sent.mdbf().getInt(30));
        assertEquals(3, sent.mdbf().getInt(20));

        // Replies are matched by arg2 = main type and arg1 = sub type; 100 is the success what.
        Message reply = awaitMessage(145, 26);
        assertEquals(100, reply.what);
        assertEquals(9, reply.getData().getInt("pageId"));
        TypeTmenu menu = ((List<TypeTmenu>) reply.obj).get(0);
        assertEquals("510050", menu.code);
        // The comma-separated field 202 arrives decoded as a list of two integers.
        assertEquals(Arrays.asList(20250625, 20250723), menu.dateList);
        ResponseEvent event = awaitEvent(145, 26);
        // Quote replies carry event type 0, while the options trade reply below carries type 1.
        assertEquals(0, event.getType());
        assertEquals(100, event.getWhat());

        // an encrypted (quote key) and compressed reply reaches the screen as the records sent
        hq.getListener().onReceive(frame(144, 60, 0, rows(), CDataEncrypt.key));
        // The frame's fields 5 and 11 across 60 rows must survive decryption and expansion; see
        // assertRows.
        assertRows((MDBF) awaitMessage(144, 60).obj);
    }

    @Test
    public void optionsHandshakeLoginAndOrderUnderTheSessionKey() throws Exception {
        // The options server answers [146,213] with a record whose field 16 holds the order
        // number.
        server.on(146, 213, (session, request) -> {
            requests.add(request);
            MDBF done = new MDBF();
            done.put(16, "W0001");
            session.reply(request, done);
        }, Net.OPTIONS);
        app.initQqTradeNet(app.spUtils.getArray("addr_trade_qq"));
        app.mTradeqqNet.setHandler(handler);
        // once connected (108) the app sends the [146,0] handshake on its own, page 4
        Message hello = awaitMessage(146, 0);
        assertEquals(100, hello.what);
        assertEquals(4, hello.getData().getInt("pageId"));
        // The handshake reply must have filled the server version.
        assertFalse(TextUtils.isEmpty(app.mConnectAddress.qqserverVersion));

        app.mTradeqqNet.login(login("880001", "123456"));
        assertEquals(100, awaitMessage(146, 1).what);
        assertEquals("880001", app.qqAccountInfo.mBasicInfo.ZJZH);
        // the handshake on connect holds other requests back for 10 s; a login ends that window
        app.mTradeqqNet.onReconnected();

        OrderBean order = new OrderBean();
        order.zjzh = "880001";
        order.tradePwd = "123456";
        order.hydm = "10000001";
        order.wtPrice = "0.1234";
        order.wtNum = 3;
        order.mmlb = 1;
        // The order maps to field 1 = account, 8 = contract, 10 = price as text, 11 = quantity and
        // 14 = side, sent on page 7 with crypt 1.
        app.mTradeqqNet.placeOrderPage(order, 7);
        Request sent = requests.poll(10, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals(146, sent.head.mainType);
        assertEquals(213, sent.head.childType);
        assertEquals(7, sent.head.pageId);
        assertEquals(1, sent.head.crypt);
        MDBF fields = sent.mdbf();
        assertEquals("880001", fields.getString(1));
        assertEquals("10000001", fields.getString(8));
        assertEquals("0.1234", fields.getString(10));
        assertEquals(3, fields.getInt(11));
        assertEquals(1, fields.getInt(14));

        Message placed = awaitMessage(146, 213);
        assertEquals(100, placed.what);
        assertEquals(7, placed.getData().getInt("pageId"));
        // the order screens read the order number (field 16) as the reply's object
        assertEquals("W0001", placed.obj);
        ResponseEvent event = awaitEvent(146, 213);
        assertEquals(1, event.getType());
        assertEquals(7, event.getRequestCode());
        // The Handler message and the EventBus event carry the very same reply object.
        assertSame(placed.obj, event.getObj());

        // an encrypted (session key) and compressed reply reaches the screen as the records sent
        BaseOptTradeNettyNet qq = (BaseOptTradeNettyNet) NettyManager.getInstance().getTradeNet(4);
        // This frame is sealed with the session key from the handshake, not the static quote key
        // used in the first test.
        qq.getListener().onReceive(frame(146, 218, 0, rows(), app.mTradeqqNet.encryptKey));
        assertRows((MDBF) awaitMessage(146, 218).obj);
    }

    @Test
    public void stockHandshakeThenRefusedLoginArrivesAsErrorText() throws Exception {
        // No [146,1] reply is registered here; the refusal comes from the LocalServer's own
        // handling of this login.
        app.initGpTradeNet(app.spUtils.getArray("addr_trade_gp"));
        app.mTradegpNet.setHandler(handler);
        assertEquals(100, awaitMessage(146, 0).what);

        app.mTradegpNet.login(login("660001", "000000"));
        Message refused = awaitMessage(146, 1);
        // A refused login arrives as what 102 with the server's error text as obj, on both the
        // Handler and the event.
        assertEquals(102, refused.what);
        assertEquals("交易密码错误", refused.obj);
        ResponseEvent event = awaitEvent(146, 1);
        assertEquals(102, event.getWhat());
        assertEquals("交易密码错误", event.getObj());
    }

    private static TradeLoginBean login(String account, String password) {
        TradeLoginBean bean = new TradeLoginBean();
        bean.account = account;
        bean.tradePwd = password;
        return bean;
    }

    /**
     * Builds 60 rows: field 5 is "66000" plus i % 10, and field 11 is 100 + i.
     */
    private static MDBF rows() {
        MDBF mdbf = new MDBF();
        for (int i = 0; i < 60; i++) {
            mdbf.moveToRow(i);
            mdbf.put(5, "66000" + (i % 10));
            mdbf.put(11, 100 + i);
        }
        return mdbf;
    }

    private static void assertRows(MDBF received) {
        // Row 59 holds "660009" (59 % 10 = 9) and 100 + 59 = 159.
        assertEquals(60, received.getRecordCount());
        received.moveToRow(59);
        assertEquals("660009", received.getString(5));
        assertEquals(159, received.getInt(11));
    }

    /**
     * A reply frame as a server sends it: body compressed, then encrypted.
     */
    private static byte[] frame(int main, int sub, int pageId, MDBF body, byte[] key) {
        // The body is compressed first and then encrypted; the frame keeps 32 spare bytes past the
        // compressed size for the encryption to grow into, and the result is trimmed to 16 +
        // sealed bytes.
        byte[] plain = new byte[8000];
        int len = body.pack(0, body.getRecordCount(), plain, 0, plain.length);
        byte[] buf = new byte[9000];
        int zipped = new MLZW8192().compressBuf(plain, len, buf, buf.length);
        // Compression must actually shrink the 60 repetitive rows, or the zip flag set below would
        // not be exercised.
        assertTrue(zipped > 0 && zipped < len);
        byte[] frame = new byte[16 + zipped + 32];
        int sealed = CDataEncrypt.encrypt(buf, 0, zipped, frame, 16, frame.length - 16, key);
        MC_FrameHead head = new MC_FrameHead();
        head.mainType = main;
        head.childType = sub;
        head.pageId = pageId;
        head.packageNum = 1;
        head.packageSize = sealed;
        head.crypt = 1;
        // One package, with both the crypt and zip flags set, tells the receiver to decrypt and
        // then expand.
        head.zip = 1;
        CMobileProt.packHead(head, frame, 0);
        return Arrays.copyOf(frame, 16 + sealed);
    }

    /**
     * Scans the queued messages while pumping the looper, then removes the match so a later wait
     * for the same types gets a newer message.
     */
    private Message awaitMessage(int main, int sub) throws InterruptedException {
        Message[] found = new Message[1];
        await(() -> {
            for (Message m : messages) {
                if (m.arg2 == main && m.arg1 == sub) {
                    found[0] = m;
                    return true;
                }
            }
            return false;
        });
        messages.remove(found[0]);
        return found[0];
    }

    /**
     * Unlike awaitMessage, the match is left in the queue, so a second wait for the same types
     * returns the same event.
     */
    private ResponseEvent awaitEvent(int main, int sub) throws InterruptedException {
        ResponseEvent[] found = new ResponseEvent[1];
        await(() -> {
            for (ResponseEvent e : events) {
                if (e.getArg2() == main && e.getArg1() == sub) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Each pass idles the main looper first, delivering Handler messages posted from network
     * threads, then tests the condition; after 10 s the test fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }
}
