// Part of the local stand-in for the broker's servers: the token login of an app that embeds the options part.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * [108,151] trades a token for the account's login: the host's back end hands a token for an options
 * account ({@link #issue}); the SDK sends it (2020) before any login and logs in with the answer.
 * One token an account: a new one makes the old one expire.
 */
public final class TokenLoginHandlers {
    private static final Map<Accounts.Account, String> TOKENS = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private TokenLoginHandlers() {
    }

    static void register(LocalServer server) {
        server.on(108, 151, TokenLoginHandlers::token, Net.OPTIONS);
    }

    /**
     * A new token for the options account (as the host app's back end gives one), null for an unknown account.
     */
    public static String issue(LocalServer server, String zjzh) {
        Accounts.Account account = server.accounts.find(Net.OPTIONS, zjzh);
        if (account == null) {
            return null;
        }
        String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        synchronized (TOKENS) {
            TOKENS.put(account, token);
        }
        return token;
    }

    /**
     * [108,151]: 2020 the token. Reply 1961 "account|password" of the account it was issued for; an
     * unknown or replaced token is refused.
     */
    static void token(Session session, Request request) throws IOException {
        String token = request.mdbfNew().getString(2020);
        Accounts.Account account = null;
        synchronized (TOKENS) {
            for (Map.Entry<Accounts.Account, String> entry : TOKENS.entrySet()) {
                if (entry.getKey().net == session.net && entry.getValue().equals(token)
                        && session.server.accounts.find(session.net, entry.getKey().zjzh) == entry.getKey()) {
                    account = entry.getKey();
                }
            }
        }
        if (account == null) {
            session.error(request, "token无效或已过期");
            return;
        }
        MDBFNew out = new MDBFNew();
        out.putString(1961, account.zjzh + "|" + account.password);
        session.reply(request, out);
    }
}
