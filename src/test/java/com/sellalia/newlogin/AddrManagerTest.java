/*
 * Checks the saved address arrays, whose entries have the form host:port|label.
 * ScreenSetup.initApp fills them from the environment's ini sections. parseAddrConfig then merges
 * entries handed out by the certificate server into those arrays. initBasicData rebuilds them from
 * the ini again, which drops the handed-out entries.
 */
package com.sellalia.newlogin;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.utils.SPUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The saved address lists: the environment's ini sections, merged with what the cert server hands out. */
@RunWith(RobolectricTestRunner.class)
public class AddrManagerTest {

    private QlMobileApp app;
    private SPUtils sp;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
        sp = app.spUtils;
        // Switch-config lists would take priority over the saved arrays.
        sp.removeNew("addr_hq_server");
        sp.removeNew("addr_trade_qq_server");
        sp.removeNew("addr_trade_gp_server");
        sp.removeNew("addr_attestation_server");
    }

    @Test
    public void startFillsEachListFromTheEnvironmentsSections() {
        assertEquals(List.of("127.0.0.1:17001|本机"), sp.getArray("addr_attestation"));
        assertEquals(List.of("127.0.0.1:17002|本机"), sp.getArray("addr_hq"));
        assertEquals(List.of("127.0.0.1:17004|本机"), sp.getArray("addr_trade_qq"));
        assertEquals(List.of("127.0.0.1:17005|本机"), sp.getArray("addr_trade_gp"));
    }

    @Test
    public void certRoutersMergeByHostPortAndARestartDropsThem() {
        // Groups are separated by semicolons; the assertions show type=1 entries going to the
        // quote list and type=2 entries to both trade lists.
        AddrManager.getInstance().parseAddrConfig(
                "type=1,addr1=127.0.0.1:17102|备用,addr2=127.0.0.1:17002|主站;type=2,addr1=127.0.0.1:17104|交易;");
        // Same host:port: the handed-out entry replaces the ini one; the list is ordered by host:port.
        assertEquals(List.of("127.0.0.1:17002|主站", "127.0.0.1:17102|备用"), sp.getArray("addr_hq"));
        // The type=2 entry is added to each trade list beside that list's own ini entry; 17004
        // sorts before 17104.
        assertEquals(List.of("127.0.0.1:17004|本机", "127.0.0.1:17104|交易"), sp.getArray("addr_trade_qq"));
        assertEquals(List.of("127.0.0.1:17005|本机", "127.0.0.1:17104|交易"), sp.getArray("addr_trade_gp"));

        // Environment 0 here rebuilds the lists from the ini sections alone.
        app.initBasicData(RuntimeEnvironment.getApplication(), 0);
        assertEquals(List.of("127.0.0.1:17002|本机"), sp.getArray("addr_hq"));
        assertEquals(List.of("127.0.0.1:17004|本机"), sp.getArray("addr_trade_qq"));
    }

    @Test
    public void routersWithoutTradeEntriesKeepTheSavedTradeList() {
        // With no type=2 group in the string, the trade list keeps its saved ini entry.
        AddrManager.getInstance().parseAddrConfig("type=1,addr1=127.0.0.1:17102|备用;");
        assertEquals(List.of("127.0.0.1:17002|本机", "127.0.0.1:17102|备用"), sp.getArray("addr_hq"));
        assertEquals(List.of("127.0.0.1:17004|本机"), sp.getArray("addr_trade_qq"));
    }
}
