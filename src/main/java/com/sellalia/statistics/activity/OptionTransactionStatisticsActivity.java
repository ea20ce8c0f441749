/*
 * Builds a table of call, put and total rows plus three strike charts for the underlying picked in
 * a spinner. A selection clears both results, shows placeholder rows and sends up to two
 * statistics requests over the quote connection. Replies come back as handler messages, are
 * matched against the selected code and stored as the all-months or the month result, and each one
 * rebuilds the rows. A month reply also redraws the charts.
 */
package com.sellalia.statistics.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.statistics.adapter.OptionTransactionStatisticsAdapter;
import com.sellalia.statistics.adapter.SpinnerArraryAdapter;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.statistics.bean.StatisticsItemData;
import com.sellalia.statistics.view.StatisticsView;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Market statistics (市场统计) of one underlying's options: volume, amount, open interest and implied
 * volatility of the calls (认购), the puts (认沽) and both over all its expiry months ([13,54]), and for
 * the nearest month ([13,116]) the max pain point and the charts of open interest, implied
 * volatility and exercise value by strike.
 */
public class OptionTransactionStatisticsActivity extends BaseActivity {

    /**
     * Copy of the app's underlying list in the same order as the spinner names, so a spinner
     * position maps straight to an underlying.
     */
    private final List<TypeTmenu> underlyings = new ArrayList<>();
    /**
     * Current selection; replies for any other code are ignored.
     */
    private TypeTmenu selected;
    /**
     * All-months result; null until its reply arrives for the current selection.
     */
    private StatisticsInfo total;
    /**
     * Nearest-month result, the only source of max pain and chart data; null until its reply
     * arrives.
     */
    private StatisticsInfo month;
    private OptionTransactionStatisticsAdapter adapter;
    private StatisticsView ccView;
    private StatisticsView ivView;
    private StatisticsView painView;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_statistics);
    }

    @Override
    protected void initViews() {
        // initListeners builds the spinner names from this list, so the list must be filled before
        // that step.
        underlyings.addAll(app.mTMenu.menuList);
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("市场统计");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        ListView listView = findViewById(R.id.lv_statistics);
        // Inflated with the list as parent only for layout params, then added as a non-selectable
        // footer so the charts scroll beneath the rows.
        View charts = LayoutInflater.from(this).inflate(R.layout.ql_statistics_charts, listView, false);
        ccView = charts.findViewById(R.id.sv_cc);
        ivView = charts.findViewById(R.id.sv_iv);
        painView = charts.findViewById(R.id.sv_pain);
        listView.addFooterView(charts, null, false);
        // The first rows are placeholders, since both results are still null.
        adapter = new OptionTransactionStatisticsAdapter(this, buildRows());
        listView.setAdapter(adapter);

        String[] names = new String[underlyings.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = underlyings.get(i).name;
        }
        Spinner spinner = findViewById(R.id.sp_underlying);
        spinner.setAdapter(new SpinnerArraryAdapter(this, names));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection resets and reloads everything through select.
                select(underlyings.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Asks for the statistics of all the underlying's months and of its nearest month.
     */
    private void select(TypeTmenu underlying) {
        selected = underlying;
        // The previous underlying's figures are dropped so the table never mixes two underlyings;
        // the charts keep their old drawing until a new month reply arrives.
        total = null;
        month = null;
        adapter.setItems(buildRows());
        // Without a quote connection the screen stops after clearing and keeps showing
        // placeholders.
        if (app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(mainHandler);
        // The request with date 0 is for all months; the second request is sent only when the
        // underlying lists dates and uses its first date.
        HqNetProcess.requestStatistics(app.mHqNet, underlying.market, underlying.code, 0, 0);
        if (!underlying.dateList.isEmpty()) {
            HqNetProcess.requestStatistics(app.mHqNet, underlying.market, underlying.code, underlying.dateList.get(0), 0);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Only statistics replies are handled; a reply for an earlier underlying can still arrive
        // after the selection has changed, so its code must match.
        if (msg.what == 100 && msg.arg2 == 13 && msg.obj instanceof StatisticsInfo) {
            StatisticsInfo info = (StatisticsInfo) msg.obj;
            if (selected == null || !TextUtils.equals(info.code, selected.code)) {
                return;
            }
            // arg1 54 marks the all-months reply and any other arg1 is taken as the month reply,
            // e.g. 54 fills total and 116 fills month.
            if (msg.arg1 == 54) {
                total = info;
            } else {
                month = info;
                showCharts();
            }
            adapter.setItems(buildRows());
        }
    }

    private void showCharts() {
        List<Double> strikes = new ArrayList<>();
        List<Double> callCc = new ArrayList<>(), putCc = new ArrayList<>();
        List<Double> callIv = new ArrayList<>(), putIv = new ArrayList<>();
        List<Double> callPain = new ArrayList<>(), putPain = new ArrayList<>(), pain = new ArrayList<>();
        // One chart point per strike in reply order; pain adds the call and put values at each
        // strike, e.g. 120.0 and 80.0 give 200.0.
        for (StatisticsInfo.Item item : month.items) {
            strikes.add(item.strike);
            callCc.add((double) item.callCc);
            putCc.add((double) item.putCc);
            callIv.add(item.callIv);
            putIv.add(item.putIv);
            callPain.add(item.callPain);
            putPain.add(item.putPain);
            pain.add(item.callPain + item.putPain);
        }
        // With no strikes the charts keep whatever they showed before.
        if (strikes.isEmpty()) {
            return;
        }
        // Calls and puts are merged so both series share one value range; the pain chart takes its
        // range from the summed values.
        List<Double> cc = new ArrayList<>(callCc);
        cc.addAll(putCc);
        List<Double> iv = new ArrayList<>(callIv);
        iv.addAll(putIv);
        showChart(ccView, strikes, cc, 1, callCc, putCc);
        showChart(ivView, strikes, iv, 5, callIv, putIv);
        showChart(painView, strikes, pain, 6, callPain, putPain);
    }

    /**
     * Lays the chart out for the strikes and the range of values, then binds the calls' and the
     * puts' values, once the view is measured.
     */
    private void showChart(StatisticsView view, List<Double> strikes, List<Double> values, int valueType,
                           List<Double> calls, List<Double> puts) {
        view.post(() -> {
            // The strikes are copied, so the view holds its own list.
            view.setData(new ArrayList<>(strikes), values, valueType);
            view.bindData(calls, puts, null);
        });
    }

    private List<StatisticsItemData> buildRows() {
        List<StatisticsItemData> rows = new ArrayList<>();
        // Row height is 40dp converted to pixels for the screen density.
        int height = (int) DensityUtils.dp2px(this, 40);
        int main = ContextCompat.getColor(this, R.color.ql_text_main);
        int up = ContextCompat.getColor(this, R.color.ql_price_up);
        int down = ContextCompat.getColor(this, R.color.ql_price_down);
        int white = ContextCompat.getColor(this, R.color.ql_text_white);
        int header = ContextCompat.getColor(this, R.color.main_btm_checked_bg);
        String empty = getString(R.string.main_empty_value);
        // Header row: a blank first cell, then the column titles, with the header color in the
        // four background slots that row() fills with its bg.
        rows.add(new StatisticsItemData("", "认购", "认沽", "合计", height, main, up, down, main, header, header, header, header));
        // Until the all-months reply arrives, each figure row shows the empty-value string instead
        // of zeros.
        boolean has = total != null;
        rows.add(row("总成交量", has ? total.callVolume : 0, has ? total.putVolume : 0, has, height, main, up, down, white));
        rows.add(row("总成交额", has ? total.callAmount : 0, has ? total.putAmount : 0, has, height, main, up, down, white));
        rows.add(row("总持仓量", has ? total.callCc : 0, has ? total.putCc : 0, has, height, main, up, down, white));
        // Volatility has two decimals and a percent sign, e.g. 23.456 gives "23.46%"; Locale.US
        // keeps the decimal point a dot on any device locale.
        rows.add(new StatisticsItemData("隐含波动率",
                has ? String.format(Locale.US, "%.2f%%", total.callIv) : empty,
                has ? String.format(Locale.US, "%.2f%%", total.putIv) : empty,
                "", height, main, up, down, main, white, white, white, white));
        // Max pain depends only on the month reply, so this row can fill before or after the total
        // rows; 2.75 shows as "2.750".
        rows.add(new StatisticsItemData("最痛点位", "", "",
                month != null ? String.format(Locale.US, "%.3f", month.maxPain) : empty,
                height, main, up, down, main, white, white, white, white));
        return rows;
    }

    /**
     * Call and put cells are rounded to whole numbers, e.g. 1234.6 gives "1235", while the total
     * cell formats the unrounded sum with formatAmount.
     */
    private StatisticsItemData row(String type, double call, double put, boolean hasData, int height,
                                   int main, int up, int down, int bg) {
        String empty = getString(R.string.main_empty_value);
        return new StatisticsItemData(type,
                hasData ? String.valueOf(Math.round(call)) : empty,
                hasData ? String.valueOf(Math.round(put)) : empty,
                hasData ? StringUtils.formatAmount(call + put) : empty,
                height, main, up, down, main, bg, bg, bg, bg);
    }
}
