/*
 * Shows the label/value rows of an options position passed in the launching intent, and can add
 * that contract's Greeks from a quote reply. initData sets the layout, initTitleBar finds the
 * list, initViews fills keyValues from the intent, and initListeners binds the adapter. When the
 * configuration enables Greeks and a position was parsed, initListeners also points the shared
 * quote connection's handler at messageHandler and sends one quote request. A matching reply then
 * redraws the list with five extra rows. onDestroy detaches the handler.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 期权详情
 */
public class OptionsDetailActivity extends BaseActivity {

    private ListView listView;
    /**
     * Holds only the rows built from the intent. The quote handler copies it before adding Greek
     * rows, so a second matching reply redraws the same rows instead of stacking more Greek rows.
     */
    private final List<KeyValue> keyValues = new ArrayList<>();
    private QuickAdapter<KeyValue> adapter;
    private PositionInfo positionInfo;

    /**
     * Tags the quote request; replies whose first item carries a different pageId are ignored by
     * messageHandler.
     */
    private int pageId = 96;

    @Override
    protected void initViews() {
        // With no intent, the list stays empty and positionInfo stays null, so no Greeks are
        // requested.
        if (getIntent() == null) {
            return;
        }

        try {
            // keys and values are parallel lists read by the same index. If values is shorter, the
            // IndexOutOfBoundsException is caught below and the rows added so far are kept.
            ArrayList<String> keys = getIntent().getStringArrayListExtra("options_detail_label");
            ArrayList<String> values = getIntent().getStringArrayListExtra("options_detail_value");
            // Gson returns null for a null JSON string, which leaves positionInfo null and skips
            // the Greek request.
            positionInfo = new Gson().fromJson(getIntent().getStringExtra("mPositionInfo"), PositionInfo.class);


            int i = 0;
            for (String key : keys) {
                String value = values.get(i);
                // For brokerType 11 the row goes through addFormattedRow; otherwise a null or
                // empty value is shown as an empty string.
                if (brokerType == 11) {
                    addFormattedRow(key, value);
                } else {
                    keyValues.add(new KeyValue(key, TextUtils.isEmpty(value) ? "" : value));
                }

                i++;
            }
        } catch (Exception e) {
            // Any failure, such as a missing key list, is only logged, and whatever rows were
            // built before it are still shown.
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initListeners() {
        // Uses listView, so initTitleBar must have run before this method.
        adapter = new QuickAdapter<KeyValue>(this, R.layout.ql_item_listview_optionsdetail) {
            @Override
            protected void convert(BaseAdapterHelper helper, KeyValue item) {
                helper.setText(R.id.tv_key, item.key);
                helper.setText(R.id.tv_value, item.value);
            }
        };
        listView.setAdapter(adapter);
        // The intent rows are shown at once, before any quote reply arrives.
        adapter.replaceAll(keyValues);

        if(app.mConfigInfo.isShowGreeks() && positionInfo != null) {
            List<StockInfo> stockInfoList = new ArrayList<>();
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = positionInfo.hydm;
            // A tradeMarket of 1 maps to market code 18; any other value maps to 19.
            stockInfo.market = (byte) (positionInfo.tradeMarket == 1 ? 18 : 19);
            stockInfoList.add(stockInfo);
            // quote field ids to request for the contract
            List<Integer> fieldIds = new ArrayList<>();
            fieldIds.add(10);
            fieldIds.add(32);
            fieldIds.add(19);
            fieldIds.add(188);
            fieldIds.add(5);
            fieldIds.add(72);
            fieldIds.add(73);
            fieldIds.add(163);
            fieldIds.add(160);
            fieldIds.add(189);
            fieldIds.add(172);
            fieldIds.add(173);
            fieldIds.add(174);
            fieldIds.add(175);
            fieldIds.add(176);

            if(null != app) {
                if(null != app.mHqNet) {
                    // Replies on the shared connection are delivered to this screen's handler from
                    // this point on.
                    app.mHqNet.setHandler(messageHandler);
                    HqNetProcess.requestStockQuotes(app.mHqNet, stockInfoList, fieldIds, pageId);
                }
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case 100:
                {
                    switch (msg.arg1)
                    {
                        case 36:
                        {
                            List<StockInfo> stockInfoList = (List<StockInfo>) msg.obj;
                            if (null == stockInfoList || stockInfoList.isEmpty())
                            {
                                break;
                            }
                            if (null == stockInfoList.get(0))
                            {
                                break;
                            }
                            // Only the first item's pageId is checked, and that check decides for
                            // the whole list.
                            if (stockInfoList.get(0).pageId != pageId)
                            {
                                break;
                            }
                            for (StockInfo stockInfo : stockInfoList) {
                                if(null == stockInfo) {
                                    continue;
                                }

                                if (positionInfo == null) {
                                    continue;
                                }

                                if(StringUtils.isEmpty(positionInfo.hydm) || StringUtils.isEmpty(stockInfo.zqdm)) {
                                    continue;
                                }

                                // Only the item whose code equals the position's contract code is
                                // used. Its raw values are stored on positionInfo as strings,
                                // alongside the volume unit.
                                if(TextUtils.equals(positionInfo.hydm, stockInfo.zqdm)) {
                                    positionInfo.delta = String.valueOf(stockInfo.Delta);
                                    positionInfo.gamma = String.valueOf(stockInfo.Gamma);
                                    positionInfo.vega = String.valueOf(stockInfo.Vega);
                                    positionInfo.theta = String.valueOf(stockInfo.Theta);
                                    positionInfo.rho = String.valueOf(stockInfo.Rho);
                                    positionInfo.unit = stockInfo.VOLUNIT.shortValue();
                                    // Copies the intent rows so that keyValues itself never gains
                                    // the Greek rows.
                                    List<KeyValue> rows = new ArrayList<>(keyValues);
                                    // The quote sends Greeks scaled by 10^4.
                                    rows.add(new KeyValue("Delta", NumConverter.Int2Decimal(stockInfo.Delta, 4, 4)));
                                    rows.add(new KeyValue("Gamma", NumConverter.Int2Decimal(stockInfo.Gamma, 4, 4)));
                                    rows.add(new KeyValue("Vega", NumConverter.Int2Decimal(stockInfo.Vega, 4, 4)));
                                    rows.add(new KeyValue("Theta", NumConverter.Int2Decimal(stockInfo.Theta, 4, 4)));
                                    rows.add(new KeyValue("Rho", NumConverter.Int2Decimal(stockInfo.Rho, 4, 4)));
                                    // The adapter now shows the intent rows followed by Delta,
                                    // Gamma, Vega, Theta and Rho, in that order.
                                    adapter.replaceAll(rows);
                                }
                            }
                        }
                        break;
                    }
                }
                break;
            }
        }
    };

    @Override
    protected void initTitleBar() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((TextView)findViewById(R.id.tv_title)).setText("详情");
        listView = findViewById(R.id.listview);
    }

    /**
     * Parses the value as a double and formats it. Only the four listed labels (市值, 浮动盈亏, 保证金,
     * 累计平仓盈亏) show the formatted number; every other label keeps its raw value, with null or empty
     * becoming an empty string.
     */
    private void addFormattedRow(String key, String value) {
        double num = NumberUtil.parseDouble(value);
        String newValue = DecimalFormatUtil.format2(num);

        switch (key) {
            case "市值":
            case "浮动盈亏":
            case "保证金":
            case "累计平仓盈亏":
                keyValues.add(new KeyValue(key, TextUtils.isEmpty(newValue) ? "" : newValue));
                break;
            default:
                keyValues.add(new KeyValue(key, TextUtils.isEmpty(value) ? "" : value));
        }
    }

    /**
     * One list row: the label shown in tv_key and the text shown in tv_value.
     */
    private static class KeyValue {
        private String key;
        private String value;

        public KeyValue(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued quote messages so that none reach this screen after it is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
        // Another screen may have set its own handler on the shared connection by now.
        if (null != app && null != app.mHqNet && app.mHqNet.getHandler() == messageHandler) {
            // Clears the shared connection's reference to this screen's handler, but only when it
            // is still this screen's own handler.
            app.mHqNet.setHandler(null);
        }
        super.onDestroy();
    }

    @Override
    protected void loadRequestData() {

    }

    @Override
    public void handleMessage2(Message msg) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Sets the layout first, because initTitleBar looks up views inside it.
        setContentView(R.layout.ql_activity_options_detail);
    }
}
