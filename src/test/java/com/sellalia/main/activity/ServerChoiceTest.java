/*
 * Starts two local servers, stores both quote addresses under addr_hq with the first one selected,
 * and waits until the app's quote link reports the first address. The test goes from the settings
 * row to SelectServerActivity and on to NetworkSpeedActivity. It waits for a measured speed on the
 * second site's row, taps it, and checks that the choice is saved and that the link moves to the
 * second address. tearDown blanks the selection, closes connections 2, 6 and 7, and then stops
 * both servers.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.hq.activity.NetworkSpeedActivity;
import com.sellalia.localserver.LocalServer;
import com.sellalia.localserver.LocalServer.Net;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Choosing the quote server from the settings tab (M15): for broker 220 through the speed test page, then the
 * quote links reconnect to the chosen site. */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {

    private QlMobileApp app;
    private LocalServer first;
    /**
     * A second server started next to the TradeSession one, so there is another site to switch to.
     */
    private LocalServer second;

    @Before
    public void setUp() throws Exception {
        app = ScreenSetup.initApp();
        first = TradeSession.startServer();
        second = new LocalServer(TradeSession.TRADING_MINUTE).start(0, 0, 0, 0, 0);
        // With two sites stored, the speed page shows three rows, and the test takes row 2 as the
        // second site.
        app.spUtils.putArrayNew(Arrays.asList(first.address(Net.QUOTE, "站点一"), second.address(Net.QUOTE, "站点二")), "addr_hq");
        // the quote link is on the first site
        String firstSite = first.address(Net.QUOTE, "站点一");
        app.spUtils.putString("select_addr_hq", firstSite);
        // Opens the quote link so the test starts from a live connection on the first site.
        NettyManager.getInstance().getHqNet();
        // Until hqAddress matches the first site the starting state is unknown, and the later
        // switch could not be told apart from this first connect.
        TradeSession.await(() -> firstSite.equals(app.mConnectAddress.hqAddress));
    }

    @After
    public void tearDown() {
        app.spUtils.putString("select_addr_hq", "");
        // The connections are closed before the servers they point at are stopped.
        NettyManager.getInstance().closeConnect(2);
        NettyManager.getInstance().closeConnect(6);
        NettyManager.getInstance().closeConnect(7);
        TradeSession.stop(first);
        second.stop();
    }

    @Test
    public void chosenQuoteSiteIsSavedAndTheQuoteLinksReconnectToIt() throws Exception {
        Intent open = SettingsTab.open().tap("服务器默认选择");
        SelectServerActivity select = Robolectric.buildActivity(SelectServerActivity.class, open).setup().get();
        // The select screen names the site stored in select_addr_hq.
        assertEquals("站点一", ((TextView) select.findViewById(R.id.tv_hq_address)).getText().toString());
        select.findViewById(R.id.tv_hq_address).performClick();
        Intent speed = Shadows.shadowOf(select).getNextStartedActivity();
        assertEquals("行情服务器", speed.getStringExtra("from_which_page"));

        NetworkSpeedActivity sites = Robolectric.buildActivity(NetworkSpeedActivity.class, speed).setup().get();
        assertEquals("行情服务器站点选择", ((TextView) sites.findViewById(R.id.tv_title)).getText().toString());
        RecyclerView rows = sites.findViewById(R.id.speedList);
        // Measured and laid out by hand so the adapter's rows become child views.
        rows.measure(0, 0);
        rows.layout(0, 0, 320, 2000);
        assertEquals(3, rows.getAdapter().getItemCount());
        // Lays out again on every check so a row rebound after its speed arrives is seen; the row
        // counts as ready once its speed text ends in ms.
        TradeSession.await(() -> {
            rows.layout(0, 0, 320, 2000);
            return rows.getChildAt(2) != null
                    && ((TextView) rows.getChildAt(2).findViewById(R.id.speedNumber)).getText().toString().endsWith("ms");
        });

        // Row 2 holds the second site, as the address compared below confirms.
        rows.getChildAt(2).performClick();
        String chosen = second.address(Net.QUOTE, "站点二");
        assertEquals(chosen, app.spUtils.getString("select_addr_hq"));
        // Choosing a site also closes the speed page.
        assertTrue(sites.isFinishing());
        // the quote links were closed and come back on the chosen site
        TradeSession.await(() -> chosen.equals(app.mConnectAddress.hqAddress));
    }
}
