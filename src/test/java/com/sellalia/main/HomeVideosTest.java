/*
 * Checks, under Robolectric, that the home fragment of the main activity loads the news page from
 * the base address pointed at the local server. It also checks that the fragment fills its grid
 * with the server's videos in order, and that clicking the second cell starts an activity whose
 * "url" extra names that video's detail page by id. setUp starts the server before the test. The
 * test builds the activity itself, and tearDown winds the activity down before stopping the
 * server.
 */
package com.sellalia.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.sellalia.R;
import com.sellalia.TradeSession;
import com.sellalia.common.bean.VideoItem;
import com.sellalia.localserver.HttpPages;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.fragment.SyFragmentNew;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** M3 (broker 220): the home tab's news page and videos and their covers come from the configured web server. */
@RunWith(RobolectricTestRunner.class)
public class HomeVideosTest {
    private LocalServer server;
    private ActivityController<QLMainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
        TradeSession.stop(server);
    }

    @Test
    public void homeLoadsTheNewsPageListsTheServersVideosAndATapOpensOneById() throws Exception {
        // Points the page addresses at the server before the activity is built, and returns the
        // base that every expected URL below is built on.
        String base = TradeSession.pointPagesAt(server);
        main = Robolectric.buildActivity(QLMainActivity.class).setup();
        SyFragmentNew home = null;
        // Keeps the last SyFragmentNew among the manager's fragments; if there is none, home stays
        // null and the getView call below throws.
        for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SyFragmentNew) {
                home = (SyFragmentNew) fragment;
            }
        }
        WebView news = home.getView().findViewById(R.id.ql_webview);
        assertEquals(base + "/news", Shadows.shadowOf(news).getLastLoadedUrl());

        GridView grid = home.getView().findViewById(R.id.gridView);
        List<HttpPages.Video> videos = HttpPages.of(server).videos;
        // The videos arrive asynchronously, so poll until the adapter holds as many items as the
        // server serves, then compare them index by index.
        TradeSession.await(() -> grid.getAdapter().getCount() == videos.size());
        for (int i = 0; i < videos.size(); i++) {
            VideoItem.DataBean item = (VideoItem.DataBean) grid.getAdapter().getItem(i);
            assertEquals(videos.get(i).title, item.title);
            // readcnt is numeric on the server side and a string in the bean, so a count of 42
            // must show as "42".
            assertEquals(String.valueOf(videos.get(i).readcnt), item.readcnt);
        }

        TradeSession.await(() -> TradeSession.coversLoaded(grid, server));

        // Clicks position 1, the second video, through a freshly built cell view; the started
        // intent must name that video's id.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent page = Shadows.shadowOf(main.get()).getNextStartedActivity();
        assertEquals(base + "/video/detail?id=" + videos.get(1).id, page.getStringExtra("url"));
    }
}
