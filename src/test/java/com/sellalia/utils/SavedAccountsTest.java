/*
 * Verifies that account records and login info written through AccountTool and SPUtils are stored
 * prefixed with "qlot:" and without the account number in plain text, read back with an empty
 * password, and kept apart per environment. Each test takes the app's SPUtils from a fresh
 * initApp. environmentName selects which set of values the same keys read and write.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.bean.Account;
import com.sellalia.common.bean.TradeLoginBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved accounts and login info: stored encrypted with the config's keys, never with the password. */
@RunWith(RobolectricTestRunner.class)
public class SavedAccountsTest {

    private final Gson gson = new Gson();
    private QlMobileApp app;
    private SPUtils sp;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
        sp = app.spUtils;
    }

    @After
    public void tearDown() {
        // One test switches to environment 1; resetting here keeps a failed assertion from leaving
        // later tests in that environment.
        app.environmentName = 0;
    }

    @Test
    public void accountListRoundTripsWithoutItsPassword() {
        Account account = new Account();
        account.accName = "880001";
        account.accPwd = "123456";
        AccountTool.saveUser(account, gson, sp, "QQ_Account0");

        String stored = sp.getKeyStringValue("QQ_Account0", "");
        // The stored text is the encrypted form, so neither the prefix check nor the plain-text
        // check may be dropped.
        assertTrue(stored.startsWith("qlot:"));
        assertFalse(stored.contains("880001"));
        Account read = AccountTool.getUser(gson, sp, "QQ_Account0");
        assertEquals("880001", read.accName);
        // The password given before saving comes back empty.
        assertEquals("", read.accPwd);
        // The login screen's masked account leads back to the saved one.
        assertEquals("880001", AccountTool.getExistsAccount("****0001", false));
    }

    @Test
    public void simulationEnvironmentKeepsItsOwnAccounts() {
        sp.putString("account_qq", "880001");
        // getStringNew returns the stored, prefixed form, while getString returns the decrypted
        // value.
        assertTrue(sp.getStringNew("account_qq").startsWith("qlot:"));
        assertEquals("880001", sp.getString("account_qq"));

        // In environment 1 the same key holds its own value, and an account saved there is not
        // visible after switching back to 0.
        app.environmentName = 1;
        Account sim = new Account();
        sim.accName = "880009";
        AccountTool.saveUser(sim, gson, sp, "QQ_Account1");
        sp.putString("account_qq", "880009");
        assertEquals("880009", sp.getString("account_qq"));
        assertEquals("880009", AccountTool.getUser(gson, sp, "QQ_Account1").accName);

        app.environmentName = 0;
        assertEquals("880001", sp.getString("account_qq"));
        assertNull(AccountTool.getUser(gson, sp, "QQ_Account1"));
    }

    @Test
    public void reconnectLoginInfoDecryptsWithoutThePassword() {
        TradeLoginBean bean = new TradeLoginBean();
        bean.account = "880001";
        bean.tradePwd = "123456";
        // Written with putStringNew as JSON; getString below still yields text without the account
        // number, which only AesUtil.decryptDefault turns back into JSON.
        sp.putStringNew("qqlogin_info_zs", gson.toJson(bean));

        String stored = sp.getString("qqlogin_info_zs");
        assertFalse(stored.contains("880001"));
        // The reconnect path (BaseReconnectNetty.reconnectQq) reads it this way.
        TradeLoginBean read = gson.fromJson(AesUtil.decryptDefault(stored), TradeLoginBean.class);
        assertEquals("880001", read.account);
        // The trade password set before saving is read back empty.
        assertEquals("", read.tradePwd);
    }
}
