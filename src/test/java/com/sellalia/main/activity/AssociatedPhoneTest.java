/*
 * Exercises the associated-phone screens against the local server started by TradeSession, with
 * the phone number stored in preferences beforehand. Two tests open ShowAssociationPhoneActivity
 * from the settings tab and follow its buttons. The third builds
 * WriteOffOrModifyAssociatePhoneActivity directly. That activity takes a type extra (2 for change,
 * 1 for write-off) and shows its current step as a fragment in fl_container. SMS codes are read
 * from the server's sentSms map, keyed by phone number.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.SettingsHandlers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The associated phone (M19) from the settings tab: masked number, write-off and change checked by an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class AssociatedPhoneTest {
    /**
     * The masked form keeps the first three and the last four digits, so 13900002222 shows as
     * 139****2222 in openFromSettings.
     */
    private static final String PHONE = "13900002222";

    private QlMobileApp app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        // The server must be up before any SMS request, since its handlers fill sentSms.
        server = TradeSession.startServer();
        app.spUtils.putString("phone", PHONE);
        // Clearing this number's entry stops a code from an earlier test from satisfying the waits
        // and containsKey checks below.
        SettingsHandlers.sentSms.remove(PHONE);
    }

    @After
    public void tearDown() {
        app.spUtils.removeNew("phone");
        TradeSession.stop(server);
    }

    /**
     * Shared by both settings-path tests: it reaches the page through its settings row and checks
     * the masked number before returning the page.
     */
    private ShowAssociationPhoneActivity openFromSettings() {
        Intent open = SettingsTab.open().tap("修改/注销手机号");
        ShowAssociationPhoneActivity page = Robolectric.buildActivity(ShowAssociationPhoneActivity.class, open).setup().get();
        assertEquals("139****2222", ((TextView) page.findViewById(R.id.tvAssociatedPhone)).getText().toString());
        return page;
    }

    @Test
    public void changeGoesOnOnlyWithTheSmsCodeTheServerSent() throws Exception {
        ShowAssociationPhoneActivity page = openFromSettings();
        page.findViewById(R.id.btnModify).performClick();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        // Type 2 is the change flow; the write-off test expects 1.
        assertEquals(2, next.getIntExtra("type", 0));
        WriteOffOrModifyAssociatePhoneActivity change = Robolectric.buildActivity(WriteOffOrModifyAssociatePhoneActivity.class, next).setup().get();
        // Runs pending main-looper work so the first step's fragment is attached before it is
        // looked up.
        ShadowLooper.idleMainLooper();
        Fragment step = change.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals("原手机号码：", ((TextView) step.requireView().findViewById(R.id.preTitleOfPhoneType)).getText().toString());

        // the picture code as the user reads it off the image
        ((EditText) step.requireView().findViewById(R.id.et_auth_code)).setText(PhoneActivationTest.field(step, "authCode"));
        // The wait below also needs the server's code to equal the fragment's verCode, which
        // proves the reply reached the screen and not only the server.
        step.requireView().findViewById(R.id.btn_getVerCode).performClick();
        TradeSession.await(() -> SettingsHandlers.sentSms.containsKey(PHONE)
                && SettingsHandlers.sentSms.get(PHONE).equals(PhoneActivationTest.field(step, "verCode")));
        String sent = SettingsHandlers.sentSms.get(PHONE);

        EditText sms = step.requireView().findViewById(R.id.et_smsCode);
        Button confirm = step.requireView().findViewById(R.id.btnRequest);
        // Chooses a code that is sure to differ from the sent one: if the server sent 000000 the
        // wrong try is 111111, otherwise it is 000000.
        sms.setText(sent.equals("000000") ? "111111" : "000000");
        // Text changes are handled through the main looper, so idling lets the button state catch
        // up before it is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(confirm.isEnabled());
        sms.setText(sent);
        ShadowLooper.idleMainLooper();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        ShadowLooper.idleMainLooper();
        Fragment newPhone = change.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        assertEquals("新手机号码：", ((TextView) newPhone.requireView().findViewById(R.id.preTitleOfPhoneType)).getText().toString());
        // Reaching the new-number step does not yet replace the stored number.
        assertEquals(PHONE, app.spUtils.getString("phone"));
    }

    @Test
    public void writeOffAsksFirstAndItsConfirmOpensTheWriteOff() {
        ShowAssociationPhoneActivity page = openFromSettings();
        // On this page btnRequest starts the write-off; it raises a confirm dialog rather than
        // opening a screen at once.
        page.findViewById(R.id.btnRequest).performClick();
        Dialog ask = SettingsTab.dialogWith(R.id.btn_toast_ok);
        Button yes = ask.findViewById(R.id.btn_toast_ok);
        assertEquals("确定注销", yes.getText().toString());
        yes.performClick();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(WriteOffOrModifyAssociatePhoneActivity.class.getName(), next.getComponent().getClassName());
        // Type 1 selects write-off in the same activity that the change flow opens with type 2.
        assertEquals(1, next.getIntExtra("type", 0));
    }

    @Test
    public void badPictureCodeAsksNoSms() {
        // Built straight from an intent, without the settings path, because only the picture-code
        // check is under test.
        WriteOffOrModifyAssociatePhoneActivity change = Robolectric.buildActivity(WriteOffOrModifyAssociatePhoneActivity.class,
                new Intent().putExtra("type", 1)).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment step = change.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        ((EditText) step.requireView().findViewById(R.id.et_auth_code)).setText("####");
        // #### cannot match the generated picture code, so the request stops at the check with a
        // toast.
        step.requireView().findViewById(R.id.btn_getVerCode).performClick();
        assertEquals("请输入正确的图形验证码", ShadowToast.getTextOfLatestToast());
        // No entry in sentSms shows that no request reached the server.
        assertFalse(SettingsHandlers.sentSms.containsKey(PHONE));
    }
}
