/*
 * Works on the options site list stored under addr_trade_qq, starting from one preset entry and a
 * local server whose options port the added site uses. The first test reaches
 * SettingServerActivity through five taps on tv_qq and adds a site through AddServerActivity's
 * form. It hands the form's result back with receiveResult, then deletes the site through the
 * confirm dialog held in BaseActivity.dialogUtils. The second test lists two sites from
 * http_addr_qq and deletes both in turn. Stored entries have the form host:port|name.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Custom options server sites (M16, job 15): reached by five taps on the server choice screen, added through
 * AddServerActivity into the list the trade connect dials, and deleted again. */
@RunWith(RobolectricTestRunner.class)
public class ServerSitesTest {

    private LocalServer server;
    private QlMobileApp app;
    /**
     * The options sites stored before the test, written back in tearDown.
     */
    private List<String> presets;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        // Cleared so that any dialog checked below is one raised by this test, not one left by an
        // earlier test.
        BaseActivity.dialogUtils = null;
        server = new LocalServer().start(0, 0, 0, 0, 0);
        // Read before the preset overwrites it on the next line.
        presets = app.spUtils.getArrayLocal("addr_trade_qq");
        // one preset options site; added sites follow it
        app.spUtils.putArrayNew(Collections.singletonList("127.0.0.1:1|预设"), "addr_trade_qq");
        // Empties http_addr_qq; the first test lists only addr_trade_qq entries, and the second
        // test fills this key itself.
        app.spUtils.clearList("http_addr_qq");
    }

    @After
    public void tearDown() {
        server.stop();
        // the preferences outlive the test: give the next one the config's sites back
        app.spUtils.putArrayNew(presets, "addr_trade_qq");
        app.spUtils.putString("select_addr_trade_qq", "");
    }

    @Test
    public void addedSiteIsListedSavedAndDeleted() throws Exception {
        ActivityController<SelectServerActivity> selectScreen = Robolectric.buildActivity(SelectServerActivity.class).setup();
        SelectServerActivity select = selectScreen.get();
        // Five taps on tv_qq, after which the one started intent read below is the site editor.
        for (int i = 0; i < 5; i++) {
            select.findViewById(R.id.tv_qq).performClick();
        }
        Intent open = Shadows.shadowOf(select).getNextStartedActivity();
        assertEquals(SettingServerActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SettingServerActivity> sitesScreen = Robolectric.buildActivity(SettingServerActivity.class, open).setup();
        SettingServerActivity sites = sitesScreen.get();
        RecyclerView list = sites.findViewById(R.id.recyclerView);
        // One row, for the single preset.
        assertEquals(1, list.getAdapter().getItemCount());

        sites.findViewById(R.id.addServer).performClick();
        ShadowActivity.IntentForResult add = Shadows.shadowOf(sites).getNextStartedActivityForResult();
        ActivityController<AddServerActivity> formScreen = Robolectric.buildActivity(AddServerActivity.class, add.intent).setup();
        AddServerActivity form = formScreen.get();
        EditText port = form.findViewById(R.id.et_server_port);
        ((EditText) form.findViewById(R.id.et_server_name)).setText("本机");
        ((EditText) form.findViewById(R.id.et_server_addr)).setText("127.0.0.1");
        // a port above 65535 is refused by the field's filter and the form is not sent
        port.setText("65536");
        // The filter drops 65536 completely, leaving the field empty rather than clipped.
        assertEquals("", port.getText().toString());
        // With an empty port the form stays open and its dialog asks for the port.
        form.findViewById(R.id.tv_verify).performClick();
        assertFalse(form.isFinishing());
        assertEquals("请输入站点端口", dialogMessage());

        // The server's real options port makes the form valid.
        port.setText(String.valueOf(server.port(Net.OPTIONS)));
        form.findViewById(R.id.tv_verify).performClick();
        assertTrue(form.isFinishing());
        Intent result = Shadows.shadowOf(form).getResultIntent();
        // address gives host:port|name for this server's options port and the given name, the same
        // form as the preset.
        String site = server.address(Net.OPTIONS, "本机");
        assertEquals(site, result.getStringExtra("data"));
        // The activities are built separately, so the form's result is handed to the list screen
        // here.
        Shadows.shadowOf(sites).receiveResult(add.intent, Activity.RESULT_OK, result);
        assertEquals(2, list.getAdapter().getItemCount());
        // Laid out so both rows exist as child views; the new site follows the preset at index 1.
        TradeSession.layout(list, 1920);
        assertEquals("本机", ((TextView) list.getChildAt(1).findViewById(R.id.tv_server_name)).getText().toString());

        // the saved list that the trade connect dials (NettyManager.reloadQqAddresses) now holds the added site
        assertEquals(Arrays.asList("127.0.0.1:1|预设", site), app.spUtils.getArray("addr_trade_qq"));

        // delete asks first, then the site leaves the list and the saved sites
        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        // dialogUtils now holds the delete confirmation, and its ok button carries out the delete.
        BaseActivity.dialogUtils.findViewById(R.id.btn_toast_ok).performClick();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(Collections.singletonList("127.0.0.1:1|预设"), app.spUtils.getArray("addr_trade_qq"));
        // Destroyed in the reverse order of opening, so no screen of this test stays alive.
        formScreen.pause().stop().destroy();
        sitesScreen.pause().stop().destroy();
        selectScreen.pause().stop().destroy();
    }

    @Test
    public void deletingTwoSitesInTurnDeletesEachTappedRow() {
        // Two sites under http_addr_qq; with type 2 the screen lists this key, which the final
        // check finds empty.
        app.spUtils.putList(Arrays.asList("127.0.0.1:17101|甲", "127.0.0.1:17102|乙"), "http_addr_qq");
        SettingServerActivity sites = Robolectric.buildActivity(SettingServerActivity.class,
                new Intent().putExtra("type", 2)).setup().get();
        RecyclerView list = sites.findViewById(R.id.recyclerView);
        // Without an item animator a removed row leaves the view tree at once, so the next layout
        // shows the moved row at index 1.
        list.setItemAnimator(null);
        TradeSession.layout(list, 1920);
        // Three rows at the start, with the two stored sites at indexes 1 and 2, since one row is
        // left after both are deleted. This tap deletes the site at index 1.
        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        BaseActivity.dialogUtils.findViewById(R.id.btn_toast_ok).performClick();
        TradeSession.layout(list, 1920);
        // the row that moved up into the freed place deletes itself, not a row at its old index
        list.getChildAt(1).findViewById(R.id.tv_delete).performClick();
        BaseActivity.dialogUtils.findViewById(R.id.btn_toast_ok).performClick();
        // With both stored sites gone, only the row that is not a stored site remains.
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(app.spUtils.getList("http_addr_qq").isEmpty());
    }

    /**
     * Reads the title view of the current dialog, where the form's check message appears.
     */
    private static String dialogMessage() {
        return ((TextView) BaseActivity.dialogUtils.findViewById(R.id.tv_toast_title)).getText().toString();
    }
}
