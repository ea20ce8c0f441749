// Part of the local stand-in for the broker's servers: the options account's settlement-day debt query.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBFNew;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import static com.sellalia.localserver.OptionsAccountHandlers.money;

import java.io.IOException;

/**
 * [18,16] debts of one shareholder account (148 fund account, 190 shareholder account): 559 the notice text,
 * empty when the account owes no funds.
 */
public final class DebtHandlers {
    private DebtHandlers() {
    }

    static void register(LocalServer server) {
        server.on(18, 16, DebtHandlers::debts, Net.OPTIONS);
    }

    static void debts(Session session, Request request) throws IOException {
        MDBFNew in = request.mdbfNew();
        Accounts.Account account = session.account;
        String gdzh = in.getString(190).trim();
        boolean holds = false;
        for (Accounts.Holder holder : account.holders) {
            holds |= holder.gdzh.equals(gdzh);
        }
        if (!holds) {
            session.error(request, "股东账户不存在");
            return;
        }
        double owed = -account.available();
        MDBFNew out = new MDBFNew();
        out.moveToRow(0);
        out.putString(190, gdzh);
        out.putString(559, owed > 0 ? "资金账户" + account.zjzh + "交收日欠资" + money(owed) + "元" : "");
        session.reply(request, out);
    }
}
