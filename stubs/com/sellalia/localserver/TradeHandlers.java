// Part of the local stand-in for the broker's servers: the options and stock trade requests.
package com.sellalia.localserver;

import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Requests of the options (qq) and stock (gp) trade nets. Request fields are those of
 * MakeMdbfPackage / MakeMdbfNewPackage; the login reply is read by AccountInfo.
 */
final class TradeHandlers {
    static final String SERVER_VERSION = "20240101.01";

    private TradeHandlers() {
    }

    static void register(LocalServer server) {
        server.on(146, 0, TradeHandlers::handshake, Net.OPTIONS, Net.STOCK);
        server.on(146, 1, TradeHandlers::login, Net.OPTIONS, Net.STOCK);
        server.on(0, 1, TradeHandlers::heartbeat, Net.OPTIONS, Net.STOCK);
    }

    /**
     * Requests served before a trade login: handshake, login, SMS code, keep-alive, the plain [144,20/21],
     * the token login [108,151].
     */
    static boolean isOpen(int main, int sub) {
        return main == 146 && (sub == 0 || sub == 1 || sub == 253) || main == 0 && sub == 1 || main == 144 && (sub == 20 || sub == 21)
                || main == 108 && sub == 151;
    }

    /**
     * [146,0] (under the default key): 20 client version, 21 the client's random string. The session
     * key is derived from that string as the client does (CDataEncrypt.deriveKey, 16 bytes). The reply
     * goes out plain, since the client sets its key only after sending: 20 server version, 21 the
     * same random string, so a client that derives its key again from the reply gets the same key.
     */
    static void handshake(Session session, Request request) throws IOException {
        MDBF in = request.mdbf();
        String random = in.getString(21);
        if (random.length() < 16) {
            session.error(request, "连接握手数据错误");
            return;
        }
        byte[] bytes = random.getBytes(StandardCharsets.UTF_8);
        byte[] key = new byte[17];
        CDataEncrypt.deriveKey(bytes, bytes.length, key, 16);
        MDBF out = new MDBF();
        out.put(20, SERVER_VERSION);
        out.put(21, random);
        session.replyPlain(request, out);
        session.key = key;
        session.account = null;
    }

    /**
     * [146,1]: 1 fund account, 2 trade password, 3 account type, 51 ip, 52 mac. Refused with an error
     * frame for an unknown account or a wrong password. Reply: the account record, then the
     * shareholder records; the login is then stamped as the account's last one.
     */
    static void login(Session session, Request request) throws IOException {
        if (session.key == null) {
            session.error(request, "请先建立交易连接");
            return;
        }
        MDBF in = request.mdbf();
        Accounts.Account account = session.server.accounts.find(session.net, in.getString(1).trim());
        if (account == null) {
            session.error(request, "资金账号不存在");
            return;
        }
        if (!account.checkPassword(in.getString(2))) {
            session.error(request, "交易密码错误");
            return;
        }
        Market market = session.server.market;
        MDBF info = new MDBF();
        info.put(1, account.zjzh);
        info.put(23, account.name);
        info.put(4, account.branch);
        info.put(34, 0);
        info.put(35, account.lastDate.isEmpty() ? 0 : 1);
        info.put(21, String.valueOf(market.tradeDate()));
        info.put(56, account.lastDate);
        info.put(59, account.lastTime);
        info.put(57, account.lastIp);
        info.put(58, account.lastMac);
        info.put(124, account.lastDate.isEmpty() ? "" : account.lastDate + " " + account.lastTime);
        // 86 login kind: "1" asks the client for a forced command-password change; none is due here
        info.put(86, "0");
        info.put(136, account.phone);
        MDBF holders = new MDBF();
        for (int i = 0; i < account.holders.size(); i++) {
            Accounts.Holder holder = account.holders.get(i);
            holders.moveToRow(i);
            holders.put(5, holder.gdzh);
            holders.put(7, holder.market);
            holders.put(6, 0);
            holders.put(118, holder.main ? 1 : 0);
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(Session.pack(info));
        body.write(Session.pack(holders));
        session.reply(request, body.toByteArray(), 0);
        account.lastDate = market.dateText();
        account.lastTime = market.timeText();
        account.lastIp = in.getString(51);
        account.lastMac = in.getString(52);
        session.account = account;
    }

    /**
     * [0,1] keep-alive: an empty new-format reply with the request's pageId.
     */
    static void heartbeat(Session session, Request request) throws IOException {
        session.reply(request, new MDBFNew());
    }
}
