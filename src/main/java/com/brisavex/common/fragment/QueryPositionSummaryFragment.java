/*
 * Gets the account's option positions over the trade connection and shows their totals as
 * label/value rows in a list. A reply that passes handleResponse's checks is read row by row into
 * positionList, and the contract codes collected on the way are sent as a quote request on the
 * quote connection. The rows are shown at once with zero Greeks; when hqHandler receives the
 * quotes it replaces the shared quotes list and rebuilds the rows. selectType and each arriving
 * reply all end in showSummary, which recomputes every total from positionList and quotes and
 * refills the rows that SummaryAdapter reads.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.OptionPositionHuiZongBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MainHandler;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 持仓汇总：查询 [146,218] 期权持仓，按所选标的（"全部"为不筛选）合计持仓、可用、盈亏、市值和保证金，
 * 再以 [145,36] 行情取各合约的希腊字母，按持仓方向和合约单位汇总
 */
public class QueryPositionSummaryFragment extends BaseFragment {
    private static final String TAG = QueryPositionSummaryFragment.class.getSimpleName();
    /**
     * Passed unchanged as the last argument of every quote request made here.
     */
    private static final int QUOTE_PAGE_ID = 96;

    private ListView listView;
    private TypeTmenu currentType;
    /**
     * Filled only by loadPositions and re-read in full by showSummary, so a new filter or new
     * quotes never need another position query.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();
    /**
     * Each entry is {label, formatted value}; rebuilt on every showSummary and read by the adapter
     * by position.
     */
    private final List<String[]> rows = new ArrayList<>();
    private final SummaryAdapter adapter = new SummaryAdapter();
    /**
     * Replaced as a whole, never merged, so it only ever holds the latest quote reply.
     */
    private List<StockInfo> quotes = new ArrayList<>();

    public static QueryPositionSummaryFragment newInstance(Bundle bundle) {
        QueryPositionSummaryFragment fragment = new QueryPositionSummaryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_limitwarehosequery;
    }

    @Override
    public void initData() {
        // initView dereferences listView, so this lookup has to have run first.
        listView = rootView.findViewById(R.id.lv_money_info);
    }

    @Override
    public void initView() {
        if (getActivity() instanceof OptionsQueryManageActivity) {
            ((OptionsQueryManageActivity) getActivity()).titleView.setText("持仓汇总");
        }
        listView.setAdapter(adapter);
        queryPositions();
    }

    /**
     * Picks the underlying to total; an entry with an empty code stands for all of them.
     */
    public void selectType(TypeTmenu type) {
        currentType = type;
        showSummary();
    }

    private void queryPositions() {
        // With no trade connection nothing is requested, and the list stays empty until selectType
        // triggers showSummary.
        if (app.mTradeqqNet == null) {
            return;
        }
        if (mainHandler == null) {
            initMainHandler();
        }
        TradePosition bean = new TradePosition();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        showProgress("请求数据,请稍后...");
        // Points the trade connection's replies at this fragment's mainHandler before the request
        // goes out.
        app.mTradeqqNet.setHandler(mainHandler);
        app.mTradeqqNet.sendPositionRequest218(bean);
    }

    @Override
    public void handleResponse(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Replies to other requests on the shared handler are ignored and leave the progress
        // indicator showing.
        if (msg.arg1 != 218) {
            return;
        }
        dismissProgress();
        // Any other reply to this request only hides the progress and keeps the totals already
        // shown.
        if (msg.what == 100 && msg.obj instanceof MDBF) {
            loadPositions((MDBF) msg.obj);
        }
    }

    private void loadPositions(MDBF reader) {
        if (getActivity() == null) {
            return;
        }
        // Cleared first so a repeated reply replaces the positions instead of adding to them.
        positionList.clear();
        List<StockInfo> codes = new ArrayList<>();
        for (int i = 0; i < reader.getRecordCount(); i++) {
            reader.moveToRow(i);
            PositionInfo info = new PositionInfo();
            info.tradeMarket = reader.getInt(7);
            info.hydm = reader.getString(20);
            info.hyName = reader.getString(22);
            info.bdName = reader.getString(29);
            info.bdNum = reader.getString(54);
            info.kysl = reader.getString(31);
            info.fdyk = reader.getString(32);
            info.bzj = reader.getString(33);
            info.num = reader.getString(34);
            info.cjsz = reader.getString(35);
            info.totalloss = reader.getString(37);
            // The column index for the direction is read from the trade config and defaults to 0;
            // showSummary counts type 0 as long and any other value as short.
            info.type = reader.getInt(app.getTradeCfg().ReadInt("opt_期权持仓列表", "ccfx", 0));
            positionList.add(info);
            StockInfo stock = new StockInfo();
            stock.zqdm = info.hydm;
            // The quote market is derived from the trade market: 1 gives 18, and any other value
            // gives 19.
            stock.market = (byte) (info.tradeMarket == 1 ? 18 : 19);
            codes.add(stock);
        }
        // Emptied before showing so the first totals carry no Greeks from an earlier position set;
        // they fill in once hqHandler gets quotes.
        quotes = new ArrayList<>();
        showSummary();
        // With no positions or no quote connection no request is made, and the Greeks stay 0.
        if (!codes.isEmpty() && app.mHqNet != null) {
            app.mHqNet.setHandler(hqHandler);
            HqNetProcess.requestStockQuotes(app.mHqNet, codes, Arrays.asList(10, 5, 172, 173, 174, 175, 176), QUOTE_PAGE_ID);
        }
    }

