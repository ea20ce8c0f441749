/*
 * Opens pages reached from the settings screens, each built by Robolectric from an intent, and
 * checks what it shows or starts. The personal-info test reads the IP address first so that its
 * read count is above zero, then finds that count in the list. The web-page tests call the page's
 * script method openqlwebview directly, idle the main looper, and then read the next started
 * intent. The suitability test checks how the token is joined to the form's address. The last test
 * drives two host activities with the SettingsTab helper.
 */
package com.sellalia.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;
import com.sellalia.utils.NetUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Pages around the settings: personal-data counts (M20), the JS-bridge web page (M22), the suitability form
 * (M23), the share page (M25), and the settings rows hosted by SettingActivity / SystemSettingActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private QlMobileApp app;

    @Before
    public void setUp() {
        app = ScreenSetup.initApp();
    }

    @Test
    public void personalInfoRowShowsHowOftenEachItemWasRead() {
        // Reading the address raises the ip_num counter, so the count read next is above zero even
        // on a fresh run.
        NetUtils.getLocalIpAddress();
        int ipReads = NetUtils.getPersonalInfoNum("ip_num");
        assertTrue(ipReads > 0);
        Intent open = SettingsTab.open().tap("个人信息清单");
        PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class, open).setup().get();
        assertEquals("个人信息清单", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());

        RecyclerView list = page.findViewById(R.id.recycler_view);
        // Laid out by hand so the rows become child views before getChildAt.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        assertEquals(5, list.getAdapter().getItemCount());
        // Of the five rows, index 2 is the IP address entry.
        View ipRow = list.getChildAt(2);
        assertEquals("IP地址", ((TextView) ipRow.findViewById(R.id.tv_type)).getText().toString());
        // The row shows the count followed by a suffix, so a count of 3 must show as 3 followed by
        // 次.
        assertEquals(ipReads + "次", ((TextView) ipRow.findViewById(R.id.tv_usage_frequency)).getText().toString());
    }

    @Test
    public void webPageLoadsItsUrlAndOpensPagesForItsScript() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OtherWebViewPageActivity.class)
                .putExtra("title", "资讯").putExtra("url", "http://127.0.0.1:1/news.html");
        OtherWebViewPageActivity page = Robolectric.buildActivity(OtherWebViewPageActivity.class, start).setup().get();
        WebView web = page.findViewById(R.id.webview);
        // The shadow records the URL without fetching it, so nothing needs to listen on port 1.
        assertEquals("http://127.0.0.1:1/news.html", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("资讯", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // The page registers itself under the name android, which is how the page's script reaches
        // openqlwebview.
        assertEquals(page, Shadows.shadowOf(web).getJavascriptInterface("android"));

        // the page's script asks for another of the app's pages, under the config's web base address
        page.openqlwebview("aStocks/page6.html");
        // Idled so work posted by openqlwebview has run before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals("资讯", next.getStringExtra("title"));
        // The relative path is joined to the config's web base address by plain concatenation: the
        // base followed by aStocks/page6.html.
        assertEquals(app.mConfigInfo.getWebBaseUrl() + "aStocks/page6.html", next.getStringExtra("url"));
    }

    @Test
    public void pageWithTheNavigationBarOpensItsScriptsPageWithTheNavigationBar() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), OtherWebViewPageActivity.class)
                .putExtra("display_nav", "Yes").putExtra("url", "http://127.0.0.1:1/news.html");
        OtherWebViewPageActivity page = Robolectric.buildActivity(OtherWebViewPageActivity.class, start).setup().get();
        page.openqlwebview("aStocks/page6.html");
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(OtherWebViewPageActivity.class.getName(), next.getComponent().getClassName());
        // display_nav is carried over, so a page opened from one with the navigation bar also has
        // it.
        assertEquals("Yes", next.getStringExtra("display_nav"));
        // Building the started page shows that it loads the joined address itself.
        OtherWebViewPageActivity opened = Robolectric.buildActivity(OtherWebViewPageActivity.class, next).setup().get();
        assertEquals(app.mConfigInfo.getWebBaseUrl() + "aStocks/page6.html",
                Shadows.shadowOf((WebView) opened.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void suitabilityFormLoadsItsAddressWithTheToken() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SdxWebViewActivity.class)
                .putExtra("title", "适当性").putExtra("ini_url", "http://127.0.0.1:1/sdx")
                .putExtra("TOKEN_VALUE", "ENCRYTP_TOKEN=abc&VALIDATE_TOKEN=def");
        SdxWebViewActivity page = Robolectric.buildActivity(SdxWebViewActivity.class, start).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:1/sdx?ENCRYTP_TOKEN=abc&VALIDATE_TOKEN=def", Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals("适当性", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void sharePageShowsItsTitleAndGoesBack() {
        ShareActivity page = Robolectric.buildActivity(ShareActivity.class).setup().get();
        assertEquals("二维码分享", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        page.findViewById(R.id.tv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void settingScreensHostTheSameRows() {
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Idled before tapping so any rows added by posted work are present.
        ShadowLooper.idleMainLooper();
        // The helper used on the settings tab also drives these hosts, because they hold the same
        // rows.
        Intent about = new SettingsTab(setting).tap("关于我们");
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());

        SystemSettingActivity system = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent font = new SettingsTab(system).tap("字体大小");
        assertEquals(SetFontSizeActivity.class.getName(), font.getComponent().getClassName());
    }
}
