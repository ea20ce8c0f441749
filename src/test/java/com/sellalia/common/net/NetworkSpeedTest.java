/*
 * Checks NetworkSpeed.testAddresses on loopback. One port has a listening ServerSocket, while
 * another is bound and closed at once so nothing listens there. The listener records each
 * address's display text and the final map. The test pumps the main looper for up to 10 s until
 * onAllResults has been called.
 */
package com.sellalia.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import java.net.ServerSocket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The server speed test: a listening loopback port gets a latency, a closed one shows "--". */
@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedTest {

    @Test
    public void measuresOpenAndClosedPorts() throws Exception {
        try (ServerSocket open = new ServerSocket(0); ServerSocket closing = new ServerSocket(0)) {
            // Binding port 0 gets a free port number; closing the socket right away leaves that
            // port with no listener.
            int closedPort = closing.getLocalPort();
            closing.close();
            Map<String, String> addresses = new LinkedHashMap<>();
            addresses.put("127.0.0.1:" + open.getLocalPort(), "open");
            addresses.put("127.0.0.1:" + closedPort, "closed");
            Map<String, String> shown = new LinkedHashMap<>();
            AtomicReference<Map<String, Long>> all = new AtomicReference<>();
            new NetworkSpeed(RuntimeEnvironment.getApplication()).testAddresses(addresses,
                    new NetworkSpeed.SpeedTestListener() {
                        @Override
                        public void onSpeedResult(String address, long latencyMs, String display) {
                            shown.put(address, display);
                        }

                        @Override
                        public void onAllResults(Map<String, Long> results) {
                            all.set(results);
                        }
                    });
            long end = System.currentTimeMillis() + 10000;
            // The results arrive through the main looper, so it is idled until onAllResults sets
            // the map or 10 s pass.
            while (all.get() == null && System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // Both addresses appear in the final map; the open one must have a non-negative
            // latency, and the closed one shows "--".
            assertEquals(2, all.get().size());
            assertTrue(all.get().get("127.0.0.1:" + open.getLocalPort()) >= 0);
            assertEquals("--", shown.get("127.0.0.1:" + closedPort));
        }
    }
}