    @SuppressLint("HandlerLeak")
    private final MainHandler hqHandler = new MainHandler(getActivity()) {
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            // Only a successful reply to the quote request, carrying a list, is accepted.
            if (msg.what == 100 && msg.arg1 == 36 && msg.obj instanceof List) {
                quotes = (List<StockInfo>) msg.obj;
                showSummary();
            }
        }
    };

    private boolean matches(PositionInfo info) {
        // A null type or an empty code means no filter, so every position is totalled.
        if (currentType == null || TextUtils.isEmpty(currentType.code)) {
            return true;
        }
        // Exact match of the selected code against the position's underlying code.
        return TextUtils.equals(currentType.code, info.bdNum);
    }

    private void showSummary() {
        if (getActivity() == null) {
            return;
        }
        double cc = 0, kysl = 0, fdyk = 0, cjsz = 0, ykje = 0, bzj = 0;
        double delta = 0, gamma = 0, vega = 0, theta = 0, rho = 0;
        for (PositionInfo info : positionList) {
            if (!matches(info)) {
                continue;
            }
            // The hand count is used both for the position total and to weight the Greeks below.
            double num = parse(info.num);
            cc += num;
            kysl += parse(info.kysl);
            fdyk += parse(info.fdyk);
            cjsz += parse(info.cjsz);
            ykje += parse(info.totalloss);
            bzj += parse(info.bzj);
            StockInfo quote = findQuote(info.hydm);
            if (quote != null) {
                // Greeks come scaled by priceTimes; a short position counts against the total.
                double factor = num * quote.VOLUNIT * (info.type == 0 ? 1 : -1) / Math.pow(10, quote.priceTimes);
                delta += quote.Delta * factor;
                gamma += quote.Gamma * factor;
                vega += quote.Vega * factor;
                theta += quote.Theta * factor;
                rho += quote.Rho * factor;
            }
        }
        OptionPositionHuiZongBean bean = new OptionPositionHuiZongBean(cc, kysl, fdyk, cjsz, delta, gamma, vega, theta, rho, ykje, bzj);
        rows.clear();
        // Counts round to 0 places, money to 2, Greeks to 4.
        rows.add(new String[]{"持仓数量", format(bean.getCc(), 0)});
        rows.add(new String[]{"可用数量", format(bean.getKysl(), 0)});
        rows.add(new String[]{"浮动盈亏", format(bean.getFdyk(), 2)});
        rows.add(new String[]{"持仓市值", format(bean.getCjsz(), 2)});
        rows.add(new String[]{"盈亏金额", format(bean.getYkje(), 2)});
        rows.add(new String[]{"保证金", format(bean.getBzj(), 2)});
        rows.add(new String[]{"Delta", format(bean.getDelta(), 4)});
        rows.add(new String[]{"Gamma", format(bean.getGama(), 4)});
        rows.add(new String[]{"Vega", format(bean.getVega(), 4)});
        rows.add(new String[]{"Theta", format(bean.getTheta(), 4)});
        rows.add(new String[]{"Rho", format(bean.getRho(), 4)});
        adapter.notifyDataSetChanged();
    }

    private StockInfo findQuote(String code) {
        // Linear scan that returns the first quote with the code; positions sharing a contract
        // code share its quote.
        for (StockInfo quote : quotes) {
            if (quote != null && TextUtils.equals(quote.zqdm, code)) {
                return quote;
            }
        }
        return null;
    }

    private static double parse(String value) {
        try {
            // Empty or unparseable text counts as 0, so one bad field doesn't stop the totals.
            return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String format(double value, int scale) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so −12.345 at scale 2 rounds
        // half-up away from zero to "−12.35"; toPlainString keeps tiny Greeks as "0.0000" rather
        // than exponent form.
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    private class SummaryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled rows are reused, so every text and colour is set again below.
                convertView = LayoutInflater.from(context).inflate(R.layout.ql_item_money_info, parent, false);
            }
            String[] row = rows.get(position);
            TextView descView = convertView.findViewById(R.id.tv_des_info);
            TextView valueView = convertView.findViewById(R.id.tv_value);
            descView.setText(row[0]);
            valueView.setText(row[1]);
            int color = getResources().getColor(R.color.ql_text_main);
            // Only the two P&L rows take a sign colour: a leading "-" gives blue, and anything
            // else, "0.00" included, gives red.
            if (row[0].contains("盈亏") && !TextUtils.isEmpty(row[1])) {
                color = getResources().getColor(row[1].startsWith("-") ? R.color.text_blue : R.color.text_red);
            }
            // The label colour is set on every call so a recycled view never keeps a stale colour.
            descView.setTextColor(getResources().getColor(R.color.ql_text_main));
            valueView.setTextColor(color);
            return convertView;
        }
    }
}
