package com.sellalia.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.event.CordovaSwitchEvent;
import com.sellalia.main.activity.CordovaWebViewActivity;
import com.sellalia.org.apache.cordova.engine.SystemWebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowWebView;

/** The page's cordova.exec calls, through the web screen's bridge, to the app's plugins. */
@RunWith(RobolectricTestRunner.class)
public class CordovaPluginsTest {
    private final List<CordovaSwitchEvent> switches = new ArrayList<>();
    private SystemWebView webView;
    private ShadowWebView page;
    private Object bridge;

    @Before
    public void setUp() throws Exception {
        ScreenSetup.initApp();
        EventBus.getDefault().register(this);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CordovaWebViewActivity.class)
                .putExtra("url", "file:///android_asset/www/index.html").putExtra("title", "资讯");
        CordovaWebViewActivity screen = Robolectric.buildActivity(CordovaWebViewActivity.class, start).setup().get();
        webView = screen.findViewById(R.id.webview);
        page = Shadows.shadowOf(webView);
        bridge = page.getJavascriptInterface("cordovaNative");
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CordovaSwitchEvent event) {
        switches.add(event);
    }

    @Test
    public void pageActionsPostTheirSwitchCodesAndGetSkinAnswersTheSkin() throws Exception {
        exec("MyPlugin", "goSelfHq", "1", "[]");
        exec("MyPlugin", "goDetails", "2", "[\"600000\",\"1\"]");
        exec("MyPlugin", "quitPopView", "3", "[]");
        assertEquals(3, switches.size());
        assertEquals(0, switches.get(0).type);
        assertEquals(10, switches.get(1).type);
        assertEquals("600000", switches.get(1).args.getString(0));
        assertEquals(11, switches.get(2).type);

        // the default skin is the white one; the answer goes back to the page's callback
        exec("MyPlugin", "getSkin", "4", "[]");
        assertEquals("cordova.callbackFromNative(\"4\",true,\"white\",false);", page.getLastEvaluatedJavascript());
    }

    @Test
    public void anUnknownActionOrServiceAnswersAnError() throws Exception {
        exec("MyPlugin", "goNowhere", "5", "[]");
        assertTrue(page.getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"5\",false,"));
        exec("NoSuchPlugin", "goHq", "6", "[]");
        assertTrue(page.getLastEvaluatedJavascript().startsWith("cordova.callbackFromNative(\"6\",false,"));
        assertTrue(switches.isEmpty());
    }

    @Test
    public void getUserInfoAnswersStringsForTheBrokersUser() throws Exception {
        // broker 220 keeps no single sign-on user: the page gets empty strings
        exec("MyPlugin", "getUserInfo", "7", "[]");
        assertEquals("cordova.callbackFromNative(\"7\",true,{\"u\":\"\",\"p\":\"\",\"n\":\"\"},false);",
                page.getLastEvaluatedJavascript());
    }

    @Test
    public void keyboardInitKeepsItsCallbackAndShowAndCloseWorkOnThePagesFocusedInput() throws Exception {
        ShadowInputMethodManager ime = Shadows.shadowOf(
                RuntimeEnvironment.getApplication().getSystemService(InputMethodManager.class));
        exec("Keyboard", "init", "8", "[]");
        answered("8", "true,null,true");
        // with nothing focused there is no window to close the keyboard of
        exec("Keyboard", "close", "9", "[]");
        answered("9", "false,\"No current focus\",false");
        // the page calls show and close while one of its inputs, and so the web view, has the window's focus
        // (Robolectric keeps an activity's focus in its shadow)
        Shadows.shadowOf((Activity) webView.getContext()).setCurrentFocus(webView);
        exec("Keyboard", "show", "10", "[]");
        answered("10", "true,null,false");
        assertTrue(ime.isSoftInputVisible());
        exec("Keyboard", "close", "11", "[]");
        answered("11", "true,null,false");
        assertFalse(ime.isSoftInputVisible());
    }

    /** The keyboard plugin answers from its thread pool: ok or not, its message, whether the callback is kept. */
    private void answered(String callbackId, String answer) throws InterruptedException {
        String call = "cordova.callbackFromNative(\"" + callbackId + "\",";
        TradeSession.await(() -> String.valueOf(page.getLastEvaluatedJavascript()).startsWith(call));
        assertEquals(call + answer + ");", page.getLastEvaluatedJavascript());
    }

    /** One cordova.exec call of the page, as the bridge gets it, then the main thread runs it. */
    private void exec(String service, String action, String callbackId, String args) throws Exception {
        Method exec = bridge.getClass().getMethod("exec", String.class, String.class, String.class, String.class);
        exec.setAccessible(true);
        exec.invoke(bridge, service, action, callbackId, args);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
