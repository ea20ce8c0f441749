package com.brisavex.common.transfer;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.TradeSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.localserver.LocalServer;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.options.R;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * J21 (and the ways into J16-J19): each row of the options home's menu opens the screen the trade
 * ini names for it.
 */
@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {
    private LocalServer server;
    private ActivityController<TradeActivity> trade;

    @Before
    public void setUp() throws Exception {
        server = TradeSession.startServer();
        TradeSession.loginOptions();
    }

    @After
    public void tearDown() {
        // the options home polls until paused
        if (trade != null) {
            trade.pause().stop().destroy();
        }
        TradeSession.stop(server);
    }

    @Test
    public void eachMenuRowOpensTheScreenTheIniNames() throws Exception {
        trade = Robolectric.buildActivity(TradeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class)).setup();
        MIniFile ini = QlMobileApp.getInstance().getTradeCfg();
        int rows = ini.ReadInt("opt_期权首页菜单", "cn", 0);
        LinearLayout menu = trade.get().findViewById(R.id.ll_content);
        await(() -> menu.getChildCount() == rows);
        ShadowActivity shadow = Shadows.shadowOf(trade.get());
        for (int i = 0; i < rows; i++) {
            String item = ini.ReadString("opt_期权首页菜单", "c" + (i + 1), "");
            String label = STD.getValue(item, 1, ',');
            View row = menu.getChildAt(i);
            assertEquals(label, ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
            while (shadow.getNextStartedActivity() != null) {
                // drop what the home opened before
            }
            row.findViewById(R.id.rl_item).performClick();
            Intent next = shadow.getNextStartedActivity();
            assertEquals(label, STD.getValue(item, 3, ','), next.getComponent().getShortClassName()
                    .substring(next.getComponent().getShortClassName().lastIndexOf('.') + 1));
            if (label.startsWith("修改")) {
                int type = label.contains("交易") ? 1 : label.contains("资金") ? 2 : 4;
                assertEquals(type, next.getIntExtra("pwd_type", -1));
            }
        }
    }
}
