/*
 * Shows a list of trade-by-trade detail rows for the instrument carried by sticky Hq14Event bus
 * events. initView registers for the events, and initData binds the header and list views and
 * builds the row adapter. Each event then swaps in new rows and StockInfo, picks one of two column
 * layouts and refreshes the adapter. Row binding reads the StockInfo and layout flag stored by the
 * latest event; the list starts empty, so no row is bound before an event with rows has arrived.
 */
package com.sellalia.hq.fragment;

import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.pacific.adapter.Adapter;
import com.pacific.adapter.AdapterHelper;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.event.Hq14Event;
import com.sellalia.hq.R;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 成交明细
 */

public class OptionDetailFragment extends BaseFragment {
    private ListView listView;
    private TextView headerText1;
    private TextView headerText2;
    private TextView headerText3;
    private int neutralColor;
    /**
     * Set from the market code on each event that brings rows; it switches both the headers and
     * the row binding between the change/lots layout and the volume/position-change/deal-type
     * layout.
     */
    private boolean isSpecialMarket = false;
    /**
     * Keeps its previous value when an event brings no rows, so the adapter choice in onEvent
     * repeats the last decision.
     */
    private boolean marketChanged = false;
    private StockInfo stockInfo;
    private StockInfo lastStockInfo;
    /**
     * Cleared once the first non-empty list has been scrolled to its end, so later updates keep
     * the user's scroll position; initData sets it again.
     */
    private boolean needScrollToEnd = true;
    /**
     * After an event, this refers to the event's own list rather than a copy.
     */
    private List<QQDetailResponse> detailList = new ArrayList<>();
    private Adapter<QQDetailResponse> detailAdapter = null;

    /**
     * 创建实例
     */
    public static OptionDetailFragment initFields() {
        return new OptionDetailFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_detail_new;
    }

    @Override
    public void handleResponse(Message msg) {

    }

    @Override
    public void initView() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void initData() {
        listView = rootView.findViewById(R.id.lv_detail);
        headerText1 = rootView.findViewById(R.id.tv_xl);
        headerText2 = rootView.findViewById(R.id.tv_cangcha);
        headerText3 = rootView.findViewById(R.id.tv_xz);
        needScrollToEnd = true;
        setupAdapter();
    }

