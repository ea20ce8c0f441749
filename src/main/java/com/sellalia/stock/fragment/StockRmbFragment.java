/*
 * Shows one currency's fund summary and refreshes it from the server. The subclasses change only
 * two hooks: getMoneyKey picks the saved record and getCurrencyName picks the label. Saved values
 * are shown first, in initView and again in onResume, and onResume then requests the funds.
 * onEvent turns the reply into one record per currency, saves all of them through TradeUtilGP and
 * redraws. Every page of the pager gets the same reply and saves every currency, but each page
 * displays only the record stored under its own preference key.
 */
package com.sellalia.stock.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtilGP;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One page of the stock position screen's fund pager: the RMB fund summary (total assets, profit,
 * market value, withdrawable and available funds). On resume it asks the server for the funds
 * [146,2] as the stock home does, saves them as the home does (TradeUtilGP.saveStockMoneyInfo) and
 * shows them. The US-dollar and HK-dollar pages read their own keys.
 */
public class StockRmbFragment extends BaseFragment {

    private TextView currencyView;
    private TextView totalAssetsView;
    private TextView profitView;
    private TextView marketValueView;
    private TextView withdrawableView;
    private TextView availableView;

    public static StockRmbFragment newInstance() {
        return new StockRmbFragment();
    }

    /**
     * Preference key the stock home screen saves this currency's funds under.
     */
    protected String getMoneyKey() {
        // The key must match the one TradeUtilGP.saveStockMoneyInfo writes for this currency,
        // otherwise the page shows only "--".
        return "TradeStock_Stock";
    }

    protected String getCurrencyName() {
        return "人民币";
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_money;
    }

    @Override
    public void initData() {
        currencyView = rootView.findViewById(R.id.tv_currency);
        totalAssetsView = rootView.findViewById(R.id.tv_zzc);
        profitView = rootView.findViewById(R.id.tv_zyk);
        marketValueView = rootView.findViewById(R.id.tv_zsz);
        withdrawableView = rootView.findViewById(R.id.tv_kqzj);
        availableView = rootView.findViewById(R.id.tv_kyzj);
    }

    @Override
    public void initView() {
        currencyView.setText(getCurrencyName());
        // Saved values appear right away, before any request has been answered.
        showMoney();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cached values are shown first and the server reply replaces them through onEvent; the
        // request is skipped when there is no trade connection.
        showMoney();
        if (app.mTradegpNet != null) {
            StockBaseBean bean = new StockBaseBean();
            bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
            app.mTradegpNet.queryStockHolding(bean, 0);
        }
    }

    /**
     * The funds reply [146,2]: one record a currency, read with the keys of "tra_股票持仓资金" as the
     * stock home reads them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {
        // Only a successful (100) funds reply (arg1 2) carrying an MDBF is handled; every other
        // event is ignored.
        if (event.getWhat() != 100 || event.getArg1() != 2 || !(event.getObj() instanceof MDBF)) {
            return;
        }
        MDBF funds = (MDBF) event.getObj();
        MIniFile tradeCfg = app.getTradeCfg();
        // Six field indexes are read from "c1" to "c6" in this order: total assets, profit, market
        // value, withdrawable, available and floating profit.
        int[] keys = new int[6];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = STD.getValueInt(STD.getValue(tradeCfg.ReadString("tra_股票持仓资金", "c" + (i + 1), ""), 3, ','), 1, ':');
        }
        List<StockPosition> moneyList = new ArrayList<>();
        for (int i = 0; i < funds.getRecordCount(); i++) {
            funds.moveToRow(i);
            StockPosition money = new StockPosition();
            money.zzc = funds.getString(keys[0]);
            money.zyk = funds.getString(keys[1]);
            money.zsz = funds.getString(keys[2]);
            money.kqzj = funds.getString(keys[3]);
            money.kyzj = funds.getString(keys[4]);
            money.fdyk = funds.getString(keys[5]);
            // The currency column is fixed at 6 rather than taken from config.
            money.bz = funds.getString(6);
            moneyList.add(money);
        }
        // The whole list is saved for every currency, and showMoney then reads back only this
        // page's key.
        TradeUtilGP.saveStockMoneyInfo(moneyList);
        showMoney();
    }

    private void showMoney() {
        StockPosition money = null;
        String json = SPUtils.getInstance(context).getString(getMoneyKey());
        if (!TextUtils.isEmpty(json)) {
            try {
                money = new Gson().fromJson(json, StockPosition.class);
            } catch (RuntimeException e) {
                L.e(e.getMessage());
            }
        }
        // No saved funds for this currency: every value shows "--".
        totalAssetsView.setText(valueOf(money == null ? null : money.zzc));
        profitView.setText(valueOf(money == null ? null : money.zyk));
        marketValueView.setText(valueOf(money == null ? null : money.zsz));
        withdrawableView.setText(valueOf(money == null ? null : money.kqzj));
        availableView.setText(valueOf(money == null ? null : money.kyzj));
        String profit = money == null ? null : money.zyk;
        // The profit is blue when empty or containing "-", and red otherwise: "-12.50" is blue,
        // while "0.00" and "12.50" are red.
        profitView.setTextColor(getResources().getColor(TextUtils.isEmpty(profit) || profit.contains("-")
                ? R.color.text_blue : R.color.text_red));
    }

    private static String valueOf(String value) {
        // Both null and "" become "--".
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    @Override
    public void handleResponse(Message msg) {
    }
}
