/*
 * Shows a fixed list of index rows and fills them from quote replies. The stocks list is the one
 * shared state: initViews seeds it with rows that hold only market, code and name, and the adapter
 * reads it by position. onResume routes quote replies to this activity's handler and asks for
 * FIELDS of every row. handleMessage2 swaps each matching row for the reply object and then
 * redraws the list. A tapped row is saved as JSON in preferences and the trend page is opened.
 */
package com.sellalia.stockmarket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.activity.QLTrendKlineActivity;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stock market quotes (股票行情): the main stock indexes with their latest price and change, asked
 * from the quote server ([145,36]) each time the page shows; a row opens its quote page.
 */
public class StockMarketActivity extends BaseActivity {

    /**
     * Name, code, price digits, previous close, latest, change, change %, type, market.
     */
    private static final List<Integer> FIELDS = Arrays.asList(9, 10, 11, 1, 5, 17, 23, 19, 30);

    /**
     * Rows are replaced in place and never added or removed after seeding, so the size stays at
     * three and list positions match adapter positions.
     */
    private final List<StockInfo> stocks = new ArrayList<>();
    private StockAdapter adapter;

    @Override
    protected void initData(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_market);
    }

    @Override
    protected void initViews() {
        // These rows carry only market, code and name until a reply replaces them, so the list
        // shows their name and code with empty price columns.
        stocks.add(newStock(SM_Define.MARKET_SH, "000001", "上证指数"));
        stocks.add(newStock(SM_Define.MARKET_SZ, "399001", "深证成指"));
        stocks.add(newStock(SM_Define.MARKET_SZ, "399006", "创业板指"));
    }

    /**
     * The market code is stored as a byte, which holds the codes used here.
     */
    private static StockInfo newStock(int market, String code, String name) {
        StockInfo info = new StockInfo((byte) market, name);
        info.zqdm = code;
        return info;
    }

    @Override
    protected void initTitleBar() {
        ((TextView) findViewById(R.id.tv_title)).setText("股票行情");
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void loadRequestData() {
    }

    @Override
    protected void initListeners() {
        ListView listView = findViewById(R.id.lv_stock);
        adapter = new StockAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> openQuote(stocks.get(position)));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a quote connection no request is sent and the rows keep their seeded values. The
        // handler is set before the request so the reply reaches this activity.
        if (app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            // The request is sent on every resume, so returning from the quote page refreshes the
            // prices.
            HqNetProcess.requestStockQuotes(app.mHqNet, stocks, FIELDS, 0);
        }
    }

    /**
     * The quote page reads the security from "hyinfo".
     */
    private void openQuote(StockInfo info) {
        // priceTimes and zqlb hold the reply's values once a quote has replaced the row; before
        // that they hold whatever the seeded StockInfo carries.
        ZxStockInfo zxStockInfo = new ZxStockInfo();
        zxStockInfo.name = info.zqmc;
        zxStockInfo.market = info.market;
        zxStockInfo.zqdm = info.zqdm;
        zxStockInfo.priceTimes = info.priceTimes;
        zxStockInfo.zqlb = info.zqlb;
        // Each tap overwrites the previous value under this key.
        app.spUtils.putString("hyinfo", new Gson().toJson(zxStockInfo));
        startActivity(new Intent(this, QLTrendKlineActivity.class));
    }

    @Override
    public void handleMessage2(Message msg) {
        // Only messages with what 100 or 101 and arg1 36 carrying a List are handled. Items in the
        // list that are not StockInfo are skipped.
        if ((msg.what == 100 || msg.what == 101) && msg.arg1 == 36 && msg.obj instanceof List) {
            for (Object item : (List<?>) msg.obj) {
                if (item instanceof StockInfo) {
                    update((StockInfo) item);
                }
            }
            // The list is redrawn once per reply, after every item has been merged.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A reply replaces the row with the same market and code; a reply that matches no row is
     * dropped. When the reply has no name, the seeded name is copied into it so the row keeps its
     * label.
     */
    private void update(StockInfo quote) {
        for (int i = 0; i < stocks.size(); i++) {
            StockInfo info = stocks.get(i);
            if (info.market == quote.market && TextUtils.equals(info.zqdm, quote.zqdm)) {
                if (TextUtils.isEmpty(quote.zqmc)) {
                    quote.zqmc = info.zqmc;
                }
                stocks.set(i, quote);
            }
        }
    }

    private class StockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stocks.size();
        }

        @Override
        public StockInfo getItem(int position) {
            return stocks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled views are reused, but the child views are looked up again on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ql_item_stock_market, parent, false);
            }
            StockInfo info = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_name)).setText(info.zqmc);
            ((TextView) convertView.findViewById(R.id.tv_code)).setText(info.zqdm);
            TextView nowView = convertView.findViewById(R.id.tv_now);
            TextView zfView = convertView.findViewById(R.id.tv_zf);
            // A latest price of 0 is taken as no quote yet, and both the price and change columns
            // show the empty value.
            if (info.now == 0) {
                nowView.setText(R.string.main_empty_value);
                zfView.setText(R.string.main_empty_value);
            } else {
                // The colour and text of the price come from comparing now with yesterday, scaled
                // by priceTimes. The change percent is formatted separately and gets a "%" suffix.
                StockItemData now = STD.getStockItemByPrice(StockMarketActivity.this, info.now, info.yesterday, info.priceTimes, info.priceTimes);
                nowView.setText(now.stockItem);
                nowView.setTextColor(now.colorId);
                StockItemData zf = STD.getStockItemByPrice_QQ(info.zf, 2, 2, true);
                zfView.setText(zf.stockItem + "%");
                zfView.setTextColor(zf.colorId);
            }
            return convertView;
        }
    }
}
