/*
 * Exercises SwitchUtil.getSwitchSetting when none of its addresses can be reached, as this build
 * names none. It falls back to the Base64-encoded JSON cached in config_info and
 * config_info_common, applies that to app.mConfigInfo, and writes the address lists to
 * preferences. With no cache, it leaves the saved lists as they were. In both cases the callback
 * runs once after the main looper idles. Every key the tests touch is removed before and after
 * each test, because the preferences persist across the run.
 */
package com.sellalia.common.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.utils.Base64Util;
import com.sellalia.utils.SPUtils;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The switch config: with no reachable address (this build names none) the cached copy is applied. */
@RunWith(RobolectricTestRunner.class)
public class SwitchUtilTest {

    /**
     * The two cached configs and the list keys the config can write, which are all removed around
     * each test.
     */
    private static final String[] KEYS = {"config_info", "config_info_common", "addr_attestation_server",
            "addr_hq_server", "addr_trade_qq_server", "addr_trade_gp_server"};

    private QlMobileApp app;
    private SPUtils sp;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
        sp = app.spUtils;
        removeKeys();
    }

    @After
    public void removeKeys() {
        // SPUtils keeps one preferences file for the whole test run.
        for (String key : KEYS) {
            sp.removeNew(key);
        }
    }

    @Test
    public void failedFetchAppliesTheCachedConfigAndCallsBack() {
        // registration 2 is read as enabled; the single trade entry is expected in both the qq and
        // gp lists.
        sp.putString("config_info", Base64Util.encode("{\"stock\":{\"registration\":2,\"shBestprice\":1},"
                + "\"server\":{\"verify\":[\"127.0.0.1:17101|认证\"],\"market\":[\"127.0.0.1:17102|行情\"],"
                + "\"trade\":[\"127.0.0.1:17104|交易\"]}}"));
        sp.putString("config_info_common", Base64Util.encode("{\"holiday\":[\"20241001\",\"20241007\"]}"));
        // A one-element array, so the lambda can count calls.
        int[] calls = {0};

        SwitchUtil.getSwitchSetting(() -> calls[0]++);
        // The callback and the applied config are in place only after the main looper runs.
        ShadowLooper.idleMainLooper();

        assertEquals(1, calls[0]);
        assertTrue(app.mConfigInfo.isRegistration());
        // The holiday dates of the common config end up in mConfigInfo.x, in order.
        assertEquals(List.of("20241001", "20241007"), app.mConfigInfo.x);
        // The handed-out lists take priority over the ones merged from qlmobile.cfg.
        assertEquals(List.of("127.0.0.1:17101|认证"), sp.getArray("addr_attestation"));
        assertEquals(List.of("127.0.0.1:17102|行情"), sp.getArray("addr_hq"));
        assertEquals(List.of("127.0.0.1:17104|交易"), sp.getArray("addr_trade_qq"));
        assertEquals(List.of("127.0.0.1:17104|交易"), sp.getArray("addr_trade_gp"));
    }

    @Test
    public void noCachedConfigStillCallsBackAndKeepsTheSavedLists() {
        int[] calls = {0};
        SwitchUtil.getSwitchSetting(() -> calls[0]++);
        ShadowLooper.idleMainLooper();

        assertEquals(1, calls[0]);
        // With no cache, addr_hq keeps the single local entry it held after ScreenSetup.initApp.
        assertEquals(List.of("127.0.0.1:17002|本机"), sp.getArray("addr_hq"));
    }
}
