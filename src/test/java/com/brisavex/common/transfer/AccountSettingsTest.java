/*
 * Runs two account-setting flows against a local server that is started and logged into the
 * options account before each test and stopped after it. The password test fills old, new and
 * confirmation fields, calls the screen's modfiyPwd directly, then logs out by clearing the login
 * flag and closing a connection, and logs in again through the login screen, first with the old
 * password and then with the new one. The buy-limit test waits for the limits to load, submits an
 * amount that is not a multiple of 10000 and then one that is, and watches the limits reload.
 */
package com.brisavex.common.transfer;

import static com.sellalia.TradeSession.await;
import static com.sellalia.TradeSession.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavex.common.activity.ModfiyPwdActivity;
import com.brisavex.common.activity.PurchaseLimitApplicationActivity;
import com.brisavex.ui.lianchu.login.LianChuLoginForQQActivity;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.localserver.LocalServer;
import com.sellalia.options.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J18, J19: changing the options trade password ([146,25]) and applying for a buy limit ([18,6],
 * [16,84]) against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsTest {
    /**
     * A fresh server per test, so a password changed in one test does not carry into the next.
     */
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be up before the login, which talks to it.
        server = TradeSession.startServer();
        TradeSession.loginOptions();
    }

    @After
    public void tearDown() {
        TradeSession.stop(server);
    }

    @Test
    public void mismatchedConfirmationIsRefusedAndANewPasswordServesTheNextLogin() throws Exception {
        // pwd_type 1 selects the trade password, matching the 1 the menu test expects for a 修改交易
        // row; the title checked next confirms it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModfiyPwdActivity.class)
                .putExtra("modfiy_pwd", true).putExtra("pwd_type", 1);
        ModfiyPwdActivity screen = Robolectric.buildActivity(ModfiyPwdActivity.class, intent).setup().get();
        assertEquals("修改交易密码", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("123456");
        ((EditText) screen.findViewById(R.id.et_newPwd)).setText("258147");
        ((EditText) screen.findViewById(R.id.et_confirmPwd)).setText("258174");
        // Called as a click handler with no view; 258147 and 258174 differ, so the screen refuses
        // locally with a toast.
        screen.modfiyPwd(null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("新密码与确认密码不一致"));

        ((EditText) screen.findViewById(R.id.et_confirmPwd)).setText("258147");
        screen.modfiyPwd(null);
        await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // After success the app's stored basic info holds the new password.
        assertEquals("258147", QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord);

        // log out, then the old password is refused and the new one logs in
        QlMobileApp.getInstance().isTradeLogin = false;
        NettyManager.getInstance().closeConnect(4);
        LianChuLoginForQQActivity login = Robolectric.buildActivity(LianChuLoginForQQActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LianChuLoginForQQActivity.class)
                        .putExtra("from_which_page", 9)).setup().get();
        ((EditText) login.findViewById(R.id.et_user)).setText("880001");
        ((EditText) login.findViewById(R.id.et_pwd)).setText("123456");
        // The server now holds 258147, so the old password 123456 is refused with a dialog.
        login.findViewById(R.id.btn_login_trade).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "交易密码错误"));
        // Dismissed before the retry.
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) login.findViewById(R.id.et_pwd)).setText("258147");
        login.findViewById(R.id.btn_login_trade).performClick();
        // A successful login finishes the login screen and sets isTradeLogin again.
        await(() -> login.isFinishing() && QlMobileApp.getInstance().isTradeLogin);
    }

    @Test
    public void buyLimitNotAMultipleOfTenThousandIsRefusedAndAValidOneGetsANumber() throws Exception {
        PurchaseLimitApplicationActivity screen = Robolectric.buildActivity(PurchaseLimitApplicationActivity.class).setup().get();
        TextView max = screen.findViewById(R.id.text_MaximumLimit);
        TextView limit = screen.findViewById(R.id.text_BuyinLimit);
        // Submitting before the limits load would have nothing to check against, so the test waits
        // for the maximum to show.
        await(() -> max.getText().toString().contains("1000000"));
        EditText amount = screen.findViewById(R.id.edt_inputamount);

        // 25000 is not a multiple of 10000, so the screen refuses it with a dialog.
        amount.setText("25000");
        screen.findViewById(R.id.text_submit).performClick();
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "申请额度必须是1万的整数倍"));
        ShadowDialog.getLatestDialog().dismiss();

        // 30000 is 3 × 10000; the server accepts it and returns an order number shown in a dialog.
        amount.setText("30000");
        screen.findViewById(R.id.text_submit).performClick();
        await(() -> ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "委托编号:80001"));
        // the limits are asked again: the applied amount is now the buy limit
        await(() -> max.getText().toString().contains("970000") && limit.getText().toString().contains("30000"));
    }
}
