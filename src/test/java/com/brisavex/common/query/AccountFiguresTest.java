/*
 * Tests the options query screens against figures taken straight from the local server's account
 * 880001, which OptionsAccountSession logs into before each test. Each test opens a screen with a
 * query_type extra and waits with await for the server's reply to reach a list adapter or WebView.
 * It then compares what was rendered with values it recomputes from server.account and
 * server.market. Rows are read through texts, which draws each adapter row rather than relying on
 * layout, and money gives the two-decimal form the screens show.
 */
package com.brisavex.common.query;

import static com.sellalia.TradeSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.OptionsCustomerStatementActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.fragment.LimitedWarehouseQueryFragment;
import com.sellalia.TradeSession;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.localserver.Accounts;
import com.sellalia.localserver.LocalServer.Net;
import com.sellalia.localserver.Market;
import com.sellalia.localserver.OptionsQueryHandlers;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.options.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * J6, J7, J9: the position limits, the customer statement and the fund details show what the local
 * server computes from the options account.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFiguresTest extends OptionsAccountSession {
    @Test
    public void positionLimitsShowTheServersLimitsPerUnderlying() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsQueryManageActivity.class)
                .putExtra("query_type", "opt_期权限仓信息查询");
        OptionsQueryManageActivity query = Robolectric.buildActivity(OptionsQueryManageActivity.class, intent).setup().get();
        ListView left = query.findViewById(R.id.lv_Left);
        List<Market.Instrument> underlyings = server.market.underlyings();
        // The left list must hold exactly one row per underlying the market offers, in the same
        // order.
        await(() -> left.getAdapter().getCount() == underlyings.size());
        // 50ETF: the account holds 5 long calls; 300ETF: 2 short puts
        OrderQueryInfo etf50 = (OrderQueryInfo) left.getAdapter().getItem(0);
        assertEquals(underlyings.get(0).name, etf50.FiledList.get(737));
        // Each value reads held over limit: 5 long calls count toward both figures, and the 300ETF
        // short puts count only toward the second.
        assertEquals("5/1000", etf50.FiledList.get(2179));
        assertEquals("5/2000", etf50.FiledList.get(2181));
        OrderQueryInfo etf300 = (OrderQueryInfo) left.getAdapter().getItem(1);
        assertEquals("0/1000", etf300.FiledList.get(2179));
        assertEquals("2/2000", etf300.FiledList.get(2181));

        // the limits fragment of the brokers that have it asks for one underlying (510050 first)
        query.getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, LimitedWarehouseQueryFragment.newInstance(new Bundle())).commitNow();
        ListView pairs = query.findViewById(R.id.lv_money_info);
        await(() -> pairs.getAdapter() != null && pairs.getAdapter().getCount() == 3);
        assertEquals(List.of("权利仓持仓/限额 5/1000", "总持仓/限额 5/2000", "单日买入开仓限额 4000"), texts(pairs));
    }

    @Test
    public void dailyStatementShowsTheServersStatementWholeLineByLine() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsCustomerStatementActivity.class)
                .putExtra("query_type", "客户结算单");
        OptionsCustomerStatementActivity screen = Robolectric.buildActivity(OptionsCustomerStatementActivity.class, intent).setup().get();
        WebView page = screen.findViewById(R.id.webview);
        // The page is loaded asynchronously once the statement arrives; until then the shadow
        // records no load.
        await(() -> Shadows.shadowOf(page).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, page.getVisibility());
        String html = Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("日结算单 " + screen.startDate + "<br>客户号:880001 客户名称:张三<br>资金余额:"
                + money(account.balance) + "<br>"));
        // Expects three header breaks, one per position and one more; with two positions that is
        // six breaks, or seven split pieces. split drops trailing empty strings, so a break ending
        // the text would not be counted.
        assertEquals(3 + account.positions.size() + 1, html.split("<br>").length - 1);
    }

    @Test
    public void fundDetailsListTheServersFiguresAndTheGreekSumsOfItsPositions() throws Exception {
        await(() -> NettyManager.getInstance().getHqNet().isConnected());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoneyDetailActivity.class)
                .putExtra("query_type", "opt_银衍资金表").putExtra("is_stock", false);
        MoneyDetailActivity screen = Robolectric.buildActivity(MoneyDetailActivity.class, intent).setup().get();
        ListView list = screen.findViewById(R.id.lv_money_info);
        String total = "总资产 " + money(TradeSession.totalAssets(server, Net.OPTIONS, "880001"));
        // each Greek: the quote's value (sent times 10^4) times the contracts held and the
        // contract unit, short positions negative
        String[] names = {"DELTA", "GAMMA", "VEGA", "THETA", "RHO"};
        List<String> greeks = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            double sum = 0;
            for (Accounts.Position position : account.positions) {
                // The server sends each Greek times 10^4, so a sent 5000 becomes 0.5; with 3
                // contracts of unit 10000 that gives 15000, negated for a short position (side 1).
                double value = OptionsQueryHandlers.greek(server.market, position.instrument, 172 + i) / 10000.0
                        * position.quantity * position.instrument.unit;
                sum += position.side == 1 ? -value : value;
            }
            greeks.add(names[i] + " " + DecimalFormatUtil.format4(sum));
        }
        // Checks that the total and all five Greek rows are present, whatever their order.
        await(() -> texts(list).contains(total) && texts(list).containsAll(greeks));
        // Only the label of the third row is fixed; its value is not checked.
        assertEquals("可取资金", texts(list).get(2).split(" ")[0]);
    }

    @Test
    public void positionSummaryTotalsTheServersPositionsAndTheirGreeks() throws Exception {
        await(() -> NettyManager.getInstance().getHqNet().isConnected());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OptionsQueryManageActivity.class)
                .putExtra("query_type", "opt_期权持仓汇总");
        OptionsQueryManageActivity query = Robolectric.buildActivity(OptionsQueryManageActivity.class, intent).setup().get();
        ListView list = query.findViewById(R.id.lv_money_info);
        long held = 0;
        double delta = 0;
        for (Accounts.Position position : account.positions) {
            held += position.quantity;
            // Folds the sign, size and 10^4 scaling into one factor: side 0 adds and any other
            // side subtracts.
            double factor = position.quantity * position.instrument.unit * (position.side == 0 ? 1 : -1) / 10000.0;
            delta += OptionsQueryHandlers.greek(server.market, position.instrument, 172) * factor;
        }
        String rows = "持仓数量 " + held;
        // BigDecimal.valueOf works from the double's decimal string, so 0.12345 rounds half-up to
        // 0.1235, and toPlainString keeps a small value such as 0.0001 out of exponent form.
        String greek = "Delta " + java.math.BigDecimal.valueOf(delta).setScale(4, java.math.RoundingMode.HALF_UP).toPlainString();
        await(() -> list.getAdapter().getCount() > 0 && texts(list).contains(rows) && texts(list).contains(greek));
        assertEquals("持仓汇总", query.titleView.getText().toString());
    }

    /** The list's rows as "label value" (ql_item_money_info). */
    private static List<String> texts(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Draws each row fresh from the adapter and joins its description and value with one
            // space, matching the strings the tests build.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((android.widget.TextView) row.findViewById(R.id.tv_des_info)).getText() + " "
                    + ((android.widget.TextView) row.findViewById(R.id.tv_value)).getText());
        }
        return rows;
    }

    private static String money(double value) {
        // Locale.ROOT keeps the decimal point a dot whatever the default locale; 1234.5 becomes
        // "1234.50".
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