    private void setupAdapter() {
        // Binds one detail row; it reads stockInfo, isSpecialMarket and neutralColor as set by the
        // latest event.
        detailAdapter = new Adapter<QQDetailResponse>(getActivity(), detailList, R.layout.ql_item_listview_qq_detail) {
            @Override
            protected void convert(AdapterHelper helper, QQDetailResponse item) {
                String s;
                // timeHms is formatted by a different DateUtils routine depending on whether the
                // row came from a push.
                if (item.isPush) {
                    s = DateUtils.timeToString(item.timeHms);
                } else {
                    s = DateUtils.secToTime(item.timeHms);
                }
                helper.setText(R.id.tv_time, s);
                helper.setText(R.id.tv_price, NumConverter.Int2Decimal(item.price, stockInfo.priceTimes, stockInfo.priceTimes));
                TextView tvPrice = (TextView) helper.getView(R.id.tv_price);
                // Reference price for coloring is yesterday in the special layout and ZRJSJ
                // otherwise; for example, price 1050 against a reference of 1000 gets the up
                // color, and 1000 gets neutralColor.
                int zuoJie = isSpecialMarket ? stockInfo.yesterday : stockInfo.ZRJSJ;
                if (item.price > zuoJie) {
                    tvPrice.setTextColor(getResources().getColor(R.color.ql_price_up));
                } else if (item.price < zuoJie) {
                    tvPrice.setTextColor(getResources().getColor(R.color.ql_price_down));
                } else {
                    tvPrice.setTextColor(neutralColor);
                }
                // In the special layout the first column shows text and color from STD for the
                // change value, the second shows realVol, and the deal-type column is hidden.
                if (isSpecialMarket) {
                    TextView tvXl = (TextView) helper.getView(R.id.tv_xl);
                    StockItemData stockBean = STD.getStockItemByPrice_QQ(item.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
                    tvXl.setText(stockBean.stockItem);
                    tvXl.setTextColor(stockBean.colorId);
                    helper.setText(R.id.tv_cangcha, String.valueOf(item.realVol));
                    helper.getView(R.id.tv_xz).setVisibility(View.GONE);
                } else {
                    helper.setText(R.id.tv_xl, CommonUtils.limitStringWidth(item.volume_g, stockInfo.VOLUNIT));
                    TextView tv_xl = (TextView) helper.getView(R.id.tv_xl);
                    helper.setText(R.id.tv_cangcha, CommonUtils.limitStringWidth(item.cangcha, stockInfo.VOLUNIT));
                    TextView tv_cangcha = (TextView) helper.getView(R.id.tv_cangcha);
                    // The position change is colored by sign: zero is neutral, positive is up and
                    // negative is down.
                    if (item.cangcha == 0) {
                        tv_cangcha.setTextColor(neutralColor);
                    } else if (item.cangcha > 0) {
                        tv_cangcha.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else {
                        tv_cangcha.setTextColor(getResources().getColor(R.color.ql_price_down));
                    }

                    helper.setText(R.id.tv_xz, getDealTypeName(item.xz));
                    TextView tv_xz = (TextView) helper.getView(R.id.tv_xz);
                    // flag picks the color of both volume and deal-type text: 0 is up, 1 is down,
                    // and any other value is neutral.
                    if (item.flag == 0) {
                        tv_xl.setTextColor(getResources().getColor(R.color.ql_price_up));
                        tv_xz.setTextColor(getResources().getColor(R.color.ql_price_up));
                    } else if (item.flag == 1) {
                        tv_xl.setTextColor(getResources().getColor(R.color.ql_price_down));
                        tv_xz.setTextColor(getResources().getColor(R.color.ql_price_down));
                    } else {
                        tv_xl.setTextColor(neutralColor);
                        tv_xz.setTextColor(neutralColor);
                    }
                }
            }
        };
        // Also called from onEvent when the market class changes, replacing the adapter the list
        // shows.
        listView.setAdapter(detailAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(Hq14Event event) {
        try {
            // Read again on every event, so a skin change takes effect at the next update.
            neutralColor = SkinManager.getInstance().getColor(R.color.qlColorTextmain);
            // Empties the list kept from the previous event; if this event brings no rows, the
            // adapter is refilled with this emptied list.
            detailList.clear();
            if (event != null && event.a != null && event.a.size() != 0) {
                detailList = event.a;
                stockInfo = event.b;
                // True only when a previous StockInfo exists and HqUtil.isQq gives a different
                // result for the two markets, so the first event never counts as a change.
                marketChanged = lastStockInfo != null && (HqUtil.isQq(stockInfo.market) != HqUtil.isQq(lastStockInfo.market));
                lastStockInfo = event.b;
                isSpecialMarket = stockInfo.market == 1 || stockInfo.market == 2;
                if (isSpecialMarket) {
                    headerText1.setText("涨跌");
                    headerText2.setText("手数");
                    headerText3.setVisibility(View.GONE);
                } else {
                    headerText1.setText("现量");
                    headerText2.setText("仓差");
                    headerText3.setVisibility(View.VISIBLE);
                }
            }

            if (detailList == null) {
                detailList = new ArrayList<>();
            }
            // A market-class change rebuilds the adapter before filling it; otherwise the existing
            // adapter just takes the new rows.
            if (!marketChanged) {
                detailAdapter.replaceAll(detailList);
            } else {
                setupAdapter();
                detailAdapter.replaceAll(detailList);
            }

            // For example, 50 rows select index 49; this runs only once, on the first non-empty
            // list after initData.
            if (!detailList.isEmpty() && needScrollToEnd) {
                listView.setSelection(detailList.size() - 1);
                needScrollToEnd = false;
            }

        } catch (Exception e) {
            // Any exception during the update is only logged, leaving the views as far as the
            // update got.
            L.e(e.getMessage());
        }
    }

    /**
     * Maps the deal-type byte to its label; 0x00 and any code outside 0x01 to 0x0B both yield 未知.
     */
    private String getDealTypeName(byte dealType) {
        String dealTypeName = "未知";
        switch (dealType) {
            case 0x00:
                dealTypeName = "未知";
                break;
            case 0x01:
                dealTypeName = "多换";
                break;
            case 0x02:
                dealTypeName = "多开";
                break;
            case 0x03:
                dealTypeName = "多平";
                break;
            case 0x04:
                dealTypeName = "换手";
                break;
            case 0x05:
                dealTypeName = "开仓";
                break;
            case 0x06:
                dealTypeName = "空换";
                break;
            case 0x07:
                dealTypeName = "空开";
                break;
            case 0x08:
                dealTypeName = "空平";
                break;
            case 0x09:
                dealTypeName = "平仓";
                break;
            case 0x0A:
                dealTypeName = "双开";
                break;
            case 0x0B:
                dealTypeName = "双平";
                break;
        }
        return dealTypeName;
    }
}
