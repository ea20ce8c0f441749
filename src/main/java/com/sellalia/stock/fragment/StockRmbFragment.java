package com.sellalia.stock.fragment;

import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

/**
 * One page of the stock position screen's fund pager: the RMB fund summary (total assets, profit,
 * market value, withdrawable and available funds) as the stock home screen last saved it
 * (TradeUtilGP.saveStockMoneyInfo). The US-dollar and HK-dollar pages read their own keys.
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
        showMoney();
    }

    @Override
    public void onResume() {
        super.onResume();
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
        profitView.setTextColor(getResources().getColor(TextUtils.isEmpty(profit) || profit.contains("-")
                ? R.color.text_blue : R.color.text_red));
    }

    private static String valueOf(String value) {
        return TextUtils.isEmpty(value) ? "--" : value;
    }

    @Override
    public void handleResponse(Message msg) {
    }
}
