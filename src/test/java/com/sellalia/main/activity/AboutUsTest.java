/*
 * Exercises the about screen's hidden debug path. Six clicks on the row showing the app's version
 * label open a passcode dialog, and accepting it opens an address dialog. A malformed IP earns a
 * toast, while a valid IP and port become the only entry of addr_trade_qq and the options trade
 * connection is rebuilt on them. The test then watches that connection's handler for the local
 * server's handshake reply. setUp saves both trade-address lists and tearDown writes them back,
 * because preferences and the app instance persist between tests.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About page (M21): six taps on the version, the passcode, then a debug trade address that is saved and dialled. */
@RunWith(RobolectricTestRunner.class)
public class AboutUsTest {

    private LocalServer server;
    private QlMobileApp app;
    private List<String> qqSites;
    private List<String> gpSites;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        // the version label answers taps outside the production environment only
        app.environmentName = 1;
        server = new LocalServer().start(0, 0, 0, 0, 0);
        qqSites = app.spUtils.getArrayLocal("addr_trade_qq");
        gpSites = app.spUtils.getArrayLocal("addr_trade_gp");
    }

    @After
    public void tearDown() {
        app.environmentName = 0;
        NettyManager.getInstance().closeConnect(4);
        NettyManager.getInstance().closeConnect(5);
        server.stop();
        // the preferences outlive the test: give the next one the config's sites back
        app.spUtils.putArrayNew(qqSites, "addr_trade_qq");
        app.spUtils.putArrayNew(gpSites, "addr_trade_gp");
    }

    @Test
    public void debugTradeAddressIsSavedAndDialled() throws Exception {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        LinearLayout content = about.findViewById(R.id.ll_content);
        View version = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            // The match is by text, so the last row showing the version label wins, and with no
            // match version stays null.
            if (app.ql_about_version.equals(((TextView) content.getChildAt(i)).getText().toString())) {
                version = content.getChildAt(i);
            }
        }
        for (int i = 0; i < 6; i++) {
            version.performClick();
        }
        // dialogWith looks for a showing dialog that contains the given view, whatever order the
        // dialogs were shown in.
        AlertDialog passcode = dialogWith(R.id.txt_debug_tip_name);
        ((EditText) passcode.findViewById(R.id.txt_debug_tip_name)).setText("*DEBUG_PASSCODE*");
        passcode.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that the passcode's handling runs and shows the address dialog.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        AlertDialog debug = dialogWith(R.id.txt_debug_address);
        EditText ip = debug.findViewById(R.id.txt_debug_address);
        // An address with five dot-separated parts must be rejected with the IP tip toast.
        ip.setText("127.0.0.1.9");
        debug.findViewById(R.id.btn_debug_ok).performClick();
        assertEquals(about.getString(R.string.txt_debug_ip_tip), ShadowToast.getTextOfLatestToast());

        ip.setText("127.0.0.1");
        String port = String.valueOf(server.port(Net.OPTIONS));
        ((EditText) debug.findViewById(R.id.txt_debug_port)).setText(port);
        debug.findViewById(R.id.btn_debug_ok).performClick();
        String saved = "127.0.0.1:" + port + "|您输入的IP:127.0.0.1Port:" + port;
        assertEquals(Collections.singletonList(saved), app.spUtils.getArray("addr_trade_qq"));

        // the options trade net was rebuilt on that address: the local server answers its handshake
        BlockingQueue<Message> replies = new LinkedBlockingQueue<>();
        // Each message is copied into the queue with Message.obtain, because Android may recycle
        // the original once handleMessage returns.
        app.mTradeqqNet.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(Message.obtain(msg));
            }
        });
        // Polls for up to 10 s, idling the main looper each round so that posted messages get
        // handled; the reply with arg2 146 and arg1 0 must carry what 100.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            for (Message m : replies) {
                if (m.arg2 == 146 && m.arg1 == 0) {
                    assertEquals(100, m.what);
                    return;
                }
            }
            Thread.sleep(10);
        }
        fail("no [146,0] reply");
    }

    private static AlertDialog dialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return (AlertDialog) dialog;
            }
        }
        // fail throws, so the return below is never reached and exists only because the method
        // must return a value.
        fail("no dialog with the view");
        return null;
    }
}
