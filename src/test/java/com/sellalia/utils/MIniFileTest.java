/*
 * Checks that the config files shipped with the app, loaded through the app set up under
 * Robolectric, give the screens the lists they build, and pins the INI parsing rules on an inline
 * text. The column helper reads a count key, then the entries prefix1 to prefixN, and keeps one
 * separator-split field of each, the way the screens build tabs and figure lists.
 */
package com.sellalia.utils;

import static org.junit.Assert.assertEquals;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ScreenSetup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The config files as shipped, read the way the screens read their lists. */
@RunWith(RobolectricTestRunner.class)
public class MIniFileTest {

    @Test
    public void shippedConfigsGiveTheScreensTheirLists() {
        // initApp must run first, because both config objects and the config info are taken from
        // the app instance.
        QlMobileApp app = ScreenSetup.initApp();

        MIniFile cfg = app.getMIniFile();
        assertEquals(220, app.mConfigInfo.getQsId());
        // Bottom tabs "title,icon index" (QLMainActivity); the trade tab is found by its title.
        assertEquals(List.of("首页", "自选", "行情", "交易", "我的"), column(cfg, "main", "num", "menu", 1, ','));
        // menu4 is the trade tab; its second field, the icon index, is expected to be 3.
        assertEquals(3, STD.getValueInt(cfg.ReadString("main", "menu4", ""), 2, ','));

        // Options home figures "title,0,field id" (TradeOptionsFragment).
        MIniFile trade = app.getTradeCfg();
        assertEquals(List.of("总资产", "浮动盈亏", "可用资金", "风险度"), column(trade, "opt_首页", "cn", "c", 1, ','));
        // Field 3 holds the field ids the figures are filled from, one per title above and in the
        // same order.
        assertEquals(List.of("46", "47", "23", "50"), column(trade, "opt_首页", "cn", "c", 3, ','));
        assertEquals("资金账号", STD.getValue(trade.ReadString("login", "账号类型", ""), 1, ','));
    }

    @Test
    public void parsingRules() {
        MIniFile ini = new MIniFile();
        // The text opens with a byte order mark, mixes CRLF and LF line ends, has ';' and '#'
        // comment lines, a value with spaces around it and extra '=' signs, a blank line, and
        // opens section a twice.
        ini.setData("\uFEFF[a]\r\n; note\r\n# note\r\nurl = http://h/p?x=1&y=2 \r\nn=x\r\n\r\n[b]\nk=1\n[a]\nm=2\n");
        assertEquals("http://h/p?x=1&y=2", ini.ReadString("a", "url", ""));
        // "x" is not a number, so ReadInt falls back to the default 7.
        assertEquals(7, ini.ReadInt("a", "n", 7));
        // The second [a] block adds its keys to section a.
        assertEquals(2, ini.ReadInt("a", "m", 0));
        assertEquals(1, ini.ReadInt("b", "k", 0));
        assertEquals("d", ini.ReadString("c", "k", "d"));
        // A comment line is not read as a key.
        assertEquals("", ini.ReadString("a", "; note", ""));
    }

    /**
     * The count key defaults to 0, so a missing count gives an empty list; entries are numbered
     * from 1, e.g. cn=4 reads c1 to c4.
     */
    private static List<String> column(MIniFile ini, String section, String countKey, String prefix, int field, char sep) {
        List<String> values = new ArrayList<>();
        int n = ini.ReadInt(section, countKey, 0);
        for (int i = 1; i <= n; i++) {
            values.add(STD.getValue(ini.ReadString(section, prefix + i, ""), field, sep));
        }
        return values;
    }
}
