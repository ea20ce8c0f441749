/*
 * Exercises AuthCodeActivity's SMS activation against the local server. The first test enters a
 * valid number and the picture code shown on screen, ticks the agreement, requests a code and
 * waits for the screen to receive it. It then submits a wrong code and then the right one through
 * AuthSmsCode. The second test stops at the input checks, before any request. The field helper
 * reads private fields by reflection and is also used by AssociatedPhoneTest.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.SettingsHandlers;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Activating a phone number by SMS (M18): the local server sends the code, a wrong one is refused. */
@RunWith(RobolectricTestRunner.class)
public class PhoneActivationTest {
    /**
     * Eleven digits pass the number check; the second test shows that a ten-digit number is
     * refused.
     */
    private static final String PHONE = "13900001111";

    private QlMobileApp app;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        server = TradeSession.startServer();
        // Starting without a stored phone lets the test see that a wrong code stores nothing.
        app.spUtils.removeNew("phone");
    }

    @After
    public void tearDown() {
        app.spUtils.removeNew("phone");
        TradeSession.stop(server);
    }

    @Test
    public void wrongSmsCodeIsRefusedAndTheSentOneActivates() throws Exception {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AuthCodeActivity.class).putExtra("from_which_page", 9);
        AuthCodeActivity screen = Robolectric.buildActivity(AuthCodeActivity.class, start).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText(PHONE);
        // the picture code as the user reads it off the image
        ((EditText) screen.findViewById(R.id.et_auth_code)).setText(field(screen, "imageAuthCode"));
        // The agreement is ticked before the request; the second test never ticks it and is
        // stopped earlier by the number and picture checks.
        screen.findViewById(R.id.cb_agree).performClick();
        screen.findViewById(R.id.btn_getVerCode).performClick();
        // the options trade net connects, shakes hands and asks [146,253]; the code comes back in field 21
        TradeSession.await(() -> !field(screen, "expectedSmsCode").isEmpty());
        String sent = SettingsHandlers.sentSms.get(PHONE);
        // The code the screen expects is the one the server recorded for this number.
        assertEquals(sent, field(screen, "expectedSmsCode"));

        EditText sms = screen.findViewById(R.id.et_smsCode);
        // A code that cannot equal the sent one.
        sms.setText(sent.equals("000000") ? "111111" : "000000");
        // Called directly with a null argument instead of clicking a button.
        screen.AuthSmsCode(null);
        assertEquals("您输入短信验证码有误", ShadowToast.getTextOfLatestToast());
        // A refused code stores no phone and keeps the screen open for another try.
        assertEquals("", app.spUtils.getString("phone"));
        assertFalse(screen.isFinishing());

        sms.setText(sent);
        screen.AuthSmsCode(null);
        assertEquals("手机号码已激活", ShadowToast.getTextOfLatestToast());
        assertEquals(PHONE, app.spUtils.getString("phone"));
        // On success the screen sets RESULT_OK for its caller and then finishes.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void codeIsNotAskedForABadNumberOrPictureCode() {
        // Built without extras, because both checks fail before any request is made.
        AuthCodeActivity screen = Robolectric.buildActivity(AuthCodeActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_phone)).setText("1390000333");
        // Ten digits fail the number check before the picture code is looked at.
        screen.findViewById(R.id.btn_getVerCode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.et_phone)).setText("13900003333");
        ((EditText) screen.findViewById(R.id.et_auth_code)).setText("####");
        // With a valid eleven-digit number, the picture code is the next check.
        screen.findViewById(R.id.btn_getVerCode).performClick();
        assertEquals("请输入正确的图形验证码", ShadowToast.getTextOfLatestToast());
        assertFalse(SettingsHandlers.sentSms.containsKey("13900003333"));
    }

    /**
     * getDeclaredField only finds fields declared on the object's own class, not inherited ones.
     * The value is turned into text with String.valueOf, so null becomes "null". A missing field
     * fails the test with an AssertionError.
     */
    static String field(Object screen, String name) {
        try {
            Field field = screen.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return String.valueOf(field.get(screen));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
