// Part of the local stand-in for the broker's servers: the SMS code for activating a phone number.
package com.sellalia.localserver;

import com.sellalia.common.net.MDBF;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.LocalServer.Request;
import com.sellalia.localserver.LocalServer.Session;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * [146,253] on both trade nets, served before a login: "sends" a fresh six-digit SMS code to the phone
 * (kept in {@link #sentSms}, the phone's inbox) and returns it to the client, which compares what the
 * user types with it (AuthCodeActivity, WriteOffAssociatedPhoneFragment).
 */
public final class SettingsHandlers {
    /**
     * The last code sent to each phone number.
     */
    public static final Map<String, String> sentSms = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private SettingsHandlers() {
    }

    static void register(LocalServer server) {
        server.on(146, 253, SettingsHandlers::smsCode, Net.OPTIONS, Net.STOCK);
    }

    /**
     * [146,253]: 20 phone number in, 20 the phone and 21 the code out; not an 11-digit number
     * starting with 1 is refused.
     */
    static void smsCode(Session session, Request request) throws IOException {
        String phone = request.mdbf().getString(20);
        if (phone == null || !phone.matches("1\\d{10}")) {
            session.error(request, "手机号码格式不正确");
            return;
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        sentSms.put(phone, code);
        MDBF out = new MDBF();
        out.put(20, phone);
        out.put(21, code);
        session.reply(request, out);
    }
}
