package com.sellalia.statistics.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.statistics.adapter.OptionTransactionStatisticsAdapter;
import com.sellalia.statistics.adapter.SpinnerArraryAdapter;
import com.sellalia.statistics.bean.StatisticsItemData;
import com.sellalia.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Market statistics (市场统计) of one underlying's options: volume, amount and open interest of the
 * calls (认购), the puts (认沽) and both, summed over the T-quote lists ([145,27]) of all its expiry
 * months.
 */
public class OptionTransactionStatisticsActivity extends BaseActivity {

    /**
     * Call/put flag, volume, amount, open interest and code of each contract.
     */
    private static final List<Integer> FIELDS = Arrays.asList(20, 6, 7, 160, 10);

    private final List<TypeTmenu> underlyings = new ArrayList<>();
    /**
     * The latest list of each expiry month of the chosen underlying, by the month's index.
     */
    private final SparseArray<List<StockInfo>> monthLists = new SparseArray<>();
    private TypeTmenu selected;
    private OptionTransactionStatisticsAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_statistics);
    }

    @Override
    protected void initViews() {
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
        adapter = new OptionTransactionStatisticsAdapter(this, buildRows(0, 0, 0, 0, 0, 0, false));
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
                select(underlyings.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Asks for the list of every expiry month of the underlying; the rows are summed as the lists
     * come in.
     */
    private void select(TypeTmenu underlying) {
        selected = underlying;
        monthLists.clear();
        adapter.setItems(buildRows(0, 0, 0, 0, 0, 0, false));
        if (app.mHqNet == null) {
            return;
        }
        app.mHqNet.setHandler(mainHandler);
        for (int i = 0; i < underlying.dateList.size(); i++) {
            int date = underlying.dateList.get(i);
            TypeTmenu month = new TypeTmenu();
            month.market = underlying.market;
            month.code = underlying.code;
            month.date = date;
            month.startPos = 0;
            month.num = -1;
            // the page id names the month: the merged list the quote decoder hands on carries no date
            HqNetProcess.requestTStockList(app.mHqNet, month, FIELDS, i, true);
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        if ((msg.what == 100 || msg.what == 101) && msg.arg1 == 27 && msg.obj instanceof StockListData) {
            StockListData data = (StockListData) msg.obj;
            if (selected == null || !TextUtils.equals(data.zqdm, selected.code)) {
                return;
            }
            monthLists.put(data.pageID, new ArrayList<>(data.mStockInfos));
            showTotals();
        }
    }

    private void showTotals() {
        long callVolume = 0, putVolume = 0, callAmount = 0, putAmount = 0, callCc = 0, putCc = 0;
        for (int i = 0; i < monthLists.size(); i++) {
            for (StockInfo info : monthLists.valueAt(i)) {
                if (info.stockType == 0) {
                    callVolume += info.volume / info.VOLUNIT;
                    callAmount += info.amount;
                    callCc += info.cc;
                } else {
                    putVolume += info.volume / info.VOLUNIT;
                    putAmount += info.amount;
                    putCc += info.cc;
                }
            }
        }
        adapter.setItems(buildRows(callVolume, putVolume, callAmount, putAmount, callCc, putCc, true));
    }

    private List<StatisticsItemData> buildRows(long callVolume, long putVolume, long callAmount, long putAmount,
                                               long callCc, long putCc, boolean hasData) {
        List<StatisticsItemData> rows = new ArrayList<>();
        int height = (int) DensityUtils.dp2px(this, 40);
        int main = ContextCompat.getColor(this, R.color.ql_text_main);
        int up = ContextCompat.getColor(this, R.color.ql_price_up);
        int down = ContextCompat.getColor(this, R.color.ql_price_down);
        int white = ContextCompat.getColor(this, R.color.ql_text_white);
        int header = ContextCompat.getColor(this, R.color.main_btm_checked_bg);
        rows.add(new StatisticsItemData("", "认购", "认沽", "合计", height, main, up, down, main, header, header, header, header));
        rows.add(row("成交量", callVolume, putVolume, hasData, height, main, up, down, white));
        rows.add(row("成交额", callAmount, putAmount, hasData, height, main, up, down, white));
        rows.add(row("持仓量", callCc, putCc, hasData, height, main, up, down, white));
        return rows;
    }

    private StatisticsItemData row(String type, long call, long put, boolean hasData, int height,
                                   int main, int up, int down, int bg) {
        String empty = getString(R.string.main_empty_value);
        return new StatisticsItemData(type,
                hasData ? String.valueOf(call) : empty,
                hasData ? String.valueOf(put) : empty,
                hasData ? String.valueOf(call + put) : empty,
                height, main, up, down, main, bg, bg, bg, bg);
    }
}
